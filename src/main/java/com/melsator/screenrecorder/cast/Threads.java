/*
 * Shared handlers for the main looper and one lazily started background looper, plus a factory for
 * named non-daemon threads.
 */
package com.melsator.screenrecorder.cast;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Threads {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workerHandler;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread; later calls reuse
     * it.
     */
    public static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("worker.thread.handler");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }
        return workerHandler;
    }


    public static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "screencast.thread");
        thread.setDaemon(false);
        thread.setPriority(Thread.NORM_PRIORITY);
        // The thread is returned unstarted, so the caller must call start.
        return thread;
    }
}
