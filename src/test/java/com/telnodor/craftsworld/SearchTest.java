/*
 * Tests searching designs from the main toolbar's search box, which opens the home list, and
 * searching again from the home toolbar. searchView waits until the toolbar's menu holds the
 * search item. assertListed waits for the list count, then checks that every loaded name in
 * Constants.ALL_ITEMS contains the text, so an empty text checks only the count.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.ItemDataModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends ShopTestBase {

    static SearchView searchView(Activity activity, int toolbar) {
        Toolbar bar = (Toolbar) activity.findViewById(toolbar);
        // The toolbar's menu is filled in after setup, hence the wait before taking the action
        // view.
        waitUntil("the search box", () -> bar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
    }

    static void assertListed(RecyclerView grid, String text, int count) {
        waitUntil(count + " designs named " + text, () -> grid.getAdapter().getItemCount() == count);
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            assertTrue(item.getName(), item.getName().contains(text));
        }
    }

    @Test
    public void mainSearchListsTheMatchesAndTheListSearchesAgainUntilClosed() {
        MainActivity main = HeartTest.openMain();
        searchView(main, R.id.toolbarMain).setQuery("Rose", true);
        // Submitting the query on main starts the home screen.
        HomeActivity home = next(main, HomeActivity.class);
        RecyclerView grid = DesignListTest.grid(home);
        assertListed(grid, "Rose", 5);

        SearchView search = searchView(home, R.id.toolbarHome);
        // The home search box carries over the query from main.
        assertEquals("Rose", search.getQuery().toString());
        search.setQuery("Peacock", true);
        assertListed(grid, "Peacock", 2);

        // The first tap on the close button clears the text, the second closes the search.
        View close = search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        close.performClick();
        close.performClick();
        // With the search closed, the unfiltered first page of ten comes back and the box is
        // empty.
        assertListed(grid, "", 10);
        assertEquals("", search.getQuery().toString());
    }
}
