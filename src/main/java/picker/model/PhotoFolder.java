package picker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures as the picker lists it: its name, the picture shown for it (its newest)
 * and its pictures, newest first.
 */
public class PhotoFolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String coverPath;
    private final List<PhotoItem> photos = new ArrayList<>();

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The cover: the set one, else the folder's first picture. */
    public String getCoverPath() {
        if (coverPath == null && !photos.isEmpty()) {
            return photos.get(0).getPath();
        }
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public void addPhoto(PhotoItem photo) {
        photos.add(photo);
    }
}
