package com.jalvono.cloud.customView.MaterialTip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip bar shown at the bottom of a CoordinatorLayout; TipBehavior lifts a FloatingActionButton over it.
 */
public class MaterialTip extends TextView {

    public MaterialTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
