/*
 * Binds a file message row. After MessageItemBase draws the shared row parts, it shows the first
 * attached file's icon and name, plus a status line driven by that file's download state. A tap on
 * the content area opens FileDownloadActivity for that same first file. Files after the first are
 * neither shown nor opened.
 */
package app.message.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.message.FileDownloadActivity;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import app.download.FileIconResolver;

import java.util.List;

public class FileMessageItem extends MessageItemBase {
    public FileMessageItem(MessageActionListener listener) {
        super(listener);
        // Adds the content area to the click ids registered by the base, so taps on it reach
        // onSingleChildClick below.
        addChildClickViewIds(R.id.message_item_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_file;
    }

    @Override
    public int getItemViewType() {
        return 40;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MsgWrapVo data) {
        super.convert(holder, data);
        ImageView iconImage = holder.findView(R.id.message_item_file_icon_image);
        TextView nameLabel = holder.findView(R.id.message_item_file_name_label);
        TextView statusLabel = holder.findView(R.id.message_item_file_status_label);
        ProgressBar progressBar = holder.findView(R.id.progress_file_item);

        List<FileVo> filesVoList = data.getMsgsVo().getFilesVoList();
        // Only the first file is used; an empty list or a null first entry leaves the file views
        // untouched.
        if (CollectionUtils.isNotEmpty(filesVoList) && filesVoList.get(0) != null) {
            FileVo file = filesVoList.get(0);

            iconImage.setImageResource(FileIconResolver.getIconForMimeType(file.getType()));
            nameLabel.setText(TextUtils.isEmpty(file.getName()) ? getContext().getString(R.string.message_file_unknown) : file.getName());

            // A size of zero shows a dash instead of a formatted size, so a zero-size undownloaded
            // file reads "-/" followed by the undownloaded label.
            String size = file.getSize() == 0 ? "-" : FileUtils2.formatSize(file.getSize());
            // Hidden by default so a recycled row that was downloading doesn't keep the bar; only
            // the downloading case turns it back on.
            progressBar.setVisibility(View.GONE);
            FileDownloadState state = file.getFileDownloadState();
            int stateVal = state.getState();
            // The status color depends only on which side sent the message, and it is set before
            // the switch so every state uses it.
            if (data.isSelf()) {
                statusLabel.setTextColor(getContext().getResources().getColor(R.color.text_msg_status));
            } else {
                statusLabel.setTextColor(getContext().getResources().getColor(R.color.text_sub_title));
            }
            // A state value outside 0 to 4 leaves the status text as it was on the recycled row.
            switch (stateVal) {
                case 0:
                    // 未下载
                    statusLabel.setText(size + "/" + getContext().getString(R.string.im_undownloaded));
                    break;
                case 1:
                    // 下载中
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(state.getProgress());
                    // While downloading, the label shows bytes received over total content length
                    // rather than the stored file size.
                    statusLabel.setText(FileUtils2.formatSize(state.getCurrentBytes()) + "/" + FileUtils2.formatSize(state.getContentLength()));
                    break;
                case 2:
                    // 已下载
                    statusLabel.setText(size);
                    break;
                case 3:
                    // 已过期
                    statusLabel.setText(size + "/" + getContext().getString(R.string.message_file_expired));
                    // The expired and lost states both replace the type icon set above with the
                    // same expired icon.
                    iconImage.setImageResource(R.mipmap.icon_file_expired);
                    break;
                case 4:
                    // 已失踪
                    statusLabel.setText(size + "/" + getContext().getString(R.string.message_file_lost));
                    iconImage.setImageResource(R.mipmap.icon_file_expired);
                    break;
            }
        }
    }

    @Override
    protected void onSingleChildClick(BaseViewHolder holder, View view, MsgWrapVo msgWrapVo, int i) {
        super.onSingleChildClick(holder, view, msgWrapVo, i);
        // Runs after the base handler, which does nothing for this view id, so only the download
        // screen opens.
        if (view.getId() == R.id.message_item_content) {
            List<FileVo> filesVoList = msgWrapVo.getMsgsVo().getFilesVoList();
            if (CollectionUtils.isNotEmpty(filesVoList) && filesVoList.get(0) != null) {
                FileVo file = filesVoList.get(0);
                FileDownloadActivity.start(getContext(), file);
            }
        }
    }

}
