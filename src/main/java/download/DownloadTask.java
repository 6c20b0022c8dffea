package download;

import android.net.Uri;

import com.jaltalin.linkus.jni.AppSdk;

/**
 * A voicemail or call recording to fetch from the PBX into the phone's download folder: the PBX's
 * id of the file and its kind ("voicemail", "p_recording" for a P-Series recording, "monitor" for
 * a recording by its file path), the local file name, and the size and MD5 the PBX reported for
 * checking it. With resume, a partly downloaded file is continued.
 */
public class DownloadTask {
    private final String fileId;
    private final String type;
    private final String fileName;
    private final String md5;
    private final int fileSize;
    private final boolean resume;

    public DownloadTask(String fileId, String type, String fileName, String md5, int fileSize, boolean resume) {
        this.fileId = fileId;
        this.type = type;
        this.fileName = fileName;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.resume = resume;
    }

    /** Where the PBX serves the file: its file address, naming the file and its kind. */
    public String getUrl() {
        return AppSdk.getMsgFileUrl(fileId) + "&type=" + Uri.encode(type);
    }

    public String getFileId() {
        return fileId;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isResume() {
        return resume;
    }

    @Override
    public String toString() {
        return "DownloadTask{fileId='" + fileId + "', type='" + type + "', fileName='" + fileName
                + "', fileSize=" + fileSize + ", resume=" + resume + "}";
    }
}
