package app.app.conference;

import android.content.Context;

/**
 * An incoming SIP invite of a plain (non-conference) call, as AppSdk3's incoming-call callback
 * hands it to InviteHandler. All values are fixed at construction.
 */
public class InviteInfo {
    private final Context context;
    private final int callId;
    /** The caller's number. */
    private final String number;
    /** The caller's name as looked up in the contacts. */
    private final String displayName;
    private final String linkedId;
    /** The number or trunk the call came in on (the callee side). */
    private final String toNumber;
    /** 1 for a paging / intercom (broadcast) call, which may be answered automatically. */
    private final int broadcast;
    /** Start time of the call on the PBX; with the linked id it tells repeated invites apart. */
    private final long timestamp;
    private final int callType;
    private final String company;
    /** The contact found for the caller (ExtensionModel, ContactsModel, ExternalModel, ...). */
    private final Object object;
    private final String sipCallId;
    private final boolean video;
    /** Door phone preview: "auto", "manual" or empty. */
    private final String previewStatus;

    public InviteInfo(Context context, int callId, String number, String displayName, String linkedId,
                      String toNumber, int broadcast, long timestamp, int callType, String company, Object object,
                      String sipCallId, boolean video, String previewStatus) {
        this.context = context;
        this.callId = callId;
        this.number = number;
        this.displayName = displayName;
        this.linkedId = linkedId;
        this.toNumber = toNumber;
        this.broadcast = broadcast;
        this.timestamp = timestamp;
        this.callType = callType;
        this.company = company;
        this.object = object;
        this.sipCallId = sipCallId;
        this.video = video;
        this.previewStatus = previewStatus;
    }

    public Context getContext() {
        return context;
    }

    public int getCallId() {
        return callId;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getToNumber() {
        return toNumber;
    }

    public int getBroadcast() {
        return broadcast;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCallType() {
        return callType;
    }

    public String getCompany() {
        return company;
    }

    public Object getObject() {
        return object;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public boolean isVideo() {
        return video;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }
}
