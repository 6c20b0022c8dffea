/*
 * Hosts one list fragment in fl_container, DestinationExtFragment when from is "extension" and
 * DestinationOthersSSeriesFragment otherwise, and stacks a DestinationSearchFragment over it on
 * demand. Taps in either list or in the search all land in onItemPicked, which records the number
 * in selected, moves the tick in the base list and enables Save. Save writes selected into the
 * P-series model through setDest, or into the S-series model through applyToPresence, on a
 * background thread and sends it. On code 0 it returns the model and finishes; on any other code
 * the screen stays open.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationExtFragment;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationSearchFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.PresenceOtherData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;
import log.Logger;

/**
 * Picks the extension, ring group, queue or IVR ("from") a forward of a presence goes to, and
 * saves it. "type" is the forward: 0 always, 1 no answer, anything else busy; "number" is the
 * destination set now. The presence is a PresenceModel in "data", or, with a "category" extra
 * (internal calls when true), a P-series PSeriesPresenceModel. The list can be searched; the saved
 * presence goes back in "data" with RESULT_OK.
 */
public class DestinationDetailSSeriesActivity extends ToolBarActivity {

    private String from;
    private int type;
    private boolean pSeries;
    private boolean category;
    private PresenceModel presence;
    private PSeriesPresenceModel pSeriesPresence;
    /** The destination picked: an extension number, or the number of a ring group, queue, IVR. */
    private String selected;
    private DestinationExtFragment extFragment;
    private DestinationOthersSSeriesFragment othersFragment;

    public DestinationDetailSSeriesActivity() {
        super(R.layout.activity_dest_detail);
    }

