/*
 * Checks the profile screen opened from the main drawer. It comes prefilled from the logged-in
 * user, with the email shown but not editable, and saving sends the edits to the server and
 * updates Constants.CURRENT_USER. A second test shows that a malformed mobile is caught on the
 * device: the field is marked and no dialog appears.
 */
package com.telnodor.craftsworld;

import android.widget.RadioButton;

import com.telnodor.craftsworld.activities.ProfileUpdateActivity;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileUpdateTest extends AccountTestBase {

    @Test
    public void prefilledFormSavesOnTheServerAndInTheCurrentUser() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        ProfileUpdateActivity profile = openFromDrawer(R.id.navItemUpdateProfile, ProfileUpdateActivity.class);
        assertEquals("Asha", text(profile, R.id.etUpdateProfileFirstName));
        assertEquals("9876543210", text(profile, R.id.etUpdateProfileMobile));
        assertEquals("buyer@mail.example", text(profile, R.id.etUpdateProfileEmailId));
        // The email field is filled in but disabled, so it cannot be changed here.
        assertFalse(profile.findViewById(R.id.etUpdateProfileEmailId).isEnabled());
        assertTrue(((RadioButton) profile.findViewById(R.id.rbGenderFemale)).isChecked());

        // type takes pairs of field id and text; only city and mobile change, so the gender that
        // is sent should still be the prefilled female.
        type(profile, R.id.etUpdateProfileCity, "Vadodara", R.id.etUpdateProfileMobile, "9000011111");
        click(profile, R.id.btnUpdateProfile);
        // The dialog carrying the profile-update message is confirmed before the saved values are
        // checked.
        confirmDialog(profile, R.string.profile_update_message);

        assertEquals("Vadodara", Constants.CURRENT_USER.getData().getCity());
        // Reads the user back with the token the app stored and checks city, phone and gender in
        // the raw JSON; the whole reply serves as the failure message.
        String user = call("GET", "/user-details", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""), null);
        assertTrue(user, user.contains("\"city\":\"Vadodara\"") && user.contains("\"phone\":\"9000011111\"")
                && user.contains("\"gender\":\"female\""));
    }

    @Test
    public void invalidMobileShowsItsFieldErrorAndSendsNothing() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        ProfileUpdateActivity profile = openFromDrawer(R.id.navItemUpdateProfile, ProfileUpdateActivity.class);
        // A space inside the ten digits makes the mobile invalid.
        type(profile, R.id.etUpdateProfileMobile, "98765 43210");
        click(profile, R.id.btnUpdateProfile);

        assertNotNull(error(profile, R.id.etUpdateProfileMobile));
        // No dialog is shown, because the form stops at the field error.
        assertNull(dialogOf(profile));
    }
}
