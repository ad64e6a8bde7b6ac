/*
 * Builds the slide-and-fade animations that bring a layout up from the bottom of its parent and
 * send it back down, and tells a listener when each one finishes. Each generator returns a new
 * AnimationSet; the caller starts it on the view. Both sets report through the one listener field
 * given to the constructor. A static helper builds plain alpha animations and does not use the
 * listener.
 */
package im.dayi.app.student.manager.helper;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class AskLayoutAnimator {

    /**
     * May be null; both end callbacks check it before calling, so a null listener just means no
     * notification.
     */
    private AskLayoutListener listener;

    public AskLayoutAnimator(AskLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * The view starts one full parent height down (1.0) and ends at marginPercentY of the parent
     * height while fading from 0 to 1 over 300 ms; for 0.2 it rises from 100% to 20% of the
     * parent's height. setFillAfter keeps it at the end position, and the decelerating
     * interpolator makes it slow as it arrives. Passing `true` to AnimationSet makes its children
     * share that interpolator.
     */
    public AnimationSet generateShowAskLayoutAnim(float marginPercentY) {
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation animTrans = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, marginPercentY);
        animSet.addAnimation(animTrans);
        AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
        animSet.addAnimation(animAlpha);
        animSet.setDuration(300);
        animSet.setFillAfter(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Runs once the set has fully finished, so the listener sees the layout in its final
            // shown position.
            public void onAnimationEnd (Animation animation) {
                if (listener != null)
                    listener.onAskLayoutDisplayed();
            }
        });
        return animSet;
    }

    /**
     * Mirror of the show animation: moves from marginPercentY down to one full parent height while
     * fading from 1 to 0. No interpolator is set here, so the set uses Animation's default rather
     * than the decelerating one.
     */
    public AnimationSet generateHideAskLayoutAnim(float marginPercentY) {
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation animTrans = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, marginPercentY, Animation.RELATIVE_TO_PARENT, 1.0f);
        animSet.addAnimation(animTrans);
        AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0f);
        animSet.addAnimation(animAlpha);
        animSet.setDuration(300);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd (Animation animation) {
                if (listener != null)
                    listener.onAskLayoutHiden();
            }
        });
        return animSet;
    }

    /**
     * Callbacks fired only at the end of the show and hide animations built by this class.
     */
    public interface AskLayoutListener {
        void onAskLayoutDisplayed();
        void onAskLayoutHiden();
    }

    /**
     * Standalone factory: the caller sets duration and interpolator, and no listener is attached.
     */
    public static Animation generateAlphaAnimation(float startAlpha, float endAlpha, int duration, Interpolator interpolator) {
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
}
