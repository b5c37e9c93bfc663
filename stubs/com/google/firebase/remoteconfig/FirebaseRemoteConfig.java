/*
 * Stand-in for the remote-config service (not rebuilt here): there is no server, so every value
 * is the default the app has set.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private final Map<String, Object> defaults = new HashMap<>();

    public void setDefaults(Map<String, Object> values) {
        defaults.putAll(values);
    }

    /** getBoolean(key) */
    public boolean a(String key) {
        return Boolean.parseBoolean(c(key));
    }

    /** getLong(key) */
    public long b(String key) {
        return Long.parseLong(c(key));
    }

    /** getString(key) */
    public String c(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
