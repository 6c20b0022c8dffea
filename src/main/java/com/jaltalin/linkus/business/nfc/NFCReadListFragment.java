/*
 * One tab of NFC read details. newInstance packs the page type and the NFCData into the arguments.
 * findView unpacks the basic and network JSON strings from them, and buildItems turns selected
 * keys into ConfigItem rows, in display order, for NFCReadItemAdapter. The information page reads
 * only the basic JSON. The network page takes port settings from the network JSON and port status
 * from the basic JSON.
 */
package com.jaltalin.linkus.business.nfc;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;

import java.util.ArrayList;

import config.ConfigItem;

import nfc.NFCData;

public class NFCReadListFragment extends BaseFragment {
    public static int TYPE_INFORMATION = 0;
    public static int TYPE_NETWORK = 1;
    /**
     * Stays at the information page when no arguments are present.
     */
    private int pageType = 0;

    /**
     * Raw JSON text taken from NFCData. It is parsed only inside buildItems.
     */
    private String basicJson, networkJson;

    public static NFCReadListFragment newInstance(int type, NFCData nfcData) {
        NFCReadListFragment fragment = new NFCReadListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("data", nfcData);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NFCReadListFragment() {
        super(R.layout.fragment_nfc_read_list);
    }

    @Override
    public void findView(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("type");

            // If no data is present, both JSON strings stay null.
            NFCData nfcData = IntentUtils.getSerializable(bundle, "data", NFCData.class);
            if (nfcData != null) {
                basicJson = nfcData.getBasicInfo();
                networkJson = nfcData.getNetworkInfo();
            }
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        ArrayList<ConfigItem> configItemArrayList = buildItems();

        NFCReadItemAdapter nfcReadItemAdapter = new NFCReadItemAdapter(configItemArrayList);
        recyclerView.setAdapter(nfcReadItemAdapter);
    }

    /**
     * Rows are appended in the order they are shown. A key missing from its JSON object is skipped
     * with no placeholder, except for the two LTE rows on the static LAN path.
     */
    private ArrayList<ConfigItem> buildItems() {
        ArrayList<ConfigItem> configItemArrayList = new ArrayList<>();
        JSONObject basicJsonObject = JSON.parseObject(basicJson);
        JSONObject networkJsonObject = JSON.parseObject(networkJson);
        ConfigItem configItem;

        if (pageType == TYPE_INFORMATION) {
            // basic
            for (int i = 0; i < 7; i++) {   // i = 0..6
                String key = String.valueOf(i);
                if (basicJsonObject.containsKey(key)) {
                    configItem = new ConfigItem(key, basicJsonObject.getString(key));
                    configItemArrayList.add(configItem);
                }
            }

            String key = NFCConstants.KEY_UPTIME; // uptime
            if (basicJsonObject.containsKey(key)) {
                configItem = new ConfigItem(key, basicJsonObject.getString(key));
                // Uptime is inserted at index 5, after the first five basic rows, or at the end
                // when fewer are in the list.
                configItemArrayList.add(Math.min(5, configItemArrayList.size()), configItem);
            }
        } else if (pageType == TYPE_NETWORK) {
            // network
            for (int i = 10; i < 13; i++) {  // i = 10,11,12
                String key = String.valueOf(i);
                if (networkJsonObject.containsKey(key)) {
                    configItem = new ConfigItem(key, networkJsonObject.getString(key));
                    configItemArrayList.add(configItem);
                }
            }

            // The LAN port type is read from key 12 directly, since the row index depends on which
            // of keys 10 to 12 are present.
            String lanPortType = networkJsonObject.getString(NFCConstants.KEY_LAN_TYPE);

            String key1 = NFCConstants.KEY_LAN_STATUS;
            // LAN status is looked up in the basic JSON, not the network JSON, even though it is
            // shown on the network page.
            if (basicJsonObject.containsKey(key1)) {
                configItem = new ConfigItem(key1, basicJsonObject.getString(key1));
                configItemArrayList.add(configItem);
            }

            // lan static IP address
            if (NFCConstants.TYPE_STATIC.equals(lanPortType)) {
                // On the static LAN path, keys 13, 15, 17, 18 and 19 are added when present, while
                // 14 and 16 are skipped.
                for (int i = 13; i < 20; i++) {   // i=13,15,17,18,19
                    if (i == 14 || i == 16) {
                        continue;
                    }
                    String key = String.valueOf(i);
                    if (networkJsonObject.containsKey(key)) {
                        configItem = new ConfigItem(key, networkJsonObject.getString(key));
                        configItemArrayList.add(configItem);
                    }
                }
                // On this path the LTE and LTE IP rows are always added, with an empty value when
                // their key is absent, so both rows always appear for static LAN.
                String key = NFCConstants.KEY_LTE;
                if (networkJsonObject.containsKey(key)) {
                    configItem = new ConfigItem(key, networkJsonObject.getString(key));
                    configItemArrayList.add(configItem);
                } else {
                    configItem = new ConfigItem(key, "");
                    configItemArrayList.add(configItem);
                }

                key = NFCConstants.KEY_LTE_IP;
                if (networkJsonObject.containsKey(key)) {
                    configItem = new ConfigItem(key, networkJsonObject.getString(key));
                    configItemArrayList.add(configItem);
                } else {
                    configItem = new ConfigItem(key, "");
                    configItemArrayList.add(configItem);
                }
            }

            // wan
            String port = networkJsonObject.getString(NFCConstants.KEY_ETHERNET_MODE);
            // WAN rows appear only when the ethernet mode (key 10) is dual.
            if (NFCConstants.MODE_DUAL.equals(port)) { // LAN/WAN  双端口
                String wanPortType;

                String key = NFCConstants.KEY_WAN_TYPE; // wan口类型
                if (networkJsonObject.containsKey(key)) {
                    wanPortType = networkJsonObject.getString(key);
                    configItem = new ConfigItem(key, wanPortType);
                    configItemArrayList.add(configItem);
                } else {
                    // A missing WAN type returns at once, so neither the WAN status row nor any
                    // WAN static rows are added.
                    return configItemArrayList;
                }

                if (basicJsonObject.containsKey(NFCConstants.KEY_WAN_STATUS)) {  //  当前wan 口状态
                    // Java evaluates arguments left to right, so key is set to the WAN status
                    // constant before getString reads it, and the row key and the lookup key are
                    // the same.
                    configItem = new ConfigItem(key = NFCConstants.KEY_WAN_STATUS, basicJsonObject.getString(key));
                    configItemArrayList.add(configItem);
                }

                if (NFCConstants.TYPE_STATIC.equals(wanPortType)) {

                    // Example: with dual mode and a static WAN type, the list ends with the WAN
                    // type, the WAN status if present, and whichever of keys 21 to 25 exist.
                    for (int i = 21; i < 26; i++) {   // i=21,22,23,24,25
                        key = String.valueOf(i);
                        if (networkJsonObject.containsKey(key)) {
                            configItem = new ConfigItem(key, networkJsonObject.getString(key));
                            configItemArrayList.add(configItem);
                        }
                    }
                }
            }
        }
        return configItemArrayList;
    }
}
