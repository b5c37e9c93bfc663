/*
 * Forwards capture commands to ScreencastService from the shared worker thread. Each static entry
 * point posts a job that builds a fresh proxy. The proxy's constructor starts the service, and its
 * single forwarding call binds to it. Once bound, the binder is cast to ScreencastControl and the
 * call is handed over, after which the base class unbinds. A proxy can forward only one call,
 * because runTask refuses a second.
 */
package com.melsator.screenrecorder.cast;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;

public class ScreencastProxy extends ServiceProxy implements ScreencastControl {

    private ScreencastControl service;

    private ScreencastProxy(Context context) {
        super(context, new Intent(context, ScreencastService.class));

        // From API 26 a service started this way must call startForeground soon after, or the
        // system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(new Intent(context, ScreencastService.class));
        else
            context.startService(new Intent(context, ScreencastService.class));
    }

    public static void startCapture(final Context context, final MediaProjection mediaProjection, final boolean recordAudio) {
        Threads.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                new ScreencastProxy(context).start(mediaProjection, recordAudio);
            }
        });
    }

    public static void stopCapture(final Context context) {
        Threads.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                new ScreencastProxy(context).stop();
            }
        });
    }

    public static void watchInBackground(final Context context, final ScreencastListener listener) {
        Threads.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                new ScreencastProxy(context).watch(listener);
            }
        });
    }

    @Override
    public void onBind(IBinder binder) {
        // The service's binder must implement ScreencastControl, otherwise this cast throws
        // ClassCastException.
        service = (ScreencastControl) binder;
    }

    @Override
    public void stop() {
        runTask(new ServiceTask() {
            @Override
            public void execute() {
                service.stop();
            }
        }, "stop");
    }

    @Override
    public boolean start(final MediaProjection mediaProjection, final boolean recordAudio) {
        // Returns whether bindService accepted the binding; the value that service.start returns
        // is not passed back.
        return runTask(new ServiceTask() {
            @Override
            public void execute() {
                service.start(mediaProjection, recordAudio);
            }
        }, "start");
    }

    @Override
    public void watch(final ScreencastListener listener) {
        runTask(new ServiceTask() {
            @Override
            public void execute() {
                service.watch(listener);
            }
        }, "watch");
    }
}
