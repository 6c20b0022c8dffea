/*
 * Glide factory that returns a new AvatarModelLoader each time it is built. The loader keeps no
 * state, so teardown has nothing to release.
 */
package app.avatar.loader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class AvatarModelLoaderFactory implements ModelLoaderFactory {

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new AvatarModelLoader();
    }

    @Override
    public void teardown() {
        // nothing to release
    }
}
