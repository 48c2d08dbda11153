/*
 * Tests the heart icon on design tiles, which puts a design into the logged-in user's cart and
 * takes it out again. Each tap is checked three ways: the cart badge on the screen, the toast
 * text, and the server's own cart read through cartIds. The icon text flips between a filled and
 * an outline heart. Other tests cover a tap while logged out, which only shows a dialog, and a
 * failed server reply, after which the heart stays unfilled.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.google.gson.Gson;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.CartDataModel;
import com.telnodor.craftsworld.models.CartModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeartTest extends ShopTestBase {

    /** The design ids in the logged-in user's cart on the server. */
    static List<Integer> cartIds() throws IOException {
        // Uses the auth token saved by logIn, or an empty string if none is saved. The cart list
        // is nested twice under getData in the Gson model.
        String token = preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
        List<Integer> ids = new ArrayList<>();
        for (CartDataModel line : new Gson().fromJson(call("GET", "/cart", token, null), CartModel.class).getData().getData()) {
            ids.add(line.getItemId());
        }
        return ids;
    }

    /** MainActivity with its home loaded: the category tiles come last. */
    static MainActivity openMain() {
        // setup runs MainActivity through create, start and resume. The category tiles are filled
        // last, so seeing any of them means the rest of the home has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the home", () -> ((ViewGroup) main.findViewById(R.id.llCategoryItems)).getChildCount() > 0);
        return main;
    }

    /** Taps the heart of the first tile (design id) twice: into the cart, then out of it. */
    static void heartTwice(Activity screen, RecyclerView list, int id) throws IOException {
        // The badge going to 1 and then 0 assumes the user's cart is empty when this starts. The
        // cart is also expected to hold exactly the given id afterwards.
        waitUntil("the tiles", () -> list.findViewHolderForAdapterPosition(0) != null);
        PrintView heart = (PrintView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconItemWish);
        TextView badge = (TextView) screen.findViewById(R.id.tvHomeTotalCartItems);
        heart.performClick();
        // The badge is updated only after the server answers, so the test waits for it rather than
        // checking right after the click.
        waitUntil("the badge up", () -> badge.getText().toString().equals("1"));
        assertEquals("Design added to your cart.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(id), cartIds());
        assertEquals("\u2665", heart.getIconText());
        heart.performClick();
        waitUntil("the badge down", () -> badge.getText().toString().equals("0"));
        assertEquals("Design removed from your cart.", ShadowToast.getTextOfLatestToast());
        assertTrue(cartIds().isEmpty());
        assertEquals("\u2661", heart.getIconText());
    }

    @Test
    public void specialTileHeartAddsAndRemovesTheDesign() throws IOException {
        logIn("buyer@mail.example", "buyer123");
        MainActivity main = openMain();
        // The first special tile is design 60.
        heartTwice(main, (RecyclerView) main.findViewById(R.id.rvHomeSpecialItems), 60);
    }

    @Test
    public void gridHeartAddsAndRemovesAndAsksForLoginWhenLoggedOut() throws IOException {
        HomeActivity home = DesignListTest.openCategory(1, "Floral");
        RecyclerView grid = DesignListTest.grid(home);
        waitUntil("the tiles", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // While logged out, the tap shows a dialog.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconItemWish).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The same grid is used after logging in, so the heart is expected to pick up the new
        // login without the screen being reopened.
        logIn("buyer@mail.example", "buyer123");
        heartTwice(home, grid, 1);
    }

    @Test
    public void aHeartTheServerDidNotTakeGoesBack() throws IOException {
        logIn("buyer@mail.example", "buyer123");
        // Only the wishlist URL is made to fail, so the category still loads normally.
        APIConstants.ITEM_ADD_TO_WISHLIST_URL = replying("<html>502 Bad Gateway</html>");
        HomeActivity home = DesignListTest.openCategory(1, "Floral");
        RecyclerView grid = DesignListTest.grid(home);
        waitUntil("the tiles", () -> grid.getAdapter().getItemCount() > 0);
        row(grid, 0).findViewById(R.id.iconItemWish).performClick();
        waitUntil("the error", () -> snackbar(home) != null);
        // After the error, the tile's heart is still the outline, meaning the add was not kept.
        assertEquals("\u2661", ((PrintView) row(grid, 0).findViewById(R.id.iconItemWish)).getIconText());
    }
}
