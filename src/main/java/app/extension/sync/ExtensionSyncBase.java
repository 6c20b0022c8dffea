/*
 * Shared extension synchronization logic, with the list views, detail sync and retry reset left to
 * subclasses. syncExtensionStatus reconciles the local list with a full server status list: it
 * rebuilds from scratch when no version is stored or the list is empty, and otherwise deletes
 * missing extensions, updates the rest and inserts new ones. updatePresence applies one presence
 * change, and updateStatusList applies a batch of status notifications. Finding the logged-in
 * user's own extension deleted removes its photo and sends a logout message instead of going on.
 * After changes, call-log data is refreshed when a watched extension was affected, and listeners
 * are notified through notifyChanged.
 */
package app.extension.sync;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.LoginResultModel;

import app.call.CommonVersionManager;
import app.call.LoginManager;
import app.call.LogoutManager;

import app.calllog.CallLogManager;

import app.manager.ErrorReporter;

import calllog.online.CdrOnlineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import event.PresenceChangeEvent;

import database.AppDatabase;

import log.Logger;

public abstract class ExtensionSyncBase {
    /**
     * Matches by extension number, not ext id. Lookups use indexOf, so a duplicate number in
     * statusModels resolves to its first occurrence.
     */
    void syncExtensionStatus(List<ExtensionStatusModel> statusModels, boolean saveHistory) {
        int size = statusModels.size();
        int dbVersion = CommonVersionManager.getInstance().getExtVersion();
        List<ExtensionModel> extensionList = ExtensionManager.getInstance().getExtensionList(false);
        // No stored version or no local rows leaves nothing to compare against. The table is
        // wiped, the ext and permission versions reset, and every server entry inserted as new.
        if (dbVersion == 0 || !CollectionUtils.isNotEmpty(extensionList)) {
            ExtensionManager.getInstance().clearExtensions();
            CommonVersionManager.getInstance().resetExtVersion();
            CommonVersionManager.getInstance().resetPermissionVersion();
            List<ExtensionModel> extensionModels = new ArrayList<>(size);
            for (ExtensionStatusModel statusModel : statusModels) {
                extensionModels.add(ExtensionManager.getInstance().createExtension(statusModel, saveHistory));
            }

            ExtensionManager.getInstance().insertExtensions(extensionModels);

            return;
        }

        Logger.info("syncExtensionStatus extensionList size=%d", extensionList.size());
        List<String> newExtensions = new ArrayList<>(size);
        for (ExtensionStatusModel statusModel : statusModels) {
            newExtensions.add(statusModel.getExtension());
        }
        List<ExtensionModel> delExtensions = new ArrayList<>();
        List<ExtensionModel> updateExtension = new ArrayList<>();
        // Working copy of the local list; deleted rows are removed from it, so it ends holding the
        // surviving extension numbers used to find additions.
        List<ExtensionModel> newExtensionsList = new ArrayList<>(extensionList);
        int length  = newExtensionsList.size();
        for(int i=0; i<length; i++){
            int index = newExtensions.indexOf(newExtensionsList.get(i).getExtension());
            if(index == -1){ //已删除
                Logger.info("syncExtensionStatus  delete old extension:"+newExtensionsList.get(i).toString());
                // For the user's own extension, the photo is removed and logout starts. Returning
                // here drops every pending delete, update and insert.
                if (Objects.equals(newExtensionsList.get(i).getExtension(), ExtensionManager.getInstance().getUserName())){
                    //删除账号
                    FileUtils2.deleteFromDir(ErrorReporter.getStoragePath() + "/photo", newExtensionsList.get(i).getPhotoUri());
                    String msgAccountDeleted = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
                    LogoutManager.getInstance().sendLogoutMessage(msgAccountDeleted);
                    return;
                }
                //删除头像
                FileUtils2.deleteFile(ErrorReporter.getFileRootPath() + newExtensionsList.get(i).getPhotoUri());
                delExtensions.add(newExtensionsList.get(i));
            }else{
                // index is valid for statusModels because newExtensions was built from it in the
                // same order.
                ExtensionStatusModel newExtension = statusModels.get(index);
                ExtensionModel oldExtension = newExtensionsList.get(i);
                //存在，更新状态
                oldExtension.setStatus(newExtension.getStatus());
                oldExtension.setPresenceId(newExtension.getPresenceId());
                updateExtension.add(oldExtension);
            }
        }

        if(delExtensions.size()>0) {
            newExtensionsList.removeAll(delExtensions);
            ExtensionManager.getInstance().deleteExtensions(delExtensions);
            ExtensionCacheManager.getInstance().clearPhotoCache(delExtensions);
        }

        if(updateExtension.size() > 0){
            ExtensionManager.getInstance().updateExtensions(updateExtension);
        }

        // Additions are searched only when fewer local rows survive than server entries. With 10
        // local rows, 1 deleted and 10 server entries, 9 < 10, so the one unmatched number is
        // created and inserted.
        if(newExtensionsList.size() < size){
            List<ExtensionModel> addList = new ArrayList<>();
            List<String> updateExtensions = new ArrayList<>(newExtensionsList.size());
            for (ExtensionModel item : newExtensionsList) {
                updateExtensions.add(item.getExtension());
            }
            //增加新的分机
            for (ExtensionStatusModel model : statusModels) {
                if(!updateExtensions.contains(model.getExtension())){
                    ExtensionModel newExtension = ExtensionManager.getInstance().createExtension(model, saveHistory);
                    Logger.info("syncExtensionStatus  add new extension:"+newExtension);
                    addList.add(newExtension);
                }
            }
            newExtensionsList.addAll(addList);
            ExtensionManager.getInstance().insertExtensions(addList);
        }
    }


