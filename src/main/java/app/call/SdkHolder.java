/*
 * Holds one lazily created SdkApiImpl behind a singleton and hands it out as SdkApi.
 */
package app.call;

import com.jaltalin.linkus.jni.SdkApi;
import com.jaltalin.linkus.jni.SdkApiImpl;

// The instance of SDK is managed by the holder.
public class SdkHolder {

    private static volatile SdkHolder instance;

    private SdkApi api;

    public static SdkHolder getInstance() {
        if (instance == null) {
            synchronized (SdkHolder.class) {
                if (instance == null) {
                    instance = new SdkHolder();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so concurrent first calls still create only one implementation; later calls
     * return the same object.
     */
    public synchronized SdkApi getApi() {
        if (api == null) {
            api = new SdkApiImpl();
        }

        return api;
    }

}
