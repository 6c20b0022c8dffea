/*
 * Shows one extension's detail page. start packs the extension and an external flag into a bundle
 * for InfoContainerActivity, and findView reads them back, swaps in the directory's current copy
 * of the extension, then fills the header and the list of numbers. The extension field is assigned
 * only in findView and is read by every click handler afterwards, so the header, the rows and the
 * actions all use the same copy. Rows are built only from values that are not empty. Each row's
 * tag, a string resource id, decides which buttons NumberAdapter shows and what a tap or a long
 * press does.
 */
package com.jaltalin.linkus.business.main.directory.ext.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.call.ConversationManager;
import app.call.LoginManager;
import app.extension.sync.ExtensionManager;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;

/**
 * The detail page of an extension, shown in InfoContainerActivity (type 10): photo, name, job
 * title, presence, and a row for each of its numbers (extension, mobile) and its email with the
 * actions they offer: call, video call, IM chat, message, SMS, email. A long press on a call button
 * offers the dial options (routes, prefixes).
 * <p>
 * An external IM contact (one that is no extension of this PBX) shows its name and the chat only.
 */
public class ExtensionDetailFragment extends BaseFragment {

    /**
     * The extension shown. findView may replace it with the directory's entry for the same
     * extension number. The binders and handlers only run once it is non-null.
     */
    private ExtensionModel extension;
    /**
     * True for an IM contact outside this PBX. It skips the directory lookup, hides the presence,
     * and leaves out the extension and mobile rows.
     */
    private boolean external;

    public ExtensionDetailFragment() {
        super(R.layout.fragment_extension_detail);
    }

    /** Opens the detail page of the extension. */
    public static void start(Context context, ExtensionModel extension) {
        // The external flag comes from ImCache.isExternal, so this form and the three-argument
        // form open the same page for a directory extension.
        start(context, extension, ImCache.isExternal(extension));
    }

    /** Opens the detail page; isExternal shows an IM contact that is no extension of this PBX. */
    public static void start(Context context, ExtensionModel extension, boolean isExternal) {
        // A null context or extension opens nothing and reports no error.
        if (context == null || extension == null) {
            return;
        }
        // The keys "extension" and "is_external" must match the ones findView reads from its
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extension", extension);
        bundle.putBoolean("is_external", isExternal);
        Intent intent = new Intent(context, InfoContainerActivity.class);
        intent.putExtra("type", 10);
        intent.putExtra("data", bundle);
        // Android only lets a non-Activity context, such as an application or service context,
        // start an activity with FLAG_ACTIVITY_NEW_TASK set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        // With no arguments the extension stays null, and the page then closes below.
        Bundle arguments = getArguments();
        if (arguments != null) {
            extension = IntentUtils.getSerializable(arguments, "extension", ExtensionModel.class);
            external = arguments.getBoolean("is_external", false);
        }
        if (extension == null) {
            Logger.info("ExtensionDetailFragment without an extension");
            // Finishing and returning here keeps bindHeader and bindNumbers from dereferencing a
            // null extension.
            activity.finish();
            return;
        }
        // External contacts are not looked up in the directory. If the lookup finds nothing, the
        // passed-in copy is kept.
        if (!external) {
            // The directory's copy carries the latest presence and numbers.
            ExtensionModel current = ExtensionManager.getInstance().findByNumber(extension.getExtension());
            if (current != null) {
                extension = current;
            }
        }
        setActionBarTitle(R.string.contacts_contact_detail);
        setBack(R.drawable.icon_toolbar_back, v -> activity.finish());
        bindHeader(view);
        bindNumbers(view);
    }

    private void bindHeader(View view) {
        AvatarImageView avatarView = view.findViewById(R.id.iv_avatar);
        ImageView statusView = view.findViewById(R.id.iv_status);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView presenceView = view.findViewById(R.id.tv_presence);
        TextView chatView = view.findViewById(R.id.tv_chat);

        avatarView.loadAvatar(AppManager.extensionPhotoJson(extension));
        String name = extension.getName();
        // A name that is empty or only whitespace falls back to the extension number: a name of "
        // " for extension "1001" shows "1001".
        nameView.setText(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim()) ? extension.getExtension() : name);
        // With no job title the line is removed, so no empty gap remains under the name.
        if (TextUtils.isEmpty(extension.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(extension.getTitle());
        }
        if (external) {
            statusView.setVisibility(View.GONE);
            presenceView.setVisibility(View.GONE);
        } else {
            ExtensionStatusModel status = ExtensionStatusManager.getInstance().buildStatusModel(extension);
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(status.getPresenceSrc());
            String info = extension.getPresenceInfo();
            // A null prefix becomes "", so the text never reads "null".
            String prefix = status.getPresencePrefix() == null ? "" : status.getPresencePrefix();
            // The presence note is left off for status 2 and 4 and when it is empty. With prefix P
            // and note I, status 1 shows P followed directly by I, while status 2 shows P only.
            boolean showInfo = status.getStatus() != 2 && status.getStatus() != 4 && !TextUtils.isEmpty(info);
            presenceView.setVisibility(View.VISIBLE);
            presenceView.setText(showInfo ? prefix + info : prefix);
        }
        // The IM chat needs IM on and the contact's IM account; one's own extension has none.
        boolean canChat = ImCache.isShowIm() && !TextUtils.isEmpty(extension.getImId())
                && !TextUtils.equals(extension.getExtension(), ExtensionManager.getInstance().getExtension());
        chatView.setVisibility(canChat ? View.VISIBLE : View.GONE);
        // The listener is set even when the chat is hidden, but a view that is GONE receives no
        // taps.
        chatView.setOnClickListener(v -> SessionHelper.startP2PSession(activity, extension.getImId()));
    }