    /**
     * Expects a stored row for extension and writes presence info and id onto it; modify is true
     * only when the presence id changed.
     */
    public void updatePresence(String extension, String presence_id, String presence_info) {
        ExtensionModel extensionModel = AppDatabase.getInstance().getDatabase().getExtensionDao().findByExtension(extension);
        extensionModel.setPresenceInfo(presence_info);
        boolean modify = !Objects.equals(extensionModel.getPresenceId(), presence_id);
        extensionModel.setPresenceId(presence_id);
        ExtensionManager.getInstance().updateExtension(extensionModel);

        // Only the user's own extension posts PresenceChangeEvent on the default EventBus.
        if (Objects.equals(extension, ExtensionManager.getInstance().getUserName())) {
            EventBus.getDefault().post(new PresenceChangeEvent());
        }
        Set<String> extSet;
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            extSet = CdrOnlineManager.getInstance().getExtensionNumbers();
        } else {
            extSet = CallLogManager.getInstance().getExtensionNumbers();
            // On older servers the call log is reset only when the presence id changed. A watched
            // extension triggers the async CDR refresh below whatever the server version.
            if (modify) {
                CallLogManager.getInstance().reset();
            }
        }

        // 关注的
        if (CollectionUtils.isNotEmpty(extSet) && extSet.contains(extension)) {
            CdrOnlineManager.getInstance().refreshAllCacheAsync();
        }

        // Passes 4 when the presence id changed and 1 otherwise.
        ExtensionManager.getInstance().notifyChanged(modify ? 4 : 1);
    }

    public void updateStatusList(List<ExtensionStatusModel> statusList) {
        Logger.info("通知变更分机状态 开始");
        try {
            int dbVersion = CommonVersionManager.getInstance().getExtVersion();
            List<ExtensionModel> extensionModels = ExtensionManager.getInstance().getExtensionList(false);
            // A stored version with no local rows means the table is out of step with the version,
            // so a logged-in user gets a full reload instead.
            if (dbVersion > 0 && !CollectionUtils.isNotEmpty(extensionModels)) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    ExtensionManager.getInstance().reloadAll();
                    return;
                }
            }
            if (!CollectionUtils.isNotEmpty(statusList)) {
                return;
            }

            LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();

            List<String> userNameList = new ArrayList<>(extensionModels.size());
            for (ExtensionModel item : extensionModels) {
                userNameList.add(item.getExtension());
            }

            List<ExtensionModel> delExtensionList = new ArrayList<>();
            int updateModelCount = 0;
            int watchModelCount = 0;

            for (ExtensionStatusModel extensionStatus : statusList) {
                if (extensionStatus == null) {
                    continue;
                }

                String userName = extensionStatus.getExtension();
                if (TextUtils.isEmpty(userName)) {
                    continue;
                }

                int index = userNameList.indexOf(userName);
                if (index > -1) {
                    // Status 100 is handled as a deletion: the photo is removed and the row queued
                    // for deletion. For the logged-in user, logout starts and nothing else in the
                    // batch is applied.
                    if (extensionStatus.getStatus() == 100) {
                        Logger.info("del username:" + extensionStatus);
                        // 是自己删除了自己的账号
                        if (loginResultModel != null && loginResultModel.getUserName().equals(userName)) {
                            FileUtils2.deleteFromDir(ErrorReporter.getStoragePath() + "/photo", extensionModels.get(index).getPhotoUri());
                            String msgAccountDeleted = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
                            LogoutManager.getInstance().sendLogoutMessage(msgAccountDeleted);
                            return;
                        }

                        delExtensionList.add(extensionModels.get(index));
                        FileUtils2.deleteFromDir(ErrorReporter.getStoragePath() + "/photo", extensionModels.get(index).getPhotoUri());
                    } else {
                        extensionModels.get(index).setStatus(extensionStatus.getStatus());
                    }

                    // Counts matched entries, deletions included. Entries for unknown extensions
                    // skip this but are still counted as watched below.
                    updateModelCount++;
                }


                Set<String> extSet;
                if (LoginManager.getInstance().isApiVersion16OrLater()) {
                    extSet = CdrOnlineManager.getInstance().getExtensionNumbers();
                } else {
                    extSet = CallLogManager.getInstance().getExtensionNumbers();
                }

                if (CollectionUtils.isNotEmpty(extSet) && extSet.contains(userName)) {
                    watchModelCount++;
                }
            }

            if (CollectionUtils.isNotEmpty(delExtensionList)) {
                ExtensionManager.getInstance().deleteExtensions(delExtensionList);
                extensionModels.removeAll(delExtensionList);
            }

            // Writes the whole remaining list, not only the changed rows. A watched entry
            // refreshes call-log data only if at least one local row matched.
            if (updateModelCount > 0) {
                ExtensionManager.getInstance().updateExtensions(extensionModels);

                if (watchModelCount > 0) {
                    if (LoginManager.getInstance().isApiVersion16OrLater()) {
                        CdrOnlineManager.getInstance().refreshAllCacheAsync();
                    } else {
                        CallLogManager.getInstance().reset();
                    }
                }

                ExtensionManager.getInstance().notifyChanged(4);
            }
        } catch (Exception ex) {
            // Any exception is reported and the end log below still runs.
            ErrorReporter.report(ex, "updateStatus");
        }

        Logger.info("通知变更分机状态 结束");
    }

    public abstract List<AlphaListItem> getAlphaList();

    public abstract List<AlphaListItem> getFilteredAlphaList(boolean withExtId, boolean includeMine);

    public abstract void syncExtensionDetail();

    public abstract void resetSyncCount();
}
