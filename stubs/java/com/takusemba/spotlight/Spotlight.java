/*
 * Stand-in for the spotlight tutorial library (com.takusemba.spotlight), which no registry
 * serves: a tutorial that dims the activity, lights up one target after another and removes
 * itself after the last. Written from the app's callers; only the members they use.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spotlight {

    private final Activity activity;
    private int overlayColor = 0xCC000000;
    private long duration = 1000L;
    private TimeInterpolator interpolator = new DecelerateInterpolator(2f);
    private final List<Target> targets = new ArrayList<>();
    private boolean closedOnTouchedOutside = true;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** Takes a color resource id (the app passes R.color ids). */
    public Spotlight setOverlayColor(int colorRes) {
        this.overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** Milliseconds each spotlight takes to open. */
    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** The targets are shown in the given order. */
    public Spotlight setTargets(Target... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    /**
     * true: a tap anywhere goes to the next target. false: only a tap on the lit target's band
     * does.
     */
    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public void start() {
        if (targets.isEmpty() || activity.isFinishing()) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SpotlightView view = new SpotlightView(activity, new ArrayList<>(targets), overlayColor,
                duration, interpolator, closedOnTouchedOutside);
        decor.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.showTarget(0);
    }
}
