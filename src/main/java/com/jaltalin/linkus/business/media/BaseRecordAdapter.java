package com.jaltalin.linkus.business.media;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;

/**
 * The rows of a list that VoiceMailPlayer plays: voicemails or call recordings, each row with its
 * own player (play button, seek bar, played time).
 */
public abstract class BaseRecordAdapter extends BaseQuickAdapter<VoiceRecordModel, BaseViewHolder> {

    protected BaseRecordAdapter(@LayoutRes int layoutResId, @Nullable List<VoiceRecordModel> data) {
        super(layoutResId, data);
    }
}
