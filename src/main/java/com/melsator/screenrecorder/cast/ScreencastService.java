/*
 * Records the screen into an .mp4 while a foreground notification shows. Control's binder calls
 * only post work to the main handler, so startRecording, stopRecording and the listener list all
 * run there in the order posted, and start first waits the configured start delay. The static
 * running flag is the shared state: it guards start and stop against repeats, decides whether
 * onStartCommand keeps the notification, and tells late watchers that a recording is underway. A
 * finished file is scanned into the media store and opened in the preview screen.
 */
package com.melsator.screenrecorder.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.me.PreviewVideoActivity;
import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder.util.VideoLoader;
import com.melsator.screenrecorder2.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records the screen of a MediaProjection into an .mp4 in the video folder. ScreencastProxy binds
 * it and casts the binder to ScreencastControl; all work and every listener call runs on the main
 * thread.
 */
public class ScreencastService extends Service {
    /** True while a recording runs. */
    public static boolean running = false;
    /**
     * Created as a low-importance channel from Android O on, so the ongoing notification makes no
     * sound.
     */
    private static final String CHANNEL_ID = "screencast";
    /**
     * Both startForeground calls use this id, so the call made when recording begins replaces the
     * notification posted in onStartCommand.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Read and changed only inside main-thread runnables, so it needs no locking.
     */
    private final List<ScreencastControl.ScreencastListener> listeners = new ArrayList<>();
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private String outputPath;

    private final class Control extends Binder implements ScreencastControl {
        @Override
        public boolean start(final MediaProjection mediaProjection, final boolean recordAudio) {
            // Returns true as soon as the start is scheduled; whether recording really began is
            // told later through onStarted. Example: a start delay of 3000 ms runs startRecording
            // three seconds after the call.
            Threads.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecording(mediaProjection, recordAudio);
                }
            }, RecorderSettings.getInstance().getStartDelay());
            return true;
        }

        @Override
        public void stop() {
            Threads.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            });
        }

        @Override
        public void watch(final ScreencastListener listener) {
            Threads.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listeners.add(listener);
                    // A listener that arrives mid-recording gets onStarted at once, so its state
                    // matches one that was watching from the start.
                    if (running) listener.onStarted();
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Control();
    }

    /**
     * The proxy starts this service as a foreground service, which must post its notification at
     * once; it stays in the foreground only while a recording runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started in the foreground must call startForeground promptly even with nothing
        // to record; when no recording runs, the notification is removed right away.
        enterForeground();
        if (!running) stopForeground(true);
        return START_NOT_STICKY;
    }

    private void enterForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.setSmallIcon(R.drawable.ic_dot)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.stop_description))
                .setContentIntent(openApp)
                .setOngoing(true)
                .build();
        // From Android Q on, a service that captures the screen must name the media projection
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startRecording(MediaProjection mediaProjection, boolean recordAudio) {
        // A second start while recording is ignored, so the running file is not replaced.
        if (running) return;
        File folder = VideoLoader.getVideoDir();
        folder.mkdirs();
        // The pattern gives names of the form Video_yyyy-MM-dd-HH-mm-ss.mp4 with the fields filled
        // in; Locale.US keeps the digits ASCII.
        outputPath = new File(folder, "Video_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
                .format(new Date()) + ".mp4").getPath();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs the sources set before the output format, and the format before
            // the file, size and encoders; audio is left out entirely when recordAudio is false.
            if (recordAudio) recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            // The video size matches the display size in pixels, the same size the virtual display
            // gets below, so frames are not scaled.
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (recordAudio) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 6 Mbit/s at 30 frames per second.
            recorder.setVideoEncodingBitRate(6000000);
            recorder.setVideoFrameRate(30);
            recorder.prepare();
            projection = mediaProjection;
            // Created after prepare because getSurface has a surface only once the recorder is
            // prepared; recorder.start follows, with the display already mirroring the screen into
            // it.
            virtualDisplay = projection.createVirtualDisplay("screencast", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            ActivityHelper.showError("Recording failed to start: " + e.getMessage());
            release();
            return;
        }
        running = true;
        // Called again, now with a recording in progress, to put the service back in the
        // foreground after onStartCommand left it.
        enterForeground();
        for (ScreencastControl.ScreencastListener listener : listeners) {
            listener.onStarted();
        }
    }

    private void stopRecording() {
        // A stop with no recording, including one after a failed start, does nothing.
        if (!running) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file holds no video.
            ActivityHelper.showError("Recording failed to stop: " + e.getMessage());
        }
        // Released whether or not stop succeeded, so the projection and display never outlive the
        // recording.
        release();
        running = false;
        stopForeground(true);
        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
        for (ScreencastControl.ScreencastListener listener : listeners) {
            listener.onStopped();
        }
        // A service is not an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK; the preview
        // receives the file path as the "path" extra.
        startActivity(new Intent(this, PreviewVideoActivity.class)
                .putExtra("path", outputPath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Each field is checked and then nulled, so release works after a start that failed partway,
     * and a second call does nothing. The recorder goes first, then the display that fed it, then
     * the projection.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
