/*
 * Background upload of a recorded video file on behalf of a CameraAction. onPreExecute shows the
 * action's progress dialog, and doInBackground uploads the path for the session's chat type.
 * onPostExecute hides the dialog and either shows an error toast or sends the returned files as a
 * chat message.
 */
package app.chat.action;

import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;

import java.util.List;

class UploadTask extends BackgroundTask<Void, Void, ResultModel> {
    final CameraAction cameraAction;
    final String path;
    /**
     * Used only for the text of the size-exceeded toast; the size check itself happens before the
     * task is created.
     */
    final long limit;

    UploadTask(CameraAction cameraAction, String path, long limit) {
        this.cameraAction = cameraAction;
        this.path = path;
        this.limit = limit;
    }

    @Override
    protected ResultModel doInBackground(Void... params) {
        return ConversationManager.getInstance().uploadFile(path, cameraAction.getSession().chatInfo.getType());
    }

    @Override
    protected void onPostExecute(ResultModel response) {
        cameraAction.hideProgress();
        // Failures are checked in order: no network, then not connected, then server code -80000,
        // which shows the size-limit toast with the limit, then a generic upload failure.
        if (response == null || !response.isSuccess()) {
            if (!NetworkUtils2.isNetworkAvailable(App.getInstance().getAppContext())) {
                ToastUtils.showToast(R.string.nonetworktip_error);
            } else if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast(R.string.connectiontip_reconnect);
            } else if (response != null && response.getCode() == -80000) {
                ToastUtils.showToastText(cameraAction.getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(limit)));
            } else {
                ToastUtils.showToast(R.string.message_upload_file_fail_tip);
            }
            return;
        }

        // The payload is a JSON array of FileVo; an empty string or an empty parsed list sends
        // nothing.
        String ret = (String) response.getObject();
        if (!TextUtils.isEmpty(ret)) {
            List<FileVo> list = JSON.parseArray(ret, FileVo.class);
            if(CollectionUtils.isNotEmpty(list)){
                MsgsVo msgsVo = new MsgsVo();
                msgsVo.setFilesVoList(list);
                cameraAction.sendMessage(msgsVo);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        cameraAction.showProgress();
    }
}
