/*
 * Logs each event at info level under the tag "analytics" as "event key=value".
 */
package com.melsator.screenrecorder.me;

import android.content.Context;
import android.util.Log;

public class AnalyticsLogger {
    public static void logEvent(Context context, String event, String key, String value) {
        Log.i("analytics", event + " " + key + "=" + value);
    }
}
