package com.jalvono.cloud.customView.MyCardStackViews;

/**
 * Gives access to the scroll position of a scrolling container.
 */
public interface ScrollDelegate {

	public abstract int getViewScrollX();

	public abstract int getViewScrollY();

	public abstract void setViewScrollX(int x);

	/**
	 * Sets both offsets in one call, unlike the single-axis setters.
	 */
	public abstract void scrollViewTo(int x, int y);

	public abstract void setViewScrollY(int y);

}
