/*
 * Builds the codec choice list, maps the stored codec to its display label, and saves a new
 * choice. The stored value lives in GeneralConfigManager, and LoginManager decides whether the
 * six-entry wide list (with opus) or the five-entry narrow list applies. When selecting on API
 * version 10 or later, a changed codec is first sent to the server for the current extension. In
 * that path the local save runs only after a successful reply, or when there is no current
 * extension.
 */
package app.codec;

import android.content.Context;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.SdkHolder;
import app.call.LoginManager;

import app.extension.sync.ExtensionManager;

import generalconfig.GeneralConfigManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 编码选择管理器。
 */
public class CodecManager {
    /**
     * Volatile so threads that read it outside the lock in getInstance see a fully built instance.
     */
    private static volatile CodecManager instance;
    /**
     * Codec arrays and label arrays are parallel: label i names codec i, so a new codec must be
     * added to both at the same index.
     */
    private final String[] narrowCodecs = new String[]{"ulaw", "alaw", "ilbc", "g722", "g729"};
    private final String[] wideCodecs = new String[]{"ulaw", "alaw", "ilbc", "g722", "g729", "opus"};
    private final int[] narrowLabels = new int[]{
            R.string.setting_codec_ulaw,
            R.string.setting_codec_alaw,
            R.string.setting_codec_ilbc,
            R.string.setting_codec_g722,
            R.string.setting_codec_g729
    };
    private final int[] wideLabels = new int[]{
            R.string.setting_codec_ulaw,
            R.string.setting_codec_alaw,
            R.string.setting_codec_ilbc,
            R.string.setting_codec_g722,
            R.string.setting_codec_g729,
            R.string.setting_codec_opus
    };

    public static CodecManager getInstance() {
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    public List<CodecItem> getCodecItems() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        // Without a login result callers get null, not an empty list.
        if (loginResultModel == null) {
            return null;
        }
        String selectCodec = getSelectedCodec();
        boolean isCloud = LoginManager.getInstance().isCloudOrSoftwareApi13();
        // Example: with stored codec "g722" on a non-cloud login, five items are built and only
        // index 3 is selected; a stored null or unknown codec leaves every item unselected.
        int length = isCloud ? wideCodecs.length : narrowCodecs.length;
        List<CodecItem> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(new CodecItem(isCloud ? wideLabels[i] : narrowLabels[i], isCloud ? wideCodecs[i] : narrowCodecs[i], Objects.equals(selectCodec, isCloud ? wideCodecs[i] : narrowCodecs[i])));
        }
        return list;
    }

    /**
     * 获取当前已保存的codec。
     *
     * @return codec
     */
    public String getSelectedCodec() {
        String codec = GeneralConfigManager.getInstance().getMobileCodec();
        Logger.info("getSelectCodec:%s", codec);
        return codec;
    }

    /**
     * 获取当前已保存的codec，根据codec映射出对应的显示字段。
     *
     * @return codec label
     */
    public String getSelectedCodecLabel() {
        boolean isCloud = LoginManager.getInstance().isCloudOrSoftwareApi13();
        int length = isCloud ? wideCodecs.length : narrowCodecs.length;
        String selectCodec = getSelectedCodec();
        Context context = App.getInstance().getAppContext();
        for (int i = 0; i < length; i++) {
            if (Objects.equals(isCloud ? wideCodecs[i] : narrowCodecs[i], selectCodec)) {
                return context.getString(isCloud ? wideLabels[i] : narrowLabels[i]);
            }
        }
        // Reached when the stored codec is not in the active list, e.g. "opus" while the narrow
        // list applies.
        return "";
    }


    /**
     * 是否存在多通话的功能。
     *
     * @return true 存在
     */
    public boolean isMultiCallSupported() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel == null) return false;
        // Example: a value of 5 gives true, 4 gives false.
        return loginResultModel.getSupportMultiCall() > 4;
    }

    /**
     * 保存选择的codec。
     *
     * @param codec 当前选择的codec。
     *
     * @return 是否保存成功。
     */
    public boolean selectCodec(String codec) {
        // Re-selecting the stored codec, or running below API version 10, skips the server step
        // and goes straight to the local save.
        if (LoginManager.getInstance().isApiVersion10OrLater() && !Objects.equals(codec, getSelectedCodec())) {
            //设置编码
            ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
            if (extensionModel != null) {
                JSONObject params = new JSONObject();
                params.put("ext_num", extensionModel.getExtension());
                params.put("linkus_mobile_codec", codec);
                ResultModel result = SdkHolder.getInstance().getApi().commonJniOperateBlock(24, params.toJSONString());
                // A null or failed reply returns false before saveCodec, so the local setting
                // keeps the old codec; with no current extension the server step is skipped and
                // the local save still runs.
                if (result == null || !result.isSuccess()) return false;
            }
        }
        return saveCodec(codec);
    }

    /**
     * Writes locally only, with no server call; the result is what setMobileCodec reports.
     */
    public boolean saveCodec(String codec) {
        return GeneralConfigManager.getInstance().setMobileCodec(codec);
    }
}
