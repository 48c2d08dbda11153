/*
 * Tests image browsing for a design, first in the ViewPager on ItemDetailActivity, then in
 * ImageDetailActivity. The dots helper turns the dot icons into a short string, so one assertion
 * checks which dots are visible and which one is filled. Tapping a pager image starts the viewer
 * with the image URLs and the current position as extras. The viewer's previous and next buttons
 * stop at the first and last image. The second test opens eleven images, more than the dots
 * checked here cover.
 */
package com.telnodor.craftsworld;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.johnkil.print.PrintView;
import com.telnodor.craftsworld.activities.ImageDetailActivity;
import com.telnodor.craftsworld.activities.ItemDetailActivity;
import com.telnodor.craftsworld.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewerTest extends ShopTestBase {

    /**
     * Builds one character per dot id: a hidden dot adds nothing, a filled circle adds "*", and
     * any other visible dot adds "o". So "*oo" for four ids means three visible dots, the first
     * one filled, and the fourth hidden.
     */
    static String dots(Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            PrintView dot = (PrintView) activity.findViewById(id);
            s.append(dot.getVisibility() != View.VISIBLE ? "" : dot.getIconText().equals("\u25CF") ? "*" : "o");
        }
        return s.toString();
    }

    @Test
    public void pagerImageOpensTheViewerOnItsImage() {
        ItemDetailActivity detail = DesignDetailTest.openTile(DesignListTest.openCategory(1, "Floral"), 2);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPagerItemDetailImage);
        assertEquals("*oo", dots(detail, R.id.iconCircle1, R.id.iconCircle2, R.id.iconCircle3, R.id.iconCircle4));
        pager.setCurrentItem(1);
        // After moving to the second page the pager holds three page views, so the tapped view at
        // index 1 exists.
        waitUntil("the second image", () -> pager.getChildCount() == 3);
        assertEquals("o*o", dots(detail, R.id.iconCircle1, R.id.iconCircle2, R.id.iconCircle3, R.id.iconCircle4));
        pager.getChildAt(1).findViewById(R.id.ivImageDetailInflaterImage).performClick();
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        // The viewer is given every image URL of design 2 and starts at index 1.
        assertEquals(Constants.ALL_ITEMS.get(2).getImageUrls(), intent.getStringArrayListExtra("IMAGE_URL"));
        assertEquals(1, intent.getIntExtra("IMAGE_CURRENT_POSITION", -1));

        ImageDetailActivity viewer = next(detail, ImageDetailActivity.class);
        ViewPager images = (ViewPager) viewer.findViewById(R.id.viewPagerImageDetailImage);
        int[] circles = {R.id.iconImageDetailCircle1, R.id.iconImageDetailCircle2, R.id.iconImageDetailCircle3, R.id.iconImageDetailCircle4};
        assertEquals(1, images.getCurrentItem());
        assertEquals("o*o", dots(viewer, circles));
        View previous = viewer.findViewById(R.id.btnImageDetailPrevious);
        View next = viewer.findViewById(R.id.btnImageDetailNext);
        // Two taps back from index 1 stop at 0, because previous does nothing on the first image.
        previous.performClick();
        previous.performClick();
        assertEquals(0, images.getCurrentItem());
        assertEquals("*oo", dots(viewer, circles));
        next.performClick();
        assertEquals(1, images.getCurrentItem());
        // From index 1, two taps forward end at 2, the last of three images.
        next.performClick();
        next.performClick();
        assertEquals(2, images.getCurrentItem());
        assertEquals("oo*", dots(viewer, circles));
        previous.performClick();
        assertEquals(1, images.getCurrentItem());
        viewer.findViewById(R.id.iconImageDetailClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void elevenImagesOpenOnTheEleventhWithoutADotAndStepBack() {
        // Eleven copies of one image URL, opened at index 10, the eleventh image.
        ArrayList<String> urls = new ArrayList<>(Collections.nCopies(11, server.pagesUrl() + "/images/design-1-1.png"));
        Intent intent = new Intent(context(), ImageDetailActivity.class).putStringArrayListExtra("IMAGE_URL", urls);
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, intent.putExtra("IMAGE_CURRENT_POSITION", 10)).setup().get();
        // The first, ninth and tenth dots are checked: at index 10 none of them is filled, so the
        // eleventh image has no dot.
        int[] circles = {R.id.iconImageDetailCircle1, R.id.iconImageDetailCircle9, R.id.iconImageDetailCircle10};
        assertEquals("ooo", dots(viewer, circles));
        viewer.findViewById(R.id.btnImageDetailPrevious).performClick();
        // One step back to index 9 fills the tenth dot.
        assertEquals("oo*", dots(viewer, circles));
        // Next returns to index 10, and no checked dot is filled.
        viewer.findViewById(R.id.btnImageDetailNext).performClick();
        assertEquals(10, ((ViewPager) viewer.findViewById(R.id.viewPagerImageDetailImage)).getCurrentItem());
        assertEquals("ooo", dots(viewer, circles));
    }
}
