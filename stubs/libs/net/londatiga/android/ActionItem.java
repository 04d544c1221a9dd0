package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the QuickAction library's action, which is not served: an id, a title and an icon
 * shown as one row of a QuickAction.
 */
public class ActionItem {
	final int actionId;
	private final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
}
