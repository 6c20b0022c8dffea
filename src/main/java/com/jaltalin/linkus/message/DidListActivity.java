/*
 * The caller passes its current sender number and the DID list through start. findView reads both
 * back and binds the list. A tap makes onDidClick return the row's fields as separate extras and
 * close the screen. Each row's tick comes from comparing its number with the sender number given
 * at start.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.databinding.ActivityDidListBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.message.vo.DidVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Picks the DID a new message is sent from, among the DIDs the PBX allows this user. The current
 * one is ticked. A tap returns "did_number", "did_id", "channel" (the DID's omnichannel) and "type"
 * (its omnichannel type), under request 100009.
 */
public class DidListActivity extends ToolBarBindingActivity<ActivityDidListBinding> {
    static final int REQUEST_CODE = 100009;

    private String selectedNumber;

    public static void start(Activity activity, String sendFrom, List<DidVo> didVos) {
        Intent intent = new Intent(activity, DidListActivity.class);
        intent.putExtra("send_from", sendFrom);
        // The list is put into a new ArrayList so it goes as one extra and is read back as that
        // type in findView.
        intent.putExtra("did_list", new ArrayList<>(didVos));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityDidListBinding.inflate(getLayoutInflater());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void findView() {
        setActionBarTitle(R.string.message_send_from);
        selectedNumber = getIntent().getStringExtra("send_from");
        // Read back as the ArrayList that start put in; a missing extra gives null, and so an
        // empty list.
        List<DidVo> dids = IntentUtils.getExtra(getIntent(), "did_list", ArrayList.class);
        if (dids == null) {
            dids = new ArrayList<>();
        }
        DidAdapter adapter = new DidAdapter(dids);
        getBinding().rvDidList.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onDidClick(adapter.getItem(position)));
    }

    private void onDidClick(DidVo vo) {
        Intent data = new Intent();
        data.putExtra("did_number", vo.getDid_number());
        data.putExtra("did_id", vo.getId());
        data.putExtra("channel", vo.getOmnichannel());
        data.putExtra("type", vo.getOmnichannel_type());
        // Only a tap sets RESULT_OK; backing out returns no DID.
        setResult(RESULT_OK, data);
        finish();
    }

    private class DidAdapter extends BaseQuickAdapter<DidVo, BaseViewHolder> {
        DidAdapter(List<DidVo> data) {
            super(R.layout.item_did, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, DidVo item) {
            holder.setText(R.id.tv_did_number, item.getDid_number());
            String channel = item.getOmnichannel_type();
            // A DID without an omnichannel type shows an empty channel line.
            holder.setText(R.id.tv_did_channel, TextUtils.isEmpty(channel) ? "" : channel);
            // Objects.equals compares by number and copes with null, so a null sender number and a
            // DID with a null number would also count as a match.
            holder.getView(R.id.iv_selected).setVisibility(
                    Objects.equals(selectedNumber, item.getDid_number()) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
