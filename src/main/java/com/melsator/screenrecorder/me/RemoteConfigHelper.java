package com.melsator.screenrecorder.me;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the remote config with the app's defaults: ads on after the VIP screen, ad network
 * 0, and no more-game list.
 */
public class RemoteConfigHelper {
    private static RemoteConfigHelper instance;
    private final FirebaseRemoteConfig remoteConfig = new FirebaseRemoteConfig();

    private RemoteConfigHelper() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("config_on", true);
        defaults.put("config_gg_fb", 0);
        defaults.put("config_moregame", "false");
        remoteConfig.setDefaults(defaults);
    }

    public static synchronized RemoteConfigHelper getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHelper();
        }
        return instance;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
