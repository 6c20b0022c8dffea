package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Objects;

/**
 * One file of a message, as the PBX lists it under "files" (and as the upload reply returns it).
 * The same JSON is sent back when a message with files is sent.
 * <p>
 * Glide uses a FileVo as its model and cache key: equality is by id and uri, and toString (the disk
 * cache key) leaves out the download state, which is local only.
 */
public class FileVo implements Serializable {
    /** Id of the file on the PBX; also the name of its local copy. */
    private String id;
    private String name;
    /** Size in bytes, 0 when unknown. */
    private long size;
    /** MIME type, e.g. "image/png". */
    private String type;
    /** Where the PBX serves the file: a path for the message file url, or a full http url. */
    private String uri;
    @JSONField(serialize = false, deserialize = false)
    private transient FileDownloadState fileDownloadState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The last known download state; before any is set, "not downloaded" (0).
     */
    @JSONField(serialize = false, deserialize = false)
    public FileDownloadState getFileDownloadState() {
        if (fileDownloadState == null) {
            fileDownloadState = new FileDownloadState(id, 0);
        }
        return fileDownloadState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setFileDownloadState(FileDownloadState fileDownloadState) {
        this.fileDownloadState = fileDownloadState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileVo)) {
            return false;
        }
        FileVo fileVo = (FileVo) o;
        return Objects.equals(id, fileVo.id) && Objects.equals(uri, fileVo.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri);
    }

    @NonNull
    @Override
    public String toString() {
        return "FileVo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
