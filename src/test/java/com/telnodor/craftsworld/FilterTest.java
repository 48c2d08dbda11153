/*
 * Robolectric tests for FilterActivity, the screen behind the home grid's filter icon. Each tab
 * button swaps the options shown in one RecyclerView of checkbox rows. Ticks are applied through
 * the Apply menu item into the static lists in Constants, and HomeActivity narrows its grid once
 * it receives the filter's result. Because those lists are static, they outlive the screen and
 * decide which boxes a reopened filter shows ticked. The failure tests point FILTER_URL at a
 * canned reply and check the snackbar text.
 */
package com.telnodor.craftsworld;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.telnodor.craftsworld.activities.FilterActivity;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.ItemDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends ShopTestBase {

    /**
     * Returns the checkbox of one option row. The view holder is null until the RecyclerView has
     * laid out and bound that position, so the method waits for it before reaching into the row.
     */
    static CheckBox row(FilterActivity filter, int position) {
        RecyclerView list = (RecyclerView) filter.findViewById(R.id.rvFilterItems);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inflaterCheckbox);
    }

    /**
     * Taps the home's filter icon, takes the activity it started, and waits until the list holds
     * the three rows of the opening tab, so callers never see an empty list still loading.
     */
    static FilterActivity openFilter(HomeActivity home) {
        home.findViewById(R.id.ivHomeFilter).performClick();
        FilterActivity filter = next(home, FilterActivity.class);
        RecyclerView list = (RecyclerView) filter.findViewById(R.id.rvFilterItems);
        waitUntil("the machine types", () -> list.getAdapter().getItemCount() == 3);
        return filter;
    }

    /**
     * Selects a tab and idles the main looper so the work posted by the click runs before the
     * adapter is read. Some callers ignore the returned count and use this only to switch tabs.
     */
    static int count(FilterActivity filter, int tab) {
        filter.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) filter.findViewById(R.id.rvFilterItems)).getAdapter().getItemCount();
    }

    @Test
    public void appliedTicksNarrowTheListAndReopenTicked() {
        HomeActivity home = DesignListTest.openCategory(0, "All Categories");
        RecyclerView grid = DesignListTest.grid(home);
        waitUntil("all designs", () -> grid.getAdapter().getItemCount() == 10);

        FilterActivity filter = openFilter(home);
        assertEquals(4, count(filter, R.id.tvFilterSelecteArea));
        assertEquals(3, count(filter, R.id.tvFilterNumberOfNiddle));
        assertEquals(4, count(filter, R.id.tvFilterNumberOfStitch));
        assertEquals(3, count(filter, R.id.tvFilterTypeOfMachine));
        // The machine-type tab is the last one selected, so this ticks its second row. Apply later
        // records that row as id 2, while row 0 of the area tab is recorded as id 1.
        row(filter, 1).performClick();
        count(filter, R.id.tvFilterSelecteArea);
        assertEquals("10 x 10 cm", row(filter, 0).getText().toString());
        row(filter, 0).performClick();
        // Applying stores the selections and finishes the filter; the result still has to be
        // handed to home by hand.
        shadowOf(filter).clickMenuItem(R.id.actionApply);
        assertEquals(Arrays.asList(2), Constants.FILTER_SELECTED_MACHINE_TYPE_IDS);
        assertEquals(Arrays.asList(1), Constants.FILTER_SELECTED_SELECT_AREA_IDS);
        assertTrue(filter.isFinishing());
        // Robolectric does not deliver activity results by itself, so the filter's intent and
        // result code are passed to home explicitly.
        shadowOf(home).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), null);
        // The ten designs shrink to five, and every design left matches both the machine type and
        // the area ticked above.
        waitUntil("the filtered designs", () -> grid.getAdapter().getItemCount() == 5);
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            assertEquals("Multi head", item.getMachineType());
            assertEquals("10 x 10 cm", item.getSelectArea());
        }

        FilterActivity again = openFilter(home);
        assertTrue(row(again, 1).isChecked());
        // Clear only unticks the rows on screen. Leaving with back instead of Apply keeps the
        // applied ids, so a fresh filter shows the earlier tick again.
        shadowOf(again).clickMenuItem(R.id.actionClear);
        waitUntil("cleared", () -> !row(again, 1).isChecked());
        count(again, R.id.tvFilterSelecteArea);
        assertFalse(row(again, 0).isChecked());
        again.onBackPressed();
        assertEquals(Arrays.asList(2), Constants.FILTER_SELECTED_MACHINE_TYPE_IDS);
        assertTrue("the applied tick, not the cleared one", row(openFilter(home), 1).isChecked());
    }

    /** FilterActivity loading its lists from the reply, once its error snackbar shows. */
    static FilterActivity failedFilter(String reply, int messageId) throws IOException {
        // Starts FilterActivity directly, with FILTER_URL answering with the given body. It
        // returns once the snackbar shows the text of messageId.
        APIConstants.FILTER_URL = replying(reply);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        waitUntil("the error snackbar", () -> snackbar(filter) != null);
        assertEquals(filter.getString(messageId), snackbar(filter));
        return filter;
    }

    @Test
    public void listsThatAreNotJsonShowTheErrorSnackbar() throws IOException {
        // A body that is not JSON is reported with the no-connection message.
        failedFilter("<html>502 Bad Gateway</html>", R.string.no_internet_connection);
    }

    @Test
    public void aTabTappedAfterARefusedLoadShowsNothing() throws IOException {
        // A readable reply with a failure status gives the generic error, and no options are
        // loaded, so the area tab lists zero rows.
        FilterActivity filter = failedFilter("{\"response\":{\"status\":\"failure\"}}", R.string.something_went_wrong);
        assertEquals(0, count(filter, R.id.tvFilterSelecteArea));
    }
}
