/*
 * Builds and starts property animations on Android views. Both public animateView overloads turn
 * an interpolType code into an interpolator and run two ObjectAnimators together in one
 * AnimatorSet. When the set ends, each of them passes the view to the FragmentParent given to the
 * constructor, through animationService. animateInfinite360ViewRotation returns its endlessly
 * repeating set so the caller can stop it. The private overload moves a view along x with a
 * bounce.
 */
package com.example.sense.ContactManagment.Utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.example.sense.ContactManagment.AbstractsandContracts.FragmentParent;

public class AnimUtil {



    /**
     * Codes accepted as interpolType; any other value leaves the interpolator null.
     */
    public static final int DECELERATE = 1;
    public static final int ACCELERATE = 2;
    public static final int OVERSHOOT = 3;
    public static final int BOUNCE = 4;

    /**
     * Receives animationService from both public animateView overloads, so it must be non-null by
     * the time one of their animations ends.
     */
    private FragmentParent fragment = null;

    public AnimUtil(FragmentParent fragment){
        this.fragment = fragment;
    }

    /**
     * Spins from 360 to -3600 degrees, that is 3960 degrees counter-clockwise every 6000 ms, and
     * repeats forever. Both ends are multiples of 360, so the jump back at each repeat is not
     * visible. The set never ends by itself, so the caller must keep the returned set and cancel
     * it.
     */
    public AnimatorSet animateInfinite360ViewRotation(View viewObject){

        AnimatorSet spin = new AnimatorSet();

        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(viewObject,"rotation", 360.0f, -3600f);
        rotate2.setDuration(6000);
        rotate2.setRepeatCount(ObjectAnimator.INFINITE);

        spin.play(rotate2);
        spin.start();

        return spin;
    }
    /**
     * Animates two float properties named by the caller at the same time: propertyXAxe from x to y
     * over scaleXDuration ms, and propertyYAxe from xx to yy over scaleYDuration ms. Both use the
     * interpolator chosen by interpolType and factor. For example, "alpha" from 0f to 1f with
     * "scaleY" from 0.5f to 1f fades the view in while it grows. ObjectAnimator finds the setters
     * by property name, so each name must match a float setter on the view.
     */
    public void animateView(final View viewObject,
                            int scaleXDuration,
                            float x,
                            float y,
                            String propertyXAxe,
                            int scaleYDuration,
                            float xx,
                            float yy,
                            String propertyYAxe,
                            int animationTypeX,
                            float startX,
                            float endX,
                            int interpolType,
                            int animationType,
                            int factor){

        // Choose the kind of interpolation
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(factor);
        // factor sets the curve strength: with 1, AccelerateInterpolator follows t*t. For
        // OvershootInterpolator the factor is the tension; BounceInterpolator takes none.
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(factor);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(factor);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();

        // Choose the interpolation
        BaseInterpolator interpolator = null;


        // An unknown code leaves the interpolator null, and ValueAnimator treats a null
        // interpolator as linear timing.
        switch(interpolType){

            case  DECELERATE:
                interpolator = decelerateInterpolator;
                break;
            case  ACCELERATE:
                interpolator = accelerateInterpolator;
                break;
            case  OVERSHOOT:
                interpolator = overshootInterpolator;
                break;
            case  BOUNCE:
                interpolator = bounceInterpolator;
                break;
            default:
                interpolator = null;
                break;
        }


        AnimatorSet scaleSet = new AnimatorSet();

        // 1. Animate propertyXAxe

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                viewObject, propertyXAxe, x, y);
        scaleX.setDuration(scaleXDuration);
        scaleX.setInterpolator(interpolator);

