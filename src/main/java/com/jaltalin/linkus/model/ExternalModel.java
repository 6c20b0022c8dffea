package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A number that matches no extension or contact, with the name it came with, if any.
 */
public class ExternalModel implements Serializable {

    private String number;
    private String name;

    public ExternalModel(String number) {
        this.number = number;
    }

    public ExternalModel(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "ExternalModel{number='" + number + "', name='" + name + "'}";
    }
}
