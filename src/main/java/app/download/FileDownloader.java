/*
 * Downloads message attachments over HTTPS and tracks their progress. download enqueues one OkHttp
 * call per file id and streams the body into an id_temp file. Once the byte count matches the
 * expected length, it renames that file to the id, posting MsgFileDownloadEvent updates on
 * EventBus along the way. activeCalls and downloadStates are shared between callers and OkHttp
 * callback threads, which is why both are synchronized maps. resolveDownloadState combines the
 * finished file on disk, the cached state and an optional server probe.
 */
package app.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SslUtils;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;

import app.call.ConversationManager;

import event.MsgFileDownloadEvent;

import log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileDownloader {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FileDownloader instance;
    private final OkHttpClient client;

    /**
     * Holds one running call per file id; starting a second download for the same id replaces the
     * entry.
     */
    private final Map<String, Call> activeCalls = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last known state per id. It is set to 1 when a download starts, to progress states while
     * reading, to 2 after the final rename, to 0 after a failure or a short body, and to 3 after a
     * non-success HTTP response. Probe results are cached here as well.
     */
    private final Map<String, FileDownloadState> downloadStates = Collections.synchronizedMap(new HashMap<>());
    public static FileDownloader getInstance(){
        if (instance==null) {
            synchronized (FileDownloader.class){
                if (instance==null){
                    instance=new FileDownloader();
                }
            }
        }
        return instance;
    }

    private FileDownloader() {
        SSLContext sslContext =  SslUtils.getSslContext();

        // Every connection uses the app's SSLContext for certificates and the platform's default
        // hostname check.
        client = new OkHttpClient.Builder().hostnameVerifier((hostname, session) -> verifyHostname(hostname, session)).sslSocketFactory(sslContext.getSocketFactory()).build();

    }
    //检查服务器地址和证书是否匹配的情况下调用此方法
    private static boolean verifyHostname(String hostname, SSLSession session){
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public void cancelDownload(String fileId){
        Call call = activeCalls.remove(fileId);
        // Because the entry is removed before the call is cancelled, the read-error handler in
        // onResponse no longer finds the id and posts no failure event.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
    public void cancelAll(){
        // Iterating over a synchronized map's values requires holding the map's lock, so a
        // callback cannot remove an entry mid-loop.
        synchronized (activeCalls) {
        if (activeCalls.size()>0){
            for (Call call : activeCalls.values()) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            // Cached states are cleared too, so later queries fall back to the file on disk or a
            // probe.
            activeCalls.clear();
            downloadStates.clear();
        }
        }
    }

    public void download(FileVo fileVo){
        // State 1 is recorded before the request is built, so status queries see the file as in
        // progress immediately.
        downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 1));
        final String url = ConversationManager.getInstance().getFileUrl(fileVo);

        // Bytes are written to a temporary name, so a partial file never matches the final name
        // that resolveDownloadState checks.
        String path = ConversationManager.getInstance().getMessageFileDir() + "/" + fileVo.getId()+"_temp";
        // Requesting the identity encoding keeps the body uncompressed, so the number of bytes
        // read can be compared with Content-Length.
        Request request = new Request.Builder().url(url)
                .header("Accept-Encoding","identity")
                .build();

        Call call = client.newCall(request);
        activeCalls.put(fileVo.getId(), call);
        // Enqueued through the Firebase Performance wrapper; both callbacks run on OkHttp worker
        // threads, not the caller's.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                activeCalls.remove(fileVo.getId());
                Logger.log("downloadFile onFailure: "+e.getMessage());
                String errorMessage = App.getInstance().getString(R.string.im_tip_download_fail);
                if (!NetworkUtils.isNetworkConnected(App.getInstance().getAppContext())){
                    errorMessage=App.getInstance().getAppContext().getString(R.string.nonetworktip_error);
                    activeCalls.remove(fileVo.getId());
                }
                EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, errorMessage));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()){
                    byte[] buf = new byte[8192];//8K
                    long total = 0;
                    int len;
                    BufferedSink sink = null;
                    BufferedSource source=null;
                    try {
                        File destFile = new File(path);
                        if (destFile.exists()){
                            destFile.delete();
                        }
                        ResponseBody responseBody=response.body();
                        source=responseBody.source();
                        sink = Okio.buffer(Okio.sink(destFile));
                        // A missing Content-Length (-1) falls back to the size stored in the
                        // message, so progress and the completeness check still have a target.
                        long totalLength=responseBody.contentLength()==-1?fileVo.getSize():responseBody.contentLength();

                        int currentProgress=0;
                        while ((len = source.read(buf)) != -1){
                            sink.write(buf, 0, len);
                            total += len;
                            // Integer percent: for example, 250 of 1000 bytes gives 25. With no
                            // known length it stays at 0.
                            int downloadProgress = totalLength > 0 ? (int) (total * 100 / totalLength) : 0;

                            // An event is posted only when the whole percentage changes, rather
                            // than once per 8 KB read.
                            if (downloadProgress != currentProgress){
                                currentProgress=downloadProgress;
                                FileDownloadState downloadState = new FileDownloadState(fileVo.getId(), downloadProgress, total, totalLength);
                                downloadStates.put(fileVo.getId(), downloadState);
                                EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), downloadProgress, total, totalLength, 1));
                            }

                        }

                        sink.flush();
                        // Only an exact byte match counts as complete. A shorter or longer body
                        // ends in state 0 with a failure event, and no rename happens.
                        if (total==totalLength){
                            File tmpFile = new File(path);
                            File dest=new File(ConversationManager.getInstance().getMessageFileDir()+"/"+fileVo.getId());
                            // A failed rename is thrown as an IOException, so the catch below
                            // records state 0.
                            if (!tmpFile.renameTo(dest)) {
                                throw new IOException("rename failed: " + tmpFile.getName());
                            }
                            downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 2));
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), 100, total, totalLength, 0));
                        }else {
                            downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, App.getInstance().getString(R.string.im_tip_download_fail)));
                        }

                    }catch (IOException e){
                        downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                        Logger.log("FileDownloader downloadFile: "+e.getMessage());
                        // A failure event is posted only if the id is still active, so a
                        // cancelDownload during streaming stays silent.
                        if (activeCalls.containsKey(fileVo.getId())) {
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, App.getInstance().getString(R.string.im_tip_download_fail)));
                        }
                    }finally {
                        // The sink, the source, the response and the activeCalls entry are
                        // released on every outcome, including exceptions.
                        if (sink != null){
                            sink.close();
                        }
                        if (source!=null){
                            source.close();
                        }
                        response.close();
                        activeCalls.remove(fileVo.getId());
                    }
                }else {
                    Logger.log("FileDownloader downloadFile: "+response.code()+response.message());
                    // A non-success status gets state 3, and its event carries the HTTP status
                    // code in place of a progress value.
                    downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 3));
                    EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), response.code(), App.getInstance().getString(R.string.im_tip_download_fail)));
                    response.close();
                    activeCalls.remove(fileVo.getId());
                }
            }
        });
    }


    public FileDownloadState getDownloadState(FileVo fileVo){
        return resolveDownloadState(fileVo,false);
    }
    /**
     * Checks run in this order. An empty id gives state 4, and a finished file on disk gives 2.
     * Next comes any cached state. Only when isProbe is set does it make a blocking HEAD request
     * through FileIconResolver and cache the result; otherwise it returns 0. That probe is a
     * synchronous network call, so isProbe true must not be used on Android's main thread.
     */
    public FileDownloadState resolveDownloadState(FileVo fileVo, boolean isProbe){
        if (TextUtils.isEmpty(fileVo.getId())) return new FileDownloadState(fileVo.getId(), 4);
        //下载的文件存在
        if (new File(ConversationManager.getInstance().getMessageFileDir(),fileVo.getId()).exists()){
            return new FileDownloadState(fileVo.getId(), 2);
        }

        if (downloadStates.containsKey(fileVo.getId())){
            return downloadStates.get(fileVo.getId());
        }
        //探测
        if (isProbe){
            int serverAvailable = FileIconResolver.probeDownloadStatus(fileVo);
            FileDownloadState downloadState = new FileDownloadState(fileVo.getId(), serverAvailable);
            downloadStates.put(fileVo.getId(), downloadState);
            return downloadState;
        }
        return new FileDownloadState(fileVo.getId(), 0);
    }

}
