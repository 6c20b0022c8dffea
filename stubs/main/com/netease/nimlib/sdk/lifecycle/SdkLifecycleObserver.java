// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: tells when SDK init has finished.
package com.netease.nimlib.sdk.lifecycle;

import com.netease.nimlib.sdk.Observer;

public interface SdkLifecycleObserver {
    /** The observer gets true once init is done (at once if it already is). */
    void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register);
}
