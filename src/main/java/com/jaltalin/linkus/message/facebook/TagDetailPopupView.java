/*
 * Bottom sheet popup that lists the conversation manager's current tags in a vertical recycler
 * view through TagDetailAdapter. Its layout comes from getImplLayoutId. The B override fills the
 * list once, after the superclass call. The sheet's height is capped at 80 percent of the screen.
 */
package com.jaltalin.linkus.message.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import app.call.ConversationManager;

import java.util.List;

public class TagDetailPopupView extends BottomPopupView {

    private final Context context;

    public TagDetailPopupView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void B() {
        super.B();
        RecyclerView recyclerView = (VerticalRecyclerView) findViewById(R.id.rv_group);

        List<FacebookTagItem> facebookTagItems = ConversationManager.getInstance().getFacebookTags();
        TagDetailAdapter adapter = new TagDetailAdapter(facebookTagItems);

        recyclerView.setAdapter(adapter);

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_facebook_tag;
    }

    @Override
    protected int getMaxHeight() {
        // Example: a 2000 px tall screen gives 1600 px, and the int cast drops any fraction.
        return (int) (ScreenUtils2.getScreenHeight(context) * .8f);
    }
}
