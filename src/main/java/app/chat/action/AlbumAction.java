/*
 * Chat-toolbar action that lets the user pick up to nine images from the album and sends them into
 * the current chat session. onClick first checks that the conversation is connected and that the
 * login system flag is clear. It then starts the album picker through MediaSender, using a request
 * code built by makeRequestCode(4). The picker result comes back through onActivityResult to
 * handleResult, which goes on only for results flagged "from_local". parseSelectedUris turns the
 * returned items into file paths, and sendPickedImages hands them to MediaSender together with the
 * session.
 */
package app.chat.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import app.call.ConversationManager;
import app.call.LoginManager;

import app.brand.FileCopier;

import media.MediaSender;

import java.util.ArrayList;
import java.util.List;

import picker.model.PhotoItem;
import photo.PhotoResultParser;

public class AlbumAction extends ChatAction {

    private static final long serialVersionUID = 7945657477691870872L;

    /**
     * Launcher for the system visual-media picker, supplied by the host and passed on to
     * MediaSender.startPickFromAlbum on each click.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickerLauncher;

    public AlbumAction(ActivityResultLauncher<PickVisualMediaRequest> pickerLauncher) {
        super(R.mipmap.icon_im_album, R.string.login_album);
        this.pickerLauncher = pickerLauncher;
    }

    private void handleResult(int requestCode, Intent data) {
        if (data == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Results without the "from_local" extra set to true are ignored and show no message.
        boolean fromLocal = data.getBooleanExtra("from_local", false);
        if (fromLocal) {
            sendPickedImages(data);
        }
    }

    private String newTempImagePath() {
        // A random 32-character name with a .jpg suffix is resolved under the temporary storage
        // area, so each click gets a fresh output path.
        String filename = StringUtil.get32UUID() + ".jpg";
        String sdcardPathDir = StorageUtil.getWritePath(filename, StorageType.TYPE_TEMP);
        return sdcardPathDir;
    }

    private void sendPickedImages(Intent data) {
        List<String> paths = parseSelectedUris(data);
        // Null means parseSelectedUris has already shown an error toast, so nothing is sent.
        if (paths == null) return;
        MediaSender.sendImages(getActivity(), paths, getSession());
    }

    @Nullable
    private List<String> parseSelectedUris(Intent data) {
        List<PhotoItem> items = PhotoResultParser.parse(data);
        if (items == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return null;
        }
        List<String> outMediaPaths = new ArrayList<>();
        for (PhotoItem item : items) {
            String path = item.getPath();
            // From API 29 on, the item's content URI is copied into an app file named after the
            // file name in the original path, and the copy's path replaces the raw path.
            if (Build.VERSION.SDK_INT >= 29) {
                String fileNameExt = FileUtil.getFileNameFromPath(path);
                Uri uri = Uri.parse(item.getUri());
                path = FileCopier.copyUriToFilePath(getActivity(), uri, fileNameExt);
            }
            // Items with an empty path are skipped and the rest are still sent.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            outMediaPaths.add(path);
        }
        // The error toast appears only when every selected item failed; an empty selection returns
        // an empty list, which is still passed on to sending.
        if (outMediaPaths.isEmpty() && !items.isEmpty()) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return null;
        }
        return outMediaPaths;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            handleResult(requestCode, data);
        }
    }

    @Override
    public void onClick() {
        if (!ConversationManager.getInstance().isConnected()) {
            ToastUtils.showToast(R.string.message_tip_chat_stop);
            return;
        }
        if(LoginManager.getInstance().isSystemFlagSet()){
            ToastUtils.showToast(R.string.im_tip_disaster_recovery);
            return;
        }
        // The action's slot goes into the upper bits, so with slot 0 this gives ((0 + 1) << 8) + 4
        // = 260.
        int requestCode = makeRequestCode(4);
        MediaSender.PickOptions options = new MediaSender.PickOptions();
        options.multiSelect = true;
        options.maxSelectCount = 9;
        options.crop = false;
        options.outputWidth = 720;
        options.outputHeight = 720;
        options.outputPath = newTempImagePath();
        MediaSender.startPickFromAlbum(getActivity(),requestCode,options,pickerLauncher);
    }
}
