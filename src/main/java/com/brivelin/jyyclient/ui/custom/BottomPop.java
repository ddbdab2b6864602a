/*
 * Shows a full-width popup that lists the strings of a given array resource, with a cancel button
 * that closes it. Taps on rows go to the caller's listener, and the inner adapter reads the outer
 * selections array, so row positions match array indexes.
 */
package com.brivelin.jyyclient.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;

public class BottomPop extends PopupWindow {

	private View mMenuView;
	private Button btn_cancel;
	private ListView lv_selection;
	private String[] selections;

	public BottomPop(Activity context, AdapterView.OnItemClickListener itemsOnClick, int resId) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.layout_bottompop, null);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		lv_selection = (ListView) mMenuView.findViewById(R.id.lv_selection);
		selections = context.getResources().getStringArray(resId);
		// Must come after selections is loaded, since the adapter's count and rows read that
		// field.
		PopAdapter adapter = new PopAdapter(context);
		lv_selection.setAdapter(adapter);
		lv_selection.setOnItemClickListener(itemsOnClick);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			// Only dismisses; the caller's item listener is not told about a cancel.
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置BottomPop的View
		this.setContentView(mMenuView);
		// 设置BottomPop弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置BottomPop弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置BottomPop弹出窗体可点击
		this.setFocusable(true);
		// 设置BottomPop弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x70000000);
		// 设置BottomPop弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}
	
	public class PopAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public PopAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows the array length, so an empty array shows no rows.
			return selections.length;
		}

		@Override
		public Object getItem(int position) {
			return selections[position];
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, so onItemClick receives the same number as both its
			// position and id arguments.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on each call and filled from selections at the same index.
			convertView = inflater.inflate(R.layout.item_lv_bottompop, null);
			TextView tv_selection = (TextView) convertView.findViewById(R.id.tv_selection);					
			tv_selection.setText(selections[position]);

			return convertView;
		}

	}

}
