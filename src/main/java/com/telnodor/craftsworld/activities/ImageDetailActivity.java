/*
 * Shows a swipeable pager of image URLs passed in by the launching activity, with previous and
 * next buttons, a close icon and a row of up to ten dot indicators. onCreate looks up the views,
 * reads the intent extras and attaches the pager adapter. Only when the image list is present does
 * it build the dots, attach the listeners and paint the first dot. currentPosition is the shared
 * state: it is seeded from the intent, stepped by the buttons and overwritten by the pager's
 * page-selected callback, which also repaints the dots.
 */
package com.telnodor.craftsworld.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.github.johnkil.print.PrintView;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.adapters.ImageDetailViewPagerAdapter;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity {

    private ViewPager viewPagerImageDetailImage;
    private PrintView iconImageDetailClose;
    private ArrayList<String> images;
    private int currentPosition;
    private ArrayList<PrintView> iconCircles;
    private Button btnImageDetailPrevious, btnImageDetailNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        // Must run before getDataFromPreviousActivity, which sets the adapter on the pager and
        // would otherwise meet a null view.
        getAllWidgetReference();
        getDataFromPreviousActivity();
        // Activity is already finishing when no images were passed
        if (images == null) {
            return;
        }
        // The dots must exist before either resetCircles or resetCirclesForFirstTime index into
        // iconCircles.
        initializeCircles();
        bindWidgetsWithAnEvent();
        resetCirclesForFirstTime();
    }

    private void getAllWidgetReference() {
        viewPagerImageDetailImage = (ViewPager) findViewById(R.id.viewPagerImageDetailImage);
        btnImageDetailPrevious = (Button) findViewById(R.id.btnImageDetailPrevious);
        btnImageDetailNext = (Button) findViewById(R.id.btnImageDetailNext);
        iconImageDetailClose = (PrintView) findViewById(R.id.iconImageDetailClose);
    }

    private void bindWidgetsWithAnEvent() {

        viewPagerImageDetailImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes, so the buttons move from the page
                // actually shown.
                currentPosition = position;
                resetCircles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnImageDetailPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement first, then clamp: on page 0 the value becomes -1 and is set back to 0
                // without moving the pager.
                currentPosition--;
                if (currentPosition >= 0) {
                    // An animated move fires onPageSelected, which stores the same position again
                    // and repaints the dots.
                    viewPagerImageDetailImage.setCurrentItem(currentPosition, true);
                } else {
                    currentPosition = 0;
                }
            }
        });

        btnImageDetailNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment first, then clamp: with 4 images on page 3 the value becomes 4 and is
                // set back to 3 without moving the pager.
                currentPosition++;
                if (currentPosition < images.size()) {
                    viewPagerImageDetailImage.setCurrentItem(currentPosition, true);
                } else {
                    currentPosition = images.size() - 1;
                }
            }
        });

        iconImageDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon takes the same exit path as the system back button.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Initialize all circles directly refer to it
     */
    private void initializeCircles() {
        // List index i holds the dot for page i, so page 0 uses circle 1 and page 9 uses circle
        // 10.
        iconCircles = new ArrayList<>();
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle1));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle2));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle3));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle4));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle5));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle6));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle7));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle8));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle9));
        iconCircles.add((PrintView) findViewById(R.id.iconImageDetailCircle10));
    }

    /**
     * Set data to the view pager
     */
    private void setViewPagerData() {
        ImageDetailViewPagerAdapter viewPagerAdapter = new ImageDetailViewPagerAdapter(this, images);
        viewPagerImageDetailImage.setAdapter(viewPagerAdapter);
    }

    /**
     * Method is used to get the data from previous activity
     */
    private void getDataFromPreviousActivity() {

        // A missing extra yields null, which onCreate and the else branch below treat as failure;
        // the start position defaults to 0 and is not checked against the list size.
        images = getIntent().getStringArrayListExtra("IMAGE_URL");
        currentPosition = getIntent().getIntExtra("IMAGE_CURRENT_POSITION", 0);

        if (images != null) {
            setViewPagerData();
            // The page-change listener is not attached yet, so this jump fires no callback;
            // resetCirclesForFirstTime paints the starting dot afterwards.
            viewPagerImageDetailImage.setCurrentItem(currentPosition);
        } else {
            Utility.showToast(this, getString(R.string.something_went_wrong));
            // finish() only schedules the close, so onCreate still runs on and relies on its null
            // check to stop.
            finish();
        }
    }

    /**
     * Only the circles directly before and after the new page are cleared. This relies on every
     * page change moving one step from the previous page. Pages past the ten circles in
     * iconCircles have no circle to fill.
     */
    private void resetCircles(int positionForActive) {
        // With 4 images and page 3 selected, index 4 fails the size check, index 2 is emptied and
        // index 3 is filled.
        if (positionForActive + 1 < images.size() && positionForActive + 1 < iconCircles.size()) {
            iconCircles.get(positionForActive + 1).setIconText(getString(R.string.icon_fontawesome_empty_circle));
        }
        if (positionForActive - 1 >= 0 && positionForActive - 1 < iconCircles.size()) {
            iconCircles.get(positionForActive - 1).setIconText(getString(R.string.icon_fontawesome_empty_circle));
        }
        if (positionForActive < iconCircles.size()) {
            iconCircles.get(positionForActive).setIconText(getString(R.string.icon_fontawesome_full_circle));
        }
    }

    /**
     * Circles are counted from 1, and circle i is hidden when i > images.size(). For example, 4
     * images show circles 1-4 and hide 5-10. Every circle starts empty, then the one at
     * currentPosition, if it has one, is filled.
     */
    private void resetCirclesForFirstTime() {
        // i counts dots from 1, so it is one ahead of the list index and of the page number it
        // stands for.
        int i = 1;
        for (PrintView circle : iconCircles) {
            circle.setIconText(getString(R.string.icon_fontawesome_empty_circle));
            if (i > images.size()) {
                circle.setVisibility(View.GONE);
            } else {
                circle.setVisibility(View.VISIBLE);
            }
            i++;
        }
        // A starting position of 10 or more leaves every dot empty.
        if (currentPosition < iconCircles.size()) {
            iconCircles.get(currentPosition).setIconText(getString(R.string.icon_fontawesome_full_circle));
        }
    }

}
