/*
 * These tests cover downloading a bought design from its detail screen, where the Buy Now button
 * reads Download. Each test logs a buyer in, marks an order for design 9 as paid on the server,
 * opens the design from the purchase history and clicks that button. With storage permission, the
 * file is written under CraftsWorld with the server's bytes. Without permission, the screen
 * requests it and writes nothing. An account that never bought the design gets the server's
 * refusal. A reply that is not JSON shows the error snackbar.
 */
package com.telnodor.craftsworld;

import android.Manifest;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.google.gson.Gson;
import com.telnodor.craftsworld.activities.ItemDetailActivity;
import com.telnodor.craftsworld.activities.PurchaseHistoryActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.models.DownloadDesignModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import shopserver.PaidOrders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends ShopTestBase {

    /** Where design 9 (code CW1009) is written; external storage is new for each test. */
    private static File designFile() {
        // The file name is the design code CW1009 with a .dst extension, in a CraftsWorld folder
        // on external storage.
        return new File(Environment.getExternalStorageDirectory(), "CraftsWorld/CW1009.dst");
    }

    @Test
    public void aBoughtDesignDownloadsItsFileUnderCraftsWorld() throws Exception {
        // Permission is granted before the screen opens, so the click writes the file without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemDetailActivity detail = detailOfBoughtDesign();
        Button download = detail.findViewById(R.id.btnItemDetailBuyNow);
        assertEquals("Download", download.getText().toString());
        download.performClick();

        waitUntil("the file", () -> designFile().exists());
        DownloadDesignModel served = new Gson().fromJson(call("POST", "/download-file", token(), "item_id=9"), DownloadDesignModel.class);
        // The server sends the file as Base64 text. The MIME decoder accepts line breaks in it,
        // and the written bytes must equal the decoded ones.
        assertArrayEquals(Base64.getMimeDecoder().decode(served.getData().getFile()), Files.readAllBytes(designFile().toPath()));
        assertEquals("File Downloaded Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionDownloadAsksForIt() throws Exception {
        ItemDetailActivity detail = detailOfBoughtDesign();
        detail.findViewById(R.id.btnItemDetailBuyNow).performClick();
        // Without a grant, the click requests exactly WRITE_EXTERNAL_STORAGE and writes no file.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        assertEquals("Storage Permission Require", ShadowToast.getTextOfLatestToast());
        assertFalse(designFile().exists());
    }

    @Test
    public void theServerRefusesADesignTheCallerDidNotBuy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemDetailActivity detail = detailOfBoughtDesign();
        // The screen was opened as the buyer, so it still shows Download. The refusal comes back
        // from the server as a toast.
        logIn("seller@mail.example", "seller123");   // another account, which never bought it
        detail.findViewById(R.id.btnItemDetailBuyNow).performClick();
        waitUntil("the refusal", () -> "Buy this design before downloading it.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(designFile().exists());
    }

    @Test
    public void aDownloadReplyThatIsNotJsonShowsTheErrorSnackbar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItemDetailActivity detail = detailOfBoughtDesign();
        // Only the download URL is replaced, after the purchase history and detail screen have
        // loaded normally.
        APIConstants.DOWNLOAD_DESIGN_URL = replying("<html>502 Bad Gateway</html>");
        detail.findViewById(R.id.btnItemDetailBuyNow).performClick();
        assertUnreadableReply(detail);
    }

    /** The buyer buys design 9 and opens it from the purchase history. */
    private static ItemDetailActivity detailOfBoughtDesign() throws Exception {
        logIn("buyer@mail.example", "buyer123");
        // openOrder(9) opens an order for design 9. PaidOrders marks it paid directly on the
        // server, without the payment screen.
        PaidOrders.markPaid(server, openOrder(9));
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        final RecyclerView tiles = history.findViewById(R.id.rvPurchasedItems);
        // The history must hold exactly this one design before row 0 is clicked.
        waitUntil("the bought design", () -> tiles.getAdapter().getItemCount() == 1);
        row(tiles, 0).findViewById(R.id.flItemParent).performClick();
        return next(history, ItemDetailActivity.class);
    }
}
