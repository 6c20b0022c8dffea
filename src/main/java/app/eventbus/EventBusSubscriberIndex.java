/*
 * Gives greenrobot EventBus a precomputed table of subscriber methods, so it can find each
 * listening class's handlers without scanning that class by reflection. A static initializer
 * builds a SimpleSubscriberInfo per listening class and stores it in a shared map keyed by class.
 * Each entry lists method names with their event type, delivery thread, priority and sticky flag.
 * EventBus calls getSubscriberInfo with the class of each object passed to register and uses the
 * returned entry as that class's handler list. The table is fixed once the class has loaded, so a
 * handler added to a listed class is found through this index only after a matching entry is added
 * here.
 */
package app.eventbus;

import agent.api.AgentStatusEvent;

import com.jaltalin.linkus.business.dod.GlobalDodHolder;

import event.AgentEvent;
import events.AudioRouteEvent;
import events.CacheErrorEvent;
import events.CacheProgressEvent;
import events.CallControlEvent;
import event.CallDeviceEvent;
import event.CallLogChangeEvent;
import event.CallQualityEvent;
import event.CallStatusEvent;
import events.CallWaitingEvent;
import event.CdrOnlineChangeEvent;
import event.CdrProcessEvent;
import event.CdrQueuePermissionChangeEvent;
import event.ChatUnreadCountEvent;
import event.ClearNumberEvent;
import events.ConferenceExceptionEvent;
import events.ConferenceStatusEvent;
import events.ConferenceMutePopEvent;
import event.ConnectionChangeEvent;
import event.ConversationsChangedEvent;
import event.RefreshEvent;
import event.ExtensionChangeEvent;
import event.HomeKeyEvent;
import event.ImInitEvent;
import events.ImLoginResultEvent;
import events.ImStatusChangedEvent;
import event.ImStatusEvent;
import event.LiveChatReadStatusEvent;
import event.LoginInfoEvent;
import events.LogoutTipEvent;
import events.MediaPlayerEvent;
import event.MessageStatusEvent;
import event.MobileChangeEvent;
import event.MsgFileDownloadEvent;
import event.MultiSelectChangeEvent;
import event.NetWorkLevelEvent;
import events.OrgStatusEvent;
import event.OrganizationChangeEvent;
import event.PresenceChangeEvent;
import events.ProxyUrlEvent;
import events.RecordEvent;
import event.RemoteSearchEvent;
import event.RouteEvent;
import events.ScaleChangedEvent;
import events.SwitchFlipEvent;
import event.SwitchVideoEvent;
import event.ViewRecordEvent;
import event.VoiceMailUnreadCountEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import permission.PbxPermissionEvent;

