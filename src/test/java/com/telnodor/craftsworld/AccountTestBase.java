package com.telnodor.craftsworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account screens' tests (login, register, forgot password, profile, password, logout). */
public abstract class AccountTestBase extends ShopTestBase {

    /** Fills the screen's fields: id, text, id, text, ... */
    static void type(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The last dialog (progress or message) the screen has shown, or null. */
    static Dialog dialogOf(Activity activity) {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            last = context == activity ? dialog : last;
        }
        return last;
    }

    /** Waits for the screen's message dialog, checks its text, taps OK and checks the screen closes. */
    static void confirmDialog(Activity activity, int messageId) {
        waitUntil("the dialog", () -> dialogOf(activity) instanceof AlertDialog && dialogOf(activity).isShowing());
        AlertDialog dialog = (AlertDialog) dialogOf(activity);
        assertEquals(activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Main screen, drawer item: the screen it opens. */
    static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        return next(drawer(openMain(), itemId), screen);
    }

    /** Types the credentials on the login screen and taps Login. */
    static void submitLogin(LoginActivity login, String email, String password) {
        type(login, R.id.etLoginEmailId, email, R.id.etLoginPassword, password);
        click(login, R.id.btnLogin);
    }

    /** Logs in on the login screen and checks it finishes with RESULT_OK. */
    static void logInOn(LoginActivity login, String email, String password) {
        submitLogin(login, email, password);
        waitUntil("login to finish", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Whether the server takes these credentials. */
    static boolean serverAccepts(String email, String password) throws IOException {
        return call("POST", "/login", null, "email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8")).contains("\"success\"");
    }
}
