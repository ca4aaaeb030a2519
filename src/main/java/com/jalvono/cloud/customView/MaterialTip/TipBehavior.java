/*
 * Lifts a FloatingActionButton above a MaterialTip, or above a Snackbar when no visible tip has
 * been seen. It does this by setting the button's translationY from the dependency's position.
 */
package com.jalvono.cloud.customView.MaterialTip;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moves a FloatingActionButton up out of the way of a MaterialTip or a Snackbar.
 */
public class TipBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    private MaterialTip tip;

    public TipBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // The last tip seen is cached so that later Snackbar checks can ask whether it is visible.
        if (dependency instanceof MaterialTip) {
            tip = (MaterialTip) dependency;
        }
        boolean shouldSnackbar = (tip != null && !tip.isVisible()) || tip == null;

        return dependency instanceof MaterialTip
                || (shouldSnackbar && dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        // Example: a 120 px dependency at translationY 0 lifts the button 120 px; once the
        // dependency has slid down by 120, the result is 0. Positive values clamp to 0.
        float translationY = Math.min(
                0,
                dependency.getTranslationY() - dependency.getHeight()
        );
        child.setTranslationY(translationY);
        return true;
    }
}
