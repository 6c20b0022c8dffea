/*
 * Copies the content behind a content Uri into a named file in ErrorReporter's file directory and
 * gives its absolute path, or null if opening or copying fails.
 */
package app.brand;

import android.content.Context;
import android.net.Uri;

import app.manager.ErrorReporter;
import app.nettools.StreamUtils;

import com.jaltalin.linkus.libs.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopier {
    /**
     * Copies the content at uri into ErrorReporter's file directory under fileName, replacing any
     * file with that name. Gives null when the uri can't be opened or the copy fails.
     */
    private static File copyUriToFile(Context context, Uri uri, String fileName) {
        InputStream inputStream = null;
        try {
            // A failed open is only logged and inputStream stays null. The first read in the next
            // try then throws, and the catch turns that into null.
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileUtils2.checkDirectory(ErrorReporter.getFileDir(),100);
        File file = new File(ErrorReporter.getFileDir(), fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int read;
            byte[] buffers = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
            // written, so a final chunk of 300 bytes writes 300, not 1024.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            // These closes flush the data on the success path. The closeQuietly calls in finally
            // repeat the close so the streams are also released when an exception cuts the copy
            // short.
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
        }
        return file;
    }
    public static String copyUriToFilePath(Context context, Uri uri, String fileName) {
        File file = copyUriToFile(context,uri,fileName);
        // A null from copyUriToFile stays null.
        return file == null ? null : file.getAbsolutePath();
    }
}
