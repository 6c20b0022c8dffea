/*
 * Two static helpers for message files. The first maps a MIME type to a file-type icon resource
 * through a fixed table that the static block fills once. The second works out a file's download
 * status from the local message directory, or, failing that, from a HEAD request to the file's
 * URL. The codes it returns are the same ones FileDownloader stores in FileDownloadState.
 */
package app.download;

import cloud.aioc.defaultdialer.R;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jaltalin.linkus.libs.utils.SslUtils;
import com.jaltalin.linkus.message.vo.FileVo;

import app.call.ConversationManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileIconResolver {
    /**
     * Several MIME types share one icon; for example, three PowerPoint types all map to
     * icon_file_ppt.
     */
    private static final Map<String,Integer> iconByMimeType =new HashMap<>();
    static {
        iconByMimeType.put("text/plain", R.mipmap.icon_file_txt);
        iconByMimeType.put("application/vnd.ms-powerpoint", R.mipmap.icon_file_ppt);
        iconByMimeType.put("application/x-ppt", R.mipmap.icon_file_ppt);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.mipmap.icon_file_ppt);
        iconByMimeType.put("application/x-rar-compressed", R.mipmap.icon_file_rar);
        iconByMimeType.put("text/html", R.mipmap.icon_file_html);
        iconByMimeType.put("audio/mpeg", R.mipmap.icon_file_mp3);
        iconByMimeType.put("audio/mp3", R.mipmap.icon_file_mp3);
        iconByMimeType.put("application/mp4", R.mipmap.icon_file_mp4);
        iconByMimeType.put("video/mp4", R.mipmap.icon_file_mp4);
        iconByMimeType.put("application/pdf", R.mipmap.icon_file_pdf);
        iconByMimeType.put("application/vnd.ms-excel", R.mipmap.icon_file_excel);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.mipmap.icon_file_excel);
        iconByMimeType.put("image/gif", R.mipmap.icon_file_gif);
        iconByMimeType.put("application/msword", R.mipmap.icon_file_word);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.mipmap.icon_file_word);
        iconByMimeType.put("application/zip", R.mipmap.icon_file_zip);
        iconByMimeType.put("application/x-zip-compressed", R.mipmap.icon_file_zip);
    }


    /**
     * The lookup is exact and case-sensitive; unknown types and null both get icon_file_unknown.
     */
    public static int getIconForMimeType(String mimeType) {
        Integer resId = iconByMimeType.get(mimeType);
        return resId != null ? resId : R.mipmap.icon_file_unknown;
    }

    /**
     * Returns 2 when the file already exists under its id in the message directory, and 0 when the
     * server answers 200. It returns 3 for a 404, for any other status and for a network error, so
     * a 403, for example, also ends as 3. The call blocks, so it must run off the main thread.
     */
    public static int probeDownloadStatus(FileVo fileVo){
        File file = new File(ConversationManager.getInstance().getMessageFileDir(),fileVo.getId());
        SSLContext sslContext =  SslUtils.getSslContext();

        //存在
        if (file.exists()){
            return 2;
        }
        // A new client is built for each probe, with the same TLS setup as FileDownloader.
        OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                .sslSocketFactory(sslContext.getSocketFactory()).build();

        String url =  ConversationManager.getInstance().getFileUrl(fileVo);
        // HEAD fetches only the status line and headers, so the file body is not downloaded just
        // to check availability.
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        try {
            Response response=FirebasePerfOkHttpClient.execute(client.newCall(request));
            int responseCode = response.code();
            if (responseCode == HttpURLConnection.HTTP_OK){
                return 0;
            }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND){
                return 3;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 3;
    }

    //检查服务器地址和证书是否匹配的情况下调用此方法
    private static boolean verifyHostname(String hostname, SSLSession session){
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
