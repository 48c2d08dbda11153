/*
 * Tests logout from the drawer header. A good logout clears the saved token and CURRENT_USER,
 * resets the cart badge to 0, shows the logged-out header, and makes the server refuse the old
 * token. A reply that is not JSON leaves the user logged in and closes the progress dialog.
 */
package com.telnodor.craftsworld;

import android.app.Dialog;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AccountTestBase {

    @Test
    public void headerLogoutEndsTheTokenAndRedrawsHeaderAndBadge() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        String token = preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
        // Puts design 5 in the cart through the API, so the badge starts at 1.
        call("POST", "/cart", token, "item_id=5");
        // Logging in again gives a fresh token, and the test later checks that this token is
        // refused.
        logIn("buyer@mail.example", "buyer123");
        token = preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
        MainActivity main = openMain();
        assertEquals("1", text(main, R.id.tvHomeTotalCartItems));
        assertTrue(shown(main, R.id.llHeaderUserLoggedIn));

        click(main, R.id.tvDrawerHeaderLogout);
        waitUntil("the logged-out header", () -> shown(main, R.id.llHeaderUserLoggedOut));
        assertEquals("0", text(main, R.id.tvHomeTotalCartItems));
        assertEquals("", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
        assertNull(Constants.CURRENT_USER);
        // The server rejects the old token with "Unauthenticated." after logout.
        assertTrue(call("GET", "/user-details", token, null).contains("Unauthenticated."));
    }

    @Test
    public void aLogoutReplyThatIsNotJsonShowsTheErrorSnackbarAndKeepsTheUser() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        APIConstants.LOGOUT_URL = replying("<html>502 Bad Gateway</html>");
        MainActivity main = openMain();
        click(main, R.id.tvDrawerHeaderLogout);
        // The dialog is captured straight after the tap, while the logout request is still in
        // flight.
        Dialog logoutDialog = dialogOf(main);
        assertUnreadableReply(main);
        assertFalse(logoutDialog.isShowing());
        // The saved token is not cleared when the reply cannot be read.
        assertFalse(token().isEmpty());
    }
}
