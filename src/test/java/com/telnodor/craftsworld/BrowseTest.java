/*
 * Tests the browse-by-category and browse-by-designer screens with ShopTestBase's helpers. next
 * picks up the screen each tap opens and waitUntil waits for each asynchronous load. Opening a
 * tile must land on HomeActivity with the tile's name and a first page of ten designs, all of them
 * matching that tile. The last two tests send each screen an empty reply and then an HTML one
 * through replying, and expect the error snackbar.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.BrowseByCategoryActivity;
import com.telnodor.craftsworld.activities.BrowseByDesignerActivity;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.ItemDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends ShopTestBase {

    /**
     * Reads the name text of the i-th tile, counted from the top of the tile layout.
     */
    private static String tile(ViewGroup tiles, int i) {
        return ((TextView) tiles.getChildAt(i).findViewById(R.id.tvCategoryInflaterName)).getText().toString();
    }

    /** "All Categories" first, then the six categories of the shop. */
    private static void assertCategories(ViewGroup tiles) {
        // Seven tiles are "All Categories" plus the six categories, so tile 6 is the last
        // category.
        assertEquals(7, tiles.getChildCount());
        assertEquals("All Categories", tile(tiles, 0));
        assertEquals("Floral", tile(tiles, 1));
        assertEquals("Festive", tile(tiles, 6));
    }

    /** Taps the tile: HomeActivity opens under its name with a first page of only its designs. */
    private static void open(Activity from, ViewGroup tiles, int i, String descriptionPart) {
        String name = tile(tiles, i);
        tiles.getChildAt(i).performClick();
        final HomeActivity home = next(from, HomeActivity.class);
        // The designs arrive asynchronously, so the checks wait until the home list has at least
        // one row.
        waitUntil("the designs", () -> ((RecyclerView) home.findViewById(R.id.rvHomeItems)).getAdapter().getItemCount() > 0);
        assertEquals(name, ((TextView) home.findViewById(R.id.tvHomeCategoryName)).getText().toString());
        // Constants.ALL_ITEMS holds the loaded designs. A full page of ten whose descriptions all
        // contain the part shows that only the chosen tile's designs were requested.
        assertEquals(10, Constants.ALL_ITEMS.size());
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            assertTrue(item.getDescription(), item.getDescription().contains(descriptionPart));
        }
    }

    @Test
    public void drawerBrowseByCategoryShowsHomesCategoriesAndOpensOne() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the main screen has loaded its categories before the browse screen opens, so
        // this case opens it with them already there; the next test covers the case without them.
        waitUntil("the home categories", () -> ((ViewGroup) main.findViewById(R.id.llCategoryItems)).getChildCount() > 0);
        BrowseByCategoryActivity browse = next(drawer(main, R.id.navItemBrowseCategory), BrowseByCategoryActivity.class);

        ViewGroup tiles = browse.findViewById(R.id.llBrowseByCategory);
        assertCategories(tiles);
        // Tile 1 is "Floral", so every design on the page must carry the floral description text.
        open(browse, tiles, 1, ": a floral design by ");
    }

    @Test
    public void withoutCategoriesItLoadsThemAndPullToRefreshReloads() {
        BrowseByCategoryActivity browse = Robolectric.buildActivity(BrowseByCategoryActivity.class).setup().get();
        final ViewGroup tiles = browse.findViewById(R.id.llBrowseByCategory);
        waitUntil("the categories", () -> tiles.getChildCount() > 0);
        assertCategories(tiles);

        pullToRefresh(browse, R.id.swipeRefreshLayoutBrowseByCategory);
        // The refresh empties the tiles at once, which tells the reload apart from the first load.
        assertEquals(0, tiles.getChildCount());
        waitUntil("the categories again", () -> tiles.getChildCount() > 0);
        assertCategories(tiles);
    }

    @Test
    public void drawerBrowseByDesignerOpensOnlyThatDesignersDesigns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseByDesignerActivity browse = next(drawer(main, R.id.navItemBrowseDesigner), BrowseByDesignerActivity.class);
        final ViewGroup tiles = browse.findViewById(R.id.llBrowseByDesigner);
        waitUntil("the designers", () -> tiles.getChildCount() > 0);
        // Three tiles, with the designer under test at index 1.
        assertEquals(3, tiles.getChildCount());
        assertEquals("Meera Shah", tile(tiles, 1));

        open(browse, tiles, 1, " design by Meera Shah.");
    }

    @Test
    public void designersThatAreEmptyOrNotJsonShowTheErrorSnackbar() throws IOException {
        for (String reply : new String[]{"", "<html>502 Bad Gateway</html>"}) {
            // The static URL is pointed at replying for each reply, so the screen built next reads
            // that reply.
            APIConstants.DESIGNER_LIST_URL = replying(reply);
            BrowseByDesignerActivity browse = Robolectric.buildActivity(BrowseByDesignerActivity.class).setup().get();
            assertUnreadableReply(browse);
        }
    }

    @Test
    public void categoriesThatAreEmptyOrNotJsonShowTheErrorSnackbar() throws IOException {
        for (String reply : new String[]{"", "<html>502 Bad Gateway</html>"}) {
            APIConstants.ITEM_CATEGORY_URL = replying(reply);
            BrowseByCategoryActivity browse = Robolectric.buildActivity(BrowseByCategoryActivity.class).setup().get();
            assertUnreadableReply(browse);
        }
    }
}
