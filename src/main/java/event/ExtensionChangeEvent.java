package event;

/**
 * Extensions changed. Type: 1 detail, 2 photo, 3 extension group, 4 extension status,
 * 5 favorite.
 */
public class ExtensionChangeEvent {
    private final int type;

    public ExtensionChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getChangeType() {
        return type;
    }
}
