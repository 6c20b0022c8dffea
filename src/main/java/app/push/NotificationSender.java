/*
 * Contract for posting a new-voicemail notification; NotificationHelper implements it.
 */
package app.push;

import android.content.Context;

public interface NotificationSender {

    /**
     * Notify new voicemail.
     */
    void notifyVoicemail(Context context, String title, String text);

}
