package photo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import picker.model.PhotoItem;

/**
 * Reads the pictures out of the picker's result (PickImageActivity, picking from the device): the
 * picked files in the order picked, each with its path and a URI to read it through.
 */
public final class PhotoResultParser {

    private PhotoResultParser() {
    }

    /** The picked pictures; null when the result carries none. */
    public static List<PhotoItem> parse(Intent data) {
        if (data == null) {
            return null;
        }
        List<String> paths = data.getStringArrayListExtra(PickImageActivity.EXTRA_FILE_PATH_LIST);
        if (paths == null) {
            String single = data.getStringExtra(PickImageActivity.EXTRA_FILE_PATH);
            if (TextUtils.isEmpty(single)) {
                return null;
            }
            paths = new ArrayList<>();
            paths.add(single);
        }
        List<PhotoItem> items = new ArrayList<>();
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            items.add(new PhotoItem(0, path, Uri.fromFile(file).toString(), file.length()));
        }
        return items.isEmpty() ? null : items;
    }
}
