/*
 * A horizontal popup of action cells. Each addAction stores an ActionItem and appends a weighted
 * TextView for it. show places the window just left of an anchor view. Tapping a cell dismisses
 * the popup and then reports the item with its insertion index.
 */
package com.brivelin.jyyclient.ui.custom;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 在锚点控件左侧弹出的操作栏，每个ActionItem一格（图标加文字），点击后关闭并回调
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private LinearLayout mLayout;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		setContentView(mLayout);
		setWidth(width);
		setHeight(height);
		// Being focusable and outside-touchable lets a touch outside the window dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF4C5154));
	}

	public void addAction(final ActionItem action) {
		// The position is fixed when the item is added and equals its index in mActionItems; for
		// example, the third item added reports 2.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView tv = new TextView(mContext);
		tv.setText(action.mTitle);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's intrinsic size.
		action.mDrawable.setBounds(0, 0, action.mDrawable.getIntrinsicWidth(), action.mDrawable.getIntrinsicHeight());
		tv.setCompoundDrawables(action.mDrawable, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(action, position);
				}
			}
		});
		// Width 0 with weight 1 splits the popup's width equally, so three items each get a third.
		mLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 显示在锚点左侧，与锚点垂直居中
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x puts the popup's right edge at the anchor's left edge, and y centres it on the anchor.
		// For example, a popup 60 high next to a 40-high anchor at y 100 is placed at 100 - 10 =
		// 90.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(),
				location[1] - (getHeight() - anchor.getHeight()) / 2);
	}
}
