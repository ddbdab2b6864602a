/*
 * Lists vote options, each with a button that submits that option. A click sends the option's
 * order, wrapped in a one-element array, through FeedToVoteTask inside a background AsyncTask. On
 * success, the returned feed info is written to the local feed store under the feed's group id. A
 * NOTIFY_DATA message then goes to the caller's handler, and each known result code is turned into
 * a toast.
 */
package com.brivelin.jyyclient.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedToVoteTask;

import java.util.List;

/**
 * 投票的adapter
 */
public class VoteAdapter extends BaseAdapter {
	
	private Context context;
	private List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData> list;
	private LayoutInflater inflater;
	private Handler handler;
	private FeedInfo feedInfo;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	/**
	 * The receiving handler must check for this 'what' value to know that stored vote data
	 * changed.
	 */
	private static final int NOTIFY_DATA = 100;
	public VoteAdapter(Context context, List<EdmodoProtocol.JYYP_FeedGet_S.Info.Vote.StaticData.SelectionData> list,FeedInfo feedInfo,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.feedInfo=feedInfo;
		this.handler=handler;
		// The DAO used after a successful vote to store the updated vote counts locally.
		feedDao = new FeedInfoDaoImpl<FeedInfo>(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the click listener below is bound to this position
		// alone.
		convertView =inflater.inflate(R.layout.item_lv_vote, null);
		TextView tv_vote_content = (TextView) convertView.findViewById(R.id.tv_vote_content);
		Button btn_vote = (Button) convertView.findViewById(R.id.btn_vote);
		String selection = list.get(position).getSelection();
		
		tv_vote_content.setText(selection);
		
		btn_vote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The option's own order value is sent, not its list position.
				int order = list.get(position).getOrder();
				// The task takes an array of orders; one button submits exactly one choice.
				final int[]orders={order};
				new AsyncTask<Void, Void, EdmodoProtocol.JYYP_FeedToVote_S>(){

					private EdmodoProtocol.JYYP_UserError_S userError_S;
					@Override
					protected EdmodoProtocol.JYYP_FeedToVote_S doInBackground(Void... params) {
						EdmodoProtocol.JYYP_FeedToVote_S feedToVote_S = null;
						FeedToVoteTask feedToVoteTask = new FeedToVoteTask(context);
						if (userError_S==null) {
							// This network call runs on the background thread; its result is
							// handed to onPostExecute.
							feedToVote_S = feedToVoteTask.getFeedToVote_S("http://www.appserver.example/client/app/feed/tovote/set", feedInfo, orders);
						}
						return feedToVote_S;
					}

					@Override
					protected void onPostExecute(EdmodoProtocol.JYYP_FeedToVote_S feedToVote_S) {
						super.onPostExecute(feedToVote_S);
						
						// onPostExecute runs on the main thread, which is why the toasts and the
						// handler message can be issued here directly.
						switch (feedToVote_S.getResCode()) {
						case FAIL:
							
							Toast.makeText(context, "投票失败", Toast.LENGTH_SHORT).show();
							break;
						case SUCCESS:
							
							EdmodoProtocol.JYYP_FeedGet_S.Info info = feedToVote_S.getInfo();
							// Updates the stored dynamic vote data for this feed using the group
							// id from the feedInfo given to the constructor.
							feedDao.updataDynamicDataByFeedId(info, feedInfo.getGroupId());

							// Message.obtain takes a message from the shared pool rather than
							// allocating a new one.
							Message message = Message.obtain();
							message.what = NOTIFY_DATA;
							handler.sendMessage(message);
							
							Toast.makeText(context, "你已经投票成功", Toast.LENGTH_SHORT).show();
							break;
						// The server reports an empty selection here, while ORDER_NO below reports
						// an order it does not recognize.
						case ORDERS_NULL:
							Toast.makeText(context, "选择为空", Toast.LENGTH_SHORT).show();
							break;
						case ORDER_NO:
							Toast.makeText(context, "选项出错", Toast.LENGTH_SHORT).show();
							break;

						// Any other result code ends without a toast or a refresh.
						default:
							break;
						}
						
					}
					
					
				}.execute();
			}
		});
		
		return convertView;
	}

}
