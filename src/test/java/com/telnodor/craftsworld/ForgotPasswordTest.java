/*
 * Tests the forgot-password flow that starts from LoginActivity's link. An e-mail address brings
 * up the OTP panel, a correct OTP brings up the new-password panel, and the new password then
 * works on the original login screen. The OTP is read from the test server with server.lastOtp, so
 * the test never needs a real mailbox. The second test covers an unknown address, a wrong OTP, and
 * resend returning to the e-mail panel.
 */
package com.telnodor.craftsworld;

import com.telnodor.craftsworld.activities.ForgotPasswordActivity;
import com.telnodor.craftsworld.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AccountTestBase {

    /**
     * Taps the forgot-password link and takes the activity it started, leaving the login screen
     * underneath for a later logInOn.
     */
    private static ForgotPasswordActivity open(LoginActivity login) {
        click(login, R.id.tvLoginForgotPassword);
        return next(login, ForgotPasswordActivity.class);
    }

    private static void askOtp(ForgotPasswordActivity forgot, String email) {
        type(forgot, R.id.etForgotPasswordEmailID, email);
        click(forgot, R.id.btnForgotPasswordGenerateOTP);
    }

    private static void sendOtp(ForgotPasswordActivity forgot, String otp) {
        type(forgot, R.id.etForgotPasswordOTP, otp);
        click(forgot, R.id.btnForgotPasswordVerifyOTP);
    }

    @Test
    public void mailedOtpAndNewPasswordLetTheUserLogIn() {
        LoginActivity login = openLogin();
        ForgotPasswordActivity forgot = open(login);
        askOtp(forgot, "buyer@mail.example");
        waitUntil("the OTP panel", () -> shown(forgot, R.id.layoutVerifyOTPView));
        assertEquals("buyer@mail.example", text(forgot, R.id.tvForgotPasswordEmail));

        // The server keeps the last OTP it mailed to each address, so the test can type the real
        // one.
        sendOtp(forgot, server.lastOtp("buyer@mail.example"));
        waitUntil("the new-password panel", () -> shown(forgot, R.id.layoutNewPasswordView));
        type(forgot, R.id.etForgotPasswordNewPassword, "fresh123", R.id.etForgotPasswordConfirmPassword, "fresh123");
        click(forgot, R.id.btnForgotPasswordChangePassword);
        confirmDialog(forgot, R.string.password_change_success_message);

        // The login screen opened at the start is still alive and is reused to prove that the new
        // password is accepted.
        logInOn(login, "buyer@mail.example", "fresh123");
    }

    @Test
    public void unknownEmailAndWrongOtpShowTheirErrorsAndResendGoesBack() {
        ForgotPasswordActivity forgot = open(openLogin());
        askOtp(forgot, "nobody@mail.example");
        waitUntil("the e-mail error", () -> shown(forgot, R.id.tvForgotPasswordInvalidEmail));
        assertEquals("We can't find a user with that e-mail address.", text(forgot, R.id.tvForgotPasswordInvalidEmail));
        // With an unknown address the OTP panel must stay hidden.
        assertFalse(shown(forgot, R.id.layoutVerifyOTPView));

        askOtp(forgot, "buyer@mail.example");
        waitUntil("the OTP panel", () -> shown(forgot, R.id.layoutVerifyOTPView));
        String otp = server.lastOtp("buyer@mail.example");
        // Picks a code sure to differ from the real one: if the server's OTP is 123456, 654321 is
        // sent, otherwise 123456.
        sendOtp(forgot, otp.equals("123456") ? "654321" : "123456");
        waitUntil("the OTP error", () -> shown(forgot, R.id.tvForgotPasswordInvalidOTP));
        assertEquals("The OTP is invalid.", text(forgot, R.id.tvForgotPasswordInvalidOTP));
        assertFalse(shown(forgot, R.id.layoutNewPasswordView));

        // Resend takes the user back to the e-mail panel and hides the OTP panel again.
        click(forgot, R.id.tvForgotPasswordResendOTP);
        waitUntil("the e-mail panel alone", () -> shown(forgot, R.id.layoutGenrateOTPView) && !shown(forgot, R.id.layoutVerifyOTPView));
    }
}
