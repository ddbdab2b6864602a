/*
 * Shows vote results as one row per option, with the option text, a vote count, a percentage and a
 * progress bar. The option text comes from the static list, while the count comes from the dynamic
 * list at the same position. The total comes from the dynamic data, so the two lists are matched
 * purely by index. When there is no dynamic data or the total is zero, each row shows zero votes
 * and 0%.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;

import java.util.List;

/**
 * 查看投票结果
 */
public class ViewVoteAdapter extends BaseAdapter {
	
	private Context context;
	private List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData> list_static;
	private List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.DynamicData.SelectionData> list_dynamic;
	private LayoutInflater inflater;
	/**
	 * Total votes across all options; it is both the bar's maximum and the percentage denominator.
	 */
	private int total_selection_num;
	
	
	public ViewVoteAdapter(Context context, List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData> list_static,
			EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.DynamicData dynamicData_vote) {
		super();
		this.context = context;
		this.list_static = list_static;
		// The dynamic list and the total are taken once here, so the rows show the counts as of
		// construction.
		this.list_dynamic = dynamicData_vote.getSelectionDataList();
		this.total_selection_num = dynamicData_vote.getTotalSelectionNum();
		this.inflater = LayoutInflater.from(context);
		
		
	}

	@Override
	public int getCount() {

			// The row count follows the static options; the dynamic list is read at the same
			// index, so it must have the same length and order.
			return list_static.size();
			
	}

	@Override
	public Object getItem(int position) {
		return list_static.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_lv_viewvote, null);
		TextView tv_voteselection = (TextView) convertView.findViewById(R.id.tv_voteselection);
		TextView tv_voteselectionnum = (TextView) convertView.findViewById(R.id.tv_voteselectionnum);
		TextView tv_votepercent = (TextView) convertView.findViewById(R.id.tv_votepercent);
		ProgressBar pb_votepercent = (ProgressBar) convertView.findViewById(R.id.pb_votepercent);
		
		// With the maximum set to the total, a progress of selectedNum fills the share of the bar
		// that option received.
		pb_votepercent.setMax(total_selection_num);
		
		// The zero-total check keeps the percentage below from dividing by zero.
		if (list_dynamic==null||list_dynamic.size()<=0||total_selection_num==0) {
			pb_votepercent.setProgress(0);
			tv_voteselectionnum.setText(0+"票");
			tv_votepercent.setText(0+"%");
		}else {
			EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.DynamicData.SelectionData selectionData_dynamic = list_dynamic.get(position);
			int selectedNum = selectionData_dynamic.getSelectedNum();
			pb_votepercent.setProgress(selectedNum);
			tv_voteselectionnum.setText(selectedNum+"票");
			// Integer division truncates: 1 vote of 3 shows 33%, and 2 of 3 shows 66%, so the
			// percentages can add up to less than 100.
			tv_votepercent.setText(selectedNum*100/total_selection_num+"%");
		}

		
		// The option text is set whichever branch ran above.
		EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData selectionData_static = list_static.get(position);
		String selection = selectionData_static.getSelection();
		tv_voteselection.setText(selection);
		
		
		return convertView;
	}

}
