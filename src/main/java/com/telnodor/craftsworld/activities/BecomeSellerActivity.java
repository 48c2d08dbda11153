/*
 * Shows a become-a-seller screen whose email text opens a share chooser. onCreate first looks up
 * the toolbar and the email text view, then turns the toolbar into an action bar with an up arrow
 * and a blank title, and last attaches the click handler. The up arrow is routed to onBackPressed,
 * which only closes the screen.
 */
package com.telnodor.craftsworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;

public class BecomeSellerActivity extends AppCompatActivity {

    private Toolbar toolbarBecomeSeller;
    private TextView tvBecomeSellerEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_seller);

        // Must run first: setupActionbar and bindWidgetsWithAnEvent both use the fields it fills
        // and would hit null without it.
        getAllWidgetReference();
        setupActionbar();
        bindWidgetsWithAnEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getAllWidgetReference() {
        toolbarBecomeSeller = (Toolbar) findViewById(R.id.toolbarBecomeSeller);
        tvBecomeSellerEmail = (TextView) findViewById(R.id.tvBecomeSellerEmail);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarBecomeSeller);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the action bar is only styled when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void bindWidgetsWithAnEvent() {
        tvBecomeSellerEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any app that takes plain text appear, not only
                // mail apps.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // EXTRA_EMAIL expects a String array, even for a single recipient.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@shop.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Become A Seller");
                startActivity(Intent.createChooser(intent, ""));
            }
        });
    }
}
