/*
 * Names the numeric string keys of the PBX's NFC tag JSON, and the string codes for the ethernet
 * mode, the default port and the address type. Several names are aliases of one value:
 * KEY_PORT_TYPE and KEY_DEFAULT_PORT are both "11", and each TYPE_ code equals its WAN_ code, so
 * either name matches the same data. titleOf turns a key into the string resource of its row
 * title, and the LAN and WAN forms of a field share one title.
 */
package com.jaltalin.linkus.business.nfc;

import cloud.aioc.defaultdialer.R;

/**
 * Keys of the PBX's NFC tag JSON (numeric strings) and their values. The basic info holds keys
 * "0".."6" and the states (uptime, LAN/WAN status); the network info holds keys "10" and up.
 */
public final class NFCConstants {
    // basic info
    public static final String KEY_DEVICE_NAME = "0";
    public static final String KEY_MODEL = "1";
    public static final String KEY_SN = "2";
    public static final String KEY_FIRMWARE = "3";
    public static final String KEY_MAC = "4";
    public static final String KEY_HARDWARE = "5";
    public static final String KEY_TIME_ZONE = "6";
    public static final String KEY_UPTIME = "7";
    public static final String KEY_LAN_STATUS = "8";
    public static final String KEY_WAN_STATUS = "9";

    // network info
    public static final String KEY_ETHERNET_MODE = "10";
    public static final String KEY_DEFAULT_PORT = "11";
    /**
     * Alias of KEY_DEFAULT_PORT. Being equal, it cannot also be a label in titleOf's switch, yet
     * it still matches there through the shared value.
     */
    public static final String KEY_PORT_TYPE = KEY_DEFAULT_PORT;
    public static final String KEY_LAN_TYPE = "12";
    /**
     * Alias of KEY_LAN_TYPE, "12".
     */
    public static final String KEY_LAN_IP_MODE = KEY_LAN_TYPE;
    public static final String KEY_LAN_IP = "13";
    /**
     * IPv6 and prefix exist for the LAN only; no WAN key matches them.
     */
    public static final String KEY_LAN_IPV6 = "14";
    public static final String KEY_LAN_NETMASK = "15";
    public static final String KEY_LAN_PREFIX = "16";
    public static final String KEY_LAN_GATEWAY = "17";
    public static final String KEY_LAN_DNS = "18";
    public static final String KEY_LAN_SECONDARY_DNS = "19";
    public static final String KEY_WAN_TYPE = "20";
    /**
     * Alias of KEY_WAN_TYPE, "20".
     */
    public static final String KEY_WAN_MODE = KEY_WAN_TYPE;
    /**
     * WAN keys "21" to "25" mirror LAN keys "13", "15", "17", "18" and "19", and titleOf gives
     * each pair one title.
     */
    public static final String KEY_WAN_IP = "21";
    public static final String KEY_WAN_NETMASK = "22";
    public static final String KEY_WAN_GATEWAY = "23";
    public static final String KEY_WAN_DNS = "24";
    public static final String KEY_WAN_SECONDARY_DNS = "25";
    public static final String KEY_LTE = "26";
    public static final String KEY_LTE_IP = "27";
    public static final String KEY_PPPOE_USERNAME = "28";
    public static final String KEY_PPPOE_PASSWORD = "29";
    /**
     * Aliases of the PPPoE keys "28" and "29".
     */
    public static final String KEY_USERNAME = KEY_PPPOE_USERNAME;
    public static final String KEY_PASSWORD = KEY_PPPOE_PASSWORD;

    // ethernet modes
    public static final String MODE_SINGLE = "0";
    public static final String MODE_DUAL = "1";
    public static final String MODE_BRIDGE = "2";
    // default port
    public static final String PORT_LAN = "0";
    public static final String PORT_WAN = "1";
    // address types of a port
    public static final String WAN_DHCP = "0";
    public static final String WAN_STATIC = "1";
    public static final String WAN_PPPOE = "2";
    /**
     * The same three values as the WAN_ codes, under names that are not tied to the WAN port.
     */
    public static final String TYPE_DHCP = WAN_DHCP;
    public static final String TYPE_STATIC = WAN_STATIC;
    public static final String TYPE_PPPOE = WAN_PPPOE;

    private NFCConstants() {
    }

    /** The row title of a key. */
    public static int titleOf(String key) {
        // Switching on a null String throws, so null is handled first and gets the unknown title.
        if (key == null) return R.string.nfc_tag_unknown;
        // Each case label must be a distinct constant, which is why alias names such as
        // KEY_LAN_IP_MODE are not listed.
        switch (key) {
            case KEY_DEVICE_NAME: return R.string.nfc_tag_device_name;
            case KEY_MODEL: return R.string.nfc_tag_model;
            case KEY_SN: return R.string.nfc_tag_sn;
            case KEY_FIRMWARE: return R.string.nfc_tag_firmware;
            case KEY_MAC: return R.string.nfc_tag_mac;
            case KEY_HARDWARE: return R.string.nfc_tag_hardware;
            case KEY_TIME_ZONE: return R.string.nfc_tag_time_zone;
            case KEY_UPTIME: return R.string.nfc_tag_uptime;
            // LAN and WAN status share one title, so the title alone does not tell them apart.
            case KEY_LAN_STATUS: case KEY_WAN_STATUS: return R.string.nfc_tag_status;
            case KEY_ETHERNET_MODE: return R.string.nfc_tag_ethernet_mode;
            case KEY_DEFAULT_PORT: return R.string.nfc_tag_default_port;
            case KEY_LAN_TYPE: case KEY_WAN_TYPE: return R.string.nfc_tag_type;
            case KEY_LAN_IP: case KEY_WAN_IP: return R.string.nfc_tag_ip_addtess;
            case KEY_LAN_IPV6: return R.string.nfc_tag_ipv6;
            case KEY_LAN_NETMASK: case KEY_WAN_NETMASK: return R.string.nfc_tag_netmask;
            case KEY_LAN_PREFIX: return R.string.nfc_tag_prefix;
            case KEY_LAN_GATEWAY: case KEY_WAN_GATEWAY: return R.string.nfc_tag_gateway;
            case KEY_LAN_DNS: case KEY_WAN_DNS: return R.string.nfc_tag_dns;
            case KEY_LAN_SECONDARY_DNS: case KEY_WAN_SECONDARY_DNS: return R.string.nfc_tag_secondary_dns;
            case KEY_LTE: return R.string.nfc_tag_lte;
            case KEY_LTE_IP: return R.string.nfc_tag_lte_ip;
            case KEY_PPPOE_USERNAME: return R.string.nfc_tag_username;
            case KEY_PPPOE_PASSWORD: return R.string.nfc_tag_password;
            // Any other key, for example "30", gets the unknown title instead of failing.
            default: return R.string.nfc_tag_unknown;
        }
    }
}
