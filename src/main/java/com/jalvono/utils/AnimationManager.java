/*
 * Hands out one lazily created shared instance whose methods each build a new alpha animation: a
 * 300 ms fade-in from 0 to 1 and a 200 ms fade-out from 1 to 0.
 */
package com.jalvono.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes the fade animations of the tab switcher.
 */
public class AnimationManager {

	private static AnimationManager INSTANCE = null;

	public static AnimationManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AnimationManager();
		}
		return INSTANCE;
	}

	public Animation getShowAlphaAnimation() {
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(300);
		return anim;
	}

	public Animation getHideAlphaAnimation_CenterImage() {
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(200);
		return anim;
	}
}
