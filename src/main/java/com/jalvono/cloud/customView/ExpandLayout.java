/*
 * Visibility is the only state: expand shows the section, collapse hides it and takes it out of
 * layout (GONE), and isExpand reports whether it is VISIBLE.
 */
package com.jalvono.cloud.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A section that opens and closes; it starts closed.
 */
public class ExpandLayout extends LinearLayout {

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isExpand() {
        return getVisibility() == VISIBLE;
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}
