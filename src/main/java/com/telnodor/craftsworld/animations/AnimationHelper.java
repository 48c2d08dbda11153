package com.telnodor.craftsworld.animations;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Wraps view animations; the activity is used only as the context for loading animation resources.
 */
public class AnimationHelper {

    private Activity activity;

    public AnimationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Load animation via animationId
     *
     * @param animationID                        - Animation ID
     * @param view                               - View to animate
     * @param animationCompleteCallback          - Runnable callback after animation complete
     * @param canShowAfterAnimationComplete- Boolean for making visiable the view after animation completes
     */
    public void testAnimation(int animationID, final View view, final Runnable animationCompleteCallback, final boolean canShowAfterAnimationComplete) {
        // The view is made visible as soon as the animation starts, so a GONE view can animate in;
        // at the end it stays visible or becomes GONE per the flag.
        Animation animation = AnimationUtils.loadAnimation(activity, animationID);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("Animation", view + " ==== " + canShowAfterAnimationComplete);
                if (canShowAfterAnimationComplete) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Method For Panels Animation
     *
     * @param view                    - Animating view
     * @param fromXPosition           - Initial X Position
     * @param toXPosition             - Final X Position
     * @param canShowAfterAnimation - Boolean for making visible the view after animation
     */
    public void doXPositionAnimation(final View view, int fromXPosition, int toXPosition, final boolean canShowAfterAnimation) {
        view.setVisibility(View.VISIBLE);
        // RELATIVE_TO_SELF multiplies the X values by the view's own width: 0 to -1 slides it one
        // full width left, while Y stays fixed.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXPosition, Animation.RELATIVE_TO_SELF, toXPosition, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(500);
        animation.setFillEnabled(true);
        // Fill-after holds the view at the end position until the listener clears it.
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the fill, so the view returns to its layout position before the
                // visibility is applied.
                view.clearAnimation();
                if (canShowAfterAnimation) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * @param view       - Animating view
     * @param fromXScale - Scale Navigation
     * @param toXScale   - Scale Navigation
     * @param fromYScale - Scale Navigation
     * @param toYScale   - Scale Navigation
     */
    public void doScaleAnimation(View view, int fromXScale, int toXScale, int fromYScale, int toYScale) {
        // Scales are whole multiples about the view centre, e.g. 0 to 1 grows from nothing to full
        // size; fill-after keeps the end scale because nothing clears it.
        ScaleAnimation animation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

}
