/*
 * Shows and edits an S-series presence state: its state info text, its ring strategy and its three
 * forwarding rules (always, no answer, busy), each stored as "yes"/"no" strings on PresenceModel.
 * findView reads the model from the intent, sets the title from the presence id, and paints the
 * views before attaching listeners and registering the shared result launcher. A checkbox toggle
 * writes the flag into the model and saves it on a background task. On failure or no network the
 * checkbox is flipped back while skipSave is set, and the listener restores the model flag without
 * saving again. The info, ring-strategy and destination screens all return an updated model
 * through one launcher, and back returns the model to the caller.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationSSeriesActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.model.PresenceModel;

import app.call.PresenceManager;
import log.Logger;

/**
 * S系列  所有的 presenceId 的 presenceOverview
 */
public class PresenceOverviewSSeriesActivity extends ToolBarActivity implements View.OnClickListener {
    private LinearLayout infoLayout,callForwardLayout,alwaysDestLayout,noAnswerDestLayout,busyDestLayout;
    private TextView stateInfoText,alwaysDestText,noAnswerDestText,busyDestText,ringStrategyText;
    private CheckBox alwaysCheckBox,noAnswerCheckBox,busyCheckBox;
    private View alwaysLine,noAnswerLine,busyLine;
    private CardView noAnswerCard,busyCard;
    /**
     * Static, so these are shared by every instance; loadDestinations overwrites them from the
     * model before any label is drawn.
     */
    private static String alwaysDest = "voicemail", noAnswerDest = "voicemail", busyDest = "voicemail";
    private PresenceModel presenceModel;
    private ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Button whose toggle started the save in progress; saveAsync copies it into a local so the
     * right box is reverted when the result arrives.
     */
    private CompoundButton pendingToggle;
    /**
     * True only inside revertToggle, so the listener fired by the reverting setChecked updates the
     * model but does not start another save.
     */
    private boolean skipSave;

    public PresenceOverviewSSeriesActivity() {
        // The presence_available title is a default; updateTitle replaces it for presence ids "0"
        // to "4".
        super(R.layout.activity_presence_common_s, R.string.presence_available);
    }

    @Override
    public void findView() {
        // Must run before the views are painted, because updateForwardViews reads presenceModel.
        getIntentData();

        infoLayout=findViewById(R.id.ll_presence_info);
        stateInfoText=findViewById(R.id.tvPresenceInfo);
        callForwardLayout=findViewById(R.id.ll_call_forward);
        alwaysCheckBox=findViewById(R.id.cb_always);
        alwaysLine=findViewById(R.id.line_always);
        alwaysDestLayout=findViewById(R.id.ll_always_destination);
        alwaysDestText=findViewById(R.id.tv_always_destination);

        noAnswerCard=findViewById(R.id.cv_no_answer);
        noAnswerCheckBox=findViewById(R.id.cb_no_answer);
        noAnswerLine=findViewById(R.id.line_no_answer);
        noAnswerDestLayout=findViewById(R.id.ll_no_answer_destination);
        noAnswerDestText=findViewById(R.id.tv_no_answer_destination);

        busyCard=findViewById(R.id.cv_when_busy);
        busyCheckBox=findViewById(R.id.cb_when_busy);
        busyLine=findViewById(R.id.line_when_busy);
        busyDestLayout=findViewById(R.id.ll_when_busy_destination);
        busyDestText=findViewById(R.id.tv_when_busy_destination);
        LinearLayout ringStrategyLayout=findViewById(R.id.ll_ring_strategy);
        ringStrategyText=findViewById(R.id.tv_ring_strategy_setting);


        // Checkboxes are set before setListener runs, so the first paint does not save anything.
        updateForwardViews(true);
        setListener();
        registerResultLauncher();

    }


    private void getIntentData() {
        presenceModel = IntentUtils.getParcelableExtra(getIntent(), "data", PresenceModel.class);
        Logger.log("presenceModel ==" + presenceModel);
        updateTitle();
    }

    private void updateTitle() {
        String presenceId=presenceModel.getPresenceid();
        // Ids outside "0" to "4" keep the constructor's title; a null id throws at the switch.
        switch (presenceId) {
            case "0":
                setActionBarTitle(R.string.presence_available);
                break;

            case "1":
                setActionBarTitle(R.string.presence_away);
                break;

            case "2":
                setActionBarTitle(R.string.presence_dnd);
                break;

            case "3":
                setActionBarTitle(R.string.presence_lunch_break);
                break;

            case "4":
                setActionBarTitle(R.string.presence_business_trip);
                break;


        }


    }

