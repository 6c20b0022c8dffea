/*
 * Holds one GlobalDodVo, set at construction, and returns it unchanged.
 */
package com.jaltalin.linkus.business.dod;

import com.jaltalin.linkus.business.dod.vo.GlobalDodVo;

public class GlobalDodHolder {
    private final GlobalDodVo globalDod;

    public GlobalDodHolder(GlobalDodVo globalDod) {
        this.globalDod = globalDod;
    }

    public GlobalDodVo getGlobalDod() {
        return globalDod;
    }
}
