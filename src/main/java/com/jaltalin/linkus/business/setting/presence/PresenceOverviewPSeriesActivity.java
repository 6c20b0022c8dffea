/*
 * Shows and edits the three call-forwarding rules (always, no answer, busy) of a P-series presence
 * model, for either internal or external calls as picked by the "category" extra. findView reads
 * the model from the launching intent, binds the views, paints them from the model, and only then
 * attaches listeners and registers the result launcher. Ticking a checkbox writes the flag into
 * the model and saves it on a background task. If the device is offline or the save fails, both
 * the flag and the checkbox are put back. Tapping a destination row opens
 * DestinationPSeriesActivity, and the model it returns replaces the current one. Pressing back
 * hands the model back to the caller.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.setting.presence.dest.pseries.DestinationPSeriesActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;
import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * P系列  所有presenceId 的 presenceOverview ，除了P系列 没有ringStrategy
 */

public class PresenceOverviewPSeriesActivity extends ToolBarActivity implements View.OnClickListener {
    private boolean internalCategory;
    private PSeriesPresenceModel presenceModel;
    /**
     * Static, so these are shared by every instance; loadDestinations overwrites them from the
     * model before any label is set, so the initial values are not shown.
     */
    private static String alwaysDest = "voicemail", noAnswerDest = "voicemail", busyDest = "voicemail";
    private CheckBox alwaysCheckBox,noAnswerCheckBox,busyCheckBox;
    private View alwaysLine,noAnswerLine,busyLine;
    private LinearLayout alwaysDestLayout,noAnswerDestLayout,busyDestLayout;
    private TextView alwaysDestText,noAnswerDestText,busyDestText;
    private CardView noAnswerCard,busyCard;
    private ActivityResultLauncher<Intent> destinationLauncher;
    /**
     * Index (0 always, 1 no answer, 2 busy) and new state of the most recent toggle, kept so
     * revertToggle can undo it after the save result arrives.
     */
    private int lastToggleIndex;
    private boolean lastToggleChecked;

    public PresenceOverviewPSeriesActivity() {
        super(R.layout.activity_presence_common_p);
    }


    @Override
    public void findView() {
        // Must run first because every later step reads presenceModel and internalCategory.
        getIntentData();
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

        // Checkboxes are set from the model before setListener attaches listeners, so this first
        // paint does not trigger a save.
        updateForwardViews(true);
        setListener();
        registerResultLauncher();

    }

    private void getIntentData() {
        presenceModel = IntentUtils.getParcelableExtra(getIntent(), "data", PSeriesPresenceModel.class);
        // A missing extra defaults to true, which means the internal-calls rules.
        internalCategory=getIntent().getBooleanExtra("category",true);

        Logger.log("presenceModel ==" + presenceModel);
        updateTitle();
    }

    private void updateTitle() {
        if (internalCategory) {
            setActionBarTitle(R.string.settings_presence_internal_calls);
        }else {
            setActionBarTitle(R.string.settings_presence_external_calls);
        }
    }


