/*
 * Screen for starting a new text conversation. On open it loads the DIDs the user may send from,
 * picks a default sender and country code, and keeps the Create button enabled only while both the
 * recipient and sender fields hold non-blank text. onActivityResult can later replace the sender
 * (request 100009) or the country code (request 100013). Pressing Create reads the current view
 * texts, has ConversationManager record the chosen DID and country label on a background thread
 * and look up a conversation, then opens MessageActivity and closes. The fields below are shared
 * state: DID loading and onActivityResult write them, and Create reads them.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.databinding.ActivityMessageCreateBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.message.vo.CountryCodeVo;
import com.jaltalin.linkus.message.vo.DidVo;
import com.jaltalin.linkus.message.vo.DidsResponseVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;

import app.brand.SimpleTextWatcher;

import java.util.List;

/**
 * @Desc 短信-创建短信
 */
public class MessageCreateActivity extends ToolBarBindingActivity<ActivityMessageCreateBinding> {
    /**
     * The selected DID number, set by loadDids, findDidNumber or the DID result, and shown in
     * tvSendFrom. The Create handler reads tvSendFrom into a local of the same name instead of
     * using this field.
     */
    private String sendFrom;
    private String countryCode;

    /**
     * Stored as code, then "-", then country. For example, code "44" and country "UK" give
     * "44-UK", and loadDids recovers "44" by taking the part before the first "-".
     */
    private String countryCodeLabel;
    /**
     * Stays 0 until loadDids or a DID result sets it. It is passed to setSelectedDid on Create.
     */
    private int didId;

    private String omnichannel;
    private String omnichannelType;
    private String fullNumber;

    /**
     * Non-null only while a load is running. loadDids returns early in that case, so the retry
     * button can't start a second overlapping load.
     */
    private BackgroundTask<Void, Void, DidsResponseVo> loadDidsTask;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageCreateActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The number is written into etSendTo after its filter and watcher are installed, so it is cut
     * to 14 characters and stripped to digits.
     */
    public static void startWithNumber(Activity activity, String number) {
        Intent intent = new Intent();
        intent.putExtra("number", number);
        intent.setClass(activity, MessageCreateActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityMessageCreateBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.chat_message_add);
        // Starts disabled. The watchers that re-enable it are added after the prefilled number is
        // set, so it turns on only once tvSendFrom gets text from loadDids or a DID result.
        setRightTvEnable(false);
        setupSendToFilter();

        if (getIntent().hasExtra("number")) {
            String number = getIntent().getStringExtra("number");
            getBinding().etSendTo.setText(number);
        }

        setLeftTv(R.string.public_cancel, this::closeActivity);
        setRightTv(R.string.message_create, v -> {
            // tvCountryCode shows "+" plus the code, so the "+" becomes part of fullNumber. For
            // example, "+44" and "2071234567" give "+442071234567".
            String countryCode = getBinding().tvCountryCode.getText().toString();
            String sendTo = getBinding().etSendTo.getText().toString().trim();
            String sendFrom = getBinding().tvSendFrom.getText().toString().trim();
            fullNumber = countryCode + sendTo;


            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // The selected DID and country label are stored before the conversation
                    // lookup, and both calls run off the main thread.
                    ConversationManager.getInstance().setSelectedDid(didId, countryCodeLabel);
                    return ConversationManager.getInstance().queryConversationByDid(sendFrom, fullNumber, omnichannel);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    closeProgressDialog();

                    if (resultModel != null && resultModel.isSuccess()) {
                        // A non-null object means a matching conversation exists and is opened
                        // with it. Otherwise MessageActivity starts from the DID and number alone.
                        if (resultModel.getObject() != null) {
                            MessageActivity.startWithVo(activity, resultModel.getObject(), sendFrom, fullNumber, omnichannel, omnichannelType);
                        } else {
                            MessageActivity.startWithDid(activity, sendFrom, fullNumber, omnichannel, omnichannelType);
                        }
                        // Finishing here means leaving MessageActivity goes back past this form
                        // rather than to it.
                        finish();
                    } else {
                        // 根据返回的错误码，显示对应的错误标题
                        int title = ConversationManager.getInstance().errorToStringRes(resultModel.getCode());
                        showToast(title);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    closeProgressDialog();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }
            }.execute();
        });

