package config;

import com.jaltalin.linkus.business.nfc.NFCConstants;

/**
 * One row of the NFC pages: a tag key (see NFCConstants), its value, its title, whether it must
 * be filled in and whether its value can be tapped.
 */
public class ConfigItem {
    private final String key;
    private String value;
    private final boolean required;
    private final boolean enabled;

    public ConfigItem(String key, String value) {
        this(true, key, value, true);
    }

    public ConfigItem(String key, String value, boolean enabled) {
        this(true, key, value, enabled);
    }

    public ConfigItem(boolean required, String key, String value) {
        this(required, key, value, true);
    }

    private ConfigItem(boolean required, String key, String value, boolean enabled) {
        this.required = required;
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The title string resource of the row. */
    public int getTitleRes() {
        return NFCConstants.titleOf(key);
    }

    /** The label shown for the row: its title. */
    public int getLabel() {
        return getTitleRes();
    }
}
