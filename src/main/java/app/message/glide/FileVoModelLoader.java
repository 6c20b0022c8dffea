/*
 * ModelLoader that lets Glide load FileVo models. Each request pairs a FileVoCacheKey of the
 * FileVo with a new FileVoFetcher for it, and width, height and options play no part.
 */
package app.message.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.InputStream;

public class FileVoModelLoader implements ModelLoader<FileVo, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull FileVo fileVo, int i, int j, @NonNull Options options) {
        return new LoadData<>(new FileVoCacheKey(fileVo), new FileVoFetcher(fileVo));
    }

    @Override
    public boolean handles(@NonNull FileVo fileVo) {
        // Accepts any non-null FileVo.
        return fileVo != null;
    }
}
