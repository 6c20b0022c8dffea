/*
 * Loads a URI string into an ImageView as a bitmap through Glide. The same resource serves as
 * placeholder and error image, and the result is rotated by a transformation keyed on the source
 * string.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * @ClassName ImageLoader
 */
public class ImageLoader {

    public static void prepare() {

    }

    /**
     * src goes through Uri.parse, so it must be a URI string; place is shown both while loading
     * and when the load fails.
     */
    public static void loadImage(Context context, String src, ImageView view, int place) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(place)
                .error(place)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transform(new RotateTransformation(src));

        Glide.with(context)
                .asBitmap()
                .load(Uri.parse(src))
                .apply(options)
                .into(view);
    }

    public static void release() {
    }

}
