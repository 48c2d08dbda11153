/*
 * These tests cover the design detail screen opened from a tile of the paged design grid. The
 * screen shows one design's fields. Its left and right arrows step through Constants.ALL_ITEMS,
 * which the grid and detail screens share and which grows as later pages load. After going back,
 * the grid must not list any design twice. Another test gives the screen a page whose next-page
 * URL returns an empty body. A third checks that Add to Cart and Buy Now ask a logged-out user to
 * log in, and change the server cart or start payment once the user is logged in.
 */
package com.telnodor.craftsworld;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.ItemDetailActivity;
import com.telnodor.craftsworld.activities.PaytmActivity;
import com.telnodor.craftsworld.constants.Constants;
import com.google.gson.Gson;
import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.ItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DesignDetailTest extends ShopTestBase {

    /** The design detail opened from the list's tile at the given position. */
    static ItemDetailActivity openTile(HomeActivity home, int position) {
        // The method waits for the first page of 10 tiles, then scrolls the position into view. A
        // tile off screen has no view holder, so the scroll must come before the lookup. It then
        // clicks the tile's parent frame and returns the detail screen that click started.
        RecyclerView grid = DesignListTest.grid(home);
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 10);
        grid.scrollToPosition(position);
        waitUntil("the tile", () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.flItemParent).performClick();
        return next(home, ItemDetailActivity.class);
    }

    @Test
    public void detailShowsTheDesignAndStepsThroughTheWholeList() {
        HomeActivity home = DesignListTest.openCategory(1, "Floral");
        ItemDetailActivity detail = openTile(home, 0);
        assertEquals("Orchid Sprig", text(detail, R.id.tvItemDetailItemName));
        assertEquals("Rs. 550", text(detail, R.id.tvItemDetailItemPrice));
        assertEquals("CW1001", text(detail, R.id.tvItemDetailDesignId));
        assertEquals("6", text(detail, R.id.tvItemDetailNumberOfNeedle));
        assertEquals("13 x 18 cm", text(detail, R.id.tvItemDetailArea));
        assertEquals("Multi head", text(detail, R.id.tvItemDetailTypeOfMachine));
        assertEquals("Up to 5,000", text(detail, R.id.tvItemDetailNumberOfStich));
        assertEquals("Orchid Sprig: a floral design by Ravi Mehta.", text(detail, R.id.tvItemDetailDescription));
        assertEquals("37", text(detail, R.id.tvItemDetailNumberOfPurchases));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iconCircle2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iconCircle3).getVisibility());
        // At position 0 there is no earlier design, so the left arrow is disabled.
        assertFalse(detail.findViewById(R.id.ivItemDetailLeftSideArrow).isEnabled());

        View right = detail.findViewById(R.id.ivItemDetailRightSideArrow);
        // Two right clicks move from position 0 to 2, still inside the first page.
        right.performClick();
        right.performClick();
        assertEquals("Magnolia Medallion", text(detail, R.id.tvItemDetailItemName));
        assertEquals("Rs. 400 (15% off)", text(detail, R.id.tvItemDetailItemPrice));
        assertTrue(detail.findViewById(R.id.ivItemDetailLeftSideArrow).isEnabled());
        // Each click moves one design further, from position 2 to 20. Before each click the loop
        // waits until ALL_ITEMS has the target index, because later pages arrive asynchronously.
        for (int position = 3; position <= 20; position++) {
            final int loaded = position;
            waitUntil("design " + position, () -> Constants.ALL_ITEMS.size() > loaded);
            right.performClick();
        }
        // The 21 designs come in three pages: 10, 10 and 1.
        assertEquals(21, Constants.ALL_ITEMS.size());
        assertEquals(Constants.ALL_ITEMS.get(20).getName(), text(detail, R.id.tvItemDetailItemName));
        // At the last design there is nothing further, so the right arrow is disabled.
        assertFalse(right.isEnabled());

        detail.onBackPressed();
        // Robolectric does not deliver the result on its own, so the detail screen's result code
        // is passed to the home screen by hand.
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        RecyclerView grid = DesignListTest.grid(home);
        // Three rounds of waiting and scrolling to the last tile give the grid every chance to
        // request more pages. Designs already loaded by the detail screen must not be appended
        // again.
        for (int page = 1; page <= 3; page++) {
            awaitRequests();
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        }
        awaitRequests();
        Set<Integer> ids = new HashSet<>();
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            // HashSet.add returns false for an id already seen, so the assertion fails and names
            // that id.
            assertTrue("listed twice: " + item.getId(), ids.add(item.getId()));
        }
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyNextPageShowsTheErrorAndTheRightArrowStaysOnTheLastDesign() throws Exception {
        // The first page of category 1 is fetched from the server directly. Its next_page_url is
        // then pointed at a reply with an empty body.
        ItemModel page = new Gson().fromJson(call("POST", "/item-all", null, "category_id=1"), ItemModel.class);
        // ReflectionHelpers sets the field by name on the parsed page data.
        ReflectionHelpers.setField(page.getData(), "nextPageUrl", replying(""));
        // The grid is not opened here, so ALL_ITEMS is filled by hand.
        Constants.ALL_ITEMS.addAll(page.getData().getData());
        Intent intent = new Intent(context(), ItemDetailActivity.class).putExtra(Constants.ITEM_DATA, page);
        // Position 9 is the last design of the first page, so the screen requests the next page at
        // once, and that request fails.
        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent.putExtra(Constants.CURRENT_ITEM_POSITION, 9)).setup().get();
        waitUntil("the error", () -> snackbar(detail) != null);
        // With no next page loaded, the right click must stay at position 9, and ALL_ITEMS stays
        // at 10 designs.
        detail.findViewById(R.id.ivItemDetailRightSideArrow).performClick();
        awaitRequests();
        assertEquals(Constants.ALL_ITEMS.get(9).getName(), text(detail, R.id.tvItemDetailItemName));
        assertEquals(10, Constants.ALL_ITEMS.size());
    }

    @Test
    public void cartAndBuyNowAskForLoginThenChangeTheServerCart() throws Exception {
        // A controller is kept so the list can be paused and resumed to refresh its cart badge.
        ActivityController<HomeActivity> list = DesignListTest.open(Constants.SELECTED_CATEGORY, 1, "Floral").setup();
        TextView badge = (TextView) list.get().findViewById(R.id.tvHomeTotalCartItems);
        ItemDetailActivity detail = openTile(list.get(), 0);
        Button cart = (Button) detail.findViewById(R.id.btnItemDetailAddToCart);
        cart.performClick();
        // While logged out, each button shows a dialog instead of acting. Buy Now must not start
        // any activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.btnItemDetailBuyNow).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        logIn("buyer@mail.example", "buyer123");
        cart.performClick();
        // HeartTest.cartIds reads the server's cart. Design 1 is the first Floral tile.
        waitUntil("the design in the cart", () -> HeartTest.cartIds().contains(1));
        // Once the add succeeds, the label changes to Remove from Cart, and the next click removes
        // the design.
        waitUntil("the remove button", () -> cart.getText().toString().equals("Remove from Cart"));
        list.pause().resume();
        // The badge is read after a pause and resume: 1 after the add, 0 after the removal.
        assertEquals("1", badge.getText().toString());
        cart.performClick();
        waitUntil("the add button", () -> cart.getText().toString().equals("Add to Cart"));
        assertTrue(HeartTest.cartIds().isEmpty());
        list.pause().resume();
        assertEquals("0", badge.getText().toString());

        detail.findViewById(R.id.btnItemDetailBuyNow).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaytmActivity.class.getName(), pay.getComponent().getClassName());
        // Once logged in, Buy Now starts payment for this design alone.
        assertEquals("1", pay.getStringExtra(Constants.BUY_ITEM_IDS));
    }
}
