/*
 * Collects one bug report and hands it to BugReportPresenter for upload. The type chosen on the
 * category screen decides the title and the list of issue options. The user picks at most one
 * option, an occurrence time, a contact email and a description, and the commit button validates
 * these before building a BugReportRequest. The presenter answers through the BugReportView
 * callbacks: progress strings go through handler into the progress dialog, and success or failure
 * closes the dialog and passes reportUrl to FileUtils2.deleteFile. findView must run first, since
 * it reads the extras, fills problemOptions and creates the presenter.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ListViewForScrollView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ProblemOptionModel;

import app.call.LoginManager;

import app.brand.SimpleTextWatcher;

import app.extension.sync.ExtensionManager;

import app.manager.ErrorReporter;

import log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 报 bug
 */
public class SettingBugReportDetailActivity extends ToolBarActivity implements TimePickerDialog.OnTimeSetListener,
        BugReportView {
    /**
     * Type 0 to 4 from the category screen; type 4 has no option list and skips the option check
     * on commit.
     */
    private int reportType;
    private String email;
    /**
     * PBX identity sent as the report's pbxIdentify; it is not null after findView reads the
     * intent, because a missing extra becomes an empty string.
     */
    private String data;

    /**
     * Null until a date is picked; onDatePicked creates it and onTimeSet fills in the hour and
     * minute.
     */
    private Calendar calendar;
    private TextView timeView;
    private ListViewForScrollView optionList;
    private TextView descCountView;
    private EditText descEdit;
    private EditText emailEdit;

    private BugReportPresenter presenter;

    /**
     * Filled by initProblemOptions; toggleOption keeps at most one entry checked, which the commit
     * handler relies on.
     */
    ArrayList<ProblemOptionModel> problemOptions = new ArrayList<ProblemOptionModel>();

    public SettingBugReportDetailActivity() {
        super(R.layout.activity_setting_bug_report_detail);
    }

    public static void startWithType(Context context, int type, String email, String data) {
        Intent intent = new Intent(context, SettingBugReportDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("email", email);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            // An intent without "type" falls back to type 0, the app-crash options.
            reportType = intent.getIntExtra("type", 0);
            email = intent.getStringExtra("email");
            data = intent.getStringExtra("data") == null ? "" : intent.getStringExtra("data");
        }

        // Runs before initOptions builds the adapter, so the list already holds its options when
        // the adapter is attached.
        initProblemOptions();

        View view_type = findViewById(R.id.cv_problem_type);
        TextView view_tip = findViewById(R.id.tv_desc);
        optionList = findViewById(R.id.lv_option);

        timeView = findViewById(R.id.tv_problem_time);
        String timestr = TimeUtil.getStringTimeFor12Or24(activity, new Date());
        timeView.setText(timestr);

        descEdit = findViewById(R.id.et_problem_desc2);
        descCountView = findViewById(R.id.tv_problem_desc_num);
        // The counter starts at 0/500 and is kept current by the text watcher added in
        // setListener.
        descCountView.setText(String.format(Locale.getDefault(), "%d/500", 0));

        emailEdit = findViewById(R.id.et_email);
        // Type 4 has no options, so the problem-type card and its tip are hidden.
        if (reportType == 4) {
            view_type.setVisibility(View.GONE);
            view_tip.setVisibility(View.GONE);
        } else {
            view_type.setVisibility(View.VISIBLE);
            view_tip.setVisibility(View.VISIBLE);
        }

        presenter = new BugReportPresenter(this);

        initOptions();
        setListener();
    }

    /**
     * Email prefill priority: first the address saved after the last valid commit, then the
     * current extension's email, then the passed-in email, but only if it passes isEmailValid. If
     * none applies, the field stays empty.
     */
    private void initOptions() {
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        String bugReportEmail = SpUtils.getString(activity, "bugReportEmail", "");

        if (!TextUtils.isEmpty(bugReportEmail)) {
            emailEdit.setText(bugReportEmail);
        } else if (extension != null && !TextUtils.isEmpty(extension.getEmail())) {
            emailEdit.setText(extension.getEmail());

        } else if (!TextUtils.isEmpty(email) && InputFilterFactory.isEmailValid(email)) {
            emailEdit.setText(email);
        }

        ProblemOptionAdapter adapter = new ProblemOptionAdapter(this, problemOptions);
        optionList.setAdapter(adapter);
        optionList.setOnItemClickListener((parent, view, position, id)
          -> toggleOption(adapter, parent, view, position, id));
    }

    /**
     * Single-choice toggle: tapping the checked option unchecks it, and tapping another checks it
     * and clears the rest. For example, with A checked, tapping B leaves only B checked; tapping B
     * again leaves none, so commit falls back to I0000.
     */
    private void toggleOption(ProblemOptionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < problemOptions.size(); i++) {
            ProblemOptionModel optionModel = problemOptions.get(i);
            if (position == i) {
                optionModel.setChecked(!optionModel.isChecked());
            } else {
                optionModel.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Created on the activity's thread, so progress reported from any thread reaches
     * updateProgressDialog on that thread; msg.obj must be the progress String.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String progress = (String) msg.obj;

            String format = getString(R.string.feedback_reporting);
            // For example, a progress of "45%" shows as the reporting text followed by "(45%)".
            String msg2 = format + "(" + progress + ")";
            updateProgressDialog(msg2);
        }
    };

    @Override
    public void onUploadProgress(String progress) {
        Logger.debug("日志上报进度: " + progress);
        Message m = new Message();
        m.obj = progress;
        handler.sendMessage(m);
    }

    @Override
    public void onUploadFailed(String error, int errorCode) {
        onReportFailed(error, errorCode);
    }

    @Override
    public void onUploadSuccess() {
        showToast(R.string.feedback_thanks);
        cleanupReport();
        // The screen closes only on success; on failure the form stays open so the user can submit
        // again.
        finish();
    }

    private void onReportFailed(String error, int errorCode) {
        Logger.info(error);
        cleanupReport();
        // The toast shows only the error code, for example ":500", while the error text goes to
        // the log.
        showToast(getString(R.string.feedback_tip_report_fail) + ":" + errorCode);
    }

    private void cleanupReport() {
        closeProgressDialog();
        // reportUrl holds the value set by the last commit: the upload URL, a slash and the
        // generated file name.
        FileUtils2.deleteFile(reportUrl);
    }

    String reportUrl = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is created in findView, so this check covers a screen destroyed before that
        // ran.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void initProblemOptions() {

        // Each option pairs a label with the issue code sent on commit, and each list for types 0
        // to 3 ends with an "others" entry. Type 4 only sets the title, and any other type sets no
        // title; in both cases the list stays empty.
        switch (reportType) {
            case 0:
                setActionBarTitle(R.string.feedback_app);
                problemOptions.add(new ProblemOptionModel(R.string.feedback_app_crash, "I0101", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_app_respond, "I0102", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_others, "I0100", false));
                break;
            case 1:
                setActionBarTitle(R.string.feedback_voice);
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_hear_other, "I0201", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_hear_me, "I0202", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_choppy, "I0203", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_echo, "I0204", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_noise, "I0205", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_voice_low, "I0206", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_others, "I0200", false));
                break;
            case 2:
                setActionBarTitle(R.string.feedback_answer);
                problemOptions.add(new ProblemOptionModel(R.string.feedback_anwser_receive,
                  "I0301", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_others, "I0300", false));
                break;
            case 3:
                setActionBarTitle(R.string.feedback_server);
                problemOptions.add(new ProblemOptionModel(R.string.feedback_server_connect, "I0401", false));
                problemOptions.add(new ProblemOptionModel(R.string.feedback_others, "I0400", false));
                break;
            case 4:
                setActionBarTitle(R.string.feedback_others);
            default:
                break;
        }
    }

    @Override
    public void showToast(String msg) {

    }

    public void setListener() {
        timeView.setOnClickListener(v -> showDatePicker());

        descEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descCountView.setText(String.format(Locale.getDefault(), "%d/500", s.length()));
            }
        });

        findViewById(R.id.btn_commit_bug_report).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Logger.info("========== 提交日志 ==========");
                if (!NetworkUtils2.isNetworkAvailable(activity)) {
                    showToast(R.string.nonetworktip_error);
                    Logger.info("网络问题导致提交失败");
                    return;
                }

                // Default used when nothing is checked; its code I0000 is rejected below for every
                // type except 4.
                ProblemOptionModel selectedOption = new ProblemOptionModel(R.string.feedback_others,
                  "I0000", false);

                if (problemOptions.size() > 0) {
                    // Takes the last checked option; toggleOption allows at most one.
                    for (ProblemOptionModel option : problemOptions) {
                        if (option.isChecked()) {
                            selectedOption = option;
                        }
                    }
                }

                BugReportRequest report = new BugReportRequest(false);
                String email = emailEdit.getText().toString().trim();
                report.setEmail(email);
                report.setIssueCode(selectedOption.getIssueCode());
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices get ", LOW" appended, giving brand,model,release, LOW.
                if (am.isLowRamDevice()) {
                    report.setDeviceInfo(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ", LOW");
                } else {
                    report.setDeviceInfo(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE);
                }

                LoginResultModel pbxInfo = LoginManager.getInstance().getLoginResultModel();
                report.setDeviceId(AppInfoUtil.getDeviceId(activity));
                if (pbxInfo != null) {
                    report.setServerVersion(pbxInfo.getVersion());
                    report.setServerOs(pbxInfo.getOs());
                }
                report.setOccurTime(timeView.getText().toString().trim());
                report.setCreateTime(System.currentTimeMillis());
                String key = AppSdk.getBugReportKey();
                // Gives a file name of the form a-<issue code>-<client id>-<10 random
                // characters>.zip, for example a-I0203-<client id>-<random>.zip for a choppy-voice
                // report.
                String filePrefix = "a";
                String fileName = filePrefix + "-" + report.getIssueCode() + "-" + report.getClientId() + "-" +
                  StringUtils.randomString(10) + ".zip";
                report.setFileName(fileName);
                // MD5 of the file name, client id, issue code, email and the AppSdk key,
                // concatenated in that order. It is computed before validation, so email here is
                // the trimmed field text.
                report.setChecksum(StringUtils.md5(fileName + report.getClientId() + report.getIssueCode() + email + key));

                // Checks run in this order: network, option, email, description. The first failure
                // shows its toast and returns before anything is uploaded.
                if (reportType != 4) {
                    if ("I0000".equals(report.getIssueCode())) {
                        showToast(R.string.feedback_describe);
                        return;
                    }
                }

                if (TextUtils.isEmpty(email)) {
                    showToast(R.string.feedback_tip1_email);
                    Logger.info("描述信息为空导致 提交失败");
                    return;
                } else if (!InputFilterFactory.isEmailValid(email)) {
                    Logger.info("联系方式为空导致 提交失败");
                    showToast(R.string.feedback_tip2_email);
                    return;
                }

                // Saved only after the email passes both checks, so initOptions prefills it next
                // time even if the description check below fails.
                SpUtils.putString(activity, "bugReportEmail", email);

                String descripiton = descEdit.getText().toString();
                // Needs at least 10 characters; the 500 shown in the counter is not checked here.
                if (TextUtils.isEmpty(descripiton) || descripiton.length() < 10) {
                    showToast(R.string.feedback_tip_describe_more);
                    Logger.info("描述信息不足导致 提交失败");
                    return;
                }
                report.setDescription(descripiton);
                // reportUrl must be set before upload so that the success and failure callbacks
                // pass this report's file to deleteFile.
                reportUrl = ErrorReporter.getUploadUrl() + "/" + fileName;
                report.setLogUrl(reportUrl);
                report.setPbxIdentify(data);

                // The dialog starts at 0%; later values arrive through onUploadProgress.
                String display = getString(R.string.feedback_reporting) + "(0%)";
                showProgressDialog(display);
                Logger.info("当前客户端版本：" + report.getClientVersion());
                presenter.upload(report);
            }
        });
    }

    /**
     * The time is picked in two steps: this date dialog, then onDatePicked opens the time dialog,
     * and onTimeSet writes the result to timeView.
     */
    public void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            onDatePicked(view, year, monthOfYear, dayOfMonth);
        });
        datePickerDialog.show(getSupportFragmentManager(), "xx");
        datePickerDialog.setAccentColor(getResources().getColor(R.color.blue));

        // On tablets the dialog is dismissed when the activity pauses.
        if (ScreenUtils.isTablet(activity)) {
            datePickerDialog.dismissOnPause(true);
        }
    }

    private void onDatePicked(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment, so the time dialog opens at the current hour and minute,
        // and fields not set later keep their current values.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        boolean is24Hour = TimeUtil.get24HourMode(activity);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
          calendar.get(Calendar.MINUTE), is24Hour);
        timePickerDialog.show(getSupportFragmentManager(), "x");
        timePickerDialog.setAccentColor(getResources().getColor(R.color.blue));

        if (ScreenUtils.isTablet(activity)) {
            timePickerDialog.dismissOnPause(true);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // calendar is not null here because the time dialog is only opened from onDatePicked. The
        // second argument is ignored, and the text uses TimeUtil's 12- or 24-hour format, which
        // commit sends as the occur time.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        Date date = calendar.getTime();
        timeView.setText(TimeUtil.getStringTimeFor12Or24(activity, date));
    }
}
