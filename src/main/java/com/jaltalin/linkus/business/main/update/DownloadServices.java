/*
 * Downloads an app update package and, where allowed, launches its install. onStartCommand builds
 * the download manager, posts the progress notification and starts the download. The listener then
 * updates that notification, checks the finished file, and either hands it to the installer or
 * stops the service. Notification id 101 ties the notify and cancel calls together, and the
 * percent is shared through UpdateChecker.downloadPercent.
 */
package com.jaltalin.linkus.business.main.update;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadTaskBuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.brand.RegionBrandInfo;
import app.manager.ErrorReporter;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.UpdateMsgModel;

import v4.DownloadHelper;
import v4.DownloadInfo;

import java.io.File;

public class DownloadServices extends Service {

    private DownloadManager downloadManager;
    private DownloadTaskBuilder downloadTask;
    /**
     * Built in showProgressNotification and updated in place by onProgress; it is null until then,
     * so that method must run before any progress callback.
     */
    private Notification progressNotification;
    private NotificationManager notificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The listener callbacks drive the rest of the service's life. Finish, error and a rejected
     * file each end in stopSelf, except when the install-permission dialog is shown.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onFinish(int id, String path) {

            notificationManager.cancel(101);

            // The file is installed only if the package named inside the archive matches this
            // app's own package name; otherwise the user gets the upgrade-failed toast.
            if (!isOwnPackageArchive(path)) {
                ToastUtils.show(R.string.setting_upgrade_failed);
                DownloadServices.this.stopSelf();
                return;
            }

            // Installing needs a current activity and the China region. In any other case the file
            // stays in the cache and the service just stops.
            if(App.getInstance().getActivity() != null && RegionBrandInfo.isChina()){
                ScreenUtils.installApk(DownloadServices.this, path);
                // On API 26 and above without install permission, the service keeps running while
                // the dialog offers to open the unknown-sources settings for this package.
                if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                    DialogUtils.showDialog(App.getInstance().getActivity(), R.string.public_tip, R.string.permission_grant_failed
                            , R.string.public_ok, R.string.call_cancel, (dialog, which) -> onInstallPermissionConfirmed(dialog, which), null, true);
                } else {
                    DownloadServices.this.stopSelf();
                }
            }else {
                DownloadServices.this.stopSelf();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        private void onInstallPermissionConfirmed(DialogInterface dialog, int which) {
            openUnknownSourcesSettings();
        }

        @Override
        public void onCancel(int id) {

        }

        @Override
        public void onProgress(int id, int progress, long downloadedLength, long totalLength) {

            // Progress is drawn against a maximum of 100, so a value of 42 shows as 42% in both
            // the bar and the text.
            UpdateChecker.downloadPercent = progress;
            progressNotification.contentView.setProgressBar(R.id.update_notify_progressbar,100, progress, false);
            progressNotification.contentView.setTextViewText(R.id.update_notify_tv_downloadprogress, getResources().getString(R.string.setting_downloading) + " " +  progress + "%" );
            notificationManager.notify(101, progressNotification);
        }

        @Override
        public void onStart(int id, boolean fileExist, long totalLength, DownloadInfo downloadInfo, long maxLength) {

        }

        @Override
        public void onError(int id, Exception e) {
            ToastUtils.show(R.string.setting_upgrade_failed);
            notificationManager.cancel(101);
            DownloadServices.this.stopSelf();
        }
    };

    /**
     * A null path, or a file the package manager cannot read as an archive, gives false.
     */
    private boolean isOwnPackageArchive(String path) {
        if (path == null) {
            return false;
        }
        PackageInfo info = getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && getPackageName().equals(info.packageName);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        String mPackageName = "package:" + getPackageName();
        Uri packageUri = Uri.parse(mPackageName);
        Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
    }

    /**
     * A null model falls back to the update last chosen in UpdateChecker; with neither, there is
     * nothing to download.
     */
    public void startDownload(UpdateMsgModel model){
        if(model == null){
            model = UpdateChecker.pendingUpdate;
        }
        if(model == null){
            return;
        }

        String filePath = ErrorReporter.getRootPath() + "/cache";

        // The file name is the last path part of the version plus .apk. For example, version 2.3.1
        // is saved as 2.3.1.apk in the cache folder under the root path.
        downloadTask = DownloadHelper
                .createDownloadTask(model.getDownloadFileUrl(),
                        filePath, new File(model.getLatestVersion() + ".apk").getName(),
                        true, false);
        downloadManager.add(0, downloadTask, downloadListener);
    }

    public void showProgressNotification(){
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.activity_about_update_notifycation);
        // The text starts at the last recorded percent while the bar starts at 0, so the two only
        // agree from the first progress callback.
        contentView.setTextViewText(R.id.update_notify_tv_downloadprogress, getResources().getString(R.string.setting_downloading) + " " + UpdateChecker.downloadPercent + "%");
        contentView.setProgressBar(R.id.update_notify_progressbar,100, 0, false);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "foreground")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(getResources().getString(R.string.setting_upgrade))
                .setCustomContentView(contentView)
                .setSmallIcon(R.mipmap.ic_launcher);

        progressNotification = notificationBuilder.build();
        progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent
                .getActivity(this, 101, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(contentIntent);

        // notificationManager is assigned here, so the listener's cancel and notify calls depend
        // on this method having run.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.notify(101, progressNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the task on destroy stops any download still in progress.
        if(downloadTask != null){
            downloadTask.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent starts nothing. Each start that has an intent creates a new download
        // manager and notification before downloading.
        if(intent != null){
            UpdateMsgModel model = IntentUtils.getSerializableExtra(intent, "from", UpdateMsgModel.class);
            downloadManager = DownloadHelper.createDownloadManager(1);
            showProgressNotification();
            startDownload(model);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
