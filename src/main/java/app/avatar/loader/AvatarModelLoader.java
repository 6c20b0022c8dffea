/*
 * Glide model loader for avatar requests that arrive as JSON object strings. It pairs an
 * AvatarKey, used for caching, with an AvatarStreamFetcher, which loads the bytes; both are built
 * from the same string.
 */
package app.avatar.loader;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

import log.Logger;

public class AvatarModelLoader implements ModelLoader<String, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(String s, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(new AvatarKey(s), new AvatarStreamFetcher(s));
    }

    @Override
    public boolean handles(String s) {
        // Returns true only when the string parses to a JSON object. Any other string is declined,
        // including one that makes the parser throw, so Glide can try its other loaders.
        try {
            Object object = JSON.parse(s);
            return object instanceof JSONObject;
        } catch (Exception e) {
            Logger.logError(e, "AvatarModelLoader");
            return false;
        }
    }
}
