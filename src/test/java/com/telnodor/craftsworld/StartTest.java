/*
 * These tests check the splash's timed hand-off to MainActivity and what a stored auth token does
 * at start. State is set up beforehand through the shop server's HTTP API (logIn, call) and the
 * app's preferences. The static Constants.CURRENT_USER is cleared before the splash starts and
 * read after it, so it tells whether the splash loaded the user itself.
 */
package com.telnodor.craftsworld;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SplashActivity;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ShopTestBase {

    @Test
    public void splashOpensMainWithItsDrawerAndHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This idle and the one after it bracket the hand-off: nothing has started after 2.9 s,
        // and MainActivity has started 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final MainActivity main = next(splash, MainActivity.class);

        assertNotNull(main.findViewById(R.id.nav_view));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.homeContainer));
        waitUntil("the newest designs", () -> ((RecyclerView) main.findViewById(R.id.rvHomeLatestTrendz)).getAdapter().getItemCount() > 0);
    }

    /** Starts the splash and waits until it hands on to MainActivity. */
    private SplashActivity splashUntilMain() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This helper polls instead of idling a fixed time, because with a stored token the
        // hand-off can wait on a server reply as well as on the timer.
        waitUntil("MainActivity to be started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void aStoredTokenLoadsTheUserBeforeMainOpens() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        String token = preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
        // Two different designs are added, so the cart badge on the home screen is expected to
        // read "2".
        call("POST", "/cart", token, "item_id=5");
        call("POST", "/cart", token, "item_id=9");
        // Any user already held in memory is dropped, so the following assertion can pass only if
        // the splash loaded the user again from the stored token.
        Constants.CURRENT_USER = null;

        SplashActivity splash = splashUntilMain();
        assertEquals("buyer@mail.example", Constants.CURRENT_USER.getData().getEmail());
        MainActivity main = next(splash, MainActivity.class);
        assertEquals("Welcome, Asha Patel", text(main, R.id.tvDrawerHeaderUserName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llHeaderUserLoggedIn).getVisibility());
        assertEquals("2", text(main, R.id.tvHomeTotalCartItems));
    }

    @Test
    public void aRefusedTokenIsBlankedAndMainOpensLoggedOut() {
        preferences().edit().putString(SharedPreferencesConstants.USER_AUTH_TOKEN, "refused-token").commit();

        MainActivity main = next(splashUntilMain(), MainActivity.class);
        // The token must be blanked to "", not removed. A removed key would return the null
        // default and fail this check.
        assertEquals("", preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, null));
        assertNull(Constants.CURRENT_USER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llHeaderUserLoggedOut).getVisibility());
        assertEquals("0", text(main, R.id.tvHomeTotalCartItems));
    }
}