        // 2. Animate propertyYAxe

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewObject,
                propertyYAxe, xx, yy);
            scaleY.setDuration(scaleYDuration);
            scaleY.setInterpolator(interpolator);

        // 1 and 2 together
        scaleSet.play(scaleX).with(scaleY);

        // add listener on scale set to know when the scale
        // sets animation finished
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the longer of the two durations. AnimatorSet also reports
                // onAnimationEnd after cancel, so the fragment is called even when the set is
                // cancelled.
                fragment.animationService(viewObject);
            }
        });
        scaleSet.start();

    }

    /**
     * A pop-in effect that scales the view from 5% to full size on both axes, around its pivot
     * (the centre by default). A 200 px wide view therefore starts about 10 px wide. It uses the
     * same interpolator choice and end callback as the longer overload.
     */
    public void animateView(final View viewObject,
                            int scaleXDuration,
                            int scaleYDuration,
                            int interpolType, int factor){


        // Choose the kind of interpolation
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(factor);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(factor);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(factor);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();

        // Choose the interpolation
        BaseInterpolator interpolator = null;

        switch(interpolType){

            case  DECELERATE:
                interpolator = decelerateInterpolator;
                break;
            case  ACCELERATE:
                interpolator = accelerateInterpolator;
                break;
            case  OVERSHOOT:
                interpolator = overshootInterpolator;
                break;
            case  BOUNCE:
                interpolator = bounceInterpolator;
                break;
            default:
                interpolator = null;
                break;
        }


        AnimatorSet scaleSet = new AnimatorSet();

        // 1. ScaleX on X Axes

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                viewObject, "scaleX", 0.05f, 1f);
        scaleX.setDuration(scaleXDuration);
        scaleX.setInterpolator(interpolator);

        // 2. ScaleY on Y Axes

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewObject,
                "scaleY", 0.05f, 1f);
        // X and Y may use different durations, so the view can grow unevenly, for example reaching
        // full width before full height.
        scaleY.setDuration(scaleYDuration);
        scaleY.setInterpolator(interpolator);

        // 1 and 2 together
        scaleSet.play(scaleX).with(scaleY);

        // add listener on scale set to know when the scale
        // sets animation finished
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fragment.animationService(viewObject);
            }
        });
        scaleSet.start();


    }



    public void animateX_axes(final View viewObject, final int doWhat,
                              Interpolator animationType, int endX){

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        // A tension of 4 overshoots further than OvershootInterpolator's default of 2.
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();

        AnimatorSet scaleSet = new AnimatorSet();
        int[] outLocation = new int[2];
        // getLocationOnScreen fills outLocation with the view's screen position in pixels; index 0
        // is x and index 1 is y.
        viewObject.getLocationOnScreen(outLocation); // get the View x-coordinate
        final int xcord = outLocation[0]; // save the x-Cord before the animation starts


        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }


    /**
     * Moves the view's x from fromXcord to toXcord over xCordDuration ms, with BounceInterpolator
     * making it bounce on arrival.
     */
    private void animateView(final View viewObject, boolean rotate, int rotateDuration,
                             float rotateX, float rotateY,
                             int xCordDuration, float fromXcord,
                             float toXcord,
                             int yCordDuration, float fromYcord, float toYcord,
                             float endX,
                             int viewToId,
                             String animaType){

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
        BounceInterpolator bounceInterpolator = new BounceInterpolator();


        AnimatorSet scaleSet = new AnimatorSet();

            // 1. Rotate on X Axe
            ObjectAnimator rotateTwitValues = ObjectAnimator.ofFloat(
                    viewObject,"rotation", rotateX, rotateY);
            // Rotation values are in degrees, so rotateX 0 and rotateY 90 give a quarter turn
            // clockwise.
            rotateTwitValues.setDuration(rotateDuration);
            rotateTwitValues.setInterpolator(accelerateInterpolator);

           // 2. Move on X Axe
           ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                   viewObject, "x", fromXcord, toXcord);
           // The x property is the view's left edge within its parent plus translationX, so this
           // moves the view inside its parent, not in screen coordinates.
           scaleX.setDuration(xCordDuration);
           scaleX.setInterpolator(bounceInterpolator);

          // 3 . Move on y Axe

            ObjectAnimator scaleY = ObjectAnimator.ofFloat( viewObject,
                    "y",  fromYcord, toYcord);
            // y works like x, in pixels relative to the parent.
            scaleY.setDuration(yCordDuration);
            scaleY.setInterpolator(decelerateInterpolator);

        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        scaleSet.play(scaleX);

        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewObject.getId();
            }
        });

        scaleSet.start();

    }



    private Thread t(){
        return Thread.currentThread();
    }


}
