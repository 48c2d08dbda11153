/*
 * Tests LoginActivity as reached from the drawer header, from the need-to-login dialog, and when
 * opened directly. A good login saves the auth token, registers the device with the Firebase token
 * from preferences, loads the user into Constants.CURRENT_USER, and after the result comes back
 * the header shows the user's name. A wrong password shows an inline error, and malformed fields
 * show field errors without sending anything. A reply that is not JSON from the login or
 * user-details URL shows the error snackbar and closes the progress dialog.
 */
package com.telnodor.craftsworld;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import shopserver.ShopServer;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTestBase {

    @Test
    public void headerLoginStoresTokenRegistersDeviceLoadsUserAndShowsName() {
        // The Firebase token is saved before MainActivity starts, with a synchronous commit, so
        // the device registration after login sends it.
        preferences().edit().putString(SharedPreferencesConstants.FIREBASE_TOKEN, "fcm-token-1").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        click(main, R.id.tvDrawerHeaderLogin);
        logInOn(next(main, LoginActivity.class), "buyer@mail.example", "buyer123");
        assertFalse(preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").isEmpty());
        assertEquals("buyer@mail.example", Constants.CURRENT_USER.getData().getEmail());
        // The server records one device, with the device id the test setup supplies, the saved
        // Firebase token, and user 1.
        ShopServer.Device device = server.devices().get(0);
        assertEquals("device-under-test", device.deviceId);
        assertEquals("fcm-token-1", device.deviceToken);
        assertEquals(1, device.userId);

        // The login result is delivered by hand, and pause then resume makes the drawer header
        // show the logged-in user.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), RESULT_OK, null);
        controller.pause().resume();
        assertTrue(shown(main, R.id.llHeaderUserLoggedIn));
        assertEquals("Welcome, Asha Patel", text(main, R.id.tvDrawerHeaderUserName));
    }

    @Test
    public void needToLoginDialogOpensLoginWhereAWrongPasswordShowsTheInlineError() {
        MainActivity main = openMain();
        // Change password while logged out opens a dialog, and its positive button starts login.
        drawer(main, R.id.navItemChangePassword);
        ((AlertDialog) dialogOf(main)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work start the login activity before the started intent
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.LOGIN_SUCCESS_REQUEST_CODE, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        LoginActivity login = next(main, LoginActivity.class);
        submitLogin(login, "buyer@mail.example", "wrong-password");

        // The server refuses the password: the inline error shows, the screen stays open, and no
        // user or token is stored.
        waitUntil("the login error", () -> shown(login, R.id.tvLoginError));
        assertEquals(login.getString(R.string.invalid_user_detail), text(login, R.id.tvLoginError));
        assertFalse(login.isFinishing());
        assertNull(Constants.CURRENT_USER);
        assertEquals("", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
    }

    @Test
    public void invalidEmailAndShortPasswordShowFieldErrorsAndSendNothing() {
        LoginActivity login = openLogin();
        // "buyer@mail" fails the e-mail check and "buy12" fails the password check, so both fields
        // get errors.
        submitLogin(login, "buyer@mail", "buy12");

        assertNotNull(error(login, R.id.etLoginEmailId));
        assertNotNull(error(login, R.id.etLoginPassword));
        // No progress dialog means no request was sent.
        assertNull("no request, so no progress dialog", dialogOf(login));
    }

    @Test
    public void aLoginReplyThatIsNotJsonShowsTheErrorSnackbar() throws IOException {
        APIConstants.LOGIN_URL = replying("<html>502 Bad Gateway</html>");
        logInShowsTheReadError();
    }

    @Test
    public void aUserReplyThatIsNotJsonShowsTheErrorSnackbar() throws IOException {
        APIConstants.USER_DETAIL_URL = replying("<html>502 Bad Gateway</html>");
        logInShowsTheReadError();
    }

    /**
     * Uses correct credentials, so the only failure is the URL the caller replaced. The progress
     * dialog must be closed once the error shows.
     */
    private static void logInShowsTheReadError() {
        LoginActivity login = openLogin();
        submitLogin(login, "buyer@mail.example", "buyer123");
        assertUnreadableReply(login);
        assertFalse(dialogOf(login).isShowing());
    }
}
