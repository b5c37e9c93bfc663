/*
 * Ties a task subclass to a given proxy as its enclosing instance.
 */
package com.melsator.screenrecorder.cast;

abstract class ProxyTask extends ServiceProxy.ServiceTask {
    protected ProxyTask(ServiceProxy proxy) {
        proxy.super();
    }
}
