package media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.call.ConversationManager;
import app.task.TaskPoolManager;
import chat.ChatContext;

/**
 * Gets pictures for a chat (camera, gallery or the system photo picker) and sends them: the
 * pictures are uploaded together and go out as one message carrying all of them.
 */
public final class MediaSender {

    /** How pictures are picked. */
    public static class PickOptions {
        public boolean multiSelect = false;
        public int maxSelectCount = 1;
        public boolean crop = false;
        public int outputWidth;
        public int outputHeight;
        /** Where a photo taken with the camera is written. */
        public String outputPath;
    }

    private MediaSender() {
    }

    /**
     * Takes a picture from the camera (from = PickImageActivity.FROM_CAMERA) or the gallery
     * (FROM_LOCAL); the result comes back to the activity under requestCode.
     */
    public static void startPickImage(Activity activity, int from, PickOptions options, int requestCode) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(PickImageActivity.EXTRA_FROM, from);
        intent.putExtra(PickImageActivity.EXTRA_FILE_PATH, options.outputPath);
        intent.putExtra(PickImageActivity.EXTRA_MAX_SELECT, options.multiSelect ? options.maxSelectCount : 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks pictures from the gallery: through the system photo picker when the screen has one
     * registered (its result goes to the screen's own callback), else through the gallery app,
     * whose result comes back to the activity under requestCode.
     */
    public static void startPickFromAlbum(Activity activity, int requestCode, PickOptions options,
                                          ActivityResultLauncher<PickVisualMediaRequest> launcher) {
        if (launcher != null) {
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            startPickImage(activity, PickImageActivity.FROM_LOCAL, options, requestCode);
        }
    }

    /** Sends the pictures the system photo picker gave (already copied into files). */
    public static void sendPictures(Activity activity, List<String> paths, ChatContext chatContext) {
        sendImages(activity, paths, chatContext);
    }

    /**
     * Uploads the picture files and sends them in one message of the chat. A picture over the
     * chat type's size limit is left out with a tip; nothing is sent when none is left.
     */
    public static void sendImages(Activity activity, List<String> paths, ChatContext chatContext) {
        if (activity == null || chatContext == null || !CollectionUtils.isNotEmpty(paths)) {
            return;
        }
        String type = chatContext.chatInfo.getType();
        long maxFileSize = ConversationManager.getInstance().getMaxFileSize(type);
        List<String> files = new ArrayList<>();
        boolean tooLarge = false;
        for (String path : paths) {
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            if (FileUtils2.getFileSize(path) > maxFileSize) {
                tooLarge = true;
                continue;
            }
            files.add(path);
        }
        if (tooLarge) {
            ToastUtils.showToastText(activity.getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
        }
        if (files.isEmpty()) {
            return;
        }
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected void onPreExecute() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgressDialog();
                }
            }

            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().uploadFiles(files, type);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(ResultModel response) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).closeProgressDialog();
                }
                if (response == null || !response.isSuccess() || !(response.getObject() instanceof List)) {
                    if (!NetworkUtils2.isNetworkAvailable(App.getInstance().getAppContext())) {
                        ToastUtils.showToast(R.string.nonetworktip_error);
                    } else if (!NetworkUtils.isConnected()) {
                        ToastUtils.showToast(R.string.connectiontip_reconnect);
                    } else {
                        ToastUtils.showToast(R.string.message_upload_file_fail_tip);
                    }
                    return;
                }
                List<FileVo> uploaded = (List<FileVo>) response.getObject();
                if (CollectionUtils.isNotEmpty(uploaded)) {
                    MsgsVo msgsVo = new MsgsVo();
                    msgsVo.setFilesVoList(uploaded);
                    chatContext.messageHandler.sendMessage(msgsVo);
                }
            }

            @Override
            protected void onCancelled() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).closeProgressDialog();
                }
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }
}
