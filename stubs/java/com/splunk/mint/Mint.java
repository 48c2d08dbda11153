/*
 * Stand-in for Splunk Mint, the crash reporting service, which no registry serves.
 * It starts no session and reports nothing; it only lets the app's calls run.
 */
package com.splunk.mint;

import android.app.Application;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
    }
}
