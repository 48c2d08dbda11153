/*
 * Drives checkout end to end under Robolectric against the shop server that ShopTestBase resets
 * before each test. The cart screen's Checkout button starts the payment screen, and that screen
 * ends by opening the purchase history. The tests then read the order and the cart back straight
 * from the server's API and compare them with what the screens show. PaidGateway decides whether a
 * payment answers paid: one test switches it to paid, and it is switched back after each test, so
 * the unpaid path is the default. Two tests point the checksum address at a local server that
 * returns a fixed body, to check how the payment screen fails.
 */
package com.telnodor.craftsworld;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.paytm.pgsdk.PaidGateway;
import com.telnodor.craftsworld.activities.CartActivty;
import com.telnodor.craftsworld.activities.OrderActivity;
import com.telnodor.craftsworld.activities.PaytmActivity;
import com.telnodor.craftsworld.activities.PurchaseHistoryActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.CartModel;
import com.telnodor.craftsworld.models.OrderDetailModel;
import com.telnodor.craftsworld.models.OrderModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.PaidOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends ShopTestBase {

    /**
     * ShopTestBase's reset puts addresses and constants back but does not touch PaidGateway, so
     * this keeps a paid answer from one test from reaching the next.
     */
    @After
    public void backToUnpaid() {
        PaidGateway.answerPaid(false);
    }

    @Test
    public void anUnpaidCheckoutFailsTheOrderAndKeepsTheCart() throws Exception {
        // With the default unpaid answer nothing is bought, so the test waits for the history's
        // empty text rather than for tiles.
        logIn("buyer@mail.example", "buyer123");
        putInCart(4, 9);
        final PurchaseHistoryActivity history = checkOut();
        waitUntil("the empty purchase history", () -> history.findViewById(R.id.tvPurchaseHistoryNoRecords).getVisibility() == View.VISIBLE);

        // This test makes only one order, so index 0 of the server's order history is the order
        // this checkout opened, with the two cart designs as its items.
        OrderDetailModel order = orders().get(0);
        assertEquals("TXN_FAILURE", order.getOrderStatus());
        assertEquals(2, order.getItems().size());
        // A failed payment leaves both lines in the server's cart.
        assertEquals(2, cart().getData().getData().size());
        // The order list fills from a request, hence the wait before reading the first row, whose
        // status the screen shows as FAILED for the server's TXN_FAILURE.
        final OrderActivity orderList = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final RecyclerView rows = orderList.findViewById(R.id.rvOrders);
        waitUntil("the order", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("FAILED", text(row(rows, 0), R.id.tvOrderInflaterOrderStatus));
    }

    @Test
    public void aPaidCheckoutBuysTheDesignsAndEmptiesTheCart() throws Exception {
        // The gateway and the server are both told to treat the next payment as paid, so the
        // checkout takes the success path all the way through.
        PaidGateway.answerPaid(true);
        PaidOrders.payNextOrder(server);
        logIn("buyer@mail.example", "buyer123");
        putInCart(4, 9);
        PurchaseHistoryActivity history = checkOut();
        final RecyclerView tiles = history.findViewById(R.id.rvPurchasedItems);
        // One tile per bought design; each is expected to show the purchased marker, and the
        // server's cart is expected to be empty.
        waitUntil("the bought designs", () -> tiles.getAdapter().getItemCount() == 2);

        assertEquals("TXN_SUCCESS", orders().get(0).getOrderStatus());
        assertEquals(View.VISIBLE, row(tiles, 0).findViewById(R.id.flItemPurchased).getVisibility());
        assertEquals(View.VISIBLE, row(tiles, 1).findViewById(R.id.flItemPurchased).getVisibility());
        assertEquals(0, cart().getData().getData().size());
    }

    @Test
    public void anEmptyIdListFinishesWithTheErrorToast() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // An empty id list is enough to fail: setup() alone leaves the screen finishing, with no
        // waitUntil, and the generic error toast is the latest one.
        Intent intent = new Intent(context(), PaytmActivity.class).putExtra(Constants.BUY_ITEM_IDS, "");
        PaytmActivity paytm = Robolectric.buildActivity(PaytmActivity.class, intent).setup().get();
        assertTrue(paytm.isFinishing());
        assertEquals(paytm.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChecksumReplyThatIsEmptyOrNotJsonFinishesWithTheErrorToast() throws Exception {
        // replying repoints the same local server at each body in turn, so both an empty reply and
        // an HTML page reach the payment screen from one address; either way the screen must
        // finish with the no-connection toast.
        for (String body : new String[]{"", "<html>502 Bad Gateway</html>"}) {
            APIConstants.CHECKSUM_URL = replying(body);
            // A single id gets past the empty-list case above and on to the checksum request.
            Intent intent = new Intent(context(), PaytmActivity.class).putExtra(Constants.BUY_ITEM_IDS, "4");
            PaytmActivity paytm = Robolectric.buildActivity(PaytmActivity.class, intent).setup().get();
            waitUntil("the screen to finish", paytm::isFinishing);
            assertEquals(paytm.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens the cart of two lines, taps Checkout and follows the payment to the purchase history it opens. */
    private static PurchaseHistoryActivity checkOut() {
        final CartActivty cart = Robolectric.buildActivity(CartActivty.class).setup().get();
        // Waits for the cart to show a count of 2, so callers of checkOut must have put exactly
        // two designs in the cart.
        waitUntil("the cart", () -> text(cart, R.id.tvCartTotalItems).equals("2"));
        cart.findViewById(R.id.btnCartCheckout).performClick();
        final PaytmActivity paytm = next(cart, PaytmActivity.class);
        // The payment screen finishes by itself once the payment ends, paid or not; the history it
        // started is then opened with next.
        waitUntil("the payment to end", paytm::isFinishing);
        return next(paytm, PurchaseHistoryActivity.class);
    }

    private static List<OrderDetailModel> orders() throws Exception {
        // The order history is a POST with an empty form, and the order list sits two levels down,
        // in data and then its inner data.
        return new Gson().fromJson(call("POST", "/order-history", token(), ""), OrderModel.class).getData().getData();
    }

    private static CartModel cart() throws Exception {
        // A GET with no form body; the cart lines are read at getData().getData() by the tests
        // above.
        return new Gson().fromJson(call("GET", "/cart", token(), null), CartModel.class);
    }
}
