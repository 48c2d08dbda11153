/*
 * Tests the purchase history screen: tiles for bought designs loaded page by page, its empty and
 * unreadable-reply states, a refused next page, and where Back leads. Purchases are set up
 * straight on the server: openOrder opens an order and PaidOrders marks it paid. The screen is
 * then opened from MainActivity's drawer or directly. Loaded designs collect in
 * Constants.ALL_ITEMS, which the paging test checks for repeats.
 */
package com.telnodor.craftsworld;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.PurchaseHistoryActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import shopserver.PaidOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseHistoryTest extends ShopTestBase {

    @Test
    public void theDrawerShowsTheBoughtDesignsPageByPageWithTheCartCount() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // Three designs go in the cart; buying twelve that include two of them leaves one, which
        // is the cart count checked below.
        putInCart(3, 5, 20);
        PaidOrders.markPaid(server, openOrder(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));   // 3 and 5 leave the cart
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navItemPurchaseHistory, 0);
        PurchaseHistoryActivity history = next(main, PurchaseHistoryActivity.class);

        final RecyclerView tiles = history.findViewById(R.id.rvPurchasedItems);
        // The first page holds ten tiles. row lays the list out, so the tenth tile shows, and that
        // asks for the next page, bringing the total to twelve.
        waitUntil("the first page", () -> tiles.getAdapter().getItemCount() == 10);
        assertEquals(1, Constants.CURRENT_USER.getData().getTotalCartItems());
        assertEquals(View.VISIBLE, row(tiles, 9).findViewById(R.id.flItemPurchased).getVisibility());
        waitUntil("the second page", () -> tiles.getAdapter().getItemCount() == 12);
        // Twelve distinct ids in ALL_ITEMS show that the second page was added after the first
        // without repeating it.
        assertEquals(12, Constants.ALL_ITEMS.stream().map(item -> item.getId()).distinct().count());
    }

    @Test
    public void noPurchasesShowTheEmptyText() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        final PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // A user who bought nothing gets the empty text, and the list is hidden.
        waitUntil("the empty text", () -> history.findViewById(R.id.tvPurchaseHistoryNoRecords).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.rvPurchasedItems).getVisibility());
    }

    @Test
    public void aPurchaseListThatIsNotJsonShowsTheErrorSnackbar() throws Exception {
        // The history address answers 200 with an HTML page, so the reply cannot be parsed as
        // JSON.
        APIConstants.PURCHASE_ITEMS_HISTORY_URL = replying("<html>502 Bad Gateway</html>");
        final PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        assertUnreadableReply(history);
    }

    @Test
    public void aRefusedNextPageShowsTheServersMessageAndKeepsTheFirstPage() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        PaidOrders.markPaid(server, openOrder(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        String firstPage = call("GET", "/purchase-item", token(), null);   // its next page: a report refused to buyers
        // Rewrites each purchase-item link in the real first page, its next-page link among them,
        // to the seller report address, then serves the edited page from the history address; the
        // pattern stops at the closing quote of each JSON string.
        APIConstants.PURCHASE_ITEMS_HISTORY_URL = replying(firstPage.replaceAll("http[^\"]*purchase-item[^\"]*", server.baseUrl() + "/purchase-report"));
        final RecyclerView tiles = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get().findViewById(R.id.rvPurchasedItems);
        waitUntil("the first page", () -> tiles.getAdapter().getItemCount() == 10);
        row(tiles, 9);   // the last tile shows, so the next page is asked for
        // The server's refusal of the report reaches the user as a toast.
        waitUntil("the refusal", () -> "Only sellers have a purchase report.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused page adds nothing, and the ten tiles stay.
        assertEquals(10, tiles.getAdapter().getItemCount());
    }

    @Test
    public void backOpensMainOnlyWhenPurchaseHistoryIsTheOnlyScreen() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        PurchaseHistoryActivity alone = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // The activity manager now reports a task of one screen, so Back has nothing beneath it
        // and must start MainActivity.
        runningTask(alone, 1);
        alone.onBackPressed();
        next(alone, MainActivity.class);
        assertTrue(alone.isFinishing());

        PurchaseHistoryActivity overMain = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // With two screens in the task, Back only finishes the screen and starts nothing.
        runningTask(overMain, 2);
        overMain.onBackPressed();
        assertNull(shadowOf(overMain).getNextStartedActivity());
        assertTrue(overMain.isFinishing());
    }

    /** The task the system reports running: the screen on top of the given number of screens. */
    private static void runningTask(PurchaseHistoryActivity top, int screens) {
        // Only numActivities and topActivity are filled in; the shadowed activity manager returns
        // this one task as the running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = screens;
        task.topActivity = new ComponentName(top, PurchaseHistoryActivity.class);
        shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
