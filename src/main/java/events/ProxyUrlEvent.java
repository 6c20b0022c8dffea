package events;

/**
 * The local (cached) path or URL to play a voicemail or recording from.
 */
public class ProxyUrlEvent {
    private final String url;

    public ProxyUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
