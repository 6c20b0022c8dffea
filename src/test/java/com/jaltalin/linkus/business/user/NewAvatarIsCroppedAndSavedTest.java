/*
 * Checks that a photo chosen from the album is cropped, saved as extension 1001's photo on the Pbx
 * and shown in personal info. The test answers the intents that personal info starts for a result.
 * It answers the album pick with a 600 by 400 JPEG written by picture. It answers the crop by
 * building ImageCropActivity from its intent and returning that activity's result.
 */
package com.jaltalin.linkus.business.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.ImageCropActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NewAvatarIsCroppedAndSavedTest {

    @Test
    public void aPhotoPickedFromTheAlbumIsCroppedSavedOnThePbxAndShown() throws Exception {
        MainActivity main = MeTab.open();
        PersonalInfoActivity info = MeTab.click(main, main.findViewById(R.id.tab_me_personal), PersonalInfoActivity.class);
        // Before the change the avatar is not a BitmapDrawable; the last check requires it to be
        // one, which shows the new picture was loaded.
        assertFalse(((ImageView) info.findViewById(R.id.avatar_personal_iv)).getDrawable() instanceof BitmapDrawable);
        info.findViewById(R.id.user_info_container).performClick();
        // After the container is clicked, the albums choice is found by its text.
        Screens.clickText(info, info.getString(R.string.im_albums));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The pick result carries only the picture file's URI as its data.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(info))));

        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().visible().get();
        // OK is pressed in the built crop activity, and its result code and intent are then passed
        // back to personal info.
        cropper.findViewById(R.id.btn_ok).performClick();
        Tries.settle();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Tries.settle();

        File saved = new File(Pbx.get().extension("1001").getString("photo"));
        // The stored path must name a file of at most 20 * 1024 = 20480 bytes.
        assertTrue(saved.isFile() && saved.length() <= 20 * 1024);
        assertTrue(((ImageView) info.findViewById(R.id.avatar_personal_iv)).getDrawable() instanceof BitmapDrawable);
    }

    /** A 600 x 400 picture in the app's cache, as the album would hand it. */
    private static File picture(Activity activity) throws Exception {
        // A new RGB BufferedImage is written as JPEG through ImageIO; only its size and format
        // matter to the test.
        File file = new File(activity.getCacheDir(), "album.jpg");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
