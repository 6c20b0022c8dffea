/*
 * Glide model loader from FacebookAvatarVo to InputStream. Each request pairs a FacebookPhotoKey
 * for caching with a FacebookPhotoFetcher for loading.
 */
package app.photo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.jaltalin.linkus.message.facebook.FacebookAvatarVo;

import java.io.InputStream;

public class FacebookPhotoLoader implements ModelLoader<FacebookAvatarVo, InputStream> {

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(FacebookAvatarVo facebookAvatarVo, int width, int height, Options options) {
        // Width, height and options are ignored, so every size request for one account uses the
        // same key.
        return new ModelLoader.LoadData<InputStream>(new FacebookPhotoKey(facebookAvatarVo), new FacebookPhotoFetcher(facebookAvatarVo));
    }

    @Override
    public boolean handles(@NonNull FacebookAvatarVo facebookAvatarVo) {
        // Null models are refused, so the key and fetcher never receive a null account from this
        // loader.
        return facebookAvatarVo != null;
    }
}
