/*
 * Contract for starting and stopping screen capture with optional audio, plus a listener told when
 * capture starts or stops.
 */
package com.melsator.screenrecorder.cast;

import android.media.projection.MediaProjection;

public interface ScreencastControl {
    public boolean start(MediaProjection mediaProjection, boolean recordAudio);

    void stop();

    void watch(ScreencastListener listener);

    interface ScreencastListener {
        void onStarted();
        void onStopped();
    }
}
