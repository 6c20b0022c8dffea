/*
 * Holds one selectable call device row: its device type, extension name, optional type name, CTI
 * flags, and the CallDeviceVo handed back when the row is picked. Every field is final, and the
 * row layout is derived from typeName alone.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import android.text.TextUtils;

import com.jaltalin.linkus.vo.CallDeviceVo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SwitchAndFlipItem  implements MultiItemEntity {
    private final String type;
    private final String extName;
    private final String typeName;
    private final boolean hasCti;
    private final boolean ctiTag;
    private final CallDeviceVo device;

    public SwitchAndFlipItem(String type, String extName, String typeName, boolean hasCti, boolean ctiTag, CallDeviceVo device) {
        this.type = type;
        this.extName = extName;
        this.typeName = typeName;
        this.hasCti = hasCti;
        this.ctiTag = ctiTag;
        this.device = device;
    }

    public String getTypeName() {
        return typeName;
    }

    public CallDeviceVo getDevice() {
        return device;
    }

    public String getExtName() {
        return extName;
    }

    public String getType() {
        return type;
    }

    public boolean getCtiTag() {
        return ctiTag;
    }

    @Override
    public int getItemType() {
        // A null or empty typeName selects the single-line layout 0. Any non-empty name, such as
        // "Desk", selects the two-line layout 1.
        return TextUtils.isEmpty(typeName) ? 0 : 1;
    }
}
