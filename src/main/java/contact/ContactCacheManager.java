package contact;

import app.call.LoginManager;
import app.calllog.CallLogManager;
import calllog.online.CdrOnlineManager;
import log.Logger;

/**
 * Keeps the names the call logs show for numbers in step with the contacts they are matched
 * against.
 */
public class ContactCacheManager {
    private static volatile ContactCacheManager instance;

    public static ContactCacheManager getInstance() {
        if (instance == null) {
            synchronized (ContactCacheManager.class) {
                if (instance == null) {
                    instance = new ContactCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * The phone's contacts were (re)loaded: the call logs match their numbers again in the
     * background, so a number now saved in the phone shows its name. Online call logs re-attach
     * the contacts to the entries they hold; local ones look up the names still missing.
     */
    public void onMobileContactsLoaded() {
        Logger.debug("ContactCacheManager onMobileContactsLoaded");
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            CdrOnlineManager.getInstance().refreshAllCacheAsync();
        } else {
            CallLogManager.getInstance().resolveNamesAsync();
        }
    }
}
