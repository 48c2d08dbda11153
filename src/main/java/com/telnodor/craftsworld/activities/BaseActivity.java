/*
 * Base screen that starts a Mint session, shows the base layout and keeps the display awake while
 * its window is visible.
 */
package com.telnodor.craftsworld.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // FLAG_KEEP_SCREEN_ON holds only while this window is on screen and ends when the window
        // goes away.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
