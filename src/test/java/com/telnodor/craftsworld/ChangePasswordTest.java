package com.telnodor.craftsworld;

import com.telnodor.craftsworld.activities.ChangePasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends AccountTestBase {

    private static ChangePasswordActivity change(String oldPassword) throws Exception {
        logIn("buyer@mail.example", "buyer123");
        ChangePasswordActivity screen = openFromDrawer(R.id.navItemChangePassword, ChangePasswordActivity.class);
        type(screen, R.id.etChangePasswordOld, oldPassword, R.id.etChangePasswordNew, "newpass1", R.id.etChangePasswordConfirm, "newpass1");
        click(screen, R.id.btnChangePassword);
        return screen;
    }

    @Test
    public void rightOldPasswordChangesIt() throws Exception {
        confirmDialog(change("buyer123"), R.string.password_change_message);

        assertTrue(serverAccepts("buyer@mail.example", "newpass1"));
        assertFalse(serverAccepts("buyer@mail.example", "buyer123"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        ChangePasswordActivity screen = change("buyer999");

        waitUntil("the error", () -> shown(screen, R.id.tvChangePasswordError));
        assertEquals("The old password is incorrect.", text(screen, R.id.tvChangePasswordError));
        assertTrue(serverAccepts("buyer@mail.example", "buyer123"));
    }
}