    @Override
    public void findView() {
        from = getIntent().getStringExtra("from");
        // The default here is 1 (no answer), unlike the 0 default of DestinationPSeriesActivity.
        type = getIntent().getIntExtra("type", 1);
        selected = getIntent().getStringExtra("number");
        // The mere presence of a "category" extra marks a P-series caller;
        // DestinationPSeriesActivity always sets it, so its value only chooses internal or
        // external.
        pSeries = getIntent().hasExtra("category");
        if (pSeries) {
            category = getIntent().getBooleanExtra("category", true);
            pSeriesPresence = IntentUtils.getSerializableExtra(getIntent(), "data", PSeriesPresenceModel.class);
        } else {
            // S-series presences arrive as a Parcelable and P-series ones as a Serializable, so
            // each is read with its own helper.
            presence = IntentUtils.getParcelableExtra(getIntent(), "data", PresenceModel.class);
        }
        // The title is the label of from; an unknown from leaves the title unset here.
        int index = PresenceManager.getInstance().getPresenceNames().indexOf(from);
        if (index > -1) {
            setActionBarTitle(PresenceManager.getInstance().getPresenceIds().get(index));
        }
        setRightTv(R.string.public_save, v -> save());
        // Save starts disabled, so nothing can be saved until a row is picked.
        setRightTvEnable(false);

        // Both lists get the current destination in "number" so they can tick it.
        Bundle args = new Bundle();
        args.putString("number", selected);
        args.putString("from", from);
        Fragment list;
        if ("extension".equals(from)) {
            extFragment = new DestinationExtFragment(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    openSearch(null);
                }
            });
            extFragment.setOnItemClickListener(this::onItemPicked);
            list = extFragment;
        } else {
            // The others fragment hands its rows to onSearchOthers, so the search covers the same
            // destinations it shows.
            othersFragment = new DestinationOthersSSeriesFragment(this::onSearchOthers);
            othersFragment.setOnItemClickListener(this::onItemPicked);
            list = othersFragment;
        }
        list.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, list).commit();
    }

    private void onSearchOthers(List<AlphaListItem> items) {
        // Only each row's PresenceOtherData is passed on; a null list gives an empty, non-null
        // list, which still opens the search for this kind rather than the extension search.
        ArrayList<PresenceOtherData> data = new ArrayList<>();
        if (items != null) {
            for (AlphaListItem item : items) {
                data.add((PresenceOtherData) item.getData());
            }
        }
        openSearch(data);
    }

    /** Opens the search over the list: of the extensions, or of the destinations given. */
    private void openSearch(ArrayList<PresenceOtherData> others) {
        DestinationSearchFragment search = new DestinationSearchFragment(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The search's back control pops it off the back stack, uncovering the list still
                // beneath.
                getSupportFragmentManager().popBackStack();
            }
        });
        Bundle args = new Bundle();
        args.putString("number", selected);
        // A null others means the extension search; otherwise the search keeps this kind and gets
        // the destinations in "data".
        args.putString("from", others == null ? "extension" : from);
        if (others != null) {
            args.putSerializable("data", others);
        }
        search.setArguments(args);
        search.setOnItemClickListener(this::onItemPicked);
        // add, not replace, keeps the list fragment alive under the search, so
        // updateSelectedNumber can tick the pick in it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, search)
                .addToBackStack(null)
                .commit();
    }

    private void onItemPicked(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        Object data = item.getData();
        // An extension stores its bare number; the extension fragment gets no "category" argument
        // here, so it also compares bare numbers.
        if (data instanceof ExtensionModel) {
            selected = ((ExtensionModel) data).getExtension();
            if (extFragment != null) {
                extFragment.updateSelectedNumber(selected);
            }
        } else if (data instanceof PresenceOtherData) {
            selected = ((PresenceOtherData) data).getNumber();
            if (othersFragment != null) {
                othersFragment.updateSelectedNumber(selected);
            }
        }
        // Any pick, even the current destination, enables Save.
        setRightTvEnable(true);
    }

    private void save() {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        // selected is copied, so the task saves the value held when Save was tapped, even if
        // another pick lands during the save.
        String value = selected;
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // The P-series model is changed on the background thread just before its JSON is
                // built.
                if (pSeries) {
                    pSeriesPresence.setDest(type, category, from, value);
                    return PresenceManager.getInstance().savePresence(pSeriesJson());
                }
                applyToPresence(value);
                return PresenceManager.getInstance().savePresence(presence);
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // Only code 0 returns the model and closes; other codes keep the screen open for
                // another try, with the model already holding the new value.
                if (code == 0) {
                    showToast(R.string.public_succeed);
                    Intent intent = new Intent();
                    intent.putExtra("data", pSeries ? pSeriesPresence : presence);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (code == 123) {
                    showToast(R.string.presence_tip_ring_first);
                } else {
                    showToast(R.string.public_failed);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }
        }.executeParallel();
    }

    /** The S-series presence's forward of this type goes to the destination kind with value. */
    private void applyToPresence(String value) {
        // For example, type 2 with from "queue" sets Btransferto to "queue" and Btransferqueue to
        // value; a from that is none of extension, ringgroup or queue sets the IVR field.
        if (type == 0) {
            presence.setAtransferto(from);
            if ("extension".equals(from)) presence.setAtransferext(value);
            else if ("ringgroup".equals(from)) presence.setAtransferringgroup(value);
            else if ("queue".equals(from)) presence.setAtransferqueue(value);
            else presence.setAtransferivr(value);
        } else if (type == 1) {
            presence.setNtransferto(from);
            if ("extension".equals(from)) presence.setNtransferext(value);
            else if ("ringgroup".equals(from)) presence.setNtransferringgroup(value);
            else if ("queue".equals(from)) presence.setNtransferqueue(value);
            else presence.setNtransferivr(value);
        } else {
            presence.setBtransferto(from);
            if ("extension".equals(from)) presence.setBtransferext(value);
            else if ("ringgroup".equals(from)) presence.setBtransferringgroup(value);
            else if ("queue".equals(from)) presence.setBtransferqueue(value);
            else presence.setBtransferivr(value);
        }
    }

    /** {"id": extId, "presence_list": [this presence with its status]}, as the PBX saves it. */
    private String pSeriesJson() {
        // Same shape and logging as the save in DestinationPSeriesActivity; the current
        // extension's id names whose presence this is.
        Map<String, Object> map = pSeriesPresence.getJsonChildMap();
        map.put("status", pSeriesPresence.getStatus());
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map);
        Map<String, Object> params = new HashMap<>();
        params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        params.put("presence_list", list);
        String json = JSON.toJSONString(params);
        Logger.info("save presence destination %s", json);
        return json;
    }
}
