/*
 * Registers the bundled icon font as the default for the icon-drawing library when the application
 * starts.
 */
package com.telnodor.craftsworld.app;

import android.app.Application;

import com.github.johnkil.print.PrintConfig;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        PrintConfig.initDefault(getAssets(), "fonts/iconic-font.ttf");

    }
}