/** Maps each subscriber class to its subscriber methods, filled once when the class loads. */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {

    /**
     * Keyed by the exact class EventBus asks about, so a subclass of a listed class gets nothing
     * from a direct lookup. Entries are written only inside the static initializer and only read
     * afterwards. The JVM completes a class's static initializer before any thread can use the
     * class, so every reader sees the full map.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoByClass = new HashMap<>();

    static {
        // Each SubscriberMethodInfo names a method declared on the subscriber class that takes
        // exactly the given event type. EventBus resolves it by that name and parameter type, so
        // renaming the method or changing its parameter without updating the string breaks
        // registration of this class. The three-argument form means priority 0 and not sticky; the
        // five-argument form spells both out. Entries ending in 0, true are sticky: when an
        // InCallFragment registers, the last NetWorkLevelEvent posted with postSticky is handed to
        // it at once.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.InCallFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", CallStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerCallCallWaiting", CallWaitingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleRecord", RecordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAgentEvent", AgentEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handlerAudioRoute", AudioRouteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerSwitchFlipStatus", SwitchFlipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerWebConferenceUnMuteChange", ConferenceMutePopEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleCallDeviceEvent", CallDeviceEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handlerNetWorkLevelEvent", NetWorkLevelEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Both entries here are non-sticky, so these handlers only see events posted while the
        // fragment is registered. An ExtensionChangeEvent or OrganizationChangeEvent posted before
        // registration is missed by this fragment.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN),
        }));

        // ExtensionChangeEvent is listed for many classes in this table. One post reaches every
        // registered instance of all of them, each called on the main thread. All of these entries
        // share priority 0, so this table does not fix the order among them.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.session.activity.TeamImActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // CacheProgressEvent, CacheErrorEvent and MediaPlayerEvent are sticky here. EventBus keeps
        // only the latest sticky event per type, so a freshly registered fragment receives just
        // the most recent progress value, not every step posted before it. handleSystemRing takes
        // a plain String at priority 0, unlike the priority 1 entry of the same name on
        // RecordListFragment.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.media.VoiceMailListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleSTT", CallControlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleProxyUrl", ProxyUrlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCacheProgress", CacheProgressEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleCacheError", CacheErrorEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleMediaPlayerEvent", MediaPlayerEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleSystemRing", String.class, ThreadMode.MAIN),
        }));

        // The same three search-related event types appear again for CContactSearchFragment and,
        // partly, for AllContactSearchActivity. Each class needs its own entry, because the lookup
        // matches the class exactly.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.selectNumber.P2PContactSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMobileChange", MobileChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
        }));

        // ConnectionChangeEvent is sticky here and for MainActivity and InCallRelatedFragment. A
        // fragment created after the last connection change still gets that stored event as soon
        // as it registers, rather than waiting for the next change.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.RecentMessageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMessageStatusEvent", MessageStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleChatUnreadCountEvent", ChatUnreadCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // A single non-sticky entry. CallLogChangeEvent reaches this activity only while it is
        // registered, alongside the other call-log listeners such as CallTabFragment and
        // MainActivity.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.offline.CallLogDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN),
        }));

        // PbxPermissionEvent is also listed for AllContactFragment, CallTabFragment,
        // AllContactSearchActivity and MainActivity, all non-sticky. A permission change posted
        // while this fragment is not registered is never replayed to it.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.conference.ConferenceFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlePbxPermissionEvent", PbxPermissionEvent.class, ThreadMode.MAIN),
        }));

        // CallDeviceEvent goes to handleCallDeviceNotify here and in MainActivity, but to
        // handleCallDeviceEvent in InCallFragment. Each string must match the method name in its
        // own class.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipPopupView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallDeviceNotify", CallDeviceEvent.class, ThreadMode.MAIN),
        }));

        // The handler here is named handlerEvent, not handleExtensionChange as in most classes.
        // EventBus looks up this exact name with an ExtensionChangeEvent parameter on this class.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.transfer.organization.MsgOrgExtSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // ImStatusEvent here and ImStatusChangedEvent in ChatTabFragment and MainActivity are
        // separate types. A posted event reaches only handlers whose registered type is its own
        // class or one of its supertypes. This entry is sticky, so the last stored ImStatusEvent
        // is delivered on registration.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.setting.SettingPasswordActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleImStatusChanged", ImStatusEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // OrgStatusEvent has only this one entry in the table. Any other class that needs it must
        // have its own entry added.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.AllContactFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleOrgSwitchChange", OrgStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePbxPermissionEvent", PbxPermissionEvent.class, ThreadMode.MAIN),
        }));

        // NetWorkLevelEvent is sticky here as in InCallFragment, but the method is named
        // handlerNetWorkLevel rather than handlerNetWorkLevelEvent. The name string is per class
        // and must match this class's method.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.selectNumber.MultipartyCallManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", CallStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerNetWorkLevel", NetWorkLevelEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // handleCallLogChange takes a CdrOnlineChangeEvent here, whereas classes such as
        // CallLogDetailActivity have a handleCallLogChange that takes a CallLogChangeEvent. Lookup
        // uses name plus parameter type, so the two are not interchangeable.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.online.CdrOnlineDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallLogChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleProcessUpdateChange", CdrProcessEvent.class, ThreadMode.MAIN),
        }));

        // LogoutTipEvent is sticky. A stored sticky event stays in EventBus until removed, so each
        // later registration of LoginActivity receives it again unless the stored event is removed
        // with removeStickyEvent.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.login.LoginActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleLogoutTipEvent", LogoutTipEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // CallQualityEvent has a single listener in this table. It is non-sticky, so the popup
        // only gets events posted while it is registered.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.setting.quality.CallQualityPopupView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallQuality", CallQualityEvent.class, ThreadMode.MAIN),
        }));

        // VoiceMailUnreadCountEvent is sticky here and in MainActivity. Both receive the same
        // stored event when they register. The other four entries here are plain main-thread
        // deliveries.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.dial.CallTabFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCdrOnlineChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleViewRecordEvent", ViewRecordEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleVoiceMailUnreadCount", VoiceMailUnreadCountEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handlePbxPermissionEvent", PbxPermissionEvent.class, ThreadMode.MAIN),
        }));

        // SwitchFlipEvent is also handled by InCallFragment under the same method name. Both
        // entries are non-sticky, so each fragment must be registered before the flip event is
        // posted to see it.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.InCallSignatureFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerSwitchFlipStatus", SwitchFlipEvent.class, ThreadMode.MAIN),
        }));

        // handleSystemRing is the only entry in the table with priority 1. When a String is
        // posted, EventBus delivers it to priority 1 subscribers before priority 0 ones. For
        // example, this fragment runs before VoiceMailListFragment's handleSystemRing and the
        // other String handlers. Its sticky flag is false, matching the three-argument default.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.media.RecordListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleProxyUrl", ProxyUrlEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCacheProgress", CacheProgressEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleMediaPlayerEvent", MediaPlayerEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleCacheError", CacheErrorEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleSystemRing", String.class, ThreadMode.MAIN, 1, false),
        }));

        // The event type is String, so dispatch is by the posted object's class and not by
        // content. Every registered String handler in this table receives every posted String,
        // including handleAction, handleContactsChange, handleSystemRing and handleCallKitAction.
        // Each handler has to ignore strings that are not meant for it.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.contacts.ContactsSearchActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
        }));

        // handleCallKitAction is a sticky String subscriber here, in InCallFragment and in
        // ConferenceInCallFragment. EventBus keeps one sticky event per class, so whichever String
        // was last posted with postSticky, whatever its text, is what these receive on
        // registration.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.ring.RingFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", CallStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true),
        }));

        // Same single-entry pattern as TeamImActivity. Every registered instance receives each
        // ExtensionChangeEvent on the main thread.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.session.fragment.TeamMessageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // HomeKeyEvent has only this listener in the table. It is non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.CallContainerActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerHomeKey", HomeKeyEvent.class, ThreadMode.MAIN),
        }));

        // PresenceChangeEvent goes to handlePresenceChangeEvent here and in MeFragment, but to
        // handlePresenceChange in MainActivity. Each name must match the method in its own class.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.setting.SettingAdvanceOptionsActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlePresenceChangeEvent", PresenceChangeEvent.class, ThreadMode.MAIN),
        }));

        // Shares ChatUnreadCountEvent and ConversationsChangedEvent with MainActivity under the
        // same method names. ImStatusChangedEvent is sticky, so the latest stored status arrives
        // on registration.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.ChatTabFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleChatUnreadCount", ChatUnreadCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleImStatusChanged", ImStatusChangedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleMessageLicenseStatus", ConversationsChangedEvent.class, ThreadMode.MAIN),
        }));

        // Another single ExtensionChangeEvent listener. It receives the same posted object as
        // every other registered ExtensionChangeEvent handler.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.transfer.organization.MsgOrganizationDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // A String handler, so it receives every posted String while registered, not only the ones
        // relevant to contact details.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN),
        }));

        // MultiSelectChangeEvent is listed for many directory and conference classes. One post
        // reaches every registered listener of it, whichever screen posted it.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // LoginInfoEvent also goes to handlePcLoginNotify in MeFragment and MainActivity. It is
        // non-sticky everywhere it appears, so nothing is replayed on registration.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.AlreadyLoggedInActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleLoginModeNotify", LoginInfoEvent.class, ThreadMode.MAIN),
        }));

        // handleContactsChange takes a String, so this fragment also receives the strings meant
        // for handleAction, handleSystemRing and handleCallKitAction in other classes.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleContactsChange", String.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // CallStatusEvent is handled under handlerCallStatus in several call screens:
        // InCallFragment, MultipartyCallManagerFragment, RingFragment, CallWaitingFragment and
        // this one. It is non-sticky in all of them, so a screen registered after a status change
        // does not see that change.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.ConferenceLoadingFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", CallStatusEvent.class, ThreadMode.MAIN),
        }));

        // Combines the contact-search events with PbxPermissionEvent. All four entries use the
        // defaults of priority 0 and not sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.AllContactSearchActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMobileChange", MobileChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePbxPermissionEvent", PbxPermissionEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener with the common method name handleExtensionChange.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.transfer.MessageTransferSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // onAgentEvent is non-sticky here but sticky in InCallFragment. The sticky flag is per
        // subscriber method and only decides whether a stored AgentEvent is replayed when this
        // class registers.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAgentEvent", AgentEvent.class, ThreadMode.MAIN),
        }));

        // Same pair of events as ImExtGroupDetailFragment and ExtensionFragment. Each class still
        // needs its own entry, because the lookup is by exact class.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // All four entries are non-sticky main-thread deliveries. MessageStatusEvent and
        // ChatUnreadCountEvent reach this fragment and RecentMessageFragment under the same method
        // names.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.MessageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMessageStatusEvent", MessageStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleLiveChatReadStatusEvent", LiveChatReadStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleChatUnreadCountEvent", ChatUnreadCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMsgFileDownloadEvent", MsgFileDownloadEvent.class, ThreadMode.MAIN),
        }));

        // Adds OrganizationChangeEvent to the usual extension and multi-select pair. The order of
        // entries inside the array is not what decides delivery order; priority is.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Same three event types as ImOrganizationFragment, listed in a different order. EventBus
        // ranks subscribers by priority, and all three are priority 0 here.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.organization.COrganizationFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN),
        }));

        // AgentStatusEvent comes from the agent.api package and is a separate type from
        // AgentEvent. Posting one does not reach handlers registered only for the other, unless
        // one type extends the other.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.me.MeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChangeEvent", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePresenceChangeEvent", PresenceChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePcLoginNotify", LoginInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleAgentStatus", AgentStatusEvent.class, ThreadMode.MAIN),
        }));

        // Extension and multi-select pair; neither entry is sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // The two video events are sticky here as in InCallFragment and RingFragment. When this
        // fragment registers, the last stored SwitchVideoEvent and ScaleChangedEvent are delivered
        // right away.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.CallWaitingFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", CallStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // MobileChangeEvent is shared with the contact-search classes. Here it is non-sticky, like
        // everywhere else in this table.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMobileChange", MobileChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.contact.ImContactsActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // CallLogChangeEvent listener, alongside CallLogDetailActivity, CallTabFragment,
        // DialResultFragment and MainActivity.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.offline.dial.CallLogFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN),
        }));

        // CdrQueuePermissionChangeEvent appears only here in the table. It is non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.online.dial.manage.CdrOnlineManageActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCdrOnlineChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCdrQueuePermissionChange", CdrQueuePermissionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Only handleCallKitAction is sticky here. ConferenceStatusEvent and AgentEvent arrive
        // only while this fragment is registered.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.ConferenceInCallFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleConferenceStatus", ConferenceStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAgentEvent", AgentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handlerAudioRoute", AudioRouteEvent.class, ThreadMode.MAIN),
        }));

        // Same two handlers as DialResultFragment minus CallLogChangeEvent. Both are non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.online.dial.DialResultOnlineFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Extension and multi-select pair, both non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // ImLoginResultEvent is also handled by MainActivity under the same name. ImInitEvent has
        // only this listener in the table.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.recent.RecentImFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleImLoginResult", ImLoginResultEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleImInit", ImInitEvent.class, ThreadMode.MAIN),
        }));

        // Single CdrOnlineChangeEvent listener; non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.online.history.InCallHistoryOnlineFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCdrOnlineChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
        }));

        // A String handler, so it also receives every other String posted to the bus while
        // registered.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.setting.presence.dest.DestinationExtFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Extension and multi-select pair, both non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Three non-sticky handlers. RemoteSearchEvent, CallLogChangeEvent and
        // ExtensionChangeEvent each reach this fragment together with their other listeners.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.offline.dial.DialResultFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener, as in TeamImActivity.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.session.activity.P2PImActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Uses handlerEvent for ExtensionChangeEvent, as in MsgOrgExtSearchFragment and
        // CExtSearchFragment.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // MessageStatusEvent listener. It is non-sticky, so status changes posted before
        // registration are not seen.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.forward.MessageForwardActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMessageStatusEvent", MessageStatusEvent.class, ThreadMode.MAIN),
        }));

        // The longest entry list. Four entries are sticky: VoiceMailUnreadCountEvent,
        // ConferenceExceptionEvent, ConnectionChangeEvent and ImStatusChangedEvent. The latest
        // stored event of each of those types is delivered as soon as MainActivity registers; the
        // rest only fire for later posts. handleAgentStatusEvent receives AgentStatusEvent, not
        // AgentEvent.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlePcLoginNotify", LoginInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCallDeviceNotify", CallDeviceEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleCdrOnlineChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleVoiceMailUnreadCount", VoiceMailUnreadCountEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleConferenceException", ConferenceExceptionEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleConferenceStatus", ConferenceStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleImStatusChanged", ImStatusChangedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handleChatUnreadCount", ChatUnreadCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleImLoginResult", ImLoginResultEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMessageLicenseStatus", ConversationsChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePresenceChange", PresenceChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlePbxPermissionEvent", PbxPermissionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleAgentStatusEvent", AgentStatusEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.im.business.forward.ForwardSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // A String handler; it receives every posted String while registered.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.mobile.MobileSearchActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN),
        }));

        // Same pair of handlers as OrganizationFragment, on a separate class with its own entry.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.transfer.organization.MsgOrganizationFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN),
        }));

        // A String handler under the name handleAction, as in several contact screens.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN),
        }));

        // handleAgentStatusEvent here takes AgentStatusEvent, matching the same name in
        // MainActivity.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.calllog.online.dial.CdrOnlineFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleCdrOnlineChange", CdrOnlineChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleAgentStatusEvent", AgentStatusEvent.class, ThreadMode.MAIN),
        }));

        // The method is looked up under the name handlerCallStatus with a MsgFileDownloadEvent
        // parameter. The string must stay equal to the method actually declared on this activity.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.FileDownloadActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerCallStatus", MsgFileDownloadEvent.class, ThreadMode.MAIN),
        }));

        // MultiSelectChangeEvent goes to handlerMultiSelect here rather than
        // handleMultiSelectChange. onAgentEvent is non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAgentEvent", AgentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerMultiSelect", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Single multi-select listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.ImExtensionSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Extension and multi-select pair, both non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // RouteEvent has only this listener in the table. All three entries use default priority
        // and are non-sticky.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.conference.CContactSearchResultFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRouteSelectEvent", RouteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAgentEvent", AgentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // Single ExtensionChangeEvent listener.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.message.transfer.group.MessageTransferExtFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Extension and multi-select pair.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.directory.im.ImExtensionFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // ConnectionChangeEvent is sticky, so the last stored connection state arrives as soon as
        // this fragment registers.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.call.InCallRelatedFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Same three contact-search handlers as P2PContactSearchFragment.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.conference.CContactSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMobileChange", MobileChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchEvent.class, ThreadMode.MAIN),
        }));

        // Uses handlerEvent for ExtensionChangeEvent, together with the standard multi-select
        // handler.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.conference.organization.CExtSearchFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectChangeEvent.class, ThreadMode.MAIN),
        }));

        // GlobalDodHolder is used directly as an event type, so posting a GlobalDodHolder object
        // reaches handlerDodChange. ClearNumberEvent is sticky; RefreshEvent is not.
        register(new SimpleSubscriberInfo(com.jaltalin.linkus.business.main.dial.CallFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handlerClearNumber", ClearNumberEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("handlerToggleDialPad", RefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handlerDodChange", GlobalDodHolder.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys the entry by the class it reports through getSubscriberClass. A second registration for
     * the same class would replace the first without any error.
     */
    private static void register(SubscriberInfo subscriberInfo) {
        subscriberInfoByClass.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * EventBus calls this once for the registered object's class and again for each superclass as
     * it walks up the hierarchy.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A plain hash lookup on the exact class object, with no check of superclasses or
        // interfaces.
        SubscriberInfo info = subscriberInfoByClass.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this index has nothing for the class. It then tries any other
            // index it was given, and otherwise finds the class's handlers by reflection.
            return null;
        }
    }
}
