/*
 * These Robolectric tests drive the cart screen against the shop server through ShopTestBase
 * helpers. A buyer is logged in, the server-side cart is filled, and the cart screen is opened,
 * either from the main screen's cart icon or built directly. Each test waits until the
 * RecyclerView shows the lines before it checks totals, because the lines arrive after setup. The
 * first test removes a line, checks that both the screen and the server's cart shrink, and then
 * checks that checkout passes the remaining ids to PaytmActivity. The other tests cover an empty
 * cart, a reply that is not JSON, and a failed reload on resume.
 */
package com.telnodor.craftsworld;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.telnodor.craftsworld.activities.CartActivty;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.PaytmActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.CartModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ShopTestBase {

    @Test
    public void cartListsTheServerLinesRemovesOneAndChecksOutTheRest() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // The three prices add up to 1750, the expected total. Removing the middle line (700)
        // leaves 1050.
        putInCart(4, 7, 9);   // Rs. 300, 700, 750
        // The cart is reached through the main screen's cart icon so that the main screen's badge
        // can be checked after the removal.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.flMainCart).performClick();
        final CartActivty cart = next(home.get(), CartActivty.class);
        final RecyclerView lines = cart.findViewById(R.id.rvCartItems);
        // The adapter count starts at zero, so the assertions below must wait until the server's
        // three lines are bound.
        waitUntil("the cart's lines", () -> lines.getAdapter().getItemCount() == 3);
        assertEquals("3", text(cart, R.id.tvCartTotalItems));
        assertEquals("1750", text(cart, R.id.tvCartItemTotalPrice));
        // Only row 0's price text is checked here. It shows the price with the discount percentage
        // in parentheses.
        assertEquals("Rs. 300 (10% off)", text(row(lines, 0), R.id.tvCartItemPrice));

        // Deleting row 1, the 700 line, leaves ids 4 and 9.
        row(lines, 1).findViewById(R.id.iconCartDelete).performClick();
        waitUntil("the line removed", () -> text(cart, R.id.tvCartTotalItems).equals("2"));
        assertEquals("1050", text(cart, R.id.tvCartItemTotalPrice));
        // serverCart reads the server directly, so this checks that the deletion reached the
        // server and not only the adapter.
        assertEquals(2, serverCart().getData().getData().size());
        assertEquals(1050, serverCart().getData().getCartTotalPrice());
        // The main screen's badge is read only after a pause and resume, which make it pick up the
        // new count of 2.
        home.pause().resume();
        assertEquals("2", text(home.get(), R.id.tvHomeTotalCartItems));

        cart.findViewById(R.id.btnCartCheckout).performClick();
        // getNextStartedActivity returns the intent started by the checkout click without
        // launching PaytmActivity.
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaytmActivity.class.getName(), checkout.getComponent().getClassName());
        // The remaining ids are joined with commas in cart order, with no spaces.
        assertEquals("4,9", checkout.getStringExtra(Constants.BUY_ITEM_IDS));
    }

    @Test
    public void anEmptyCartShowsItsEmptyText() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // Nothing was put in the cart after login, so the server replies with no lines.
        final CartActivty cart = Robolectric.buildActivity(CartActivty.class).setup().get();
        waitUntil("the empty text", () -> cart.findViewById(R.id.tvCartNoItems).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.llCartItems).getVisibility());
        assertEquals("0", text(cart, R.id.tvCartTotalItems));
    }

    @Test
    public void aCartThatIsNotJsonShowsTheErrorSnackbar() throws Exception {
        // The cart URL now serves HTML, which cannot be parsed as JSON. No login is needed,
        // because the request fails on parsing.
        APIConstants.ITEM_CART_URL = replying("<html>502 Bad Gateway</html>");
        final CartActivty cart = Robolectric.buildActivity(CartActivty.class).setup().get();
        assertUnreadableReply(cart);
    }

    @Test
    public void aFailedReloadOnResumeLeavesNoStaleLines() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        putInCart(4, 7);
        ActivityController<CartActivty> controller = Robolectric.buildActivity(CartActivty.class).setup();
        final RecyclerView lines = controller.get().findViewById(R.id.rvCartItems);
        waitUntil("the cart's lines", () -> lines.getChildCount() == 2);
        // After the first load succeeds, the cart URL is switched to a reply whose status is
        // failure, so only the reload fails.
        APIConstants.ITEM_CART_URL = replying("{\"response\":{\"status\":\"failure\",\"message\":\"Try later.\"}}");
        // Pausing and resuming makes the screen reload the cart. The toast shows the server's
        // message text.
        controller.pause().resume();
        waitUntil("the toast", () -> "Try later.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed reload, the two earlier lines must be hidden and the empty text shown.
        assertEquals(View.GONE, controller.get().findViewById(R.id.llCartItems).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tvCartNoItems).getVisibility());
    }

    /**
     * Fetches the logged-in user's cart with the current token and parses it with Gson into the
     * CartModel the app uses, so tests can compare the screen with the server.
     */
    private static CartModel serverCart() throws Exception {
        return new Gson().fromJson(call("GET", "/cart", token(), null), CartModel.class);
    }
}
