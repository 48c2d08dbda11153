/*
 * Tests sign-up reached from the login screen's link. A valid form creates an account that can
 * then log in, a taken email shows the server's message, bad fields are flagged on the device, and
 * rotating mid-request closes the progress dialog. fill opens the register screen from a login
 * screen and submits a full form with the given email, mobile and confirmation, keeping the other
 * fields fixed.
 */
package com.telnodor.craftsworld;

import android.app.Dialog;
import android.os.Looper;

import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.activities.RegisterActivity;
import com.telnodor.craftsworld.constants.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestBase {

    private static RegisterActivity fill(LoginActivity login, String email, String mobile, String confirm) {
        click(login, R.id.tvLoginSignUp);
        RegisterActivity register = next(login, RegisterActivity.class);
        // The password is always the same, so the confirm argument alone decides whether the two
        // match.
        type(register, R.id.etRegisterFirstName, "Nila", R.id.etRegisterLastName, "Shah", R.id.etRegisterEmailId, email,
                R.id.etRegisterPassword, "nila123", R.id.etRegisterConfirmPassword, confirm, R.id.etRegisterMobile, mobile,
                R.id.etRegisterAddress, "7 Hill Road", R.id.etRegisterState, "Gujarat", R.id.etRegisterCity, "Vadodara");
        click(register, R.id.btnRegisterCreateAccount);
        return register;
    }

    @Test
    public void validFormCreatesAnAccountThatLogsIn() {
        LoginActivity login = openLogin();
        // The dialog with the account-created message is confirmed, then the test logs in from the
        // same login screen.
        confirmDialog(fill(login, "nila@mail.example", "9123456780", "nila123"), R.string.account_create_success_message);

        logInOn(login, "nila@mail.example", "nila123");
        assertEquals("Nila", Constants.CURRENT_USER.getData().getFirstName());
        // fill picks no gender, so the saved male comes from the form's default.
        assertEquals("male", Constants.CURRENT_USER.getData().getGender());
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        RegisterActivity register = fill(openLogin(), "buyer@mail.example", "9123456780", "nila123");

        // The server refuses an email already in use, and its message shows in the error text
        // view.
        waitUntil("the register error", () -> shown(register, R.id.tvRegisterError));
        assertEquals("The email has already been taken.", text(register, R.id.tvRegisterError));
    }

    @Test
    public void badMobileAndMismatchedPasswordsShowFieldErrorsAndSendNothing() {
        // Five digits fail the mobile check, and the confirmation differs by one character; the
        // password field itself gets no error.
        RegisterActivity register = fill(openLogin(), "nila@mail.example", "91234", "nila124");

        assertNotNull(error(register, R.id.etRegisterMobile));
        assertNotNull(error(register, R.id.etRegisterConfirmPassword));
        assertNull(error(register, R.id.etRegisterPassword));
        assertNull(dialogOf(register));
    }

    @Test
    public void rotatingWhileTheAccountIsCreatedClosesTheDialogAndDropsTheReply() {
        RegisterActivity register = fill(openLogin(), "nila@mail.example", "9123456780", "nila123");
        // The progress dialog shown while the create request is out.
        Dialog progress = dialogOf(register);
        // recreate destroys and rebuilds the activity as a rotation does; idling the looper
        // carries that out, after which the old dialog must be closed.
        register.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Once the reply has arrived, dialogOf still returns the same closed dialog, so the reply
        // opened no new one.
        awaitRequests();
        assertSame(progress, dialogOf(register));
    }
}
