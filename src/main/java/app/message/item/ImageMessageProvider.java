/*
 * Renders image chat messages and, on a tap of the message content, opens a full-screen preview
 * that pages through every still image in the conversation. showImagePreview collects the images
 * from the adapter's current data, loadPreviewImage draws each page with Glide, and a long press
 * in the preview runs checkPermissionAndSave, then showSaveDialog. The save entry is offered only
 * when the image file already exists in the message file directory, and the copy itself runs in
 * SaveImageTask off the main thread.
 */
package app.message.item;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import app.call.ConversationManager;
import app.call.PermissionManager;
import app.message.glide.FileVoCacheKey;
import permission.PermissionHelper;

import cloud.aioc.defaultdialer.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.wgw.photo.preview.i_2;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.widget.MessageImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageMessageProvider extends MessageItemBase {
    /**
     * Registering message_item_content as a child click view is what lets taps on the image reach
     * onSingleChildClick below.
     */
    public ImageMessageProvider(MessageActionListener actionListener) {
        super(actionListener);
        addChildClickViewIds(R.id.message_item_content);
    }

    /**
     * Builds one flat list of images from all msg_type 0 messages in the adapter, in list order,
     * so the preview can move across the whole conversation and not just the tapped message. For
     * example, if earlier messages hold 3 kept images and the tapped message holds 2, sendIndex
     * becomes 3.
     */
    private void showImagePreview(MsgWrapVo msgWrapVo) {
        int sendIndex = -1; // 图片发送顺序，用来截取imgList的位置
        List<FileVo> imgList = new ArrayList<>();
        List<MsgWrapVo> msgWrapVoList = getAdapter().getData();

        for (MsgWrapVo vo : msgWrapVoList) {
            if (vo.getMsgsVo().getMsg_type() == 0) {
                List<FileVo> fileList = vo.getMsgsVo().getFilesVoList();
                if (CollectionUtils.isNotEmpty(fileList)) {
                    for (int i = 0; i < fileList.size(); i++) {
                        FileVo image = fileList.get(i);
                        String type = image.getType();
                        // A type must contain "image" and must not be exactly "image/gif":
                        // "image/png" is kept, while "image/gif" and a null or empty type are
                        // dropped.
                        if (!TextUtils.isEmpty(type) && type.contains("image") && !type.equals("image/gif")) {
                            // The preview opens on the first kept image of the tapped message.
                            if (vo == msgWrapVo && sendIndex < 0) {
                                sendIndex = imgList.size();
                            }
                            imgList.add(image);
                        }
                    }
                }
            }
        }
        // The activity comes from the adapter's action listener, so the adapter must be a
        // MsgAdapter; any other adapter type makes this cast throw ClassCastException.
        FragmentActivity fragmentActivity = (FragmentActivity) ((MsgAdapter)getAdapter()).getActionListener().activity;
        // If the tapped message contributed no kept image, for instance when it holds only a GIF,
        // sendIndex stays -1 and the preview starts at index 0.
        int finalSendIndex = Math.max(sendIndex, 0);
        // The chain receives the loader callback, imgList, the start index and a long-press
        // handler that is given a position, an item container and the image view.
        i_2.k(fragmentActivity)
                .d(200L)
                .e(ImageMessageProvider::loadPreviewImage)
                .h(imgList)
                .c(finalSendIndex)
                .a(350L)
                .f((delPos, item, view) -> onPreviewLongClick(imgList,fragmentActivity,delPos,item,view))
                .g(false)
                .b()
                .h();
    }

    /**
     * Preview loader: the error drawable also serves as the placeholder until loading ends. The
     * signature built from the model is mixed into Glide's cache key, so each model gets its own
     * cache entries.
     */
    private static void loadPreviewImage(int position, Object model, ImageView imageView){
        Drawable errorDrawable = ResourcesCompat.getDrawable(imageView.getResources(), R.mipmap.icon_msg_image_error_big, null);
        Glide.with(imageView).load(model)
                .apply(new RequestOptions().optionalFitCenter().signature(new FileVoCacheKey(model)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).dontAnimate().placeholder(errorDrawable).error(R.mipmap.icon_msg_image_error_big))
                .into(imageView);
    }

    /**
     * The position passed in indexes imgList, the same list that was handed to the preview.
     * Returns false after starting the save flow.
     */
    private boolean onPreviewLongClick(List<FileVo> imgList, FragmentActivity fragment, int position, FrameLayout delItem, ImageView imageView) {
        checkPermissionAndSave(imgList,fragment,position);
        return false;
    }

    /**
     * Starts a SaveImageTask, which copies the file into the album in the background and reports
     * the result with a toast.
     */
    private void saveImage(FileVo imgVo, File imgFile, int which ,String text) {
        new SaveImageTask(this, imgVo, imgFile).execute();
    }

    /**
     * On API 29 and above the dialog is shown without a permission request. Below that, read and
     * write external storage are requested first, and the dialog appears only when the callback
     * reports success; a denial shows nothing.
     */
    private void checkPermissionAndSave(List<FileVo> imgList, FragmentActivity activityRef, int position) {
        if(Build.VERSION.SDK_INT >= 29){
            showSaveDialog(imgList, position);
        }else {
            PermissionManager.getInstance().requestPermissions(
                    activityRef,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onSuccessful(List<String> pIndex) {
                            showSaveDialog(imgList, position);
                        }

                        @Override
                        public void onFailure(List<String> pIndex) {

                        }
                    },Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * The image is looked up by its FileVo id inside the conversation manager's message file
     * directory. A missing file gives the save-failed toast instead of the menu. The menu has a
     * single im_save entry, and choosing it calls saveImage with this file.
     */
    private void showSaveDialog(List<FileVo> imgList, int position) {
        FileVo fileVo = imgList.get(position);
        File cacheFile = new File(ConversationManager.getInstance().getMessageFileDir(),fileVo.getId());
        if(cacheFile.exists()) {
            new popup.Popup.PopupBuilder(getContext())
                    .n(false)
                    .r(true)
                    .q(true)
                    .n(false)
                    .e(null,
                            new String[] {getContext().getString(R.string.im_save)},
                            null,
                            (which, text) -> saveImage(fileVo, cacheFile, which, text))
                    .H();
        }else {
            ToastUtils.show(getContext().getString(R.string.im_save_fail));
        }
    }

    @Override
    protected void onSingleChildClick(BaseViewHolder helper, View view, MsgWrapVo data, int position) {
        // Only the content view opens the preview; clicks on other views end after super.
        super.onSingleChildClick(helper, view, data, position);

        if(view.getId() == R.id.message_item_content) {
            showImagePreview(data);
        }
    }


    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo data) {
        super.convert(helper, data);
        MessageImageView ivMessage = helper.findView(R.id.iv_msg);
        // Only the first file of the message is drawn, so the message's file list must not be
        // empty, or get(0) throws IndexOutOfBoundsException.
        ivMessage.loadImage(data.getMsgsVo().getFilesVoList().get(0));
    }

    @Override
    public int getItemViewType() {
        // This constant identifies the provider's item type; the providers in this package return
        // 4, 10, 20 and 100.
        return 20;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_image;
    }
}
