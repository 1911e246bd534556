/*
 * Holds one pair of animation resource ids for moving forward and one pair for going back, and
 * applies either pair to the wrapped activity through overridePendingTransition. Callers invoke
 * the matching method right after starting or finishing an activity.
 */
package com.dralanor.coffeeshop.barista.animation;

import android.app.Activity;

public class ActivityTransition {
    
    private final Activity activity;
    private int enterAnim;
    private int exitAnim;
    private final int reverseEnterAnim;
    private final int reverseExitAnim;
    
    public ActivityTransition(Activity activity, int enterAnim, int exitAnim, int reverseEnterAnim, int reverseExitAnim) {
        this.activity = activity;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.reverseEnterAnim = reverseEnterAnim;
        this.reverseExitAnim = reverseExitAnim;
    }
    
    /**
     * Without separate reverse ids, going back reuses the forward enter and exit animations
     * unchanged.
     */
    public ActivityTransition(Activity activity, int enterAnim, int exitAnim) {
        this(activity, enterAnim, exitAnim, enterAnim, exitAnim);
    }
    
    public void overridePendingTransition() {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
    
    public void overridePendingTransitionReverse() {
        activity.overridePendingTransition(reverseEnterAnim, reverseExitAnim);
    }
    
    public int getEnterAnim() {
        return enterAnim;
    }
    
    public int getExitAnim() {
        return exitAnim;
    }
    
    public int getReverseEnterAnim() {
        return reverseEnterAnim;
    }
    
    public int getReverseExitAnim() {
        return reverseExitAnim;
    }
    
}
