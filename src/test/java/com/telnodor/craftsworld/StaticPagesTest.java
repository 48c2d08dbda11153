package com.telnodor.craftsworld;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StaticPagesTest extends ShopTestBase {

    private static String page(String file) {
        InputStream in = ShopServer.class.getResourceAsStream("/shopserver/pages/" + file);
        // The "\\A" delimiter makes next() return the whole stream as one token. A missing
        // resource makes the Scanner constructor throw NullPointerException, and an empty file
        // makes next() throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * This is a depth-first search from any root for a TextView whose text equals the given one
     * exactly. It finds the message wherever it sits in the window.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test is part of the loop condition, so a plain View ends the loop at once
        // instead of failing the cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachDrawerPageOpensWithItsTitleAndShowsThePageFromTheServer() {
        // The items, titles and files arrays are read in parallel: entry i of each belongs to the
        // same page, so reordering one array alone breaks the test.
        int[] items = {R.id.navItemAboutUs, R.id.navItemContactUs, R.id.navItemTermsAndCondition,
                R.id.navItemPrivacyPolicy, R.id.navItemRefundAndCancellation};
        int[] titles = {R.string.about_us, R.string.contact_us, R.string.terms_and_condition,
                R.string.privacy_and_policy, R.string.refund_and_cancellation};
        String[] files = {"about.html", "contact.html", "terms_condition.html", "policy.html", "refund_cancellation.html"};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < items.length; i++) {
            WebViewActivity screen = next(drawer(main, items[i]), WebViewActivity.class);
            assertEquals(context().getString(titles[i]), ((TextView) screen.findViewById(R.id.tvWebviewName)).getText().toString());
            final ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
            // The test waits here because the page data may arrive after setup returns. The data
            // is then compared with the server's own resource file.
            waitUntil(files[i], () -> web.getLastLoadDataWithBaseURL() != null);
            assertEquals(page(files[i]), web.getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void anUnreachablePageShowsTheErrorSnackbar() {
        // Nothing is expected to listen on loopback port 1, so the fetch fails, and the test
        // checks that no page data is ever loaded.
        Intent intent = new Intent(context(), WebViewActivity.class)
                .putExtra("WEB_URL", "http://127.0.0.1:1/about.html").putExtra("NAME", "About Us");
        final WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        waitUntil("the error snackbar", () -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.check_internet_connection)));
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aPageWithAHashAndAPercentReachesTheWebViewWhole() throws Exception {
        // '#' and '%' have special meanings in URLs, so this page catches any step that handles
        // the HTML as URL text and cuts or decodes it.
        String page = "<p style=\"color:#336699\">100% cotton. <a href=\"#top\">Top</a></p>";
        Intent intent = new Intent(context(), WebViewActivity.class).putExtra("WEB_URL", replying(page)).putExtra("NAME", "About Us");
        final ShadowWebView web = shadowOf((WebView) Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview));
        waitUntil("the page", () -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(page, web.getLastLoadDataWithBaseURL().data);
    }
}
