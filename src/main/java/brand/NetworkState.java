package brand;

/**
 * The phone's network as NetworkMonitor sees it: its type and whether it is connected.
 */
public final class NetworkState {

    /**
     * The network type, with the values NetworkUtils2.getNetworkType gives the SDK.
     */
    public enum Type {
        NONE(0),
        WIFI(1),
        MOBILE(2),
        OTHER(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static Type of(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    private final Type type;
    private final boolean connected;

    NetworkState(Type type, boolean connected) {
        this.type = type;
        this.connected = connected;
    }

    /** The type's value: 0 none, 1 Wi-Fi, 2 mobile, 3 other. */
    public int getTypeValue() {
        return type.getValue();
    }

    boolean isConnected() {
        return connected;
    }

    Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NetworkState{type=" + type + ", connected=" + connected + "}";
    }
}
