package shopserver;

import org.robolectric.util.ReflectionHelpers;

/** Test only: account states the seed lacks, set on the stand-in's own store. */
public final class Accounts {

    /** Gives the account the seller role; a buyer made seller has no designs. */
    public static void makeSeller(ShopServer server, String email) {
        ShopStore store = ReflectionHelpers.getField(server, "store");
        synchronized (server) {
            store.byEmail(email).role = "seller";
        }
    }
}
