package com.jaltalin.linkus.vo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Parsing of the value objects whose JSON does not map one to one onto their fields.
 */
public final class VoParseUtils {

    private VoParseUtils() {
    }

    /**
     * Parses one entry of the PBX's call status device list. The device's call ("call") may come
     * as an object, as JSON text holding that object, or as an array whose first element is the
     * call; each gives the same CallVo. A device without a call keeps a null CallVo.
     *
     * @return the device, or null for empty or non-object text
     */
    public static <T extends CallDeviceVo> T parseCallDeviceVo(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Object parsed = JSON.parse(json);
        if (!(parsed instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) parsed;
        Object call = object.remove("call");
        T device = object.toJavaObject(clazz);
        device.setCallVo(parseCallVo(call));
        return device;
    }

    private static CallVo parseCallVo(Object call) {
        if (call instanceof String) {
            String text = ((String) call).trim();
            if (text.isEmpty()) {
                return null;
            }
            call = JSON.parse(text);
        }
        if (call instanceof JSONArray) {
            JSONArray array = (JSONArray) call;
            call = array.isEmpty() ? null : array.get(0);
        }
        if (call instanceof JSONObject) {
            return ((JSONObject) call).toJavaObject(CallVo.class);
        }
        return null;
    }
}
