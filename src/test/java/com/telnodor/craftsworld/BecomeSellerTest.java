/*
 * Opens the become-seller screen from the main screen's drawer and taps its email text. It then
 * checks that the screen starts a chooser wrapping a send intent. That intent must be addressed to
 * the shown email and carry the fixed subject.
 */
package com.telnodor.craftsworld;

import android.content.Intent;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.BecomeSellerActivity;
import com.telnodor.craftsworld.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BecomeSellerTest extends ShopTestBase {

    @Test
    public void tappingTheEmailStartsAChooserForAMailToTheShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BecomeSellerActivity screen = next(drawer(main, R.id.navItemBecomeSeller), BecomeSellerActivity.class);

        TextView email = screen.findViewById(R.id.tvBecomeSellerEmail);
        email.performClick();
        // The first intent the screen started is the chooser, and the mail intent travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is a String array, so the one recipient is wrapped in an array that holds
        // the shown text.
        assertArrayEquals(new String[]{email.getText().toString()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Become A Seller", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
