/*
 * Copies an already cached image file into the device album on a background thread, then shows a
 * toast on completion saying whether the save succeeded.
 */
package app.message.item;

import android.net.Uri;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.AlbumUtils;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.File;

class SaveImageTask extends BackgroundTask<Void, Void, Uri> {
    final ImageMessageProvider provider;
    final FileVo vo;
    final File file;

    SaveImageTask(ImageMessageProvider imageMessageProvider, FileVo vo, File file) {
        this.provider = imageMessageProvider;
        this.vo = vo;
        this.file = file;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        // The extension follows the MIME type: any type containing "jpeg" gets .jpg, and every
        // other type, such as image/webp, gets .png. The saved name is the file id plus that
        // extension, placed under /linkus/.
        final String imgType = vo.getType().contains("jpeg") ? ".jpg" : ".png";
        return AlbumUtils.saveToAlbum(file, provider.getContext(), vo.getId() + imgType, "/linkus/");
    }

    @Override
    protected void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        // A null Uri from saveToAlbum counts as failure.
        if (uri != null) {
            ToastUtils.show(provider.getContext().getString(R.string.im_save_album));
        }else {
            ToastUtils.show(provider.getContext().getString(R.string.im_save_fail));
        }
    }
}
