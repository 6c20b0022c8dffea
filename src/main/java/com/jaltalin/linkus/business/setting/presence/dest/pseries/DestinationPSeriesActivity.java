/*
 * Keeps two copies of the presence: presence, edited by taps, and savedPresence, the state last
 * saved or last received. A tap on a kind with no number edits presence at once and saves it; with
 * no network or a failed save, presence is rolled back from savedPresence and the rows are
 * redrawn. Kinds that need a number open DestinationDetailSSeriesActivity or
 * DestinationNumberActivity through launcher, and an OK result from them replaces both copies.
 * Back returns savedPresence, never unsaved edits.
 */
package com.jaltalin.linkus.business.setting.presence.dest.pseries;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationNumberActivity;
import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationDetailSSeriesActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;
import contactlist.ContactItem;
import log.Logger;

/**
 * Where a forward of a P-series presence goes: the destination kinds of the PBX (hang up,
 * extension, ring group, queue, IVR, the user's mobile, a custom number, voicemail, group
 * voicemail, a greeting), the one in use ticked with its number. "type" is the forward (0 always,
 * 1 no answer, 2 busy) and "category" the calls (true internal, false external). Kinds with a
 * number are picked on their own screen; the others are saved at once. The presence goes back in
 * "data" with RESULT_OK.
 */
public class DestinationPSeriesActivity extends ToolBarActivity {

    private PSeriesPresenceModel presence;
    private PSeriesPresenceModel savedPresence;
    private boolean category;
    private int type;
    private DestinationAdapter adapter;
    /**
     * The adapter is built on this same list, which refreshItems clears and refills before
     * setList.
     */
    private final List<ContactItem> items = new ArrayList<>();
    private ActivityResultLauncher<Intent> launcher;

