package event;

import com.jaltalin.linkus.model.CallQualityModel;

/**
 * New call quality figures of the current call.
 */
public class CallQualityEvent {
    private final CallQualityModel model;

    public CallQualityEvent(CallQualityModel model) {
        this.model = model;
    }

    public CallQualityModel getModel() {
        return model;
    }
}
