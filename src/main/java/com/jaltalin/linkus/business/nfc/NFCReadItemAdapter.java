/*
 * RecyclerView adapter that renders the ConfigItem rows built by NFCReadListFragment. For each
 * row, convert sets three views. A section header is shown only on the rows that start the basic,
 * LAN and WAN groups. The value is turned into a string resource for enumerated keys, or into
 * elapsed time for uptime. The item's label goes into the tag view.
 */
package com.jaltalin.linkus.business.nfc;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.DateUtils;

import java.util.List;

import config.ConfigItem;

public class NFCReadItemAdapter extends BaseQuickAdapter<ConfigItem, BaseViewHolder> {
    public NFCReadItemAdapter(List<ConfigItem> configItemList) {
        super(R.layout.item_nfc_read, configItemList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConfigItem item) {
        // section
        if (NFCConstants.KEY_ETHERNET_MODE.equals(item.getKey())) {   // 基础模式
            holder.setText(R.id.tvSection, R.string.nfc_tag_basic);
            holder.setGone(R.id.tvSection,false);
        } else if (NFCConstants.KEY_LAN_TYPE.equals(item.getKey())) {  // Lan
            holder.setText(R.id.tvSection, R.string.nfc_tag_lan);
            holder.setGone(R.id.tvSection,false);
        } else if (NFCConstants.KEY_WAN_TYPE.equals(item.getKey())) {   // Wan口类型
            holder.setText(R.id.tvSection, R.string.nfc_tag_wan);
            holder.setGone(R.id.tvSection,false);
        } else {
            // Every other key hides the header explicitly, so a recycled holder does not keep a
            // header from an earlier row.
            holder.setGone(R.id.tvSection,true);
        }

        // value
        if (NFCConstants.KEY_ETHERNET_MODE.equals(item.getKey())) {  // 双端口、网桥、单端口
            // A value that matches neither dual nor bridge, including null, falls through to the
            // single-port text. The LAN and WAN type lookups below likewise default to DHCP.
            holder.setText(R.id.tvValue, NFCConstants.MODE_DUAL.equals(item.getValue())
                    ? R.string.nfc_ethernet_mode_dual :
                    NFCConstants.MODE_BRIDGE.equals(item.getValue())
                            ? R.string.nfc_ethernet_mode_bridge : R.string.nfc_ethernet_mode_single);
        } else if (NFCConstants.KEY_DEFAULT_PORT.equals(item.getKey())) {
            // Any value other than the WAN constant, including null, is shown as LAN.
            holder.setText(R.id.tvValue, NFCConstants.PORT_WAN.equals(item.getValue())
                    ? R.string.nfc_tag_wan : R.string.nfc_tag_lan);
        } else if (NFCConstants.KEY_LAN_TYPE.equals(item.getKey())) {   // lan端口类型
            holder.setText(R.id.tvValue, NFCConstants.TYPE_PPPOE.equals(item.getValue())
                    ? R.string.nfc_wan_pppoe : NFCConstants.TYPE_STATIC.equals(item.getValue())
                    ? R.string.nfc_wan_static_ip_address : R.string.nfc_wan_dhcp);
        } else if (NFCConstants.KEY_WAN_TYPE.equals(item.getKey())) {   // wan端口类型
            holder.setText(R.id.tvValue, NFCConstants.TYPE_PPPOE.equals(item.getValue())
                    ? R.string.nfc_wan_pppoe : NFCConstants.TYPE_STATIC.equals(item.getValue())
                    ? R.string.nfc_wan_static_ip_address : R.string.nfc_wan_dhcp);
        } else if (NFCConstants.KEY_UPTIME.equals(item.getKey())) {  // uptime
            try {
                // The stored value is treated as a Unix time in seconds, and the displayed
                // duration is the current time minus that value.
                long now = System.currentTimeMillis() / 1000;
                long uptime = Long.parseLong(item.getValue());
                long seconds = now - uptime;
                String tvDesc = "";

                // Example: an elapsed time of 90000 s exceeds 86400, so the text is
                // formatDays(90000), then the day word, then formatTime(90000 % 86400 = 3600).
                // Exactly 86400 s goes to the else branch instead.
                if (seconds > 1 * 24 * 60 * 60) {
                    String day = DateUtils.formatDays(seconds);
                    String time = DateUtils.formatTime((int) (seconds % (24 * 60 * 60)));
                    tvDesc = day + getContext().getString(R.string.nfc_day) + time;
                } else {
                    tvDesc = DateUtils.formatTime((int) seconds);
                }
                holder.setText(R.id.tvValue, tvDesc);
                // A zero timestamp is shown as blank, overwriting the text computed above.
                if(uptime == 0){
                    holder.setText(R.id.tvValue,"");
                }
            } catch (Exception e) {
                // A null or non-numeric value makes parseLong throw, so the value is left blank.
                e.printStackTrace();
                holder.setText(R.id.tvValue, "");
            }
        } else {
            holder.setText(R.id.tvValue, item.getValue());
        }

        // tag
        holder.setText(R.id.tvTag, item.getLabel());

    }
}
