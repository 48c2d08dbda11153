/*
 * These tests cover HomeActivity, the paged two-column grid of designs. It opens for a category or
 * designer tile passed as a FilterDataModel extra. The open, openCategory and grid helpers are
 * also used by other test classes. The tests cover paging 10 at a time to the 21st design,
 * refreshing back to the first page, designer filtering, a search with no match, the cart badge
 * and login gate, and failure cases. The failures are made by pointing APIConstants.ITEMS_URL at
 * canned replies. Loaded designs are read back from Constants.ALL_ITEMS.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnodor.craftsworld.activities.CartActivty;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.ItemDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DesignListTest extends ShopTestBase {

    /** HomeActivity opened as a category tile of FragmentHome opens it. */
    static HomeActivity openCategory(int id, String name) {
        // setup runs the activity through create, start and resume before it is returned.
        return open(Constants.SELECTED_CATEGORY, id, name).setup().get();
    }

    /** HomeActivity for a category or designer tile, not yet created. */
    static ActivityController<HomeActivity> open(String key, int id, String name) {
        // The tile carries only an id and a name. The key, SELECTED_CATEGORY or SELECTED_DESIGNER
        // in these tests, decides which kind of tile HomeActivity receives.
        FilterDataModel tile = new FilterDataModel();
        tile.setId(id);
        tile.setName(name);
        // The controller is returned unbuilt so callers can add extras to its intent before setup,
        // as the search case does with ITEM_FILTER.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra(key, tile));
    }

    static RecyclerView grid(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.rvHomeItems);
    }

    @Test
    public void categoryListsPageAfterPageUntilTheLastAndRefreshes() throws Exception {
        HomeActivity home = openCategory(1, "Floral");
        RecyclerView grid = grid(home);
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 10);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Floral", text(home, R.id.tvHomeCategoryName));

        // Scrolling to the last tile of each page loads the next one. Pages of 10, 10 and 1 give
        // 21 designs.
        grid.scrollToPosition(9);
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 20);
        grid.scrollToPosition(19);
        waitUntil("the last page", () -> grid.getAdapter().getItemCount() == 21);
        grid.scrollToPosition(20);
        waitUntil("the last tile", () -> grid.findViewHolderForAdapterPosition(20) != null);
        // After the last page, the load-more progress must stay hidden, so no further page is
        // requested.
        assertEquals("no page after the last", View.GONE, home.findViewById(R.id.progressLoadMoreData).getVisibility());
        Set<Integer> ids = new HashSet<>();
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            // Each loaded design must belong to the floral category, judged by its description
            // text. The set then checks that all 21 ids are distinct.
            assertTrue(item.getDescription(), item.getDescription().contains(": a floral design"));
            ids.add(item.getId());
        }
        assertEquals(21, ids.size());

        // A refresh must replace the list rather than append to it, so the count goes back to 10.
        pullToRefresh(home, R.id.swipeRefreshLayoutHome);
        waitUntil("the first page again", () -> grid.getAdapter().getItemCount() == 10);
    }

    @Test
    public void designerListsTheirDesignsAndNoMatchShowsTheEmptyText() {
        HomeActivity home = open(Constants.SELECTED_DESIGNER, 2, "Ravi Mehta").setup().get();
        waitUntil("the designer's designs", () -> grid(home).getAdapter().getItemCount() == 10);
        assertEquals("Ravi Mehta", text(home, R.id.tvHomeCategoryName));
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            // Designer 2's designs are the ones whose id leaves remainder 1 when divided by 3, for
            // example 1, 4 and 7.
            assertEquals(item.getName(), 1, item.getId() % 3);
        }

        // Category 0 with an ITEM_FILTER that matches nothing must show the no-records text and
        // hide the grid.
        ActivityController<HomeActivity> search = open(Constants.SELECTED_CATEGORY, 0, "All Categories");
        search.getIntent().putExtra(Constants.ITEM_FILTER, "no such design");
        HomeActivity empty = search.setup().get();
        waitUntil("the empty text", () -> empty.findViewById(R.id.tvHomeNoRecords).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid(empty).getVisibility());
    }

    @Test
    public void badgeShowsTheCartAndTheCartIconAsksForLoginFirst() throws Exception {
        HomeActivity home = openCategory(1, "Floral");
        home.findViewById(R.id.flHomeCart).performClick();
        // button1 is the dialog's positive button. Clicking it goes on to the login screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The login start is recorded only after the click's work runs, so the test waits for it.
        waitUntil("the login screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        logIn("buyer@mail.example", "buyer123");
        String token = preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
        // Two designs are added to the server cart through the API with the buyer's token, without
        // using the screen.
        call("POST", "/cart", token, "item_id=3");
        call("POST", "/cart", token, "item_id=5");
        logIn("buyer@mail.example", "buyer123");
        // Delivering RESULT_OK for the login request makes the home screen reload its list and its
        // badge of 2.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitUntil("the list reloaded", () -> grid(home).getAdapter().getItemCount() == 10);
        assertEquals("2", text(home, R.id.tvHomeTotalCartItems));
        home.findViewById(R.id.flHomeCart).performClick();
        ShadowActivity.IntentForResult cart = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CartActivty.class.getName(), cart.intent.getComponent().getClassName());
        // Once logged in, the cart icon starts the cart for a result with CART_ITEMS_REQUEST_CODE
        // instead of asking for login.
        assertEquals(Constants.CART_ITEMS_REQUEST_CODE, cart.requestCode);
    }

    @Test
    public void aFirstPageThatIsNotJsonShowsTheErrorSnackbar() throws IOException {
        APIConstants.ITEMS_URL = replying("<html>502 Bad Gateway</html>");
        HomeActivity home = openCategory(1, "Floral");
        assertUnreadableReply(home);
    }

    @Test
    public void anEmptyNextPageShowsTheErrorAndPagingGoesOn() throws IOException {
        String broken = replying("");
        // The first page is served from a canned URL. Its next_page_url is replaced with broken, a
        // URL whose reply body is empty. The regex keeps the key and opening quote in group 1 and
        // swaps only the text up to the next quote.
        APIConstants.ITEMS_URL = replying(call("POST", "/item-all", null, "category_id=1")
                .replaceAll("(\"next_page_url\":\")[^\"]*", "$1" + broken));
        HomeActivity home = openCategory(1, "Floral");
        RecyclerView grid = grid(home);
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 10);
        replying("");
        grid.scrollToPosition(9);
        // Reaching tile 9 requests the broken next page, and the failure shows the error snackbar.
        waitUntil("the error snackbar", () -> snackbar(home) != null);
        // A canned reply holding the real second page is set up before the retry.
        replying(call("POST", "/item-all?page=2", null, "category_id=1"));
        grid.scrollToPosition(0);
        // Tile 9 must leave the screen first, so that scrolling back to it reaches the end of the
        // list again.
        waitUntil("the top", () -> grid.findViewHolderForAdapterPosition(9) == null);
        grid.scrollToPosition(9);
        // Paging must recover after the error: the retry brings the count to 20.
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 20);
    }

    @Test
    public void aFailedRefreshLeavesNoStaleDesigns() throws IOException {
        HomeActivity home = openCategory(1, "Floral");
        RecyclerView grid = grid(home);
        waitUntil("the first page", () -> grid.getChildCount() > 0);
        // An empty body cannot be parsed, so the refresh fails.
        APIConstants.ITEMS_URL = replying("");
        pullToRefresh(home, R.id.swipeRefreshLayoutHome);
        waitUntil("the error snackbar", () -> snackbar(home) != null);
        // The failed refresh must leave the grid empty rather than keep the earlier designs.
        assertEquals(0, grid.getChildCount());
    }
}
