package com.telnodor.craftsworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.singleton.VolleySingleton;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account jobs' tests (login, register, forgot password, profile, password, logout). */
public abstract class AccountTestBase extends ShopTestBase {

    /** The app's Volley requests queued in this test and not yet finished. */
    private static final Set<Request<?>> pending = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static boolean counting;

    @Before
    public void countRequests() throws ReflectiveOperationException {
        pending.clear();
        if (!counting) {
            Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(VolleySingleton.getInstance(context()))).addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.remove(request);
                }
            });
            counting = true;
        }
    }

    /**
     * Lets the screens' requests and the chains they start (the home loads three in a row) end
     * within the test, so no reply reaches the main looper during the next one.
     */
    @After
    public void settle() {
        int[] quiet = {0};
        waitUntil("the app's requests to end", () -> (quiet[0] = pending.isEmpty() ? quiet[0] + 1 : 0) > 5);
    }

    /** Fills the screen's fields: id, text, id, text, ... */
    static void type(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    static void tapDrawerItem(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Main screen, drawer item: the screen it opens. */
    static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        MainActivity main = openMain();
        tapDrawerItem(main, itemId);
        return next(main, screen);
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
