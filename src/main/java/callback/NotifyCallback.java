package callback;

/**
 * Result of a setting that is saved on the server (message notifications, silent mode): the
 * screen shows the new state at once and puts the old one back on failure.
 */
public interface NotifyCallback {

    void onSuccess();

    void onFailure();
}