    public void setListener() {
        alwaysDestLayout.setOnClickListener(this);
        busyDestLayout.setOnClickListener(this);
        noAnswerDestLayout.setOnClickListener(this);
        ringStrategyText.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        alwaysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAlwaysForwardToggled(buttonView, isChecked));
        noAnswerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNoAnswerForwardToggled(buttonView, isChecked));
        busyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBusyForwardToggled(buttonView, isChecked));

    }


    private void loadDestinations() {
        alwaysDest = presenceModel.getAtransferto();
        noAnswerDest = presenceModel.getNtransferto();
        busyDest = presenceModel.getBtransferto();
    }

    @SuppressLint("SetTextI18n")
    private void updateForwardViews(boolean updateCheckBox) {
        loadDestinations();

        String stateInfo = presenceModel.getStateinfo();
        // An empty state info leaves the layout's own text in place.
        if (!TextUtils.isEmpty(stateInfo)) {
            stateInfoText.setText(stateInfo);
        }
        //Do not disturb 不显示呼出转移
        String presenceId = presenceModel.getPresenceid();
        // Presence id "2" hides the whole forwarding section; nothing in this class makes it
        // visible again.
        boolean isDND = "2".equals(presenceId);
        if (isDND) {
            callForwardLayout.setVisibility(View.GONE);
        }

        // Only the exact string "yes" counts as on; "no", null or any other value leaves
        // forwarding off. When it is on, the no-answer and busy cards are hidden.
        boolean alwaysFwdOn = "yes".equals(presenceModel.getAlwaysforward());
        if (updateCheckBox) {
            alwaysCheckBox.setChecked(alwaysFwdOn);
        }
        alwaysLine.setVisibility(alwaysFwdOn ? View.VISIBLE : View.GONE);
        alwaysDestLayout.setVisibility(alwaysFwdOn ? View.VISIBLE : View.GONE);
        noAnswerCard.setVisibility(alwaysFwdOn ? View.GONE : View.VISIBLE);
        busyCard.setVisibility(alwaysFwdOn ? View.GONE : View.VISIBLE);
        setDestinationLabel(alwaysDest, 0);

        boolean noAnswerFwdOn = "yes".equals(presenceModel.getNoanswerforward());
        if (updateCheckBox) {
            noAnswerCheckBox.setChecked(noAnswerFwdOn);
        }
        noAnswerLine.setVisibility(noAnswerFwdOn ? View.VISIBLE : View.GONE);
        noAnswerDestLayout.setVisibility(noAnswerFwdOn ? View.VISIBLE : View.GONE);
        setDestinationLabel(noAnswerDest, 1);

        boolean busyFwdOn = "yes".equals(presenceModel.getBusyforward());
        if (updateCheckBox) {
            busyCheckBox.setChecked(busyFwdOn);
        }
        busyLine.setVisibility(busyFwdOn ? View.VISIBLE : View.GONE);
        busyDestLayout.setVisibility(busyFwdOn ? View.VISIBLE : View.GONE);
        setDestinationLabel(busyDest, 2);
    }

    /**
     * Maps an S-series destination string to a label. Index 0 targets always, 1 no answer, any
     * other value busy; for example "usersmobile" with i = 2 sets busyDestText to the mobile
     * string. Unknown strings leave the label unchanged, and null throws at the switch.
     */
    private void setDestinationLabel(String type, int i) {

        switch (type) {
            case "voicemail":
                if (i == 0) {
                    alwaysDestText.setText(R.string.voicemail_voicemail);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.voicemail_voicemail);
                }
                else
                    busyDestText.setText(R.string.voicemail_voicemail);

                break;

            case "customnumber":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_custom_number);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_custom_number);
                }
                else
                    busyDestText.setText(R.string.presence_custom_number);

                break;
            case "usersmobile":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_mobile);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_mobile);
                }
                else
                    busyDestText.setText(R.string.presence_mobile);

                break;
            case "extension":
                if (i == 0) {
                    alwaysDestText.setText(R.string.contacts_ext);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.contacts_ext);
                }
                else
                    busyDestText.setText(R.string.contacts_ext);

                break;
            case "ringgroup":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_ring_group);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_ring_group);
                }
                else
                    busyDestText.setText(R.string.presence_ring_group);

                break;
            case "ivr":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_ivr);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_ivr);
                }
                else
                    busyDestText.setText(R.string.presence_ivr);

                break;
            case "queue":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_queue);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_queue);
                }
                else
                    busyDestText.setText(R.string.presence_queue);

                break;
            case "hangup":
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_hangup);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_hangup);
                }
                else
                    busyDestText.setText(R.string.presence_hangup);
                break;
        }

    }

    private void registerResultLauncher() {
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),this::onDestinationResult);

    }

    private void onDestinationResult(ActivityResult activityResult) {
        // Only RESULT_OK replaces the model, so a cancelled child screen keeps the current state.
        if (activityResult.getResultCode() == RESULT_OK) {
            presenceModel = IntentUtils.getParcelableExtra(activityResult.getData(), "data", PresenceModel.class);
            updateForwardViews(false);
        }
    }


    private void onAlwaysForwardToggled(CompoundButton buttonView, boolean isChecked) {
        // The model is written even while skipSave is set; this is how revertToggle restores the
        // model flag. For example, a box checked and then failed to save gives "yes", and the
        // revert sets "no" without saving.
        if (isChecked) {
            presenceModel.setAlwaysforward("yes");
        } else {
            presenceModel.setAlwaysforward("no");
        }
        // Saves only for a user toggle, not for the programmatic flip made by revertToggle.
        if (!skipSave) {
            pendingToggle = buttonView;
            saveAsync();
        }
    }

    private void onNoAnswerForwardToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            presenceModel.setNoanswerforward("yes");
        } else {
            presenceModel.setNoanswerforward("no");
        }
        if (!skipSave) {
            pendingToggle = buttonView;
            saveAsync();
        }
    }

    private void onBusyForwardToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            presenceModel.setBusyforward("yes");
        } else {
            presenceModel.setBusyforward("no");
        }
        if (!skipSave) {
            pendingToggle = buttonView;
            saveAsync();
        }
    }


    @Override
    public void onBackPressed() {
        // Returns the current model with RESULT_OK on every back press, whether or not the last
        // save succeeded.
        Intent intent = new Intent();
        intent.putExtra("data", presenceModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    /**
     * Flips the box to the opposite of its current state. skipSave is raised around setChecked so
     * the listener fires, writes the old flag back into the model and returns without saving.
     */
    private void revertToggle(CompoundButton button) {
        skipSave = true;
        button.setChecked(!button.isChecked());
        skipSave = false;
    }


    private int savePresence() {
        // Sends the model itself; on code 0 the presence that PresenceManager keeps is updated to
        // match.
        int code = PresenceManager.getInstance().savePresence(presenceModel);
        Logger.log("presence save result == >" + code);
        if ( code == 0) {
            PresenceManager.getInstance().updatePresence(presenceModel);
        }
        return code;

    }


    /**
     * When offline, no task or progress dialog is started; a toast is shown and the toggle is undone.
     */
    private void saveAsync() {
        // Captured before any other toggle can replace pendingToggle, so a late result reverts the
        // box that started this save.
        final CompoundButton toggled = pendingToggle;
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            Logger.logFormat("presence isNetworkConnected :false");
            showToast(R.string.nonetworktip_error);
            revertToggle(toggled);
            return;
        }

        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);

            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return savePresence();
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // Code 0 redraws rows and labels but leaves the checkboxes alone. Code 123 shows
                // the presence_tip_ring_first toast and reverts, and any other code shows a
                // generic failure and reverts.
                if (code == 0) {
                    showToast(R.string.public_succeed);
                    updateForwardViews(false);
                } else if (code ==  123) {
                    showToast(R.string.presence_tip_ring_first);
                    revertToggle(toggled);
                }else {
                    showToast(R.string.public_failed);
                    revertToggle(toggled);
                }
            }

        }.executeParallel();


    }

    @Override
    public void onClick(View v) {
        // Every target screen receives the model as "data" and answers through the same launcher,
        // so onDestinationResult handles info, ring-strategy and destination results alike. The
        // destination screens also get a "type" index (0 always, 1 no answer, 2 busy) that picks
        // the rule.
        int id=v.getId();
        if (id == R.id.ll_presence_info) {
            Intent intent = new Intent(activity, PresenceInfoActivity.class);
            intent.putExtra("data", presenceModel);
            activityLauncher.launch(intent);

        } else if (id == R.id.tv_ring_strategy_setting) {
            Intent intent = new Intent(activity, RingStrategySSeriesActivity.class);
            intent.putExtra("data",presenceModel);
            activityLauncher.launch(intent);

        } else if (id == R.id.ll_always_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data",presenceModel);
            intent.putExtra("type", 0);
            activityLauncher.launch(intent);

        } else if (id == R.id.ll_no_answer_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data",presenceModel);
            intent.putExtra("type", 1);
            activityLauncher.launch(intent);

        }else if (id == R.id.ll_when_busy_destination) {
            Intent intent = new Intent(activity, DestinationSSeriesActivity.class);
            intent.putExtra("data",presenceModel);
            intent.putExtra("type", 2);
            activityLauncher.launch(intent);

        }

    }
}
