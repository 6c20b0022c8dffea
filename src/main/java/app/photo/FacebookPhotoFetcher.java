/*
 * Glide fetcher that streams a Facebook avatar by passing the account's avatar value and Glide's
 * callback to PhotoDataFetcher, which completes the load asynchronously.
 */
package app.photo;

import androidx.annotation.NonNull;

import app.avatar.PhotoDataFetcher;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.DataFetcher.DataCallback;
import com.jaltalin.linkus.message.facebook.FacebookAvatarVo;

import java.io.InputStream;

/**
 * 说明: 获取头像
 */
public class FacebookPhotoFetcher implements DataFetcher<InputStream> {
    private final FacebookAvatarVo account;

    FacebookPhotoFetcher(FacebookAvatarVo profile) {
        this.account = profile;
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
        // Reports the data as local, which affects how Glide treats it for caching.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // With a null account no callback is ever invoked.
        if (account != null) {
            PhotoDataFetcher.getInstance().loadFacebookAsync(account.getAvatar(), callback);
        }
    }
}
