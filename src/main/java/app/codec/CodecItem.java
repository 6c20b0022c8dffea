/*
 * Holds one selectable codec entry: the codec name, a mutable selected flag, and a display label
 * given either as text or as a string resource id.
 */
package app.codec;

public class CodecItem {
    private String label;
    private int labelResId;
    private final String codecName;
    private boolean selected;

    /**
     * Text-label form; labelResId stays 0 here.
     */
    public CodecItem(String label, String codecName, boolean selected) {
        this.label = label;
        this.codecName = codecName;
        this.selected = selected;
    }

    /**
     * Resource-label form; label stays null, so getLabel returns null for these items.
     */
    public CodecItem(int labelResId, String codecName, boolean selected) {
        this.labelResId = labelResId;
        this.codecName = codecName;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getCodecName() {
        return codecName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
