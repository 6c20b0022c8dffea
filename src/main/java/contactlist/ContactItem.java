package contactlist;

/**
 * One destination kind of a presence forward rule (hang up, extension, ring group, queue, IVR,
 * voicemail, the user's mobile, a custom number): its name resource, its PBX name, the value set
 * for it (an extension number, a queue number...) and whether the rule uses it.
 */
public class ContactItem {
    private final int nameId;
    private final String name;
    private final String value;
    private final boolean checked;

    public ContactItem(int nameId, String name, String value, boolean checked) {
        this.nameId = nameId;
        this.name = name;
        this.value = value;
        this.checked = checked;
    }

    public int getNameId() {
        return nameId;
    }

    /** The PBX's name of the destination kind ("extension", "queue", ...). */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }
}
