/*
 * Edits one transfer destination of a presence, using type to choose between the A, N and B field
 * sets. refreshItems builds one row per presence name and pairs it with a value taken from
 * currentPresence, then checks the row whose name equals the transfer-to field. Depending on the
 * row, a click either opens another activity, whose RESULT_OK "data" replaces currentPresence, or
 * sets the destination directly and saves it. originalPresence is the last saved snapshot, and a
 * failed save rolls currentPresence back to it. When the user presses back, currentPresence is
 * returned to the caller.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationNumberActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PresenceModel;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;

import contactlist.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class DestinationSSeriesActivity extends ToolBarActivity {


    private DestinationAdapter adapter;
    private List<ContactItem> items;
    private PresenceModel currentPresence;
    /**
     * Deep copy taken at start and after each successful save; it is never edited in place.
     */
    private PresenceModel originalPresence;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Chooses the field set: 0 reads and writes the A fields, 1 the N fields, and any other value
     * the B fields.
     */
    private int type;

    public DestinationSSeriesActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_destination);
    }


    private int indexOfDestination(String dest) {
        // Returns -1 when dest is not a presence name; in that case refreshItems checks no row.
        return PresenceManager.getInstance().getPresenceNames().indexOf(dest);
    }


    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onDetailResult(result)
        );
    }

    private void onDetailResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The child activity sends back the whole updated presence under "data", which
            // replaces the working copy before the rows are redrawn.
            currentPresence = IntentUtils.getParcelable(result.getData(), "data", PresenceModel.class);
            refreshItems();
        }
    }

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        ContactItem item = items.get(position);

        // Switches on the row's name, which refreshItems takes from the presence name list at the
        // same index as position.
        switch (item.getName()) {
            case "extension" :
            case "queue" :
            case "ringgroup" :
            case "ivr" : {
                Intent intent = new Intent(activity, DestinationDetailSSeriesActivity.class);
                intent.putExtra("data", currentPresence);
                intent.putExtra("type", type);
                intent.putExtra("number", item.getValue());
                // position lines up with the presence name list because refreshItems builds
                // exactly one row per name in order.
                intent.putExtra("from", PresenceManager.getInstance().getPresenceNames().get(position));
                resultLauncher.launch(intent);
                break;
            }

            case "hangup" :
            case "voicemail" : {
                // These two destinations need no extra value, so the name is stored directly and
                // saved at once without opening another screen.
                if (type == 0) {
                    currentPresence.setAtransferto(item.getName());
                } else if (type == 1) {
                    currentPresence.setNtransferto(item.getName());
                } else {
                    currentPresence.setBtransferto(item.getName());
                }
                refreshItems();
                saveData();
            }
            break;
            case "usersmobile" : {
                Intent intent = new Intent(activity, DestinationNumberActivity.class);
                intent.putExtra("data", currentPresence);
                intent.putExtra("type", type);
                intent.putExtra("from", PresenceManager.getInstance().getPresenceNames().get(position));
                resultLauncher.launch(intent);
                break;
            }
            case "customnumber": {
                Intent intent = new Intent(activity, DestinationNumberActivity.class);
                intent.putExtra("data", currentPresence);
                intent.putExtra("type", type);
                intent.putExtra("from", PresenceManager.getInstance().getPresenceNames().get(position));
                resultLauncher.launch(intent);
                break;
            }
        }
    }

    private void saveData() {
        // Without a network the save is skipped, but the change made in handleItemClick stays in
        // currentPresence and on screen.
        boolean connected = NetworkUtils2.isNetworkAvailable(activity);
        if (!connected) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        BackgroundTask task = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return PresenceManager.getInstance().savePresence(currentPresence);
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();
                if (result == 0) {
                    showToast(R.string.public_succeed);
                    // Only a successful save moves the snapshot forward, so later failures roll
                    // back to this state.
                    originalPresence = CollectionUtils.deepCopy(currentPresence);
                } else if (result == 123) {
                    showToast(R.string.presence_tip_ring_first);
                    currentPresence = CollectionUtils.deepCopy(originalPresence);
                    refreshItems();
                } else {
                    showToast(R.string.public_failed);
                    currentPresence = CollectionUtils.deepCopy(originalPresence);
                    refreshItems();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }
        };
        task.executeParallel();
    }

    /**
     * Builds extensionList so that entry i is the value for presence name i. The entries are: 0
     * empty, 1 extension, 2 ring group, 3 queue, 4 IVR, 5 prefix plus the user's mobile, 6 prefix
     * plus custom number, 7 empty. The loop reads extensionList.get(i) for each name, so it
     * expects no more than eight presence names.
     */
    private void refreshItems() {
        items = new ArrayList<>();
        List<String> extensionList = new ArrayList<>();
        String transferto = "";
        String transferext = "";
        String transferringgroup = "";
        String transferqueue = "";
        String transferivr = "";
        String transferprefix = "";
        String transfernum = "";
        if(type == 0) {
            transferto = currentPresence.getAtransferto();
            transferext = currentPresence.getAtransferext();
            transferringgroup = currentPresence.getAtransferringgroup();
            transferqueue = currentPresence.getAtransferqueue();
            transferivr = currentPresence.getAtransferivr();
            transfernum = currentPresence.getAtransfernum();
            if (!TextUtils.isEmpty(currentPresence.getAtransferprefix())) {
                transferprefix = currentPresence.getAtransferprefix();
            } else {
                transferprefix = "";
            }
        }else if(type == 1) {
            transferto = currentPresence.getNtransferto();
            transferext = currentPresence.getNtransferext();
            transferringgroup = currentPresence.getNtransferringgroup();
            transferqueue = currentPresence.getNtransferqueue();
            transferivr = currentPresence.getNtransferivr();
            transfernum = currentPresence.getNtransfernum();
            if (!TextUtils.isEmpty(currentPresence.getNtransferprefix())) {
                transferprefix = currentPresence.getNtransferprefix();
            } else {
                transferprefix = "";
            }
        }else{
            transferto = currentPresence.getBtransferto();
            transferext = currentPresence.getBtransferext();
            transferringgroup = currentPresence.getBtransferringgroup();
            transferqueue = currentPresence.getBtransferqueue();
            transferivr = currentPresence.getBtransferivr();
            transfernum = currentPresence.getBtransfernum();
            if (!TextUtils.isEmpty(currentPresence.getBtransferprefix())) {
                transferprefix = currentPresence.getBtransferprefix();
            } else {
                transferprefix = "";
            }
        }
        extensionList.add("");
        extensionList.add(transferext);
        extensionList.add(transferringgroup);
        extensionList.add(transferqueue);
        extensionList.add(transferivr);
        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        // For example, with prefix "9" and mobile "5551234" this row shows "95551234"; with no
        // mobile it shows just the prefix.
        String transferusersmob = transferprefix;
        String userMobile = "";
        if(extensionModel != null
                &&  !TextUtils.isEmpty(extensionModel.getMobile()) ){
            userMobile = extensionModel.getMobile();
        }
        transferusersmob += userMobile;
        extensionList.add(transferusersmob);

        String customNumber = "";

        // The prefix is added only when a custom number exists, so an empty number gives an empty
        // value even when a prefix is set.
        if(!TextUtils.isEmpty(transfernum)){
            customNumber = transferprefix + transfernum;
        }
        extensionList.add(customNumber);
        extensionList.add("");

        int index = indexOfDestination(transferto);
        int nameId;
        String nameIdStr;
        String value;
        boolean isChecked;
        for (int i = 0; i < PresenceManager.getInstance().getPresenceNames().size(); i++) {
            nameId = PresenceManager.getInstance().getPresenceIds().get(i);
            nameIdStr = PresenceManager.getInstance().getPresenceNames().get(i);
            value = extensionList.get(i);
            // At most one row is checked, namely the one whose name equals the transfer-to field.
            isChecked = i == index;
            ContactItem item = new ContactItem(nameId, nameIdStr, value, isChecked);
            items.add(item);
        }
        adapter.setList(items);
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            handleItemClick(adapter, view, position);
        });
    }

    @Override
    public void findView() {
        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        currentPresence = (PresenceModel) IntentUtils.getParcelable(getIntent(), "data", PresenceModel.class);
        originalPresence = CollectionUtils.deepCopy(currentPresence);
        // When the extra is missing, type defaults to 1, which selects the N fields.
        type = getIntent().getIntExtra("type", 1);
        // items is still null here, and refreshItems fills the adapter straight afterwards through
        // setList.
        adapter = new DestinationAdapter(items);
        recyclerView.setAdapter(adapter);
        refreshItems();
        registerResultLauncher();
        setListener();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("data", currentPresence);
        // Always reports RESULT_OK with the working copy. If a save failed, this is the
        // rolled-back state.
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
