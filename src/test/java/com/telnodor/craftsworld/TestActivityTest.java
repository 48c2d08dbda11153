/*
 * TestActivity shows a ProgressDialog while it logs in. open() takes that dialog right after setup
 * and waits until it closes. The tests then read the snackbar: none when the login succeeds, and
 * the invalid-user message when the account's password was changed beforehand.
 */
package com.telnodor.craftsworld;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.telnodor.craftsworld.activities.TestActivity;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TestActivityTest extends ShopTestBase {

    private TestActivity activity;
    private Dialog progress;

    private void open() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The dialog must be taken straight after setup. Any later dialog would become the latest
        // one and be checked instead.
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil("the login to end", () -> !progress.isShowing());
    }

    @Test
    public void itLogsInTheTestAccount() {
        open();
        assertNull(snackbar(activity));
    }

    @Test
    public void aRefusedLoginShowsTheInvalidUserSnackbar() throws Exception {
        logIn("test.user@mail.example", "YOUR_PASSWORD");
        // The test account's password is changed away from YOUR_PASSWORD through the API, so a
        // login still using YOUR_PASSWORD is refused.
        call("POST", "/change-password", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""),
                "old_password=YOUR_PASSWORD&password=changed1");
        open();
        assertEquals(activity.getString(R.string.invalid_user_detail), snackbar(activity));
    }
}
