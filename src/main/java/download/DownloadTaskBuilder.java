package download;

import java.io.File;

import v4.DownloadTask;
import v4.RequestMethod;

/**
 * A file download: from which URL, into which folder and file. With {@code range}, a partly
 * downloaded file is resumed; with {@code deleteOld}, a finished file of the same name is
 * downloaded again instead of being reported at once.
 */
public class DownloadTaskBuilder extends DownloadTask<DownloadTaskBuilder> {
    private final String folder;
    private final String fileName;
    private final boolean range;
    private final boolean deleteOld;

    public DownloadTaskBuilder(String url, String folder, String fileName, boolean range, boolean deleteOld) {
        super(url, RequestMethod.GET);
        this.folder = folder;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    public File getFile() {
        return new File(folder, fileName);
    }

    public boolean isRange() {
        return range;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }
}
