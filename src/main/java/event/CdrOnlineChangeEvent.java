package event;

/**
 * The online call log (CDR) cache changed. Result: 0 updated, 1 loading it failed.
 */
public class CdrOnlineChangeEvent {
    private final int result;

    public CdrOnlineChangeEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
