/*
 * Application subclass that only runs the platform's default startup.
 */
package com.galrelio.nutrition;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
