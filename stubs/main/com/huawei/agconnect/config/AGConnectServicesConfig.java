// Stand-in for Huawei AppGallery Connect config (com.huawei.agconnect.config), which no registry here serves:
// reads values by "a/b" path from the app's assets/agconnect-services.json; gives null when a value or the file is missing.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private final JSONObject root;

    private AGConnectServicesConfig(JSONObject root) {
        this.root = root;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject root = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            root = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // No config file: every value is missing.
        }
        return new AGConnectServicesConfig(root);
    }

    public String getString(String path) {
        if (root == null || path == null) {
            return null;
        }
        String[] parts = path.split("/");
        JSONObject node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(parts[parts.length - 1]);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
