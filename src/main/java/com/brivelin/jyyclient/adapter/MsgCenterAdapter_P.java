/*
 * Shows one row per notification category, mapping each show type to a label and an icon and
 * showing its unread count. A count of zero hides the count badge. Clicking a row opens
 * MsgListActivity and passes that row's show type under the extra key "type". Each row is inflated
 * fresh on every call rather than reused from convertView.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MsgListActivity;

import java.util.List;

public class MsgCenterAdapter_P extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference from the caller, so the row count and each row's data follow any change to
	 * it once the adapter is notified.
	 */
	private List<EdmodoProtocol.JYYP_NotifyGetNews_S.Data> list;

	public MsgCenterAdapter_P(Context context, List<EdmodoProtocol.JYYP_NotifyGetNews_S.Data> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflating a new view each time and ignoring convertView means every row starts from
		// layout defaults, so a badge hidden with GONE on one row never carries over to another.
		View view = View.inflate(context, R.layout.layout_item_msgcenter, null);
		TextView tv_itemname = (TextView) view.findViewById(R.id.tv_itemname);
		TextView tv_messageNum = (TextView) view
				.findViewById(R.id.tv_messageNum);
		ImageView iv_notifyicon = (ImageView) view
				.findViewById(R.id.iv_notifyicon);
		// Several categories share an icon: new task, new quiz, task submit, task delay, quiz
		// delay and quiz submit all use the submit drawable. A show type with no case keeps the
		// layout's default text and image.
		switch (list.get(position).getShowType()) {
		case NEWSCORE:// 得分
			tv_itemname.setText("得分");
			iv_notifyicon.setImageResource(R.drawable.newscore);
			break;
		case POINT2POINT:// 点对点
			tv_itemname.setText("点对点信息");
			iv_notifyicon.setImageResource(R.drawable.pointtopoint);
			break;
		case NEWTASK:// 新作业
			tv_itemname.setText("新作业提醒");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		case NEWNOTICE:// 新通知
			tv_itemname.setText("新通知");
			iv_notifyicon.setImageResource(R.drawable.notice);
			break;
		case NEWQUIZ:// 新测验
			tv_itemname.setText("新测验");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		case NEWREPLY:// 新回复
			tv_itemname.setText("新回复");
			iv_notifyicon.setImageResource(R.drawable.reply);
			break;
		case NOTICE_RECEIPT:// 通知回执
			tv_itemname.setText("通知回执");
			iv_notifyicon.setImageResource(R.drawable.notice);
			break;
		case TASK_SUBMIT:// 作业提交
			tv_itemname.setText("作业提交");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		case TASK_DELAY:// 作业延迟
			tv_itemname.setText("作业延迟");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		case CLASS_APPLY:// 班级申请
			tv_itemname.setText("班级申请");
			iv_notifyicon.setImageResource(R.drawable.apply);
			break;
		case GROUP_APPLY:// 协作组申请
			tv_itemname.setText("协作组申请");
			iv_notifyicon.setImageResource(R.drawable.apply);
			break;
		case NEWFEED:// 新feed
			tv_itemname.setText("新feed");
			iv_notifyicon.setImageResource(R.drawable.notice);
			break;
		case GROUPFEED:// 群组feed
			tv_itemname.setText("群组feed");
			iv_notifyicon.setImageResource(R.drawable.notice);
			break;
		case QUIZ_DELAY:// 测验延迟
			tv_itemname.setText("测验延迟");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		case QUIZ_SUBMIT:// 测验提交
			tv_itemname.setText("测验提交");
			iv_notifyicon.setImageResource(R.drawable.submit);
			break;
		default:
			break;
		}
		int count = list.get(position).getCount();
		// Only zero hides the badge; any other value, negative included, is shown as decimal text,
		// so a count of 3 shows "3".
		if (count == 0) {
			tv_messageNum.setVisibility(View.GONE);
		} else {
			tv_messageNum.setText(new StringBuilder().append(count).toString());
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The show type is read from the list at click time using the captured position,
				// so it reflects whatever sits at that index when the row is tapped.
				Intent intent = new Intent(context, MsgListActivity.class);
				// The show type is an enum, so it travels in the Intent as a Serializable extra
				// under "type".
				intent.putExtra("type", list.get(position).getShowType());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
