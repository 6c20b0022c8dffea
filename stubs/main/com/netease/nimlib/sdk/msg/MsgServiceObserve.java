// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: registers observers of incoming messages and recent-contact changes of the current account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    /** Messages another account sent to the current account (P2P or one of its teams). */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Recent contacts of the current account that a message changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
