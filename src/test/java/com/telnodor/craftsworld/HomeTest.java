/*
 * Tests MainActivity's home screen. Once loaded, it shows 20 latest designs, 12 special designs,
 * seven category tiles, and a news web view and banner. Tiles, the most-downloaded button and the
 * banner each start HomeActivity with a FilterDataModel category in the intent. The fields are set
 * by openHome, and settle reuses them to check that a refresh, or a return from HomeActivity,
 * reloads the home without adding duplicate entries. The last tests make the first request return
 * something that is not JSON, or nothing at all, and expect the error snackbar.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.FilterDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShopTestBase {

    /**
     * Set by openHome; settle and tileName read them, so openHome must run first in each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView latest, special;
    private ViewGroup tiles;

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        latest = (RecyclerView) main.findViewById(R.id.rvHomeLatestTrendz);
        special = (RecyclerView) main.findViewById(R.id.rvHomeSpecialItems);
        tiles = (ViewGroup) main.findViewById(R.id.llCategoryItems);
        settle();
    }

    /** Waits for the home to load and for any further load to end too. */
    private void settle() {
        // After the tiles appear, awaitRequests lets any further load finish. The exact counts
        // then catch a reload that appended to the lists instead of replacing them.
        waitUntil("the home", () -> tiles.getChildCount() > 0);
        awaitRequests();
        assertEquals(20, latest.getAdapter().getItemCount());
        assertEquals(12, special.getAdapter().getItemCount());
        assertEquals(7, tiles.getChildCount());
    }

    private TextView tileName(int i) {
        return (TextView) tiles.getChildAt(i).findViewById(R.id.tvCategoryInflaterName);
    }

    /** The category of a HomeActivity that the home started. */
    private FilterDataModel category(Intent intent) {
        // Fails unless the intent targets HomeActivity, then returns the category it carries.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return (FilterDataModel) intent.getSerializableExtra(Constants.SELECTED_CATEGORY);
    }

    @Test
    public void homeShowsTheShopAndATileOpensItsCategory() {
        openHome();
        assertEquals(20, Constants.ALL_ITEMS.size());
        String[] names = {"All Categories", "Floral", "Paisley", "Animals & Birds", "Borders", "Kids", "Festive"};
        int[] colours = main.getResources().getIntArray(R.array.category_bg_colors);
        int[] shadows = main.getResources().getIntArray(R.array.category_shadow_colors);
        for (int i = 0; i < names.length; i++) {
            // The first two tiles share colour 0, and after that tile i uses colour i - 1. For
            // example, tile 2 (Paisley) takes colour 1 and tile 6 takes colour 5.
            int colour = Math.max(0, i - 1);
            assertEquals(names[i], tileName(i).getText().toString());
            assertEquals(colours[colour], ((ColorDrawable) tiles.getChildAt(i).findViewById(R.id.flCategoryParent).getBackground()).getColor());
            assertEquals(shadows[colour], tileName(i).getShadowColor());
        }
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webviewHomeNews)).getLastLoadData().data.contains("Rose week"));
        final ImageView banner = (ImageView) main.findViewById(R.id.ivHomeNewsImage);
        waitUntil("the banner image", () -> banner.getDrawable() != null);

        tiles.getChildAt(2).performClick();
        // Peeks without consuming the intent, so next() can still start the HomeActivity it
        // describes.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(Constants.HOME_ACTIVITY_REQUEST_CODE, started.requestCode);
        HomeActivity home = next(main, HomeActivity.class);
        assertEquals(2, category(home.getIntent()).getId());
    }

    @Test
    public void pullToRefreshAndReturningReloadWithoutDuplicates() {
        openHome();
        // A pull to refresh must leave the same 20, 12 and 7 entries.
        pullToRefresh(main, R.id.swipeRefreshLayoutMain);
        settle();

        tiles.getChildAt(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Stopping main before it receives the result and then restarting it mimics a return from
        // HomeActivity, and the reload must not grow the lists.
        controller.pause().stop();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        settle();
    }

    @Test
    public void mostDownloadedAndTheBannerOpenTheirLists() {
        openHome();
        main.findViewById(R.id.btnHomeMostDownloaded).performClick();
        // The most-downloaded button opens HomeActivity with category id -3.
        assertEquals(-3, category(shadowOf(main).getNextStartedActivity()).getId());

        main.findViewById(R.id.ivHomeNewsImage).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        // The banner opens category 0 with the search text "Rose" in ITEM_FILTER.
        assertEquals(0, category(banner).getId());
        assertEquals("Rose", banner.getStringExtra(Constants.ITEM_FILTER));
    }

    /** The home's first request gets the body: the error snackbar shows. */
    private void homeShowsTheErrorFor(String body) throws IOException {
        // Only the items URL is replaced, and it is the home's first request.
        APIConstants.ITEMS_URL = replying(body);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertUnreadableReply(main);
    }

    @Test
    public void aHomeReplyThatIsNotJsonShowsTheErrorSnackbar() throws IOException {
        homeShowsTheErrorFor("<html>502 Bad Gateway</html>");
    }

    @Test
    public void anEmptyHomeReplyShowsTheErrorSnackbar() throws IOException {
        homeShowsTheErrorFor("");
    }
}
