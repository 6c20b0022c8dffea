package com.jaltalin.linkus.im.api.model.session;

import com.jaltalin.linkus.im.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a chat screen offers besides text: the buttons of its input panel. It is handed to the
 * chat screen in its intent.
 */
public class SessionCustomization implements Serializable {

    /** The input panel's buttons, in order. */
    public ArrayList<BaseAction> actions = new ArrayList<>();
}
