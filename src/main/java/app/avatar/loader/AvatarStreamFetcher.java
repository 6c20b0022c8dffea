/*
 * Glide data fetcher for avatar streams. The constructor parses the photo model once. loadData
 * then passes the model, together with Glide's callback, to the shared PhotoDataFetcher, which is
 * left to deliver the stream or the failure asynchronously. Glide is told the data comes from
 * local storage.
 */
package app.avatar.loader;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.jaltalin.linkus.model.PhotoModel;

import app.avatar.PhotoDataFetcher;

import java.io.InputStream;

public class AvatarStreamFetcher implements DataFetcher<InputStream> {
    private PhotoModel photo;

    AvatarStreamFetcher(String objectString) {
        photo = JSON.parseObject(objectString, PhotoModel.class);
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // Parsing yields null for the JSON literal null, and then no load is started.
        if (photo != null) {
            PhotoDataFetcher.getInstance().loadAvatarAsync(photo, callback);
        }
    }
}
