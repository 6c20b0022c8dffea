/*
 * Builds a Glide cache key for an avatar that is described by a JSON photo model string. The
 * constructor parses the string and picks a suffix that stands for the photo's version. It then
 * stores either the raw string or a rebuilt description of the model with that suffix added. The
 * equals, hashCode and disk-cache digest methods read only that stored string, so two requests
 * share a cached image only when their strings match exactly.
 */
package app.avatar.loader;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;
import com.jaltalin.linkus.model.PhotoModel;

import app.manager.ErrorReporter;

import java.io.File;
import java.security.MessageDigest;
import java.util.Objects;

public class AvatarKey implements Key {
    /**
     * Always a String, set once in the constructor by one of its two branches.
     */
    private final Object key;

    public AvatarKey(Object object) {
        PhotoModel model = JSON.parseObject(object.toString(), PhotoModel.class);
        String appendTime = buildKeyPart(model);

        // The suffix equals the model name only for the default placeholder images. In that case
        // the unchanged JSON becomes the key, so a placeholder gets the same key on every request.
        if (Objects.equals(appendTime, model.getName())) {
            key = Preconditions.checkNotNull(object).toString();
        } else {
            key = "PhotoModel{photoAddr='" + model.getPhotoAddr() + '\'' + ", ossPhotoAddr='"
                    + model.getOssPhotoAddr() + '\'' + ", isBlur=" + model.isBlur() + '}'
                    + appendTime;
        }
    }

    private String buildKeyPart(PhotoModel model) {
        // The default suffix is the current time in milliseconds, so a remote photo gets a new key
        // each time one is built. If the address names an existing local file, its modification
        // time is used instead. For example, a file modified at 12345 yields the suffix 12345
        // until the file changes.
        String keyPart = "" + System.currentTimeMillis();
        String url = model.getPhotoAddr().replace(ErrorReporter.getPhotoBaseUrl(), "");
        if ("uploadphoto2.jpg".equals(url)
                || "default_company_contacts.jpg".equals(url)
                || "default_personal_contacts.jpg".equals(url)
                || model.getPhotoAddr().endsWith("uploadphoto2.jpg")) {
            keyPart = model.getName();
        } else {
            File file = new File(model.getPhotoAddr());
            if (file.exists()) {
                keyPart = "" + file.lastModified();
            }
        }
        return keyPart;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AvatarKey) {
            AvatarKey avatarKey = (AvatarKey) obj;
            return key.equals(avatarKey.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "AvatarKey{" + "Avatar=" + key + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.toString().getBytes(CHARSET));
    }
}
