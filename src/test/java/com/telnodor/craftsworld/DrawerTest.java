/*
 * These tests cover MainActivity's navigation drawer and the login gate on its account items and
 * cart icon. While logged out, each menu item must have a PrintDrawable icon with non-empty text,
 * and the report item is hidden. Each gated item shows the need-to-login dialog, and its positive
 * button starts LoginActivity for a result with LOGIN_SUCCESS_REQUEST_CODE. A second test shows
 * the report item to the seller account and not to the buyer.
 */
package com.telnodor.craftsworld;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends ShopTestBase {

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void loggedOutTheAccountItemsAndTheCartAskForALogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = drawer(main);
        for (int i = 0; i < menu.size(); i++) {
            // The cast expects every drawer icon to be a PrintDrawable, and its icon text must not
            // be empty.
            PrintDrawable icon = (PrintDrawable) menu.getItem(i).getIcon();
            assertTrue(menu.getItem(i).getTitle() + " has no icon", icon.getIconText().length() > 0);
        }
        assertFalse(menu.findItem(R.id.navItemReport).isVisible());

        // The four account items are menu actions. The cart is a view, so it is clicked directly.
        int[] gated = {R.id.navItemUpdateProfile, R.id.navItemChangePassword, R.id.navItemPurchaseHistory, R.id.navItemOrderHistory, R.id.flMainCart};
        for (int id : gated) {
            if (id == R.id.flMainCart) {
                main.findViewById(id).performClick();
            } else {
                menu.performIdentifierAction(id, 0);
            }
            // Each pass reads the latest dialog, the one its own click just opened, and checks its
            // message text.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.need_to_login_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the button click, so the login start
            // is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivityForResult removes the intent it returns, so each pass sees
            // only its own start.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(Constants.LOGIN_SUCCESS_REQUEST_CODE, started.requestCode);
        }
    }

    @Test
    public void theReportItemShowsOnlyForASeller() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // A fresh MainActivity is built after each login, so the drawer reflects the account
        // logged in at that point.
        assertFalse(drawer(Robolectric.buildActivity(MainActivity.class).setup().get()).findItem(R.id.navItemReport).isVisible());
        logIn("seller@mail.example", "seller123");
        assertTrue(drawer(Robolectric.buildActivity(MainActivity.class).setup().get()).findItem(R.id.navItemReport).isVisible());
    }
}
