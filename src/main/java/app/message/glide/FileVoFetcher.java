/*
 * Glide DataFetcher that produces a FileVo's content as an InputStream. It passes Glide's callback
 * straight to PhotoDataFetcher.loadMessageAsync, which delivers the result. The source is reported
 * as LOCAL. cleanup and cancel do nothing, so this class holds no stream to close and stops no
 * load in flight.
 */
package app.message.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.jaltalin.linkus.message.vo.FileVo;

import app.avatar.PhotoDataFetcher;

import java.io.InputStream;

public class FileVoFetcher implements DataFetcher<InputStream> {

    private FileVo fileVo;

    FileVoFetcher(FileVo fileVo) {
        this.fileVo = fileVo;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // With a null fileVo no load starts, and this method does not call the callback.
        if (fileVo != null) {
            PhotoDataFetcher.getInstance().loadMessageAsync(fileVo, callback);
        }
    }
}
