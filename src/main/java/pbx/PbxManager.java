package pbx;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.ToastUtils;

import java.io.File;

import log.Logger;

/**
 * Files of the PBX's messages on this phone.
 */
public class PbxManager {

    /**
     * Opens a downloaded message file in an app that can show its type (the file's MIME type from
     * the message, else the one its extension gives, else any app). The file is handed out through
     * the app's FileProvider ("&lt;package&gt;.fileprovider") when one is declared. A missing file or no
     * suitable app is told to the user.
     */
    public static void openFile(Context context, File file, String mimeType) {
        if (file == null || !file.exists()) {
            ToastUtils.showToast(R.string.message_file_lost);
            return;
        }
        String type = mimeType;
        if (TextUtils.isEmpty(type)) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            }
        }
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn(e, "openFile: no app for " + type);
            ToastUtils.showToast(R.string.message_no_app_to_open);
        } catch (RuntimeException e) {
            Logger.warn(e, "openFile: cannot open " + file);
            ToastUtils.showToast(R.string.message_no_app_to_open);
        }
    }
}
