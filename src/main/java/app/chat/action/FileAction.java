/*
 * Chat-toolbar action that lets the user pick any file and uploads it as a file message. onClick
 * checks the connection and the login system flag. It then opens a document picker directly on
 * Android 10 and later, or first asks for write-storage permission on older versions. The picked
 * URI returns in onActivityResult, which resolves a file name and a local path, copying the
 * content into app storage on Android 10 and later. It checks the size against the limit for the
 * session's chat type and runs the upload on the SDK executor; a successful reply is parsed into
 * FileVo entries and sent as one MsgsVo.
 */
package app.chat.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.UriPathResolver;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.brand.FileCopier;
import app.call.ConversationManager;
import app.call.PermissionManager;
import app.call.LoginManager;

import app.task.TaskPoolManager;

import permission.PermissionHelper;

import log.Logger;

import java.util.List;

public class FileAction extends ChatAction {

    private static final long serialVersionUID = 7907453165676896565L;

    public FileAction() {
        super(R.mipmap.icon_im_file, R.string.im_file_send);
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
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            openFilePicker();
        }else {
            Activity context = getActivity();
            requestStoragePermission(context);
        }
    }

    private void openFilePicker() {
        // Any MIME type is accepted, limited to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result returns under slot-tagged code 3, for example 259 for slot 0.
        getActivity().startActivityForResult(
            intent, makeRequestCode(3)
        );
    }


    private void requestStoragePermission(Activity context) {
        PermissionManager.getInstance().requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                openFilePicker();
            }

            @Override
            public void onFailure(List<String> deniedPermissions) {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {

            final String path;

            Uri uri = data.getData();
            // DocumentFile supplies the display name when it is available; otherwise the name is
            // taken from the path resolved from the URI.
            DocumentFile documentFile = DocumentFile.fromSingleUri(getActivity(), uri);
            String fileName;
            String str = UriPathResolver.getPath(getActivity(), uri);
            if(documentFile!=null){
                fileName = documentFile.getName();
            }else {
                fileName = FileUtil.getFileNameFromPath(str);
            }
            //android 适配
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                // On Android 10 and later the content is copied into an app-owned file and that
                // copy is uploaded; older versions upload the path resolved from the URI.
                String copyFilePath= FileCopier.copyUriToFilePath(getActivity(),uri,fileName);
                path = copyFilePath;
            }else {
                path = str;
            }
            Logger.log("FileAction onActivityResult path = %s fileName = %s", path,fileName);
            long size=FileUtils2.getFileSize(path);
            // A null path and a zero size both show the same "cannot send" toast.
            if( size == 0||path==null){
                ToastUtils.showToastText(getActivity().getString(R.string.im_tip_file_send));
                return;
            }

            // The limit depends on the chat type, and any larger file is refused before an upload
            // starts.
            long maxFileSize = ConversationManager.getInstance().getMaxFileSize(getSession().chatInfo.getType());

            if (size > maxFileSize) {
                ToastUtils.showToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
                return;
            }

            String finalPath = path;

            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected void onPreExecute() {
                    showProgress();
                }

                @Override
                protected ResultModel doInBackground(Void... params) {
                    return ConversationManager.getInstance().uploadFile(finalPath, getSession().chatInfo.getType());
                }

                @Override
                protected void onPostExecute(ResultModel response) {
                    hideProgress();
                    if (response == null || !response.isSuccess()) {
                        // The server's failure object is logged as JSON before a toast is chosen.
                        Logger.log("upload file fail:" + JSON.toJSONString(response != null ? response.getObject() : null));
                        // The toast is chosen in order: no network, then not connected, then code
                        // -80000, which shows the size-limit message, otherwise a generic failure
                        // string.
                        if (!NetworkUtils2.isNetworkAvailable(App.getInstance().getAppContext())) {
                            ToastUtils.showToast(R.string.nonetworktip_error);
                        } else if (!NetworkUtils.isConnected()) {
                            ToastUtils.showToast(R.string.connectiontip_reconnect);
                        } else {
                            if (response != null && response.getCode() == -80000) {
                                ToastUtils.showToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
                            } else {
                                ToastUtils.showToast(R.string.login_tfa_resend_fail);
                            }
                        }
                        return;
                    }
                    // The success payload is a JSON array of FileVo; nothing is sent when it is
                    // empty or parses to an empty list.
                    String ret = (String) response.getObject();
                    if (!TextUtils.isEmpty(ret)) {
                        List<FileVo> list = JSON.parseArray(ret, FileVo.class);
                        if (CollectionUtils.isNotEmpty(list)) {
                            MsgsVo msgsVo = new MsgsVo();
                            msgsVo.setFilesVoList(list);
                            sendMessage(msgsVo);
                        }
                    }
                }
            }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
        }
    }
}
