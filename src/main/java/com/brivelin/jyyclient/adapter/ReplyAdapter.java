/*
 * Renders each reply as one line of styled text: the sender's name, then optionally "回复" and the
 * recipient's name, then a colon and the content. Names are colored blue and the linking word
 * black, using ForegroundColorSpan ranges computed from string lengths. Rows are recycled through
 * a ViewHodler stored as the view's tag, which holds the single TextView.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	private List<EdmodoProtocol.JYYP_Reply> list;
	private Context context;
	private LayoutInflater inflater;
	
	public ReplyAdapter(Context context,List<EdmodoProtocol.JYYP_Reply> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// Only a new row needs inflating and lookup; a recycled row already carries its holder in
		// the tag.
		if (convertView==null) {
			viewHodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_feed_reply, null);
			viewHodler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHodler);
		}else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		String fromUserName = list.get(position).getFromUser().getName();
		EdmodoProtocol.JYYP_UserInfoShort toUser = list.get(position).getToUser();
		String content = list.get(position).getContent();
		// New span objects are made on each call, because each builder needs its own span
		// instances.
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_textColor));
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black_textColor));
		// A recipient counts only when it is non-null and has a non-empty name; otherwise the
		// short "name:content" form is used.
		if (toUser!=null&&!"".equals(toUser.getName())) {
			String replyContent = fromUserName+"回复"+toUser.getName()+":"+content;
			SpannableStringBuilder builder = new SpannableStringBuilder(replyContent);
			// The added 2 is the length of "回复". Example: from "Ann" (3) to "Bo" (2) gives
			// "Ann回复Bo:hi", and the blue range 0..7 covers "Ann回复Bo" but not the colon.
			builder.setSpan(blueSpan, 0, fromUserName.length()+2+toUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The range from 3 to 5 is exactly "回复" inside the blue range, so the linking word is
			// drawn black.
			builder.setSpan(blackSpan, fromUserName.length(), fromUserName.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHodler.tv_content.setText(builder);
		}else {
			String replyContent = fromUserName+":"+content;
			SpannableStringBuilder builder = new SpannableStringBuilder(replyContent);
			// Only the sender's name is colored; the colon and the content keep the TextView's own
			// color.
			builder.setSpan(blueSpan, 0, fromUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHodler.tv_content.setText(builder);
		}
		
		
		
		
		return convertView;
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	class ViewHodler{
		TextView tv_content;
	}
}