    public DestinationPSeriesActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_destination);
    }

    @Override
    public void findView() {
        // Without a presence there is nothing to edit, so the screen closes before any other field
        // is set.
        presence = IntentUtils.getSerializableExtra(getIntent(), "data", PSeriesPresenceModel.class);
        if (presence == null) {
            finish();
            return;
        }
        // savedPresence starts as the presence received; it is the state every rollback returns
        // to.
        savedPresence = CollectionUtils.deepCopy(presence);
        // When the extras are absent, the defaults are internal calls and the always forward.
        category = getIntent().getBooleanExtra("category", true);
        type = getIntent().getIntExtra("type", 0);
        // The row taps that open the number screens launch through this, and their results come
        // back in onResult.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);

        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        adapter = new DestinationAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onItemClick(position));
        refreshItems();
    }

    private void onResult(ActivityResult result) {
        // A cancel, or a result without data or model, leaves both copies as they are.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            PSeriesPresenceModel model = IntentUtils.getSerializableExtra(result.getData(), "data", PSeriesPresenceModel.class);
            if (model != null) {
                presence = model;
                savedPresence = CollectionUtils.deepCopy(model);
                refreshItems();
            }
        }
    }

    /**
     * type and category pick one of six fields: type 1 with category false reads the external
     * no-answer destination, and any type other than 0 or 1 reads busy.
     */
    private String currentDest() {
        if (type == 0) {
            return category ? presence.getIn_always_forward_dest() : presence.getEx_always_forward_dest();
        } else if (type == 1) {
            return category ? presence.getIn_no_answer_forward_dest() : presence.getEx_no_answer_forward_dest();
        }
        return category ? presence.getIn_busy_forward_dest() : presence.getEx_busy_forward_dest();
    }

    private String currentNumber() {
        if (type == 0) {
            return category ? presence.getIn_always_forward_num() : presence.getEx_always_forward_num();
        } else if (type == 1) {
            return category ? presence.getIn_no_answer_forward_num() : presence.getEx_no_answer_forward_num();
        }
        return category ? presence.getIn_busy_forward_num() : presence.getEx_busy_forward_num();
    }

    /**
     * The prefix is kept apart from the number and is shown before it only for the mobile and
     * custom-number kinds.
     */
    private String currentPrefix() {
        if (type == 0) {
            return category ? presence.getIn_always_forward_prefix() : presence.getEx_always_forward_prefix();
        } else if (type == 1) {
            return category ? presence.getIn_no_answer_forward_prefix() : presence.getEx_no_answer_forward_prefix();
        }
        return category ? presence.getIn_busy_forward_prefix() : presence.getEx_busy_forward_prefix();
    }

    /** One row per destination kind; the kind in use shows its (prefixed) number. */
    private void refreshItems() {
        // names and labels are read as parallel lists: label i is the string resource of kind i.
        List<String> names = PresenceManager.getInstance().getPresenceNames();
        List<Integer> labels = PresenceManager.getInstance().getPresenceIds();
        String dest = currentDest();
        // A null number or prefix becomes "", so a kind in use with no number shows no value, and
        // the concatenation below never yields "null".
        String number = currentNumber() == null ? "" : currentNumber();
        String prefix = currentPrefix() == null ? "" : currentPrefix();
        items.clear();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            boolean inUse = TextUtils.equals(name, dest);
            String value = "";
            if (inUse && !TextUtils.isEmpty(number)) {
                // For example, external_num in use with prefix "9" and number "5551234" shows
                // "95551234", while extension 1001 shows "1001".
                value = "mobile_number".equals(name) || "external_num".equals(name) ? prefix + number : number;
            }
            // A row is ticked only when its name equals the destination in use; a null destination
            // ticks none.
            items.add(new ContactItem(labels.get(i), name, value, inUse));
        }
        adapter.setList(items);
    }

    private void onItemClick(int position) {
        ContactItem item = items.get(position);
        String name = item.getName();
        switch (name) {
            case "extension":
            case "ring_group":
            case "queue":
            case "ivr": {
                Intent intent = new Intent(activity, DestinationDetailSSeriesActivity.class);
                intent.putExtra("data", presence);
                intent.putExtra("category", category);
                intent.putExtra("type", type);
                intent.putExtra("from", name);
                // The detail screen gets the current number only when this kind is already in use,
                // so it can tick it; otherwise "" ticks nothing.
                intent.putExtra("number", TextUtils.equals(name, currentDest()) ? currentNumber() : "");
                launcher.launch(intent);
                break;
            }
            case "mobile_number":
            case "external_num": {
                Intent intent = new Intent(activity, DestinationNumberActivity.class);
                intent.putExtra("data", presence);
                intent.putExtra("category", category);
                intent.putExtra("type", type);
                intent.putExtra("from", name);
                // The current prefix is passed whichever kind is in use.
                intent.putExtra("prefix", currentPrefix());
                launcher.launch(intent);
                break;
            }
            default:
                // Hang up, voicemail, group voicemail and greeting need no number.
                presence.setDest(type, category, name, "");
                // The rows are redrawn before save, so the tick moves at once; a failed save moves
                // it back.
                refreshItems();
                save();
                break;
        }
    }

    private void save() {
        // Without a network the edit is dropped: presence returns to savedPresence and the rows
        // redraw.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            presence = CollectionUtils.deepCopy(savedPresence);
            refreshItems();
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // Sends {"id": extId, "presence_list": [presence with its status]}, built on the
                // background thread.
                Map<String, Object> map = presence.getJsonChildMap();
                map.put("status", presence.getStatus());
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(map);
                Map<String, Object> params = new HashMap<>();
                params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
                params.put("presence_list", list);
                String json = JSON.toJSONString(params);
                Logger.info("save presence destination %s", json);
                return PresenceManager.getInstance().savePresence(json);
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // 0 is success: the edited presence becomes the new baseline.
                if (code == 0) {
                    showToast(R.string.public_succeed);
                    savedPresence = CollectionUtils.deepCopy(presence);
                    return;
                }
                // Code 123 gets its own message; any other code reverts the edit, as in the
                // no-network case.
                showToast(code == 123 ? R.string.presence_tip_ring_first : R.string.public_failed);
                presence = CollectionUtils.deepCopy(savedPresence);
                refreshItems();
            }

            @Override
            protected void onCancelled() {
                // A cancel only closes the progress dialog, touching neither copy.
                super.onCancelled();
                closeProgressDialog();
            }
        }.executeParallel();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set even when nothing changed, carrying savedPresence, so the caller sees
        // only the last saved state.
        Intent result = new Intent();
        result.putExtra("data", savedPresence);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
