package shopserver;

/** Test only: the shop server's gateway check finds orders paid. */
public final class PaidOrders {

    private PaidOrders() {
    }

    /** The next verification of an open order finds it paid. */
    public static void payNextOrder(ShopServer server) {
        server.payNextOrder();
    }

    /** The order is paid at once: its designs are bought and leave the cart. */
    public static void markPaid(ShopServer server, String orderId) {
        server.markPaid(orderId);
    }
}
