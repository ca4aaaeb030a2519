package com.jalvono.cloud.customView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.cloud.customView.MaterialTip.MaterialTip;
import com.jalvono.cloud.customView.MaterialTip.TipBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipBehaviorTest {

	@Test
	public void visibleTipLiftsTheButton() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CoordinatorLayout parent = new CoordinatorLayout(activity);
		FloatingActionButton fab = new FloatingActionButton(activity);
		CoordinatorLayout.LayoutParams fabParams = new CoordinatorLayout.LayoutParams(100, 100);
		fabParams.gravity = Gravity.BOTTOM;
		fabParams.setBehavior(new TipBehavior(activity, null));
		parent.addView(fab, fabParams);
		MaterialTip tip = new MaterialTip(activity, null);
		CoordinatorLayout.LayoutParams tipParams = new CoordinatorLayout.LayoutParams(-1, 48);
		tipParams.gravity = Gravity.BOTTOM;
		parent.addView(tip, tipParams);
		activity.setContentView(parent);
		shadowOf(Looper.getMainLooper()).idle();
		parent.getViewTreeObserver().dispatchOnPreDraw();
		assertEquals(-48f, fab.getTranslationY(), 0.01f);
	}
}
