package app.calllog;

/**
 * One number row of a call log's detail screen: the number, the name of its contact, the label of
 * the kind of number (a string resource such as extension, mobile or external), and whether a
 * message can be sent to it from the row.
 */
public class CallLogNumberItem {
    private final String number;
    private final String name;
    private final int typeResId;
    private final boolean messageEnabled;

    /** A row without the message action (e.g. an extension number). */
    public CallLogNumberItem(String number, String name, int typeResId) {
        this(number, name, typeResId, false);
    }

    public CallLogNumberItem(String number, String name, int typeResId, boolean messageEnabled) {
        this.number = number;
        this.name = name;
        this.typeResId = typeResId;
        this.messageEnabled = messageEnabled;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The string resource naming the kind of number. */
    public int getTypeResId() {
        return typeResId;
    }

    /** The row offers sending a message to the number. */
    public boolean isMessageEnabled() {
        return messageEnabled;
    }
}
