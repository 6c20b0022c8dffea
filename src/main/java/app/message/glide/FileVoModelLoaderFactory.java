/*
 * Factory Glide calls to get a FileVo loader. Each build returns a new FileVoModelLoader, which
 * holds no state, so teardown has nothing to release.
 */
package app.message.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.InputStream;

public class FileVoModelLoaderFactory implements ModelLoaderFactory<FileVo, InputStream> {

    @Override
    public ModelLoader<FileVo, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new FileVoModelLoader();
    }

    @Override
    public void teardown() {
        // nothing to release
    }
}
