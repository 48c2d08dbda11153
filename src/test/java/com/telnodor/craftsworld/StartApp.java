/*
 * The app is run from SplashActivity under Robolectric, and the main looper is advanced three
 * seconds so the splash's delayed hand-off runs. The MainActivity it started is then taken, and
 * the test waits until both home lists hold entries before printing them.
 */
package com.telnodor.craftsworld;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SplashActivity;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.ItemDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the shop server stand-in and the app from SplashActivity
 * under Robolectric, its host here, and prints what the home screen shows.
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() {
        System.out.println("Shop server stand-in: " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The three seconds are virtual looper time. StartTest shows the hand-off falls after 2.9
        // s and by 3 s, so a shorter idle leaves next() with no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final MainActivity main = next(splash, MainActivity.class);
        final RecyclerView special = (RecyclerView) main.findViewById(R.id.rvHomeSpecialItems);
        final ViewGroup categories = (ViewGroup) main.findViewById(R.id.llCategoryItems);
        // Both lists are checked together, since either can still be empty when the other has
        // filled. Reading the counts before this wait can print zero.
        waitUntil("the home screen", () -> special.getAdapter().getItemCount() > 0 && categories.getChildCount() > 0);

        System.out.println("Home of " + main.getClass().getSimpleName() + ":");
        System.out.println("  Newest designs:");
        // The newest designs are printed from the shared Constants.ALL_ITEMS list rather than from
        // a view, so they show whatever that list holds at this point.
        for (ItemDataModel item : Constants.ALL_ITEMS) {
            System.out.println("    " + item.getName() + "  Rs. " + item.getPrice());
        }
        System.out.println("  Special designs: " + special.getAdapter().getItemCount());
        System.out.println("  Categories:");
        // Each category is an inflated child row of llCategoryItems, and its name is read from
        // that row's tvCategoryInflaterName.
        for (int i = 0; i < categories.getChildCount(); i++) {
            System.out.println("    " + ((TextView) categories.getChildAt(i).findViewById(R.id.tvCategoryInflaterName)).getText());
        }
    }
}
