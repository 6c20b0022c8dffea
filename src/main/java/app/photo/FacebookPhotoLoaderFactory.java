/*
 * Factory through which Glide obtains the Facebook avatar loader; each build returns a new
 * FacebookPhotoLoader.
 */
package app.photo;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class FacebookPhotoLoaderFactory implements ModelLoaderFactory {

    @NonNull
    @Override
    public ModelLoader build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new FacebookPhotoLoader();
    }

    @Override
    public void teardown() {
        // nothing to release
    }
}
