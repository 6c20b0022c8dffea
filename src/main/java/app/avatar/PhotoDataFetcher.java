package app.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher.DataCallback;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.InitHelper;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.PhotoModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.brand.BitmapBlurUtil;
import app.call.ConversationManager;
import app.call.LoginManager;
import app.manager.ErrorReporter;
import log.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Where the app's Glide fetchers get their bytes: contact avatars (a PhotoModel), message images
 * (a FileVo) and Facebook avatars. Each load runs on this class's own threads and ends with exactly
 * one call of the callback: onDataReady with the whole image in memory (so nothing is left open
 * for the fetchers' empty cleanup), or onLoadFailed, after which Glide shows the request's error
 * drawable (the name's initial for avatars, bg_incall for the blurred call backgrounds).
 * <p>
 * An address is read by its form: http(s) through the network, content:, file: and
 * android.resource: through the content resolver, anything else as a local path.
 */
public final class PhotoDataFetcher {

    /** The default pictures AppManager names for contacts without a photo of their own. */
    private static final String[] DEFAULT_IMAGES = {
            "uploadphoto2.jpg",
            "default_company_contacts.jpg",
            "default_personal_contacts.jpg",
            "default_multi_call_contacts.jpg"
    };
    /** The strongest blur ScriptIntrinsicBlur allows. */
    private static final float BLUR_RADIUS = 25f;
    private static final int THREADS = 3;

    private static volatile PhotoDataFetcher instance;

    private final ExecutorService executor;
    private volatile OkHttpClient client;

    private PhotoDataFetcher() {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(THREADS, r -> {
            Thread thread = new Thread(r, "photo-fetcher-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static PhotoDataFetcher getInstance() {
        if (instance == null) {
            synchronized (PhotoDataFetcher.class) {
                if (instance == null) {
                    instance = new PhotoDataFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Loads an avatar: the local file at photoAddr when it is there; a default picture only when
     * its file exists (otherwise the load fails and the initial shows); an extension photo not yet
     * on this device is fetched from the PBX and kept at photoAddr. With the blur flag the picture
     * is blurred and darkened for the call screens' backgrounds.
     */
    public void loadAvatarAsync(@NonNull PhotoModel photo, @NonNull DataCallback<? super InputStream> callback) {
        executor.execute(() -> deliver(callback, "avatar " + photo, () -> {
            byte[] data = readAvatar(photo);
            return photo.isBlur() ? blur(data) : data;
        }));
    }

    /**
     * Loads a message image: its downloaded copy in the message file folder, else the file from
     * the PBX (the copy itself is only made by an explicit download).
     */
    public void loadMessageAsync(@NonNull FileVo fileVo, @NonNull DataCallback<? super InputStream> callback) {
        executor.execute(() -> deliver(callback, "message file " + fileVo, () -> readMessageFile(fileVo)));
    }

    /**
     * Loads a Facebook contact's avatar: a full URL as it is, anything else through the PBX's
     * Facebook photo address.
     */
    public void loadFacebookAsync(String avatar, @NonNull DataCallback<? super InputStream> callback) {
        executor.execute(() -> deliver(callback, "facebook avatar " + avatar, () -> {
            if (TextUtils.isEmpty(avatar)) {
                throw new FileNotFoundException("no facebook avatar");
            }
            String url = isRemote(avatar) ? avatar : AppSdk.getFacebookPhotoUrl(avatar);
            return readAddress(url);
        }));
    }

    private interface Source {
        byte[] read() throws Exception;
    }

    private static void deliver(DataCallback<? super InputStream> callback, String what, Source source) {
        byte[] data;
        try {
            data = source.read();
        } catch (Exception e) {
            Logger.warn("PhotoDataFetcher: %s not loaded: %s", what, e.toString());
            callback.onLoadFailed(e);
            return;
        } catch (Throwable t) {
            Logger.error(t, "PhotoDataFetcher: " + what);
            callback.onLoadFailed(new IOException(t));
            return;
        }
        callback.onDataReady(new ByteArrayInputStream(data));
    }

    private byte[] readAvatar(PhotoModel photo) throws IOException {
        String addr = photo.getPhotoAddr();
        if (TextUtils.isEmpty(addr)) {
            throw new FileNotFoundException("no photo address");
        }
        if (isRemote(addr) || hasScheme(addr)) {
            return readAddress(addr);
        }
        File file = new File(addr);
        if (file.isFile() && file.length() > 0) {
            return readFile(file);
        }
        if (isDefaultImage(addr)) {
            throw new FileNotFoundException("default picture " + addr + " is not on this device");
        }
        String photoDir = ErrorReporter.getFileRootPath();
        if (photoDir == null || !addr.startsWith(photoDir)) {
            throw new FileNotFoundException(addr);
        }
        return fetchPbxPhoto(photo, addr.substring(photoDir.length()), file);
    }

    /** Downloads an extension's photo and keeps it where the extension's photo path points. */
    private byte[] fetchPbxPhoto(PhotoModel photo, String photoUri, File target) throws IOException {
        String source = TextUtils.isEmpty(photo.getOssPhotoAddr()) ? photoUri : photo.getOssPhotoAddr();
        String url = isRemote(source) ? source : AppSdk.getUserPhotoUrl(source, accessToken());
        if (TextUtils.isEmpty(url)) {
            throw new FileNotFoundException("the PBX gave no address for photo " + source);
        }
        byte[] data = readAddress(url);
        save(data, target);
        return data;
    }

    private byte[] readMessageFile(FileVo fileVo) throws IOException {
        ConversationManager conversations = ConversationManager.getInstance();
        if (!TextUtils.isEmpty(fileVo.getId())) {
            File local = new File(conversations.getMessageFileDir(), fileVo.getId());
            if (local.isFile() && local.length() > 0) {
                return readFile(local);
            }
        }
        String url = conversations.getFileUrl(fileVo);
        if (TextUtils.isEmpty(url)) {
            throw new FileNotFoundException("no address for " + fileVo);
        }
        return readAddress(url);
    }

    private byte[] readAddress(String addr) throws IOException {
        if (TextUtils.isEmpty(addr)) {
            throw new FileNotFoundException("empty address");
        }
        if (isRemote(addr)) {
            return download(addr);
        }
        if (hasScheme(addr)) {
            Context context = InitHelper.getContext();
            if (context == null) {
                throw new IOException("no context to open " + addr);
            }
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(addr))) {
                if (in == null) {
                    throw new FileNotFoundException(addr);
                }
                return readAll(in);
            }
        }
        return readFile(new File(addr));
    }

    private byte[] download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            byte[] data = body.bytes();
            if (data.length == 0) {
                throw new IOException("empty response for " + url);
            }
            return data;
        }
    }

    private OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (this) {
                c = client;
                if (c == null) {
                    c = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    client = c;
                }
            }
        }
        return c;
    }

    /** Blurs and darkens the picture; without RenderScript a scaled-down copy stands in for it. */
    private static byte[] blur(byte[] data) throws IOException {
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (source == null) {
            throw new IOException("not a picture");
        }
        Bitmap blurred = null;
        Context context = InitHelper.getContext();
        if (context != null) {
            try {
                blurred = BitmapBlurUtil.blurBitmap(context, BLUR_RADIUS, 0, source, true);
            } catch (Throwable t) {
                Logger.warn("PhotoDataFetcher: RenderScript blur unavailable (%s), scaling instead", t.toString());
            }
        }
        if (blurred == null) {
            blurred = softBlur(source);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Shrinks the picture to a sixteenth and draws it back at full size with filtering, which
     * smears it, then multiplies each colour channel by 0.3 as BitmapBlurUtil's last pass does.
     */
    private static Bitmap softBlur(Bitmap source) {
        int width = Math.max(1, source.getWidth());
        int height = Math.max(1, source.getHeight());
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 16), Math.max(1, height / 16), true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix darken = new ColorMatrix();
        darken.setScale(0.3f, 0.3f, 0.3f, 1f);
        paint.setColorFilter(new ColorMatrixColorFilter(darken));
        new Canvas(out).drawBitmap(Bitmap.createScaledBitmap(small, width, height, true), 0, 0, paint);
        return out;
    }

    private static String accessToken() {
        LoginResultModel login = LoginManager.getInstance().getLoginResultModel();
        String token = login != null ? login.getAccessToken() : null;
        return token != null ? token : "";
    }

    /** The same test AvatarKey makes for the pictures keyed on the name alone. */
    private static boolean isDefaultImage(String addr) {
        String base = ErrorReporter.getPhotoBaseUrl();
        String name = base != null ? addr.replace(base, "") : addr;
        for (String image : DEFAULT_IMAGES) {
            if (image.equals(name) || addr.endsWith("/" + image)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRemote(String addr) {
        if (addr == null) {
            return false;
        }
        String lower = addr.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static boolean hasScheme(String addr) {
        String lower = addr.toLowerCase(Locale.ROOT);
        return lower.startsWith("content:") || lower.startsWith("file:") || lower.startsWith("android.resource:");
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        if (out.size() == 0) {
            throw new IOException("empty picture");
        }
        return out.toByteArray();
    }

    /** Writes through a temporary file, so a reader never sees half a photo. */
    private static void save(byte[] data, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger.warn("PhotoDataFetcher: cannot create %s", dir.getPath());
            return;
        }
        File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            Logger.warn("PhotoDataFetcher: cannot keep %s: %s", target.getPath(), e.toString());
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
        }
    }
}