    private void bindNumbers(View view) {
        RecyclerView numbersView = view.findViewById(R.id.rv_numbers);
        // Rows come in a fixed order: extension, then mobile, then email, each added only when its
        // value is not empty. An external contact gets at most the email row.
        List<NumberItemModel> rows = new ArrayList<>();
        if (!external) {
            if (!TextUtils.isEmpty(extension.getExtension())) {
                rows.add(new NumberItemModel(R.string.managers_number_extension, extension.getExtension(), 0));
            }
            if (!TextUtils.isEmpty(extension.getMobile())) {
                rows.add(new NumberItemModel(R.string.managers_number_mobile, extension.getMobile(), 0));
            }
        }
        if (!TextUtils.isEmpty(extension.getEmail())) {
            rows.add(new NumberItemModel(R.string.feedback_email, extension.getEmail(), 0));
        }
        NumberAdapter adapter = new NumberAdapter(rows);
        numbersView.setLayoutManager(new LinearLayoutManager(activity));
        numbersView.setAdapter(adapter);
        // Only the views NumberAdapter registers fire these handlers.
        adapter.setOnItemChildClickListener(this::onNumberClick);
        adapter.setOnItemChildLongClickListener(this::onNumberLongClick);
    }

    /** iv_tag0 message, iv_tag1 SMS, iv_tag2 call (or email on the email row), iv_tag3 video. */
    private void onNumberClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The row tag is checked before the view id because the email row reuses iv_tag2. On that
        // row, its one visible button sends an email instead of calling.
        NumberItemModel row = (NumberItemModel) adapter.getItem(position);
        String value = row.getNumber();
        int id = view.getId();
        if (row.getTag() == R.string.feedback_email) {
            ScreenUtils.sendEmail(activity, value);
        } else if (id == R.id.iv_tag2) {
            // Each action takes the row's own value, so the mobile row calls the mobile number and
            // the extension row calls the extension.
            CallManager.getInstance().callNumber(activity, value, extension.getName());
        } else if (id == R.id.iv_tag3) {
            CallManager.getInstance().callVideo(activity, value, extension.getName());
        } else if (id == R.id.iv_tag1) {
            ScreenUtils.sendSms(activity, value);
        } else if (id == R.id.iv_tag0) {
            MessageCreateActivity.startWithNumber(activity, value);
        }
    }

    private boolean onNumberLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        NumberItemModel row = (NumberItemModel) adapter.getItem(position);
        // On the email row the long press is left unhandled. Only iv_tag2 takes long presses, so
        // on number rows this is the call button.
        if (row.getTag() == R.string.feedback_email) {
            return false;
        }
        // Returning true marks the long press as handled.
        CallDialogs.showDialOptions(activity, row.getNumber(), extension.getName());
        return true;
    }

    /** The rows of the numbers and the email, with the buttons each one offers. */
    private static class NumberAdapter extends BaseQuickAdapter<NumberItemModel, BaseViewHolder> {

        NumberAdapter(@Nullable List<NumberItemModel> data) {
            super(R.layout.item_contact_detail, data);
            // All four buttons take taps, but only the call button takes long presses, which open
            // the dial options.
            addChildClickViewIds(R.id.iv_tag0, R.id.iv_tag1, R.id.iv_tag2, R.id.iv_tag3);
            addChildLongClickViewIds(R.id.iv_tag2);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, NumberItemModel item) {
            int tag = item.getTag();
            // The tag is a string resource id, so it both labels the row and identifies its kind.
            holder.setText(R.id.tv_tag, tag);
            holder.setText(R.id.tv_value, item.getNumber());
            if (tag == R.string.feedback_email) {
                holder.setGone(R.id.iv_tag0, true);
                holder.setGone(R.id.iv_tag1, true);
                holder.setGone(R.id.iv_tag3, true);
                holder.setImageResource(R.id.iv_tag2, R.drawable.icon_email);
            } else {
                // mobile tells the mobile row from the extension row; only the mobile row can show
                // SMS and the in-app message.
                boolean mobile = tag == R.string.managers_number_mobile;
                holder.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
                holder.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
                holder.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
                // SMS goes to mobile numbers; an extension is messaged through the app.
                holder.setGone(R.id.iv_tag1, !mobile);
                // The video button is hidden unless LoginManager reports video calls enabled.
                holder.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallEnabled());
                // The message channels need the message licence in use.
                holder.setGone(R.id.iv_tag0, !mobile || !ConversationManager.getInstance().isConnected()
                        || LoginManager.getInstance().isSystemFlagSet());
            }
            // Only the last row hides its divider: with three rows, the row at position 2 has
            // none.
            holder.setGone(R.id.divider, getItemPosition(item) == getData().size() - 1);
        }
    }
}
