package picker.model;

import java.io.Serializable;

/**
 * A picture on the device as the picker shows it: its media id, its file path, its content uri
 * (as text), its size in bytes and whether the user has picked it.
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String path;
    private String uri;
    private long size;
    private boolean selected;

    public PhotoItem() {
    }

    public PhotoItem(long id, String path, String uri, long size) {
        this.id = id;
        this.path = path;
        this.uri = uri;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
