package com.telnodor.craftsworld;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ShopTestBase {

    @Test
    public void splashOpensMainWithItsDrawerAndHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final MainActivity main = next(splash, MainActivity.class);

        assertNotNull(main.findViewById(R.id.nav_view));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.homeContainer));
        waitUntil("the newest designs", () -> ((RecyclerView) main.findViewById(R.id.rvHomeLatestTrendz)).getAdapter().getItemCount() > 0);
    }
}
