package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * An option of the extension's personal menu offered as a forward destination; its text is what is sent and shown.
 */
public class PersonalMenuOption implements Serializable {

    private String text;

    public PersonalMenuOption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        return "PersonalMenuOption{text=" + text + "}";
    }
}
