/*
 * Declares a single callback asking the implementer to hide its toolbars.
 */
package com.jalvono.cloud.activities;

public interface IToolbarsContainer {

	public abstract void hideToolbars();
}