    //all 点击事件
    public void setListener() {
        alwaysDestLayout.setOnClickListener(this);
        busyDestLayout.setOnClickListener(this);
        noAnswerDestLayout.setOnClickListener(this);
        // These lambdas are attached again by revertToggle after it detaches a listener, so it can
        // change a box without saving.
        alwaysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAlwaysForwardToggled(buttonView, isChecked));
        noAnswerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onNoAnswerForwardToggled(buttonView, isChecked));
        busyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBusyForwardToggled(buttonView, isChecked));

    }

    @SuppressLint("SetTextI18n")
    private void updateForwardViews(boolean updateCheckBox) {
        loadDestinations();

        // Only the value 1 counts as on. For example, internal category with enb_in_always_forward
        // = 1 checks the box, shows the destination row and hides the no-answer and busy cards.
        int alwaysForward = internalCategory?presenceModel.getEnb_in_always_forward(): presenceModel.getEnb_ex_always_forward();
        boolean alwaysFwdOn = (alwaysForward == 1);
        if (updateCheckBox) {
            alwaysCheckBox.setChecked(alwaysFwdOn);
        }
        alwaysLine.setVisibility(alwaysFwdOn ? View.VISIBLE : View.GONE);
        alwaysDestLayout.setVisibility(alwaysFwdOn ? View.VISIBLE : View.GONE);
        // While always-forward is on, the no-answer and busy rules are hidden, because every call
        // is already forwarded.
        noAnswerCard.setVisibility(alwaysFwdOn ? View.GONE : View.VISIBLE);
        busyCard.setVisibility(alwaysFwdOn ? View.GONE : View.VISIBLE);
        setDestinationLabel(alwaysDest, 0);

        int noAnswerForward = internalCategory?presenceModel.getEnb_in_no_answer_forward(): presenceModel.getEnb_ex_no_answer_forward();
        boolean noAnswerFwdOn = (noAnswerForward == 1);
        if (updateCheckBox) {
            noAnswerCheckBox.setChecked(noAnswerFwdOn);
        }
        noAnswerLine.setVisibility(noAnswerFwdOn ? View.VISIBLE : View.GONE);
        noAnswerDestLayout.setVisibility(noAnswerFwdOn ? View.VISIBLE : View.GONE);
        setDestinationLabel(noAnswerDest, 1);

        int busyForward = internalCategory?presenceModel.getEnb_in_busy_forward(): presenceModel.getEnb_ex_busy_forward();
        boolean busyFwdOn = (busyForward == 1);
        if (updateCheckBox) {
            busyCheckBox.setChecked(busyFwdOn);
        }
        busyLine.setVisibility(busyFwdOn ? View.VISIBLE : View.GONE);
        busyDestLayout.setVisibility(busyFwdOn ? View.VISIBLE : View.GONE);
        setDestinationLabel(busyDest, 2);
    }

    private void loadDestinations() {
        alwaysDest = internalCategory?presenceModel.getIn_always_forward_dest():presenceModel.getEx_always_forward_dest();
        noAnswerDest = internalCategory?presenceModel.getIn_no_answer_forward_dest():presenceModel.getEx_no_answer_forward_dest();
        busyDest = internalCategory?presenceModel.getIn_busy_forward_dest():presenceModel.getEx_busy_forward_dest();
    }



    /**
     * Maps a destination string to a label resource. Index 0 targets the always label, 1 the
     * no-answer label, and any other value the busy label. For example, "ext_vm" with i = 1 sets
     * noAnswerDestText to the voicemail string. A string that matches no case leaves the label
     * unchanged, and a null string throws at the switch.
     */
    private void setDestinationLabel(String type, int i) {

        switch (type) {
            case "mobile_number" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_mobile);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_mobile);
                }
                else
                    busyDestText.setText(R.string.presence_mobile);

                break;
            case "external_num" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_custom_number);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_custom_number);
                }
                else
                    busyDestText.setText(R.string.presence_custom_number);

                break;

            case "play_greeting" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.settings_presence_greeting);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.settings_presence_greeting);
                }
                else
                    busyDestText.setText(R.string.settings_presence_greeting);

                break;

            case "end_call" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_hangup);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_hangup);
                }
                else
                    busyDestText.setText(R.string.presence_hangup);

                break;

            case "extension" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.contacts_ext);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.contacts_ext);
                }
                else
                    busyDestText.setText(R.string.contacts_ext);

                break;

            case "ring_group" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_ring_group);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_ring_group);
                }
                else
                    busyDestText.setText(R.string.presence_ring_group);

                break;

            case "queue" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_queue);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_queue);
                }
                else
                    busyDestText.setText(R.string.presence_queue);

                break;

            case "ivr" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_ivr);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_ivr);
                }
                else
                    busyDestText.setText(R.string.presence_ivr);

                break;

            case "ext_vm" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.voicemail_voicemail);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.voicemail_voicemail);
                }
                else
                    busyDestText.setText(R.string.voicemail_voicemail);

                break;

            case "group_vm" :
                if (i == 0) {
                    alwaysDestText.setText(R.string.presence_group_voicemail);
                }
                else if (i == 1) {
                    noAnswerDestText.setText(R.string.presence_group_voicemail);
                }
                else
                    busyDestText.setText(R.string.presence_group_voicemail);


                break;
        }

    }

    private void registerResultLauncher() {
        // Every destination screen opened from onClick reports back through onDestinationResult.
        destinationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onDestinationResult);

    }

    private void onDestinationResult(ActivityResult result) {
        // Only RESULT_OK replaces the model; a cancelled screen keeps the current model and views.
        if (result.getResultCode() == RESULT_OK) {
            presenceModel = IntentUtils.getParcelableExtra(result.getData(), "data", PSeriesPresenceModel.class);
            updateForwardViews(false);
        }
    }

    private void onAlwaysForwardToggled(CompoundButton buttonView, boolean isChecked) {
        // The index passed to setEnb matches the one stored in lastToggleIndex and the "type"
        // extra sent by onClick.
        presenceModel.setEnb(0,internalCategory,isChecked);
        lastToggleIndex = 0;
        lastToggleChecked = isChecked;
        saveAsync();
    }

    private void onNoAnswerForwardToggled(CompoundButton buttonView, boolean isChecked) {
        presenceModel.setEnb(1,internalCategory,isChecked);
        lastToggleIndex = 1;
        lastToggleChecked = isChecked;
        saveAsync();
    }

    private void onBusyForwardToggled(CompoundButton buttonView, boolean isChecked) {
        presenceModel.setEnb(2,internalCategory,isChecked);
        lastToggleIndex = 2;
        lastToggleChecked = isChecked;
        saveAsync();
    }

    /**
     * Undoes the last toggle in the model first, then on screen. The listener is removed before
     * setChecked so the reverted state is not saved again, and setListener then reattaches every
     * listener.
     */
    private void revertToggle() {
        presenceModel.setEnb(lastToggleIndex, internalCategory, !lastToggleChecked);
        CheckBox box = lastToggleIndex == 0 ? alwaysCheckBox : (lastToggleIndex == 1 ? noAnswerCheckBox : busyCheckBox);
        box.setOnCheckedChangeListener(null);
        box.setChecked(!lastToggleChecked);
        setListener();
    }


    @Override
    public void onBackPressed() {
        // The current model is returned with RESULT_OK on every back press, so the caller sees
        // both saved changes and new destinations.
        Intent intent = new Intent();
        intent.putExtra("data", presenceModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }



    /**
     * Runs on the background thread. Sends {"id": current extension id, "presence_list": [model
     * child map plus "status"]} as JSON. On code 0 it also updates the presence that
     * PresenceManager keeps, and it returns the server code for onPostExecute to act on.
     */
    private int savePresence() {

        HashMap<String, Object> params = new HashMap<>();
        List<HashMap<String, Object>> presenceList = new ArrayList<>();
        HashMap<String, Object> presence = presenceModel.getJsonChildMap();
        presence.put("status", presenceModel.getStatus());
        presenceList.add(presence);
        params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        params.put("presence_list", presenceList);
        String jsonObject= JSON.toJSONString(params);
        Logger.logFormat("save presence= %s",jsonObject);
        int code = PresenceManager.getInstance().savePresence(jsonObject);
        Logger.log("presence save result == >"+code);
        if(code == 0) {
            PresenceManager.getInstance().updatePSeriesPresence(presenceModel);
        }
        return code;
    }




    /**
     * When offline, no task or progress dialog is started; the toggle is undone and a toast is shown.
     */
    private void saveAsync() {
        // When offline, no task or progress dialog is started: the toggle is undone and a toast is
        // shown.
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            Logger.logFormat("presence isNetworkConnected :false");
            showToast(R.string.nonetworktip_error);
            revertToggle();
            return;
        }
        // The progress dialog is shown in onPreExecute and closed in both onPostExecute and
        // onCancelled, so it does not stay open either way.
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
                // Code 0 refreshes rows and labels without touching the checkboxes. Code 123
                // reverts and shows the presence_tip_ring_first toast. Any other code reverts and
                // shows a generic failure.
                if (code == 0) {
                    updateForwardViews(false);
                    showToast(R.string.public_succeed);
                } else if (code == 123 ) {
                    revertToggle();
                    showToast(R.string.presence_tip_ring_first);
                } else {
                    revertToggle();
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    @Override
    public void onClick(View v) {
        // Each destination row opens DestinationPSeriesActivity with the model, the category and a
        // "type" index (0 always, 1 no answer, 2 busy), so it edits the matching rule. The result
        // comes back through onDestinationResult.
        int id=v.getId();
        if (id == R.id.ll_always_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category",internalCategory);
            intent.putExtra("type", 0);
            destinationLauncher.launch(intent);

        } else if (id == R.id.ll_no_answer_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category",internalCategory);
            intent.putExtra("type", 1);
            destinationLauncher.launch(intent);

        } else if (id == R.id.ll_when_busy_destination) {
            Intent intent = new Intent(activity, DestinationPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category",internalCategory);
            intent.putExtra("type", 2);
            destinationLauncher.launch(intent);

        }
    }
}
