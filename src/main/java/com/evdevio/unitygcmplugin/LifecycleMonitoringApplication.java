/*
 * Application subclass that, on creation, registers a LifecycleHandler for the app's activity
 * lifecycle callbacks.
 */
package com.evdevio.unitygcmplugin;

import android.app.Application;

public class LifecycleMonitoringApplication extends Application {

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(new LifecycleHandler());
    }
}
