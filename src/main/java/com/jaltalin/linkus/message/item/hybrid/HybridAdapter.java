/*
 * Renders the parts of a hybrid message through three providers: text (told whether the message is
 * the user's own), image (given the activity and the file list), and file. For each item,
 * ConversationManager.getHybridMsgType returns the view type, which must match one of these
 * providers.
 */
package com.jaltalin.linkus.message.item.hybrid;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;

import app.call.ConversationManager;
import app.chat.adapter.FileMessageProvider;
import app.chat.adapter.ImageMessageProvider;
import app.chat.adapter.TextMessageProvider;

import java.util.List;

public class HybridAdapter extends BaseProviderMultiAdapter<HybridVo> {

    public HybridAdapter(FragmentActivity activity, boolean isSelf, List<FileVo> fileList){
        super();
        addItemProvider(new TextMessageProvider(isSelf));
        addItemProvider(new ImageMessageProvider(activity,fileList));
        addItemProvider(new FileMessageProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends HybridVo> list, int position) {
        return ConversationManager.getInstance().getHybridMsgType(list.get(position));
    }
}
