package com.melsator.screenrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's settings. The user's choices are kept in SharedPreferences, which the
 * application hands over at start through init; the start delay lives only for one capture.
 */
public class RecorderSettings {
    /** The countdown StartScreencastActivity shows before the recording starts. */
    private static final long COUNTDOWN_MILLIS = 5000;
    private static final String KEY_COUNTDOWN = "countdown";
    private static final String KEY_RECORD_AUDIO = "record_audio";
    private static final String KEY_FINISH_ACTIVITY = "finish_activity";
    private static final RecorderSettings instance = new RecorderSettings();
    private SharedPreferences preferences;
    private long startDelay;

    public static void init(Context context) {
        instance.preferences = context.getSharedPreferences("recorder_settings", Context.MODE_PRIVATE);
    }

    public static RecorderSettings getInstance() {
        return instance;
    }

    public boolean isCountdownEnabled() {
        return preferences.getBoolean(KEY_COUNTDOWN, true);
    }

    public void setCountdownEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_COUNTDOWN, enabled).apply();
    }

    public long getCountdownMillis() {
        return isCountdownEnabled() ? COUNTDOWN_MILLIS : 0;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    /** Whether the app's screen closes once the recording starts. */
    public boolean shouldFinishActivity() {
        return preferences.getBoolean(KEY_FINISH_ACTIVITY, true);
    }

    public void setFinishActivity(boolean finish) {
        preferences.edit().putBoolean(KEY_FINISH_ACTIVITY, finish).apply();
    }

    /** Whether the microphone is recorded with the screen. */
    public boolean shouldRecordAudio() {
        return preferences.getBoolean(KEY_RECORD_AUDIO, true);
    }

    public void setRecordAudio(boolean recordAudio) {
        preferences.edit().putBoolean(KEY_RECORD_AUDIO, recordAudio).apply();
    }
}
