package com.jaltalin.linkus.business.setting.quality;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;

import app.call.LoginManager;
import app.manager.ErrorReporter;
import database.AppDatabase;
import database.LinkusDatabase;
import dao.IGeneralConfigDao;

/**
 * How the user is told about a poor network during calls (the "network tip" of the audio options):
 * mode 0 a toast, mode 1 a toast and a sound. The mode is the quality type of the general config
 * row; its default comes from the PBX's OEM id (GeneralConfigManager.syncFromServer), and the
 * setting is offered once the PBX has told that id.
 */
public class NetworkTipManager {

    public static final int MODE_TOAST = 0;
    public static final int MODE_TOAST_AND_SOUND = 1;

    private static volatile NetworkTipManager instance;

    private NetworkTipManager() {
    }

    public static NetworkTipManager getInstance() {
        if (instance == null) {
            synchronized (NetworkTipManager.class) {
                if (instance == null) {
                    instance = new NetworkTipManager();
                }
            }
        }
        return instance;
    }

    /** Whether the setting is offered: logged in, and the PBX has told its OEM id. */
    public boolean isShowNetworkTip() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return false;
        }
        GeneralConfigVo config = config();
        return config != null && config.getOemid() != -1;
    }

    /** The chosen mode, {@link #MODE_TOAST} when none is stored. */
    public int getTipMode() {
        GeneralConfigVo config = config();
        return config == null ? MODE_TOAST : config.getQualityType();
    }

    /** Stores the mode in the general config row (made when there is none yet). */
    public void setTipMode(int mode) {
        IGeneralConfigDao dao = dao();
        if (dao == null) {
            return;
        }
        try {
            GeneralConfigVo config = dao.getGeneralConfig();
            if (config == null) {
                config = new GeneralConfigVo();
                config.setId(0);
                config.setQualityType(mode);
                dao.insert(config);
            } else {
                config.setQualityType(mode);
                dao.update(config);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "NetworkTipManager setTipMode");
        }
    }

    /** The name of the chosen mode, as the audio options row shows it. */
    public String getNetworkTip() {
        int res = getTipMode() == MODE_TOAST_AND_SOUND ? R.string.setting_quality_toastsound : R.string.setting_quality_toast;
        return App.getInstance().getAppContext().getString(res);
    }

    private static GeneralConfigVo config() {
        IGeneralConfigDao dao = dao();
        if (dao == null) {
            return null;
        }
        try {
            return dao.getGeneralConfig();
        } catch (Exception e) {
            ErrorReporter.report(e, "NetworkTipManager config");
            return null;
        }
    }

    private static IGeneralConfigDao dao() {
        LinkusDatabase database = AppDatabase.getInstance().getDatabase();
        return database == null ? null : database.getGeneralConfigDao();
    }
}
