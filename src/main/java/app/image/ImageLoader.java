package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import k0.g_2;

/**
 * @ClassName ImageLoader
 */
public class ImageLoader {

    public static void prepare() {

    }

    /**
     * src is parsed as a Uri and also given to RotateTransformation, so the rotation follows the
     * same source string. place is used for two options.
     */
    public static void loadImage(Context context, String src, ImageView view, int place) {
        g_2 options = new g_2()
                .d()
                .b0(place)
                .m(place)
                .i(v.a_2.b)
                .q0(new RotateTransformation(src));

        Glide.with(context)
                .i()
                .load(Uri.parse(src))
                .apply(options)
                .into(view);
    }

    public static void release() {
    }

}
