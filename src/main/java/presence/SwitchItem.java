package presence;

/**
 * A row of the presence auto-switch choices: its title (a string resource), the key the PBX
 * stores for it ("disable", "available", "away", ...) and whether it is the current choice.
 */
public class SwitchItem {
    private final int title;
    private final String key;
    private boolean selected;

    public SwitchItem(int title, String key, boolean selected) {
        this.title = title;
        this.key = key;
        this.selected = selected;
    }

    public int getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
