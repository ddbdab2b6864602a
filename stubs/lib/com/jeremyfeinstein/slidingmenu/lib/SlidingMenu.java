/*
 * Stub frame that shows or hides the inflated menu and moves the content by translation at once,
 * whereas the library's SlidingMenu animates the slide.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a frame holding the menu behind
 * the activity's content. Showing the menu slides the content aside and shows the menu; showing
 * the content slides it back and hides the menu. Only the members the app calls.
 */
public class SlidingMenu extends FrameLayout {
	private View menu;
	private View content;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** How much of the content stays in sight while the menu shows. */
	public void setBehindOffset(int px) {
		behindOffset = px;
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	/** Moves the activity's content into this frame, above the menu. */
	public void attachToActivity(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		content.setTranslationX(getWidth() - behindOffset);
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
		content.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
