/*
 * Application subclass that installs MultiDex support when the app process starts.
 */
package com.pelvonia.ylhx;

import android.app.Application;

import androidx.multidex.MultiDex;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
    }
}
