/*
 * Shows a network setup form filled from preferences stored under the tag serial number, validates
 * it into a map, and after the user confirms, stores the JSON in NFCData and marks it confirmed. A
 * MifareUltralight tag arriving through onNewIntent is written on a background task only after
 * that confirmation, and success opens the read page. The menu handlers edit both adapters' item
 * lists in place, and several methods depend on fixed row positions: row 0 is the ethernet mode,
 * and row 1 is the port type only in dual mode. findView must build the adapters in fillInitView
 * before setListener attaches the click handlers.
 */
package com.jaltalin.linkus.business.nfc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.BaseNFCActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import config.ConfigItem;
import log.Logger;
import nfc.NFCData;
import nfc.NFCWriter;
import popup.PopupMenuBuilder;

public class NFCWritePageActivity extends BaseNFCActivity {

    /**
     * Comes from the "data" intent extra; its serial number selects the preference entry and is
     * passed to the writer, and commitData fills its data and confirmed flag.
     */
    private NFCData nfcData;
    private RecyclerView commonRecyclerView;
    private RecyclerView wanRecyclerView;
    private NFCWriteCommonItemAdapter commonAdapter;
    private NFCWriteWANItemAdapter wanAdapter;
    /**
     * Replaced by a new instance whenever the current one is absent or not visible.
     */
    private NFCBottomFragment bottomFragment;

    public NFCWritePageActivity() {
        super(R.layout.activity_nfc_write_page, R.string.nfc_page_network);
    }

