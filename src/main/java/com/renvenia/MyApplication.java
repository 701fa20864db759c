/*
 * Keeps the single Application object in a static field set in onCreate, so static helpers can
 * reach a Context.
 */
package com.renvenia;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest; hands out itself and its context to code that has none.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException if called before onCreate has run.
        return instance.getApplicationContext();
    }
}
