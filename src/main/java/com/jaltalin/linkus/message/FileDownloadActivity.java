/*
 * Shows one message attachment and lets the user download it, follow its progress, cancel, or open
 * it once stored. findView reads the FileVo from the intent, fills in name, size and icon, then
 * resolves the current download state in a background task and makes one of three areas visible:
 * the download/open button, the progress panel, or the failure text. Later changes arrive as
 * MsgFileDownloadEvent on the main thread through EventBus, which findView registers and onDestroy
 * unregisters, and only events for this file's id are applied. showDownloadButton, showProgress
 * and showFailed each show their own area and hide the other two.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.databinding.ActivityFileDownloadBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;

import app.call.ConversationManager;
import app.call.FloatWindowHelper;
import app.call.VideoCallManager;

import event.MsgFileDownloadEvent;

import java.io.File;
import java.util.Objects;

import app.download.FileDownloader;
import app.download.FileIconResolver;

import log.Logger;

import pbx.PbxManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadActivity extends ToolBarBindingActivity<ActivityFileDownloadBinding> {

    /**
     * Set once in findView from the intent; the click handlers, cancel, open and the event handler
     * all read its id, and the activity finishes if it is null.
     */
    private FileVo fileVo;


    @Override
    public ActivityFileDownloadBinding createViewBinding() {
        return ActivityFileDownloadBinding.inflate(getLayoutInflater());
    }

    @Override
    public void beforeSetView() {

    }

    @Override
    public void findView() {
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        fileVo = IntentUtils.getExtra(getIntent(), "file_vo", FileVo.class);
        // Without a file object nothing can be shown, so the screen closes; EventBus is already
        // registered at this point and onDestroy unregisters it.
        if (fileVo == null) {
            finish();
            return;
        }
        // TextUtils.isEmpty covers both null and empty names, which fall back to a generic label.
        String name = TextUtils.isEmpty(fileVo.getName()) ? getString(R.string.message_file_unknown) : fileVo.getName();
        getBinding().tvFileName.setText(name);
        // A size of 0 is shown as "-" instead of a formatted zero.
        String fileSize = fileVo.getSize() == 0 ? "-" : FileUtils2.formatSize(fileVo.getSize());
        getBinding().tvFileInfo.setText(getString(R.string.message_file_size, fileSize));
        // Kept final because the click listener compares it later to recognise audio and video
        // files.
        final int iconRes = FileIconResolver.getIconForMimeType(fileVo.getType());
        getBinding().ivTypeIcon.setImageResource(iconRes);
        new BackgroundTask<Void, Void, FileDownloadState>() {
            @Override
            protected FileDownloadState doInBackground(Void... voids) {
                boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(activity);
                FileDownloadState downloadState = FileDownloader.getInstance()
                        .resolveDownloadState(fileVo, isNetworkAvailable);
                return downloadState;
            }

            @Override
            protected void onPostExecute(FileDownloadState state) {
                // 0 shows the download label, 1 the progress panel with the resolved byte counts,
                // 2 the open label, 3 the expired failure, and any other value the lost failure.
                if (state.getState() == 0) {
                    showDownloadButton(R.string.im_download);
                } else if (state.getState() == 1) {
                    showProgress(state);
                } else if (state.getState() == 2) {
                    showDownloadButton(R.string.im_open_another);
                } else if (state.getState() == 3) {
                    showFailed(R.string.message_file_expired);
                } else {
                    showFailed(R.string.message_file_lost);
                }
                // The listener captures the state resolved here and never sees later events, which
                // is why the completion event installs its own listener.
                getBinding().tvDownload.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // States 0 and 1 both start a download; the network is checked again at
                        // click time because it may have changed since the state was resolved.
                        if (state.getState() == 0 || state.getState() == 1) {
                            if (NetworkUtils2.isNetworkAvailable(activity)) {
                                downloadFile();
                            } else {
                                showToast(R.string.nonetworktip_error);
                            }
                        } else if (state.getState() == 2) {
                            // For files with the mp3 or mp4 icon, opening is refused with a toast
                            // and a log entry while a floating window is showing during a video
                            // call.
                            if (iconRes == R.mipmap.icon_file_mp3 || iconRes == R.mipmap.icon_file_mp4) {
                                if (FloatWindowHelper.getInstance().isFloatWindowShowing() && VideoCallManager.getInstance().isVideoCall()) {
                                    ToastUtils.showRes(R.string.call_floatboard_notAllowed);
                                    Logger.warn("悬浮窗不支持该操作");
                                    return;
                                }
                            }
                            openDownloadedFile();
                        }
                    }
                });
            }
        }.execute();
        getBinding().ivCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                cancelDownload();
            }
        });

    }

    /**
     * The view switches back to the download button immediately, without waiting for any event
     * from the downloader.
     */
    private void cancelDownload() {
        FileDownloader.getInstance().cancelDownload(fileVo.getId());
        showDownloadButton(R.string.im_download);
    }

    private void downloadFile() {
        // The progress panel is shown at once with a state built from zeros and the file's size,
        // so the bar starts empty before the first progress event.
        showProgress(new FileDownloadState(this.fileVo.getId(), 0, 0L, fileVo.getSize()));
        FileDownloader.getInstance().download(this.fileVo);
    }

    private void showDownloadButton(int textRes) {
        getBinding().tvDownload.setVisibility(View.VISIBLE);
        getBinding().tvDownload.setText(textRes);

        getBinding().clProgress.setVisibility(View.GONE);
        getBinding().tvFailed.setVisibility(View.GONE);
    }

    private void showProgress(FileDownloadState state) {
        getBinding().tvDownload.setVisibility(View.GONE);
        getBinding().clProgress.setVisibility(View.VISIBLE);
        getBinding().tvFailed.setVisibility(View.GONE);

        // The title reads as current bytes over total bytes, each formatted by
        // FileUtils2.formatSize.
        String fileSizeInfo = FileUtils2.formatSize(state.getCurrentBytes()) + "/" + FileUtils2.formatSize(state.getContentLength());

        String progressTitle = getString(R.string.message_downloading, fileSizeInfo);
        getBinding().tvProgressTitle.setText(progressTitle);

        getBinding().progressBar.setProgress(state.getProgress());
    }

    private void showFailed(int errorRes) {
        // The type icon set in findView is replaced by the expired icon for every failure, whether
        // expired or lost.
        getBinding().ivTypeIcon.setImageResource(R.mipmap.icon_file_expired);
        getBinding().tvDownload.setVisibility(View.GONE);
        getBinding().clProgress.setVisibility(View.GONE);
        getBinding().tvFailed.setVisibility(View.VISIBLE);
        getBinding().tvFailed.setText(errorRes);
    }

    private void openDownloadedFile() {
        // The file is looked up in the message file directory under its id, not its display name;
        // the type is passed along for opening.
        File file = new File(ConversationManager.getInstance().getMessageFileDir() + "/" + fileVo.getId());
        PbxManager.openFile(getApplicationContext(), file, fileVo.getType());
    }


    /**
     * The extra key must match the one findView reads, or the activity finishes straight away.
     */
    public static void start(Context context, FileVo fileVo) {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        intent.putExtra("file_vo", fileVo);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(MsgFileDownloadEvent event) {
        // Objects.equals lets a null id on either side compare without throwing; events for other
        // files are ignored.
        if (Objects.equals(event.getFileId(), this.fileVo.getId())) {
            switch (event.getEventType()) {
                // Acts only when progress reached 100, then turns the button into an open action
                // with a fresh listener, since the listener from onPostExecute still holds the
                // earlier state.
                case 0:
                    // Download finished
                    if (event.getProgress() == 100) {
                        getBinding().tvDownload.setVisibility(View.VISIBLE);
                        getBinding().tvDownload.setText(R.string.im_open_another);
                        getBinding().tvDownload.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                openDownloadedFile();
                            }
                        });
                        getBinding().clProgress.setVisibility(View.GONE);
                        getBinding().tvFailed.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Progress update
                    if (event.getProgress() == 0 || event.getEventType() == 0) {
                        return;
                    }
                    String fileSizeInfo = FileUtils2.formatSize(event.getCurrentBytes()) + "/" + FileUtils2.formatSize(event.getContentLength());

                    String progressTitle = getString(R.string.message_downloading, fileSizeInfo);

                    getBinding().tvProgressTitle.setText(progressTitle);

                    getBinding().progressBar.setProgress(event.getProgress());

                    break;
                default:
                    // Download failed
                    ToastUtils.show(event.getErrorMessage());
                    // The state is re-read after the toast: 3 shows the expired failure, anything
                    // else returns to the download button so the user can retry.
                    FileDownloadState downloadState = FileDownloader.getInstance().getDownloadState(fileVo);

                    if (downloadState.getState() == 3) {
                        showFailed(R.string.message_file_expired);
                    } else {
                        showDownloadButton(R.string.im_download);
                    }

                    break;
            }
        }
    }
}
