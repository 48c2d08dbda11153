/*
 * These tests cover the change-password screen. A logged-in buyer fills the old, new and confirm
 * fields and presses the change button. Success is judged by which password the server accepts
 * afterward. Failure is judged by the server's message shown in the screen's error text. A third
 * test checks that destroying the screen while the request is in flight closes the progress dialog
 * and opens no AlertDialog when the reply arrives.
 */
package com.telnodor.craftsworld;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.telnodor.craftsworld.activities.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends AccountTestBase {

    private static ChangePasswordActivity change(String oldPassword) throws Exception {
        // The screen is opened from the drawer, then the given old password is submitted with
        // matching new and confirm values. The method returns right after the click without
        // waiting for the reply.
        logIn("buyer@mail.example", "buyer123");
        ChangePasswordActivity screen = openFromDrawer(R.id.navItemChangePassword, ChangePasswordActivity.class);
        type(screen, R.id.etChangePasswordOld, oldPassword, R.id.etChangePasswordNew, "newpass1", R.id.etChangePasswordConfirm, "newpass1");
        click(screen, R.id.btnChangePassword);
        return screen;
    }

    @Test
    public void rightOldPasswordChangesIt() throws Exception {
        // The success dialog is handled first, so the change has completed before the server is
        // asked which password works.
        confirmDialog(change("buyer123"), R.string.password_change_message);

        assertTrue(serverAccepts("buyer@mail.example", "newpass1"));
        // The old password must stop working, not only the new one start working.
        assertFalse(serverAccepts("buyer@mail.example", "buyer123"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        ChangePasswordActivity screen = change("buyer999");

        waitUntil("the error", () -> shown(screen, R.id.tvChangePasswordError));
        assertEquals("The old password is incorrect.", text(screen, R.id.tvChangePasswordError));
        // A rejected change must leave the original password in force.
        assertTrue(serverAccepts("buyer@mail.example", "buyer123"));
    }

    @Test
    public void aReplyAfterTheScreenIsDestroyedShowsNoDialog() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // The screen is built through a controller, unlike in change, so the test can drive it to
        // destroy.
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity screen = controller.get();
        type(screen, R.id.etChangePasswordOld, "buyer123", R.id.etChangePasswordNew, "newpass1", R.id.etChangePasswordConfirm, "newpass1");
        click(screen, R.id.btnChangePassword);
        // The progress dialog is captured while the request is still pending.
        Dialog progress = dialogOf(screen);
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // awaitRequests lets the pending reply arrive after destruction. The screen must not then
        // show an AlertDialog for it.
        awaitRequests();
        assertFalse(dialogOf(screen) instanceof AlertDialog);
    }
}
