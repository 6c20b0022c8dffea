package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One entry of the country calling code list (assets/country_code.json).
 */
public class CountryCodeVo implements Serializable {
    /** Calling code without "+", e.g. "86". */
    private String code;
    /** ISO country, e.g. "CN"; names the string "country_cn". */
    private String country;
    /** Localized country name, filled after loading. */
    private String name;

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "CountryCodeVo{" +
                "code='" + code + '\'' +
                ", country='" + country + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
