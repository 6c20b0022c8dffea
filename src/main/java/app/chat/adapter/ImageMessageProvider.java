/*
 * Renders image messages and opens a preview over all images passed in. convert hands the item's
 * FileVo to a MessageImageView. A tap finds the tapped image's position in the shared files list
 * and builds a preview, with loadImage drawing each page through Glide and onPreviewLongClick
 * starting a save. Saving goes through checkPermissionAndSave, then saveImage, which needs the
 * image to already exist in the message file directory. A popup choice then starts SaveImageTask
 * off the main thread, and the outcome is shown as a toast.
 */
package app.chat.adapter;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import app.call.ConversationManager;
import app.call.PermissionManager;
import app.message.glide.FileVoCacheKey;

import cloud.aioc.defaultdialer.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.wgw.photo.preview.i_2;
import com.jaltalin.linkus.libs.utils.AlbumUtils;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.HybridVo;
import com.jaltalin.linkus.widget.MessageImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import permission.PermissionHelper;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ImageMessageProvider extends ChildClickAdapter<HybridVo> {
    /**
     * All image files supplied by the caller; the preview is given this list, and the positions it
     * reports back are read from this same list when saving.
     */
    private final List<FileVo> files;
    /**
     * Needed for the preview builder and, below Android 10, for the permission request.
     */
    private final FragmentActivity activity;

    public ImageMessageProvider(FragmentActivity activity, List<FileVo> files) {
        this.files = files;
        this.activity = activity;
        addChildClickViewIds(R.id.iv_msg);
        addChildLongClickViewIds(R.id.iv_msg);
    }

    @Override
    public int getItemViewType() {
        return 20;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_msg_image;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, HybridVo hybridVo) {
        MessageImageView iv_msg = (MessageImageView) baseViewHolder.findView(R.id.iv_msg);
        iv_msg.setFileVo(hybridVo.getFileVo());
    }

    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, HybridVo data, int position) {
        // Looks three levels up from the image view, and returns false when that ancestor is not a
        // RelativeLayout.
        ViewParent root = view.getParent().getParent().getParent();
        if (root instanceof RelativeLayout) {
            return ((RelativeLayout) root).performLongClick();
        }
        return false;
    }

    @Override
    protected void onChildClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {
        if (R.id.iv_msg == view.getId()) {
            FileVo source = hybridVo.getFileVo();
            // Matched by id; if the tapped image is not in the list the preview starts at 0. For
            // example, with files a, b, c and b tapped, the index is 1.
            int index = 0;
            for (int i=0; i<files.size(); i++) {
                if (Objects.equals(source.getId(),files.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            i_2.k(activity)
                    .d(200)
                    .e((position, item, view1) -> loadImage(position, item, view1))
                    .h(files)
                    .c(index)
                    .a(350)
                    .f((position, item, view1) -> onPreviewLongClick(position, item, view1))
                    .g(false)
                    .b()
                    .h();
        }
    }

    @Override
    protected void onChildLongClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {

    }


    /**
     * Each preview page uses the big error icon as both placeholder and error image. A
     * FileVoCacheKey built from the item is added to the request as its signature.
     */
    private static void loadImage(int index, Object item, ImageView imageView) {
        Drawable drawable = ResourcesCompat.getDrawable(imageView.getResources(), R.mipmap.icon_msg_image_error_big, null);
        Glide.with(imageView)
                .load(item)
                .apply(new RequestOptions()
                        .optionalFitCenter()
                        .signature(new FileVoCacheKey(item))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .placeholder(drawable)
                        .error(R.mipmap.icon_msg_image_error_big))
                .into(imageView);
    }

    /**
     * pos is the preview's current position in files; after the save is started, false is
     * returned.
     */
    private boolean onPreviewLongClick(int pos, FrameLayout container, ImageView view) {
        checkPermissionAndSave(files, activity, pos);
        return false;
    }

    private void saveImage(List<FileVo> files, int position) {
        FileVo file = files.get(position);
        // The cached image is looked up by the file id inside the message file directory. Saving
        // is offered only when that file exists; otherwise a save-failure toast is shown at once.
        File image = new File(ConversationManager.getInstance().getMessageFileDir(), file.getId());
        if (image.exists()) {

            new popup.Popup.PopupBuilder(getContext())
                    .n(false)
                    .r(true)
                    .q(true)
                    .n(false)
                    .e(null, new String[]{getContext().getString(R.string.im_save)}, null, (index, text) -> onSaveOptionSelected(file, image, index, text))
                    .H();
        } else {
            ToastUtils.show(getContext().getString(R.string.im_save_fail));
        }
    }

    /**
     * The popup is built with a single option, so index and text are ignored and any selection
     * starts the save.
     */
    private void onSaveOptionSelected(FileVo file, File image, int index, String text) {
        new SaveImageTask(file, image).execute();
    }


    /**
     * An inner class, so it can use the provider's getContext() for saving and toasts.
     */
    class SaveImageTask extends BackgroundTask<Void, Void, Uri> {
        final FileVo fileVo;
        final File file;

        SaveImageTask(FileVo fileVo, File file) {
            this.fileVo = fileVo;
            this.file = file;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            // Only a type containing "jpeg" yields .jpg; every other type is saved with .png. For
            // example, id "42" with type "image/jpeg" becomes "42.jpg".
            String imageSuffix = fileVo.getType().contains("jpeg") ? ".jpg" : ".png";
            Uri uri = AlbumUtils.saveImageToAlbum(file, getContext(), fileVo.getId() + imageSuffix, "/linkus/");
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // A null Uri from the album save is treated as a failure.
            if (uri != null) {
                ToastUtils.show(getContext().getString(R.string.im_save_album));
            } else {
                ToastUtils.show(getContext().getString(R.string.im_save_fail));
            }
        }
    }

    private void checkPermissionAndSave(List<FileVo> files, FragmentActivity activity, int position) {
        // From Android 10 the save goes ahead without storage permissions. On older versions it
        // waits for read and write grants, and a refusal drops the save without any message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //android 10 不用读写权限
            saveImage(files, position);
        } else {
            PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
                @Override
                public void onSuccessful(List<String> grantedPermissions) {
                    saveImage(files, position);
                }

                @Override
                public void onFailure(List<String> notGrantedPermissions) {

                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
