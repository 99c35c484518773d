/*
 * Application subclass whose onCreate only runs the default platform startup.
 */
package com.common.mixcolors;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
