package config;

import android.view.Gravity;
import android.widget.Toast;

/**
 * How PromptUtils shows its prompts: a success briefly, an error a little longer, both centred.
 */
public class PromptConfig {
    private final int successDuration = Toast.LENGTH_SHORT;
    private final int errorDuration = Toast.LENGTH_LONG;
    private final int gravity = Gravity.CENTER;

    public int getSuccessDuration() {
        return successDuration;
    }

    public int getErrorDuration() {
        return errorDuration;
    }

    public int getGravity() {
        return gravity;
    }
}
