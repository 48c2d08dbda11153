/*
 * Tests the order history screen, OrderActivity. The test builds three server orders in different
 * states, then compares each row with the server's own order-history list, fetched directly
 * through Gson. Each row's status has its own text and colour, and tapping a row opens
 * OrderDetailActivity with that order's lines. Other tests cover a reply that is not JSON, and
 * closing the screen while the orders are still loading.
 */
package com.telnodor.craftsworld;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.OrderActivity;
import com.telnodor.craftsworld.activities.OrderDetailActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.models.OrderDetailModel;
import com.telnodor.craftsworld.models.OrderModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import shopserver.PaidOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OrderTest extends ShopTestBase {

    @Test
    public void theDrawerListsEachOrderAndARowOpensItsLines() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // Creates three orders: the one for design 4 is never paid, the one for designs 7 and 9 is
        // verified unpaid and so fails, and the one for design 12 is marked paid.
        openOrder(4);                                                        // left open
        call("POST", "/verify-transaction", token(), "MID=m&ORDERID=" + openOrder(7, 9));   // unpaid: failed
        PaidOrders.markPaid(server, openOrder(12));                          // paid
        // The server's own list gives the expected value of each row, in the same order the screen
        // shows them.
        List<OrderDetailModel> orders = new Gson().fromJson(call("POST", "/order-history", token(), ""), OrderModel.class).getData().getData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navItemOrderHistory, 0);
        OrderActivity orderList = next(main, OrderActivity.class);

        final RecyclerView rows = orderList.findViewById(R.id.rvOrders);
        waitUntil("the orders", () -> rows.getAdapter().getItemCount() == 3);
        // The rows list newest first, so the paid order comes first and the open one last.
        String[] statuses = {"SUCCESS", "FAILED", "OPEN"};
        int[] colours = {R.color.color_green, R.color.color_red, R.color.color_indigo};
        for (int i = 0; i < 3; i++) {
            View row = row(rows, i);
            OrderDetailModel order = orders.get(i);
            assertEquals(order.getOrderID(), text(row, R.id.tvOrderInflaterOrderId));
            assertEquals(order.getDate(), text(row, R.id.tvOrderInflaterOrderDate));
            assertEquals("Transaction ID: " + order.getTransactionID(), text(row, R.id.tvOrderInflaterTransactionId));
            assertEquals("Amount: Rs. " + order.getTotalAmount(), text(row, R.id.tvOrderInflaterTransactionAmount));
            TextView status = row.findViewById(R.id.tvOrderInflaterOrderStatus);
            assertEquals(statuses[i], status.getText().toString());
            assertEquals(orderList.getResources().getColor(colours[i]), status.getCurrentTextColor());
        }
        // The failed order is designs 7 and 9, whose lines at 700.00 and 750.00 total 1450.00.
        assertEquals("Amount: Rs. 1450.00", text(row(rows, 1), R.id.tvOrderInflaterTransactionAmount));

        row(rows, 1).performClick();
        OrderDetailActivity detail = next(orderList, OrderDetailActivity.class);
        RecyclerView lines = detail.findViewById(R.id.rvOrderItems);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("700.00", text(row(lines, 0), R.id.tvOrderItemPrice));
        assertEquals(orders.get(1).getItems().get(1).getName(), text(row(lines, 1), R.id.tvOrderItemName));
        assertEquals("750.00", text(row(lines, 1), R.id.tvOrderItemPrice));
    }

    @Test
    public void anOrderListThatIsNotJsonShowsTheErrorSnackbar() throws IOException {
        APIConstants.ORDER_HISTORY_URL = replying("<html>502 Bad Gateway</html>");
        // OrderActivity is built directly, so its first request gets the broken reply.
        final OrderActivity orderList = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertUnreadableReply(orderList);
    }

    @Test
    public void closingWhileTheOrdersLoadClosesTheDialogAndDropsTheReply() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        openOrder(4);
        // Only create runs, so the progress dialog is showing while the orders are still loading.
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the activity must close the progress dialog.
        controller.destroy();
        assertFalse(progress.isShowing());
        // Once the request has finished, the list is still empty, so the reply that came back
        // after destroy was not shown.
        awaitRequests();
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.rvOrders)).getAdapter().getItemCount());
    }
}
