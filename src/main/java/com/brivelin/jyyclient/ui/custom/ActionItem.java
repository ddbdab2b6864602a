/*
 * Holds one TitlePopup entry: its title and the drawable loaded once from the resource id when the
 * item is built.
 */
package com.brivelin.jyyclient.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup中的一项：图标和文字
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
