/*
 * Renders a file attachment row in a chat list and routes taps on it. convert fills the icon, name
 * and status label from the item's FileVo, and picks the label text from the download state code.
 * It shows a progress bar only while a download is running. A tap on the file container opens
 * FileDownloadActivity for that file. A long press on the same container is passed to the
 * enclosing RelativeLayout, so the row-level long-press handling runs instead.
 */
package app.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.message.FileDownloadActivity;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;

import app.download.FileIconResolver;

public class FileMessageProvider extends ChildClickAdapter<HybridVo> {


    /**
     * Registering the container for both click and long click is what makes onChildClicked and
     * onChildLongClick fire for it.
     */
    public FileMessageProvider() {
        addChildClickViewIds(R.id.rl_file_container);
        addChildLongClickViewIds(R.id.rl_file_container);
    }

    @Override
    public int getItemViewType() {
        // View type code 40 separates file rows from the text (10) and image (20) providers in
        // this package.
        return 40;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_message_item_file;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, HybridVo hybridVo) {

        ImageView file_icon_image = (ImageView) baseViewHolder.findView(R.id.message_item_file_icon_image);
        TextView file_name_label = (TextView) baseViewHolder.findView(R.id.message_item_file_name_label);
        TextView file_status_label = (TextView) baseViewHolder.findView(R.id.message_item_file_status_label);
        ProgressBar progressBar = (ProgressBar) baseViewHolder.findView(R.id.progress_file_item);
        if (hybridVo.getFileVo() != null) {
            FileVo vo = hybridVo.getFileVo();
            // The icon is reset from the MIME type on every bind, so an expired icon set by state
            // 3 or 4 on a recycled row does not carry over to the next file.
            file_icon_image.setImageResource(FileIconResolver.getIconForMimeType(vo.getType()));
            // An empty or null name falls back to the "unknown file" string.
            file_name_label.setText(TextUtils.isEmpty(vo.getName()) ? getContext().getString(R.string.message_file_unknown) : vo.getName());

            String fileSize;
            // A zero size is shown as "-" rather than a formatted zero, and this text is then
            // prefixed to the state text below.
            if (vo.getSize() == 0) {
                fileSize = "-";
            } else {
                fileSize = FileUtils2.formatFileSize(vo.getSize());
            }
            file_status_label.setText(fileSize);
            FileDownloadState state = vo.getFileDownloadState();
            int fileState = state.getState();
            // The bar is hidden before the switch so only state 1 shows it; without this a
            // recycled row could keep a stale progress bar.
            progressBar.setVisibility(View.GONE);
            // State 0 gives "size/undownloaded", 2 gives only the size, 3 and 4 give
            // "size/expired" or "size/lost" with the expired icon, and any other code keeps the
            // plain size set just above.
            switch (fileState) {
                case 0:
                    file_status_label.setText(fileSize + "/" + getContext().getString(R.string.im_undownloaded));
                    break;
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(state.getProgress());
                    // While downloading, the label shows live byte counts from the download state
                    // as current/total instead of the stored size.
                    String currentStr = FileUtils2.formatFileSize(state.getCurrentBytes());
                    String totalStr = FileUtils2.formatFileSize(state.getContentLength());
                    file_status_label.setText(currentStr + "/" + totalStr);
                    break;
                case 2:
                    file_status_label.setText(fileSize);
                    break;
                case 3:
                    file_status_label.setText(fileSize + "/" + getContext().getString(R.string.message_file_expired));
                    file_icon_image.setImageResource(R.mipmap.icon_file_expired);
                    break;
                case 4:
                    file_status_label.setText(fileSize + "/" + getContext().getString(R.string.message_file_lost));
                    file_icon_image.setImageResource(R.mipmap.icon_file_expired);
                    break;
            }
        }
    }

    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, HybridVo data, int position) {
        // Goes two levels up from the container. If that ancestor is a RelativeLayout, its own
        // long-click handling decides the result; otherwise the base adapter handles it.
        ViewParent root = view.getParent().getParent();
        if (root instanceof RelativeLayout) {
            return ((RelativeLayout) root).performLongClick();
        }
        return super.onChildLongClick(helper, view, data, position);
    }

    @Override
    protected void onChildClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {
        if (R.id.rl_file_container == view.getId()) {
            FileVo file = hybridVo.getFileVo();
            FileDownloadActivity.start(getContext(), file);
        }
    }

    @Override
    protected void onChildLongClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {

    }
}
