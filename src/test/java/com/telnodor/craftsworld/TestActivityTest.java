package com.telnodor.craftsworld;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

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
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil("the login to end", () -> !progress.isShowing());
    }

    private String snackbar() {
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void itLogsInTheTestAccount() {
        open();
        assertNull(snackbar());
    }

    @Test
    public void aRefusedLoginShowsTheInvalidUserSnackbar() throws Exception {
        logIn("test.user@mail.example", "YOUR_PASSWORD");
        call("POST", "/change-password", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""),
                "old_password=YOUR_PASSWORD&password=changed1");
        open();
        assertEquals(activity.getString(R.string.invalid_user_detail), snackbar());
    }
}
