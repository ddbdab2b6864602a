/*
 * Builds a bottom popup menu with four item buttons and a cancel button over a dimmed, full-width
 * backdrop. The caller's listener receives clicks on the four item buttons, cancel dismisses the
 * popup, and a touch released above the pop_layout panel dismisses it too. The constructor only
 * builds and configures the popup; the caller still has to show it.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivelin.jiaoyuyun.client.android.R;

public class FeedSettingPopupWindow extends PopupWindow {

	private Button btn_text;
	private Button btn_task;
	private Button btn_notice;
	private Button btn_vote;
	private Button btn_cancel;
	private View mMenuView;

	public FeedSettingPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.feedsetting_popup, null);
		btn_text = (Button) mMenuView.findViewById(R.id.btn_text);
		btn_task = (Button) mMenuView.findViewById(R.id.btn_task);
		btn_notice = (Button) mMenuView.findViewById(R.id.btn_notice);
		btn_vote = (Button) mMenuView.findViewById(R.id.btn_vote);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_text.setOnClickListener(itemsOnClick);
		// The same listener object is set on all four items and receives the clicked Button as its
		// argument.
		btn_task.setOnClickListener(itemsOnClick);
		btn_notice.setOnClickListener(itemsOnClick);
		btn_vote.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge and the touch y are both measured in mMenuView coordinates.
				// For example, a release at y 120 with the panel top at 300 lands on the dimmed
				// area and closes the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including those
				// inside the panel that no child handled.
				return true;
			}
		});

	}

}
