package com.jaltalin.linkus.business.dod;

/**
 * Told which DOD row of a DOD popup was picked. The row's DodVo is handed over as an Object; the
 * follow-system row comes as a DodVo with trunk inline id 0.
 */
public interface DodSelectListener {
    void onDodSelected(Object dod);
}
