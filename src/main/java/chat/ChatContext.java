package chat;

import android.app.Activity;
import android.content.Context;

import com.jaltalin.linkus.message.vo.CnvCacheVo;

/**
 * What the parts of one open chat share: the screen's activity, the conversation (the cached
 * CnvCacheVo the screen was opened with) and the screen itself as MessageView. The conversation and
 * the view are reached under the names each part uses for them.
 */
public class ChatContext {

    public final Activity activity;
    public final Context context;

    /** The open conversation. */
    public final CnvCacheVo session;
    public final CnvCacheVo cnvCacheVo;
    public final CnvCacheVo cnvCache;
    public final CnvCacheVo chatInfo;

    /** The chat screen: sends messages, */
    public final MessageView messageHandler;
    /** follows the input panel, */
    public final MessageView container;
    /** and collapses it. */
    public final MessageView inputController;

    public ChatContext(Activity activity, CnvCacheVo session, MessageView view) {
        this.activity = activity;
        this.context = activity;
        this.session = session;
        this.cnvCacheVo = session;
        this.cnvCache = session;
        this.chatInfo = session;
        this.messageHandler = view;
        this.container = view;
        this.inputController = view;
    }
}
