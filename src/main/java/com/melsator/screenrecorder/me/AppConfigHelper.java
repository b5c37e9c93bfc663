package com.melsator.screenrecorder.me;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own values, kept in SharedPreferences: gems, rating, purchases and the remote config
 * the splash stores.
 */
public class AppConfigHelper {
    private static final String PREFERENCES = "app_config";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getGems(Context context) {
        return preferences(context).getInt("gems", 0);
    }

    public static void setGems(Context context, int gems) {
        putInt(context, "gems", gems);
    }

    /** The stars last given, 0 before any rating. */
    public static int getRating(Context context) {
        return preferences(context).getInt("rating", 0);
    }

    public static void setRating(Context context, int rating) {
        putInt(context, "rating", rating);
    }

    /** The stored rating: 0 to 3 while the app may still ask for one; 4 or 5 ends the asking. */
    public static int getRateStatus(Context context) {
        return getRating(context);
    }

    /** Mirrors the remove-ads purchase that billing reports. */
    public static boolean hasRemoveAds(Context context) {
        return preferences(context).getBoolean("remove_ads", false);
    }

    public static void setRemoveAds(Context context, boolean removeAds) {
        putBoolean(context, "remove_ads", removeAds);
    }

    public static boolean isVip(Context context) {
        return preferences(context).getBoolean("vip", false);
    }

    public static void setVip(Context context, boolean vip) {
        putBoolean(context, "vip", vip);
    }

    /** Set by the VIP purchase. */
    public static boolean isAdFree(Context context) {
        return preferences(context).getBoolean("ad_free", false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        putBoolean(context, "ad_free", adFree);
    }

    public static int getBonusCount(Context context) {
        return preferences(context).getInt("bonus_count", 0);
    }

    public static void setBonusCount(Context context, int count) {
        putInt(context, "bonus_count", count);
    }

    public static void setAdNetworkConfig(Context context, int config) {
        putInt(context, "ad_network_config", config);
    }

    /** The more-game list as JSON, or "false" while there is none. */
    public static String getMoreGameConfig(Context context) {
        return preferences(context).getString("more_game_config", "false");
    }

    public static void setMoreGameConfig(Context context, String config) {
        preferences(context).edit().putString("more_game_config", config).apply();
    }
}
