package event;

import android.content.Intent;

/**
 * Result of a screen opened for another screen (request code, result code and data, as in
 * onActivityResult), passed back over the bus. Callers name the values type/code/intent or
 * requestCode/resultCode/data.
 */
public class AgentEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public AgentEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public int getType() {
        return requestCode;
    }

    public int getCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return data;
    }
}
