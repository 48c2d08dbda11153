/*
 * Tests the seller report screen. A seller sees the report item in the drawer and a list of their
 * designs with price and downloads, and a seller with no designs sees the empty text. A buyer
 * neither sees the item nor gets a report, and an unreadable reply shows the error snackbar.
 * Accounts.makeSeller turns an existing account into a seller on the server before logging in.
 */
package com.telnodor.craftsworld;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SellerReportActivity;
import com.telnodor.craftsworld.constants.APIConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shopserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SellerReportTest extends ShopTestBase {

    @Test
    public void drawerReportListsTheSellersDesignsWithPriceAndDownloads() throws Exception {
        logIn("seller@mail.example", "seller123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For a seller the drawer shows the report item; the buyer check in the next test expects
        // it hidden.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navItemReport).isVisible());
        // drawer taps the item and returns main, from which next opens the report screen.
        SellerReportActivity report = next(drawer(main, R.id.navItemReport), SellerReportActivity.class);

        final RecyclerView list = report.findViewById(R.id.rvSellerReportItems);
        // Waits for laid-out child rows rather than the adapter count, since the row at 0 is read
        // next.
        waitUntil("the report rows", () -> list.getChildCount() > 0);
        // The adapter holds twenty designs, though not all of them need to be laid out.
        assertEquals(20, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Orchid Sprig", text(row, R.id.tvSellerReportItemName));
        // The price is shown with an Rs. prefix, and the download count with a label.
        assertEquals("Rs. 550", text(row, R.id.tvSellerReportItemPrice));
        assertEquals("Downloads: 37", text(row, R.id.tvSellerReportTotalDownloads));
        assertEquals(View.GONE, report.findViewById(R.id.tvSellerReportNoItems).getVisibility());
    }

    @Test
    public void aSellerWithoutDesignsGetsTheEmptyTextAndABuyerTheRefusal() throws Exception {
        // The account is made a seller on the server before logIn, so the user details logIn
        // fetches already carry that role.
        Accounts.makeSeller(server, "test.user@mail.example");
        logIn("test.user@mail.example", "YOUR_PASSWORD");
        final SellerReportActivity empty = Robolectric.buildActivity(SellerReportActivity.class).setup().get();
        waitUntil("the empty text", () -> empty.findViewById(R.id.tvSellerReportNoItems).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvSellerReportItems).getVisibility());

        logIn("buyer@mail.example", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navItemReport).isVisible());
        // Opened directly, the report screen still asks the server, and the server's refusal shows
        // as a toast.
        Robolectric.buildActivity(SellerReportActivity.class).setup();
        waitUntil("the refusal", () -> "Only sellers have a purchase report.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReportThatIsNotJsonShowsTheErrorSnackbar() throws Exception {
        // The report address answers with an HTML page, so the reply cannot be parsed as JSON.
        APIConstants.SELLER_ITEM_LIST_URL = replying("<html>502 Bad Gateway</html>");
        final SellerReportActivity report = Robolectric.buildActivity(SellerReportActivity.class).setup().get();
        assertUnreadableReply(report);
    }
}