    /**
     * 动态调整wan的item列表
     */
    private void changeWanItemDisplay(String value) {
        Logger.info("changeRvWANItemDisplay value=%s", value);
        List<ConfigItem> wanTypeList = new ArrayList<>();
        wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_MODE, value, true));
        if (NFCConstants.WAN_DHCP.equals(value)) {
            wanAdapter.setList(wanTypeList);
        } else if (NFCConstants.WAN_STATIC.equals(value)) {
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_IP, ""));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_NETMASK, ""));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_GATEWAY, ""));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_DNS, ""));
            wanTypeList.add(new ConfigItem(false, NFCConstants.KEY_WAN_SECONDARY_DNS, ""));
            wanAdapter.setList(wanTypeList);
        } else {
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_PPPOE_USERNAME, ""));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_PPPOE_PASSWORD, ""));
            wanAdapter.setList(wanTypeList);
        }
    }

    /**
     * Runs only if the bottom fragment is visible after being shown; the write result is then
     * reported in onPostExecute on the UI thread.
     */
    private void writeNfcTag(MifareUltralight mifareUltralight, String tagSN) {
        showBottomFragment();
        if (null == bottomFragment || !bottomFragment.isVisible()) return;
        bottomFragment.showLoading(true);
        new BackgroundTask<Void, Boolean, Integer>() {
            private void updateProgress(int progress) {
                // The fragment may be dismissed while the write is still running, so progress
                // updates are dropped in that case.
                if (null == bottomFragment || !bottomFragment.isVisible())
                    return;
                bottomFragment.updateWriteProgress(progress);
            }

            private void postProgress(int progress) {
                // The writer reports progress from the background thread, so each value is posted
                // to the UI thread before it touches the fragment.
                runOnUiThread(() -> updateProgress(progress));
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return NFCWriter.write(
                        mifareUltralight,
                        nfcData.getData(),
                        tagSN,
                        this::postProgress);
            }

            @Override
            protected void onPostExecute(Integer ret) {
                super.onPostExecute(ret);
                if (null != bottomFragment)
                    bottomFragment.dismiss();
                // The log text lists the result codes: 0 success, -1 serial number differs, -2
                // password check failed, -3 no write permission, -4 write failed.
                Logger.info("write result=%d(0：成功 -1：sn不同 -2：密码校验失败 -3:无写入权限 -4:写入失败)",
                        ret);
                if (ret == 0) {
                    showToast(R.string.nfc_write_success_tip);
                    // On success the same NFCData is handed to the read page and this screen
                    // closes.
                    NFCReadPageActivity.start(activity, nfcData);
                    finish();
                } else if (ret == -1) {
                    showToast(R.string.nfc_device_error_tip);
                } else {
                    showToast(R.string.nfc_write_failed_tip);
                }
            }
        }.executeParallel();

    }

    private void fillInitView() {
        // Without the extra, the user is sent to NFCActivity and this screen finishes.
        nfcData = IntentUtils.getSerializableExtra(getIntent(), "data", NFCData.class);
        if (null == nfcData) {
            Logger.info("nfc数据为空直接进入到填写页面的情况");
            NFCActivity.start(this);
            finish();
        }
        Logger.info("nfcData fillInitView: %s", JSON.toJSONString(nfcData));
        List<ConfigItem> configItemList = new ArrayList<>();
        String value = getValueByKey(NFCConstants.KEY_ETHERNET_MODE);
        // Row 0 is always the ethernet mode; the port type row is inserted at index 1 only in dual
        // mode, and showTypeMenu, updateCommonValue, updateEthernetMode and validateAndSave all
        // rely on these positions.
        configItemList.add(new ConfigItem(NFCConstants.KEY_ETHERNET_MODE, value));
        //是否是双网卡
        if (NFCConstants.MODE_DUAL.equals(value)) {
            configItemList.add(new ConfigItem(NFCConstants.KEY_PORT_TYPE, getValueByKey(NFCConstants.KEY_PORT_TYPE)));
        }
        configItemList.add(new ConfigItem(NFCConstants.KEY_LAN_IP, getValueByKey(NFCConstants.KEY_LAN_IP)));
        configItemList.add(new ConfigItem(NFCConstants.KEY_LAN_NETMASK, getValueByKey(NFCConstants.KEY_LAN_NETMASK)));
        configItemList.add(new ConfigItem(NFCConstants.KEY_LAN_GATEWAY, getValueByKey(NFCConstants.KEY_LAN_GATEWAY)));
        configItemList.add(new ConfigItem(NFCConstants.KEY_LAN_DNS, getValueByKey(NFCConstants.KEY_LAN_DNS)));
        // Secondary DNS uses the form that takes false first, and validation lets this field stay
        // empty.
        configItemList.add(new ConfigItem(false, NFCConstants.KEY_LAN_SECONDARY_DNS, getValueByKey(NFCConstants.KEY_LAN_SECONDARY_DNS)));
        commonRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        commonAdapter = new NFCWriteCommonItemAdapter(configItemList);
        commonRecyclerView.setAdapter(commonAdapter);

        if (NFCConstants.MODE_DUAL.equals(value)) {
            wanRecyclerView.setVisibility(View.VISIBLE);
        } else {
            wanRecyclerView.setVisibility(View.GONE);
        }

        // A DHCP mode, or a mode with no stored value, gets only the mode row here, while
        // changeWanItemDisplay treats any unknown value as PPPoE.
        List<ConfigItem> wanTypeList = new ArrayList<>();
        String wanType = getValueByKey(NFCConstants.KEY_WAN_MODE);
        wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_MODE, wanType, true));
        if (NFCConstants.WAN_PPPOE.equals(wanType)) {
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_PPPOE_USERNAME, getValueByKey(NFCConstants.KEY_PPPOE_USERNAME)));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_PPPOE_PASSWORD, getValueByKey(NFCConstants.KEY_PPPOE_PASSWORD)));
        } else if (NFCConstants.WAN_STATIC.equals(wanType)) {
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_IP, getValueByKey(NFCConstants.KEY_WAN_IP)));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_NETMASK, getValueByKey(NFCConstants.KEY_WAN_NETMASK)));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_GATEWAY, getValueByKey(NFCConstants.KEY_WAN_GATEWAY)));
            wanTypeList.add(new ConfigItem(NFCConstants.KEY_WAN_DNS, getValueByKey(NFCConstants.KEY_WAN_DNS)));
            wanTypeList.add(new ConfigItem(false, NFCConstants.KEY_WAN_SECONDARY_DNS, getValueByKey(NFCConstants.KEY_WAN_SECONDARY_DNS)));
        }
        wanRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        wanAdapter = new NFCWriteWANItemAdapter(wanTypeList);
        wanRecyclerView.setAdapter(wanAdapter);
    }

    /**
     * Reads the JSON object saved under the tag's serial number and returns the string under the
     * key. It returns "" when nfcData is null, when no entry exists, when the "-1" default comes
     * back, or when the key is absent; for example, {"k":"1"} with key k gives "1".
     */
    private String getValueByKey(String key) {
        if (nfcData != null && PrefsUtils.contains(nfcData.getSn())) {
            String json = PrefsUtils.getString(this, nfcData.getSn(), "-1");
            Logger.info("getValueByKey networkInfo=%s", json);
            if ("-1".equals(json)) {
                return "";
            }
            JSONObject object = JSON.parseObject(json);
            if (object.containsKey(key)) {
                return object.getString(key);
            }
        }
        return "";
    }

    private boolean isValidIp(String text) {
        return InputFilterFactory.matches(text, "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)($|(?!\\.$)\\.)){4}$");
    }

    private boolean isValidNetmask(String text) {
        // Only contiguous masks pass: octets before the partial one are 255, the partial one is
        // one of the listed prefix values, and the ones after it are 0, for example 255.255.255.0.
        return InputFilterFactory.matches(
                text,
                "^(254|252|248|240|224|192|128|0)\\.0\\.0\\.0|255\\.(254|252|248|240|224|192|128|0)\\.0\\.0|255\\.255\\.(254|252|248|240|224|192|128|0)\\.0|255\\.255\\.255\\.(255|254|252|248|240|224|192|128|0)$");
    }

    /**
     * Runs only from the confirm button; setting the confirmed flag is what later lets
     * handleNfcIntent start a write, and the bottom fragment then waits for a tag.
     */
    private void commitData(HashMap<String, Object> nfcWriteData, DialogInterface dlg, int which) {

        String data = JSON.toJSONString(nfcWriteData);
        Logger.info("待写入NFC数据：%s", data);
        Logger.info("nfcData commitData: %s", JSON.toJSONString(nfcData));
        if (null != nfcData) {
            nfcData.setData(data);
            nfcData.setConfirmed(true);
            showBottomFragment();
        }
    }

    private void onCommonItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
        // Position 0 opens the ethernet mode menu and position 1 opens the port type menu.
        showTypeMenu(position);
    }

    private void onWanPppoeSelected(int which) {
        changeWanItemDisplay(NFCConstants.WAN_PPPOE);
    }

    private void onEthernetSingleSelected(int which) {
        updateEthernetMode(NFCConstants.MODE_SINGLE);
    }

    private void onEthernetDualSelected(int which) {
        updateEthernetMode(NFCConstants.MODE_DUAL);
    }

    private void onEthernetBridgeSelected(int which) {
        updateEthernetMode(NFCConstants.MODE_BRIDGE);
    }

    private void onLanSelected(int value) {
        // Both port choices overwrite row 1, which exists as a port row only in dual mode.
        updateCommonValue(NFCConstants.PORT_LAN);
    }

    private void onWanSelected(int value) {
        updateCommonValue(NFCConstants.PORT_WAN);
    }

    private void onWanDhcpSelected(int which) {
        changeWanItemDisplay(NFCConstants.WAN_DHCP);
    }

    private void onWanStaticSelected(int which) {
        changeWanItemDisplay(NFCConstants.WAN_STATIC);
    }


    private void validateAndSave() {
        // Collects the values to write; this local map hides the nfcData field. The first missing
        // or invalid field shows a toast and returns without opening the confirm dialog.
        HashMap<String, Object> nfcData = new HashMap<>();
        List<ConfigItem> basicAndLanData = commonAdapter.getData();
        Logger.info("basicAndLANData = %s", JSON.toJSONString(basicAndLanData));
        for (int i = 0; i < basicAndLanData.size(); i++) {
            ConfigItem configItem = basicAndLanData.get(i);
            String key = configItem.getKey();
            String value = configItem.getValue();

            // Required LAN fields are checked for emptiness before format, so an empty netmask is
            // reported here rather than by the regex.
            if (TextUtils.isEmpty(value) && (NFCConstants.KEY_LAN_IP.equals(key) || NFCConstants.KEY_LAN_NETMASK.equals(key) ||
                    NFCConstants.KEY_LAN_GATEWAY.equals(key) || NFCConstants.KEY_LAN_DNS.equals(key))) { // 当前为空且是ip、掩码、网关、dns
                showToast(getString(R.string.nfc_write_invalid_tip, "LAN " + getString(configItem.getTitleRes())));
                return;
            }
            //第一步：判断输入的各项是否合法
            if (NFCConstants.KEY_LAN_IP.equals(key) || NFCConstants.KEY_LAN_GATEWAY.equals(key) || NFCConstants.KEY_LAN_DNS.equals(key) ||
                    (!TextUtils.isEmpty(value) && NFCConstants.KEY_LAN_SECONDARY_DNS.equals(key))) {
                // Secondary DNS is validated only when it is non-empty; an empty value is allowed
                // and stored as "".
                if (!isValidIp(value)) {
                    showToast(getString(R.string.nfc_write_invalid_tip, "LAN " + getString(configItem.getTitleRes())));
                    return;
                }
            } else if (NFCConstants.KEY_LAN_NETMASK.equals(key)) {
                if (!isValidNetmask(value)) {
                    showToast(getString(R.string.nfc_write_invalid_tip, "LAN " + getString(configItem.getTitleRes())));
                    return;
                }
            }
            //第二步：存值
            if (NFCConstants.KEY_ETHERNET_MODE.equals(key)) {
                // Mode and port type are stored as integers, and an empty value falls back to
                // PORT_LAN; Integer.parseInt throws if the stored value is not numeric.
                nfcData.put(configItem.getKey(), Integer.parseInt(TextUtils.isEmpty(configItem.getValue()) ? NFCConstants.PORT_LAN : configItem.getValue()));
                // Outside dual mode no port row exists, so LAN port type and a static LAN IP mode
                // are written as defaults.
                if (!NFCConstants.MODE_DUAL.equals(value)) { // 非双网卡模式，写入默认值
                    nfcData.put(NFCConstants.KEY_PORT_TYPE, Integer.parseInt(NFCConstants.PORT_LAN));
                    nfcData.put(NFCConstants.KEY_LAN_IP_MODE, Integer.parseInt(NFCConstants.WAN_STATIC));
                }
            } else if (NFCConstants.KEY_PORT_TYPE.equals(key)) {
                nfcData.put(configItem.getKey(), Integer.parseInt(TextUtils.isEmpty(configItem.getValue()) ? NFCConstants.PORT_LAN : configItem.getValue()));
                nfcData.put(NFCConstants.KEY_LAN_IP_MODE, Integer.parseInt(NFCConstants.WAN_STATIC));
            } else {
                // All other rows, including any empty secondary DNS, are stored as strings.
                nfcData.put(configItem.getKey(), configItem.getValue());
            }
        }

        // Row 0 is always the ethernet mode row, so WAN data is added only in dual mode.
        ConfigItem eth = basicAndLanData.get(0);
        if (NFCConstants.MODE_DUAL.equals(eth.getValue())) {
            List<ConfigItem> wanData = wanAdapter.getData();
            ConfigItem wanModelItem = wanData.get(0);
            // An empty WAN mode is written as DHCP; a DHCP mode adds nothing else.
            if (TextUtils.isEmpty(wanModelItem.getValue())) {
                nfcData.put(NFCConstants.KEY_WAN_MODE, Integer.valueOf(NFCConstants.WAN_DHCP));
            } else {
                nfcData.put(NFCConstants.KEY_WAN_MODE, Integer.valueOf(wanModelItem.getValue()));
            }
            if (NFCConstants.WAN_STATIC.equals(wanModelItem.getValue())) {
                // Static WAN runs the same emptiness, IP and netmask checks as LAN, with a "WAN "
                // prefix in the message.
                for (int i = 0; i < wanData.size(); i++) {
                    ConfigItem wanConfigItem = wanData.get(i);
                    String wanKey = wanConfigItem.getKey();
                    String wanValue = wanConfigItem.getValue();
                    if (TextUtils.isEmpty(wanValue) && (NFCConstants.KEY_WAN_IP.equals(wanKey) || NFCConstants.KEY_WAN_NETMASK.equals(wanKey) ||
                            NFCConstants.KEY_WAN_GATEWAY.equals(wanKey) || NFCConstants.KEY_WAN_DNS.equals(wanKey))) {
                        showToast(getString(R.string.nfc_write_invalid_tip, "WAN " + getString(wanConfigItem.getTitleRes())));
                        return;
                    }

                    //第一步：判断输入的各项是否合法
                    if (NFCConstants.KEY_WAN_IP.equals(wanKey) || NFCConstants.KEY_WAN_GATEWAY.equals(wanKey) || NFCConstants.KEY_WAN_DNS.equals(wanKey) ||
                            (!TextUtils.isEmpty(wanValue) && NFCConstants.KEY_WAN_SECONDARY_DNS.equals(wanKey))) {
                        if (!isValidIp(wanValue)) {
                            showToast(getString(R.string.nfc_write_invalid_tip, "WAN " + getString(wanConfigItem.getTitleRes())));
                            return;
                        }
                    } else if (NFCConstants.KEY_WAN_NETMASK.equals(wanKey)) {
                        if (!isValidNetmask(wanValue)) {
                            showToast(getString(R.string.nfc_write_invalid_tip, "WAN " + getString(wanConfigItem.getTitleRes())));
                            return;
                        }
                    }
                    if (NFCConstants.KEY_WAN_MODE.equals(wanKey)) {
                        // The mode key is written again here as an integer, replacing the value
                        // set above.
                        nfcData.put(wanConfigItem.getKey(), Integer.parseInt(TextUtils.isEmpty(wanConfigItem.getValue()) ? NFCConstants.WAN_DHCP : wanConfigItem.getValue()));
                    } else {
                        nfcData.put(wanConfigItem.getKey(), wanConfigItem.getValue());
                    }
                }
            } else if (NFCConstants.WAN_PPPOE.equals(wanModelItem.getValue())) {
                // PPPoE needs both username and password; the mode value is known to equal
                // WAN_PPPOE here, so Integer.valueOf gets a non-empty string.
                for (int i = 0; i < wanData.size(); i++) {
                    ConfigItem wanConfigItem = wanData.get(i);
                    if (TextUtils.isEmpty(wanConfigItem.getValue()) && (NFCConstants.KEY_PPPOE_USERNAME.equals(wanConfigItem.getKey()) || NFCConstants.KEY_PPPOE_PASSWORD.equals(wanConfigItem.getKey()))) {
                        showToast(getString(R.string.nfc_write_invalid_tip, "WAN" + getString(wanConfigItem.getTitleRes())));
                        return;
                    }

                    if (NFCConstants.KEY_WAN_MODE.equals(wanConfigItem.getKey())) {
                        nfcData.put(wanConfigItem.getKey(), Integer.valueOf(wanConfigItem.getValue()));
                    } else {
                        nfcData.put(wanConfigItem.getKey(), wanConfigItem.getValue());
                    }
                }
            }
        }

        // Only the confirm button passes the map on to commitData; cancel has no listener, so
        // nothing is stored.
        DialogUtils.showConfirmDialog(this, R.string.nfc_write_dialog_title, R.string.nfc_write_dialog_msg,
                R.string.setting_confirm, R.string.public_cancel, (dlg, which) ->
                        commitData(nfcData, dlg, which), null, false);
    }

    private void showBottomFragment() {
        if (null == bottomFragment || !bottomFragment.isVisible()) {
            bottomFragment = NFCBottomFragment.newInstance();
            // show() places the fragment through the support fragment manager with an empty tag.
            bottomFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Index 0 is the ethernet mode menu and 1 the port type menu; 100 comes from WAN row 0,
     * because WAN clicks are offset by 100. Any other index, such as 101 from a WAN address row,
     * opens nothing.
     */
    private void showTypeMenu(int viewIndex) {

        if (viewIndex == 0) {
            new PopupMenuBuilder(activity)
                    .create()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(R.string.nfc_ethernet_mode_single, PopupMenuBuilder.MenuColor.Black, this::onEthernetSingleSelected)
                    .addItem(R.string.nfc_ethernet_mode_dual, PopupMenuBuilder.MenuColor.Black, this::onEthernetDualSelected)
                    .addItem(R.string.nfc_ethernet_mode_bridge, PopupMenuBuilder.MenuColor.Black, this::onEthernetBridgeSelected)
                    .show();
        } else if (viewIndex == 1) {
            new PopupMenuBuilder(activity)
                    .create()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(R.string.nfc_tag_lan, PopupMenuBuilder.MenuColor.Black, this::onLanSelected)
                    .addItem(R.string.nfc_tag_wan, PopupMenuBuilder.MenuColor.Black, this::onWanSelected)
                    .show();
        } else if (viewIndex == 100) {
            new PopupMenuBuilder(activity)
                    .create()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(R.string.nfc_wan_dhcp, PopupMenuBuilder.MenuColor.Black, this::onWanDhcpSelected)
                    .addItem(R.string.nfc_wan_static_ip_address, PopupMenuBuilder.MenuColor.Black, this::onWanStaticSelected)
                    .addItem(R.string.nfc_wan_pppoe, PopupMenuBuilder.MenuColor.Black, this::onWanPppoeSelected)
                    .show();
        }
    }


    public static void start(Context context, NFCData data) {
        Intent intent = new Intent(context, NFCWritePageActivity.class);
        // The new-task flag lets a caller that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Assumes row 1 is the port type row and returns early when the value is unchanged, so an
     * unchanged pick does not rebind the row.
     */
    private void updateCommonValue(String value) {
        ConfigItem configItemLan = commonAdapter.getData().get(1);
        if (value.equals(configItemLan.getValue())) {
            return;
        }
        configItemLan.setValue(value);
        commonAdapter.notifyItemChanged(1);
    }

    /**
     * Writes the chosen mode into row 0 and then keeps the port row consistent. Switching to dual
     * inserts a port row set to LAN at index 1, so [mode, LAN IP, …] becomes [mode, port, LAN IP,
     * …]; leaving dual removes it again.
     */
    private void updateEthernetMode(String value) {
        if (NFCConstants.WAN_STATIC.equals(value)) {
            wanRecyclerView.setVisibility(View.VISIBLE);
        } else {
            wanRecyclerView.setVisibility(View.GONE);
        }
        ConfigItem configItem = commonAdapter.getData().get(0);
        if (value.equals(configItem.getKey())) {
            return;
        }
        configItem.setValue(value);
        commonAdapter.notifyItemChanged(0);
        // Row 1 is read after the mode update to tell whether the port row is already present,
        // which prevents a duplicate insert or a wrong removal.
        configItem = commonAdapter.getData().get(1);
        if (NFCConstants.MODE_DUAL.equals(value)) {
            if (!NFCConstants.KEY_PORT_TYPE.equals(configItem.getKey())) {
                ConfigItem configItem2 = new ConfigItem(NFCConstants.KEY_PORT_TYPE, NFCConstants.PORT_LAN);
                commonAdapter.getData().add(1, configItem2);
                commonAdapter.notifyItemInserted(1);
            }
        } else {
            if (NFCConstants.KEY_PORT_TYPE.equals(configItem.getKey())) {
                commonAdapter.getData().remove(1);
                commonAdapter.notifyItemRemoved(1);
            }
        }
    }

    /**
     * Must run after fillInitView, because both adapters are created there.
     */
    private void setListener() {
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            validateAndSave();
        });
        commonAdapter.setOnItemChildClickListener(this::onCommonItemChildClick);
        wanAdapter.setOnItemClickListener((adapter, view, position) -> {
            showTypeMenu(100 + position);
        });

    }

    /**
     * The recycler views must be found before fillInitView, which sets their adapters, and
     * setListener comes last.
     */
    @Override
    public void findView() {
        commonRecyclerView = findViewById(R.id.rvCommon);
        wanRecyclerView = findViewById(R.id.rvWANType);
        fillInitView();
        setListener();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    /**
     * A tag is written only when its tech list contains MifareUltralight and the form has been
     * confirmed; any other tag type shows the failure toast. The serial number from nfcData goes
     * to the writer, which can return -1 when it does not match the tag.
     */
    public void handleNfcIntent(Intent intent) {
        if (intent != null) {
            Tag tag = IntentUtils.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag.class);

            if (tag == null) {
                return;
            }
            if (Arrays.toString(tag.getTechList()).contains("MifareUltralight")) {
                MifareUltralight m = MifareUltralight.get(tag);
                // With no NFCData there is nothing to write, so the tag is ignored without a
                // message.
                if (nfcData == null) return;
                if (!nfcData.isConfirmed()) {
                    Logger.info("未点击确认对话框，不能进行写入！");
                    showToast(R.string.nfc_write_failed_before_configure_tip);
                    return;
                }
                String tagSN = nfcData.getSn();
                Logger.info("正在写入数据为：%s", nfcData.getData());
                writeNfcTag(m, tagSN);
            } else {
                showToast(R.string.nfc_write_failed_tip);
            }
        }
    }
}
