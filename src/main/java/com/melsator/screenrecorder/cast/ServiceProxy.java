/*
 * Runs one task against a bound Android service and then releases it. runTask stores the task and
 * binds with BIND_AUTO_CREATE. When the connection arrives, the subclass receives the binder
 * through onBind, and the task then runs either on the callback thread or on an AsyncTask. After
 * the task the service is unbound, unbound is set, and any thread waiting on the connection
 * monitor is woken.
 */
package com.melsator.screenrecorder.cast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.IBinder;

public abstract class ServiceProxy {
    private final Context context;
    private final ServiceConnection connection = new BindingConnection();
    protected final Intent serviceIntent;
    private ServiceTask task;
    private boolean unbound;
    private int waitLimit = 45;
    private boolean taskSet = false;

    public ServiceProxy(Context context, Intent serviceIntent) {
        this.context = context;
        this.serviceIntent = serviceIntent;
        // Quadruple the wait limit while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            // With a debugger attached the limit goes from 45 to 180.
            waitLimit <<= 2;
        }
    }

    /**
     * Returns false when binding fails, in which case no connection callback arrives and the task
     * never runs.
     */
    protected boolean runTask(ServiceTask serviceTask, String action) {
        if (taskSet) {
            throw new IllegalStateException(
                    "Cannot call runTask twice on the same ServiceProxy.");
        }
        taskSet = true;
        task = serviceTask;

        return context.bindService(serviceIntent, connection,
                Context.BIND_AUTO_CREATE);
    }

    public abstract void onBind(IBinder service);

    protected abstract class ServiceTask {
        public boolean shouldRunInline() {
            return false;
        }

        public abstract void execute();
    }

    private class BindingConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceProxy.this.onBind(service);
            // By default tasks leave the callback thread, which for bindService is the main
            // thread.
            if (task.shouldRunInline()) {
                unbindAndNotify();
            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return unbindAndNotify();
                    }
                }.execute();
            }
        }

        private Void unbindAndNotify() {
            try {
                task.execute();
            } finally {
                try {
                    context.unbindService(connection);
                } catch (RuntimeException e) {
                }
            }
            unbound = true;
            synchronized (connection) {
                connection.notify();
            }
            return null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
