/*
 * Holds the application Context in a static field from app start, so code without its own Context,
 * such as the user database, can use it.
 */
package com.android.tlkj.gaotang;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context（本地用户库使用）
 */
public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
