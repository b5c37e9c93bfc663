package com.melsator.screenrecorder;

import android.app.Application;

import com.melsator.screenrecorder.util.RecorderSettings;

/**
 * Hands the recorder settings their storage when the process starts.
 */
public class ScreenRecorderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RecorderSettings.init(this);
    }
}
