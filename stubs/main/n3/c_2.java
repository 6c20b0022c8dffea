// Stand-in for vivo push's client (renamed package n3, as the callers import it), which no registry here serves.
// Renamed methods: h = instance, l = initialise, o = turn push on, a = get the registration id. There is no vivo
// push service here: turning push on reports the "not supported" code and no registration id is given.
package n3;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.VivoPushException;

import w3.a_2;

public class c_2 {
    /** State and error code for "push is not supported on this system". */
    private static final int CODE_NOT_SUPPORTED = 101;

    private static c_2 instance;

    private c_2() {
    }

    public static synchronized c_2 h(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Initialises the client; the user must have agreed to the privacy statement first. */
    public void l(d_2 options) throws VivoPushException {
        if (options == null || !options.privacyAgreed) {
            throw new VivoPushException("privacy statement not agreed");
        }
    }

    /** Asks the push service to turn push on; the listener gets the resulting state. */
    public void o(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(CODE_NOT_SUPPORTED);
        }
    }

    /** Asks for the registration id; with no push service there is none. */
    public void a(a_2 listener) {
        if (listener != null) {
            listener.onFail(CODE_NOT_SUPPORTED);
        }
    }
}