        getBinding().etSendTo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateRightButtonState();
            }
        });

        getBinding().tvSendFrom.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateRightButtonState();
            }
        });

        setEmptyStateViewResId(R.mipmap.icon_default_message, R.string.settings_presence_no_data);
        loadDids();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes no selection and only refreshes the button state.
        if (data == null || resultCode != Activity.RESULT_OK) {
            updateRightButtonState();
            return;
        }

        if (requestCode == 100009) {
            sendFrom = data.getStringExtra("did_number");

            int did = data.getIntExtra("did_id", -1);
            // -1 means the extra was absent, so the previous didId is kept.
            didId = did == -1 ? didId : did;
            omnichannel = data.getStringExtra("channel");
            omnichannelType = data.getStringExtra("type");

            getBinding().tvSendFrom.setText(sendFrom);
            updateRightButtonState();
        } else if (requestCode == 100013) {
            CountryCodeVo countryCodeVo = (CountryCodeVo) data.getSerializableExtra("country_code");
            countryCode = countryCodeVo.getCode();
            countryCodeLabel = countryCodeVo.getCode() + "-" + countryCodeVo.getCountry();

            getBinding().tvCountryCode.setText("+" + countryCode);
            updateRightButtonState();
        }
    }

    /**
     * Guards against re-entry, because setText inside afterTextChanged fires this watcher again.
     */
    private boolean formatting = false;

    private void setupSendToFilter() {
        // 限制输入长度：14个字符
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(14)
        };

        getBinding().etSendTo.setFilters(filters);

        getBinding().etSendTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A nested call caused by the setText below returns here straight away.
                if (formatting) return;
                formatting = true;

                String raw = s.toString();
                // An empty field is left alone, and the flag is reset so later edits are still
                // handled.
                if (TextUtils.isEmpty(raw)) {
                    formatting = false;
                    return;
                }

                // 去除非数字字符
                String clean = raw.replaceAll("[^\\d]", "");

                // Each edit rewrites the text, even when nothing was stripped. For example, "12-34
                // 5" becomes "12345". The 14-character limit applies to the raw input before
                // stripping.
                String formatted = clean;

                getBinding().etSendTo.setText(formatted);
                // Rewriting the text would otherwise move the cursor, so it is put at the end
                // after each edit.
                getBinding().etSendTo.setSelection(getBinding().etSendTo.getText().length());

                formatting = false;
            }
        });
    }

    /**
     * 更新“发送”按钮可点击状态：仅当 号码 和 发送号码 都非空时启用
     */
    private void updateRightButtonState() {
        // 获取输入内容
        String sendTo = getBinding().etSendTo.getText().toString().trim();
        String sendFrom = getBinding().tvSendFrom.getText().toString().trim();

        // 至少有一个字段为空时就禁用发送按钮
        boolean canSend = !TextUtils.isEmpty(sendTo) && !TextUtils.isEmpty(sendFrom);
        setRightTvEnable(canSend);
    }

    /**
     * 获取 Dids
     */
    private void loadDids() {
        if (loadDidsTask != null) {
            return;
        }

        loadDidsTask = new BackgroundTask<Void, Void, DidsResponseVo>() {
            @Override
            protected DidsResponseVo doInBackground(Void... voids) {
                return ConversationManager.getInstance().getAllowedDids();
            }

            @Override
            protected void onPostExecute(DidsResponseVo didsResponseVo) {
                // A null response or a non-zero errcode shows a retry view. Its button calls
                // loadDids again, which works because loadDidsTask is cleared at the end of this
                // method.
                if (didsResponseVo == null || didsResponseVo.getErrcode() != 0) {
                    setReTryStateView(R.mipmap.icon_default_message, R.string.contacts_data_error,
                            R.string.public_reload, R.drawable.selector_button_blue, v -> {
                                showLoadingView();
                                loadDids();
                            });
                } else {
                    // The DID and country label from the server's last selection become the
                    // defaults.
                    didId = didsResponseVo.getLast_selected_did();
                    countryCodeLabel = didsResponseVo.getLast_country_code();
                    if (CollectionUtils.isNotEmpty(didsResponseVo.getDids())) {
                        showDataView();
                        List<DidVo> didVos = didsResponseVo.getDids();
                        DidVo didVo = didVos.get(0);

                        // An empty label is treated as no earlier choice. The first DID and the
                        // first entry from loadCountryCodes are used instead.
                        if (TextUtils.isEmpty(countryCodeLabel)) {
                            sendFrom = didVo.getDid_number();
                            didId = didVo.getId();
                            omnichannel = didVo.getOmnichannel();
                            omnichannelType = didVo.getOmnichannel_type();

                            List<CountryCodeVo> countryCodeVos = ConversationManager.getInstance().loadCountryCodes(activity);
                            if (CollectionUtils.isNotEmpty(countryCodeVos)) {
                                CountryCodeVo countryCodeVo = countryCodeVos.get(0);
                                countryCodeLabel = countryCodeVo.getCode() + "-" + countryCodeVo.getCountry();
                                countryCode = countryCodeVo.getCode();
                            }
                        } else {
                            // 查找默认号码
                            sendFrom = findDidNumber(didVos);
                            countryCode = countryCodeLabel.split("-")[0];
                        }

                        getBinding().tvCountryCode.setText("+" + countryCode);
                        // The click handlers for the country code and sender pickers are attached
                        // only after a load with a non-empty DID list, so neither can be opened
                        // before then.
                        getBinding().tvCountryCode.setOnClickListener(this::onCountryCodeClick);

                        getBinding().tvSendFrom.setText(sendFrom);
                        getBinding().cvSendFrom.setOnClickListener(v -> onDidClick(didVos, v));
                    } else {
                        showEmptyView();
                    }
                }
                // Cleared after success, failure or an empty list alike, so a later loadDids call
                // can run.
                loadDidsTask = null;
            }

            private void onCountryCodeClick(View view) {
                CountryCodeActivity.start(activity, countryCodeLabel);
            }

            private void onDidClick(List<DidVo> didVos, View view) {
                // The picker gets the current sendFrom along with the loaded list.
                DidListActivity.start(activity, sendFrom, didVos);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled load also clears the task so that loading can be started again.
                loadDidsTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }
        };

        loadDidsTask.executeParallel();
    }

    /**
     * 查找默认号码
     */
    private String findDidNumber(List<DidVo> didVos) {
        // The first DID whose id equals didId wins. As a side effect its omnichannel fields become
        // the current selection.
        for (DidVo vo : didVos) {
            if (vo.getId() == didId) {
                omnichannel = vo.getOmnichannel();
                omnichannelType = vo.getOmnichannel_type();
                return vo.getDid_number();
            }
        }

        return "";
    }

    private void closeActivity(View view) {
        finish();
    }
}
