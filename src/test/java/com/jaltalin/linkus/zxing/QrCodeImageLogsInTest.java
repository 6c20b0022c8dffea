/*
 * Logs in with a QR code picked from the album after two failed picks. The login screen's QR icon
 * starts the scan screen, which is built from that captured intent. Three content URIs are tried
 * in turn: a blank image, one with no registered stream, and an image of a code holding a login
 * link. The two failures each show the invalid-code toast. The scan screen's result is then passed
 * back to the login screen, which fills the username and starts the main screen. png draws a
 * BitMatrix into a 300 by 300 PNG.
 */
package com.jaltalin.linkus.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QrCodeImageLogsInTest {

    @Test
    public void aLoginCodePickedFromTheAlbumAfterPicturesWithoutOneFillsTheAccountAndLogsIn() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tries.settle();
        login.findViewById(R.id.iv_login_qrcode).performClick();
        // This intent is kept so it can later serve as the request when the scan result is passed
        // back.
        Intent scan = shadowOf(login).getNextStartedActivity();
        Activity qr = Robolectric.buildActivity(QRcodeActivity.class, scan).setup().get();

        Uri blank = Uri.parse("content://media/external/images/media/6");
        // png(null) gives an all-white image with no code in it.
        shadowOf(qr.getContentResolver()).registerInputStream(blank, new ByteArrayInputStream(png(null)));
        // No stream is registered for this URI, so opening it fails.
        Uri missing = Uri.parse("content://media/external/images/media/8");
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(qr.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(
                png("https://example.com/login?package=cloud.aioc.defaultdialer&ext=1001&pwd=Secret1001&sn=3631A0000001")));
        // The failures come first, so the scan screen must stay open and accept new picks after
        // each one.
        for (Uri picked : new Uri[]{blank, missing, image}) {
            // Resetting each round makes the toast check see only this pick's toast.
            ShadowToast.reset();
            qr.findViewById(R.id.tv_qrCode_album).performClick();
            // Each album tap starts a pick for a result, and RESULT_OK with the URI as data
            // answers it as the gallery would.
            Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
            shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Tries.settle();
            // Only the two failing picks are checked for the invalid-code toast.
            if (picked != image) {
                assertEquals(qr.getString(R.string.login_qr_invalid), ShadowToast.getTextOfLatestToast());
            }
        }

        // The scan screen's own result code and intent are handed to the login screen as the
        // scan's result.
        shadowOf(login).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        Tries.settle();
        assertEquals("1001", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        // The next started activity is the main screen, so the login went ahead.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static byte[] png(String text) throws Exception {
        // new BitMatrix(300) is a square with no bits set; otherwise the text is encoded as a 300
        // by 300 QR code.
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A set bit becomes a black pixel and a clear bit a white one.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO runs on the JVM, so the image bytes come from there and not from Android's
        // bitmap code.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
