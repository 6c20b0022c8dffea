/*
 * Binds a hybrid message row whose parts are shown in a nested vertical list. convert asks
 * ConversationManager to split the message into HybridVo parts and hands them to a fresh
 * HybridAdapter. It also passes a list of image files gathered from the whole conversation list,
 * but only when this message itself holds a non-GIF image. Touches on the nested list are
 * forwarded to the row's content view.
 */
package app.message.item;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.message.item.hybrid.HybridAdapter;
import com.jaltalin.linkus.message.item.hybrid.MyItemDecoration;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import app.call.ConversationManager;

import java.util.ArrayList;
import java.util.List;

public class HybridMessageItem extends MessageItemBase {
    public HybridMessageItem(MessageActionListener listener) {
        super(listener);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MsgWrapVo data) {
        super.convert(holder, data);

        List<FileVo> images = collectImageFiles(data);

        // The activity comes from the adapter's action listener, so this item only works inside a
        // MsgAdapter.
        FragmentActivity activity = (FragmentActivity) ((MsgAdapter)getAdapter()).getActionListener().activity;
        List<HybridVo> list = ConversationManager.getInstance().buildHybridList(data);
        VerticalRecyclerView recyclerView = holder.findView(R.id.rv_message_item);
        // Recycled rows keep their decorations, so the 4dp spacing is added once; adding it on
        // every bind would stack the gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            int space = ScreenUtil.dip2px(4);
            recyclerView.addItemDecoration(new MyItemDecoration(space, space, 0, 0));
        }

        // A new adapter is built on every bind, so no HybridAdapter state carries over between
        // messages.
        HybridAdapter hybridAdapter = new HybridAdapter(activity, data.isSelf(), images);
        recyclerView.setAdapter(hybridAdapter);
        hybridAdapter.setList(list);

        // Forwarding to the content view lets its own click, long-click and pressed handling run
        // even when the touch lands on the nested list.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            return HybridMessageItem.dispatchHybridTouch(holder, view, motionEvent);
        });
    }

    @NonNull
    private List<FileVo> collectImageFiles(MsgWrapVo data) {
        // Stays empty unless this message itself holds a non-GIF image; otherwise it gathers every
        // non-GIF image from each msg_type 0 message in the adapter, in list order, this one
        // included.
        List<FileVo> images = new ArrayList<>();
        if (hasImageFile(data)) {
            List<MsgWrapVo> items = getAdapter().getData();
            for (MsgWrapVo item: items) {
                if(item.getMsgsVo().getMsg_type() == 0) {
                    List<FileVo> files = item.getMsgsVo().getFilesVoList();
                    if (CollectionUtils.isNotEmpty(files)) {
                        for (int i = 0; i < files.size(); ++i) {
                            FileVo file = files.get(i);
                            String type = file.getType();
                            // This is a substring test, so any type containing "image", such as
                            // "image/png", qualifies; only the exact "image/gif" is excluded.
                            if (!TextUtils.isEmpty(type) && type.contains("image")) {
                                if (type.equals("image/gif")) continue;
                                images.add(file);
                            }
                        }
                    }
                }
            }
        }
        return images;
    }

    private boolean hasImageFile(MsgWrapVo data) {
        List<FileVo> files = data.getMsgsVo().getFilesVoList();
        if (CollectionUtils.isNotEmpty(files)) {
            for (FileVo file: files) {
                String type = file.getType();
                if (TextUtils.isEmpty(type)) continue;
                // Returns on the first qualifying file; entries with an empty type are skipped.
                if (type.contains("image")) {
                    if (type.equals("image/gif")) continue;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean dispatchHybridTouch(BaseViewHolder holder, View view, MotionEvent motionEvent) {
        View content = holder.getView(R.id.message_item_content);
        return content.onTouchEvent(motionEvent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_hybrid;
    }

    @Override
    public int getItemViewType() {
        return 50;
    }
}
