/*
 * Lets the user pick any openable file with the system picker and sends it as a file message in
 * the current session. On Android 10 and later onClick opens the picker directly; on older
 * versions it first asks for external storage write permission and opens the picker only if that
 * is granted. The picker result is turned into a name and a readable path. On Android 10 and later
 * the content is first copied into a path of the app's own. A zero or missing size and a size
 * above the login-provided limit are both rejected with a toast before the message is built.
 */
package com.jaltalin.linkus.im.session.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.jaltalin.linkus.im.business.session.actions.BaseAction;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.UriPathResolver;

import app.call.LoginManager;
import app.call.PermissionManager;

import app.brand.FileCopier;

import java.io.File;
import java.util.List;

import permission.PermissionHelper;

import log.Logger;

public class FileAction extends BaseAction {
    public FileAction() {
        super(R.mipmap.icon_im_file, R.string.im_file_send);
    }

    /**
     * The picker is started with the request code from makeRequestCode(3), so the chosen file
     * comes back through onActivityResult below.
     */
    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //选择任意类型
        intent.setType("*/*");
        //只显示可打开的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(intent, makeRequestCode(3));
    }

    private void externalFilePermission(Activity activity) {
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> permissions) {
                chooseFile();
            }

            // A denied permission does nothing here, so no picker opens and no message is shown.
            @Override
            public void onFailure(List<String> permissions) { }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onClick() {
        // 10支持分区存储，不用获取存储读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chooseFile();
        } else {
            externalFilePermission(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            Uri uri = data.getData();
            DocumentFile singleDocumentFile = DocumentFile.fromSingleUri(getActivity(), uri);
            String path = UriPathResolver.getFilePathFromUri(getActivity(), uri);
            // The name from the document's own metadata comes first; the one derived from the
            // resolved path is used only when fromSingleUri returns null.
            String fileName = singleDocumentFile != null ? singleDocumentFile.getName() : FileUtil.getFileNameFromPath(path);
            //10需要拷贝到自己的路径下发送
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From here on the path is the copy's path, so the size check and the File sent
                // below both refer to the copy, not the resolved path.
                path = FileCopier.copyUriToFilePath(getActivity(), uri, fileName);
            }
            Logger.info("FileAction onActivityResult path = %s fileName = %s", path, fileName);
            long fileSize = FileUtils2.getFileSize(path);
            // 此处若为null或0，可能是没有权限读取文件，因此将其过滤，防止报空
            if ((fileSize == 0) || path == null) {
                ToastUtils.showToast(getActivity().getString(R.string.im_tip_file_send));
                return;
            }

            String maxSizeString = LoginManager.getInstance().getLoginResultModel().getImFileSize();
            // 默认上限 200MB
            long maxSize = TextUtils.isEmpty(maxSizeString) ? 209715200L : Long.parseLong(maxSizeString);
            if (fileSize > maxSize) {
                // Integer division gives whole megabytes for the toast: 209715200 / 1024 / 1024 =
                // 200, and a limit of 5500000 bytes shows as 5.
                long maxMb = maxSize / 1024 / 1024;
                ToastUtils.showToast(getActivity().getString(R.string.im_size_exceed, maxMb + ""));
                return;
            }
            File file = new File(path);
            // The message's file name is taken from the File itself, so on Android 10 and later it
            // is the copy's name rather than the fileName worked out above.
            IMMessage fileMsg = MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
            sendMessage(fileMsg);
        }
    }
}
