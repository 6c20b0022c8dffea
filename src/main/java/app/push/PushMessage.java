/*
 * Holds one push payload in one of two shapes: a chat message with a conversation id, or a
 * call-related push with call, caller and timing data. PushHandler reads it only through the
 * getters. notifyType is the only field that can change after construction, through setNotifyType,
 * and is otherwise 0. Fields the chosen constructor does not set keep Java defaults (null for
 * strings, 0 for ints), except cnvId, which starts at -1.
 */
package app.push;

import java.io.Serializable;

public class PushMessage implements Serializable {

    /**
     * A fixed serial id keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -4832596595892453226L;

    /**
     * PushHandler decodes the part of linkedId before the first dot as a creation time in seconds.
     * Text "Missed Call" or title "Conference" or "New Voicemail" selects its handling branch.
     */
    private String text, title, linkedId, callId;
    private int type;
    /**
     * sn is compared with the active account's sn code; a non-empty mismatch makes PushHandler
     * drop the push.
     */
    private String sn, fromCaller;
    private String pushMode;
    private int ringTimeout;
    private int callType;
    //后台是否删除CDR的标识
    private String deleteCdr;
    //后台是否禁止弹出android/iPhone呼叫界面的标识
    private int pushDontPop;

    private String companyName;

    private String callerName;

    private String fromCallId;
    private long startTimestamp;
    //文本信息ID
    private long cnvId = -1;
    /**
     * Any value containing "image" makes the message notification show a photo label instead of
     * the text.
     */
    private String fileType;

    private String transferFrom;
    private String transferTo;

    /**
     * Kept as text; PushHandler parses a non-empty value with Integer.parseInt into the video
     * flag.
     */
    private String isVideo;
    private String doorPreview;
    /**
     * Neither constructor sets this; it starts at 0 and only setNotifyType changes it.
     */
    private int notifyType = 0;

    /**
     * With transferFrom present, "1" and "6" select the two transfer message texts.
     */
    private String extra;

    /**
     * Chat-message constructor; the call fields, including linkedId and callId, stay null.
     */
    public PushMessage(String text, String title, String sn, String pushMode, long cnvId, String fileType, String transferFrom, String transferTo, String extra) {
        this.text = text;
        this.title = title;
        this.sn = sn;
        this.pushMode = pushMode;
        this.cnvId = cnvId;
        this.fileType = fileType;
        this.transferFrom = transferFrom;
        this.transferTo = transferTo;
        this.extra = extra;
    }

    /**
     * Call constructor; cnvId keeps its -1 default, so PushHandler treats the result as a call
     * push.
     */
    public PushMessage(String text, String title, String linkedId, String callId, int type, String sn,
                       String fromCaller, String pushMode, long startTimestamp, int ringTimeout,
                       int callType, String deleteCdr, int pushDontPop, String companyName,
                       String callerName, String fromCallId, String isVideo, String doorPreview) {
        this.text = text;
        this.title = title;
        this.linkedId = linkedId;
        this.callId = callId;
        this.type = type;
        this.sn = sn;
        this.fromCaller = fromCaller;
        this.pushMode = pushMode;
        this.startTimestamp = startTimestamp;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.deleteCdr = deleteCdr;
        this.pushDontPop = pushDontPop;
        this.companyName = companyName;
        this.callerName = callerName;
        this.fromCallId = fromCallId;
        this.isVideo = isVideo;
        this.doorPreview = doorPreview;
    }

    public String getCallId() {
        return callId;
    }

    public int getCallType() {
        return callType;
    }

    public String getCallerName() {
        return callerName;
    }

    /**
     * -1 marks a call push: PushHandler.handlePush sends only values above -1 to the message path,
     * and the call constructor leaves it at -1.
     */
    public long getCnvId() {
        return cnvId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeleteCdr() {
        return deleteCdr;
    }

    public String getDoorPreview() {
        return doorPreview;
    }

    public int getType() {
        return type;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFromCallId() {
        return fromCallId;
    }

    public String getFromCaller() {
        return fromCaller;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getExtra() {
        return extra;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getPushDontPop() {
        return pushDontPop;
    }

    public int getRingTimeout() {
        return ringTimeout;
    }

    public String getSn() {
        return sn;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prints every field; PushHandler logs this string for each push it receives.
        return "PushMessage{" +
                "text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", linkedId='" + linkedId + '\'' +
                ", callId='" + callId + '\'' +
                ", type=" + type +
                ", sn='" + sn + '\'' +
                ", fromCaller='" + fromCaller + '\'' +
                ", pushMode='" + pushMode + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", deleteCdr='" + deleteCdr + '\'' +
                ", pushDontPop=" + pushDontPop +
                ", companyName='" + companyName + '\'' +
                ", callerName='" + callerName + '\'' +
                ", fromCallId='" + fromCallId + '\'' +
                ", cnvId=" + cnvId +
                ", fileType='" + fileType + '\'' +
                ", transferFrom='" + transferFrom + '\'' +
                ", transferTo='" + transferTo + '\'' +
                ", isVideo='" + isVideo + '\'' +
                ", doorPreview='" + doorPreview + '\'' +
                ", notifyType=" + notifyType +
                '}';
    }

    public String getTransferFrom() {
        return transferFrom;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }
}
