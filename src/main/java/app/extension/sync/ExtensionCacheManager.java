package app.extension.sync;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.List;

import app.manager.ErrorReporter;
import log.Logger;

/**
 * The photos of extensions kept on the device, in the photo folder of the app's storage.
 */
public class ExtensionCacheManager {
    private static volatile ExtensionCacheManager instance;

    public static ExtensionCacheManager getInstance() {
        if (instance == null) {
            synchronized (ExtensionCacheManager.class) {
                if (instance == null) {
                    instance = new ExtensionCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the stored photo of each extension, e.g. of extensions removed from the PBX.
     * Extensions without a photo are skipped.
     */
    public void clearPhotoCache(List<ExtensionModel> extensions) {
        if (extensions == null) {
            return;
        }
        String photoDir = ErrorReporter.getStoragePath() + "/photo";
        for (ExtensionModel extension : extensions) {
            if (extension == null || TextUtils.isEmpty(extension.getPhotoUri())) {
                continue;
            }
            boolean deleted = FileUtils2.deleteFromDir(photoDir, extension.getPhotoUri());
            Logger.debug("clearPhotoCache extension=%s photo=%s deleted=%b", extension.getExtension(), extension.getPhotoUri(), deleted);
        }
    }
}
