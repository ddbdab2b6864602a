/*
 * Shows the text feeds in a pull-to-refresh list, keeping a local feed database in sync with the
 * server and reading the list from that database. initData runs a background task that fetches the
 * feed id list, stores it, and refreshes details for the first 30 feeds. Its UI step then rebuilds
 * page one from the database and attaches a new adapter. onLoadMore repeats this for the next page
 * and appends it, and currentPage records how many pages of 30 are loaded. Posting a new feed from
 * one of the composer activities comes back through onActivityResult, which posts a delayed
 * NOTIFY_SETFEED to notifyHandler so the list restarts at page one.
 */
package com.brivelin.jyyclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.ContentFragmentAdapter;
import com.brivelin.jyyclient.task.FeedGetIdTask;
import com.brivelin.jyyclient.task.FeedGetTask;
import com.brivelin.jyyclient.ui.custom.BottomPop;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 短动态界面
 * 
 */
public class ContentTextFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Message codes handled by notifyHandler: NOTIFY_DATA rereads every loaded page in place, and
	 * NOTIFY_SETFEED reloads from page one.
	 */
	private static final int NOTIFY_DATA = 100;
	private static final int NOTIFY_SETFEED = 104;

	/**
	 * Request and result codes come in pairs, and onActivityResult refreshes only when the result
	 * matches its request, e.g. request 101 must come back with 102.
	 */
	private static final int SEEDFEEDTEXT_REQUEST = 101;
	private static final int SEEDFEEDTEXT_RESULT = 102;

	private static final int SEEDFEEDNOTICE_REQUEST = 111;
	private static final int SEEDFEEDNOTICE_RESULT = 112;

	private static final int SEEDFEEDTASK_REQUEST = 121;
	private static final int SEEDFEEDTASK_RESULT = 122;

	private static final int SEEDFEEDVOTE_REQUEST = 131;
	private static final int SEEDFEEDVOTE_RESULT = 132;

	/**
	 * Equals the number the feed-type switches give to TEXT, so database queries with it return
	 * only text feeds.
	 */
	private static final int TYPE_TEXT = 1;

	private View view;
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	private RelativeLayout layout_loading;
	private XListView mListView;
	private ContentFragmentAdapter contentFragmentAdapter;

	private UserInfoDaoImpl<UserInfo> userDao;
	private String identity_type;
	private List<FeedInfo> feedList;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private FeedSettingPopupWindow feedSettingPopupWindow;
	private BottomPop bottomPop;

	/**
	 * One-based index of the last loaded page of 30 rows; set to 1 on a refresh or after posting,
	 * and raised by onLoadMore.
	 */
	private int currentPage;
	private SlidingMenu sm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_content_text, container, false);

		mListView = (XListView) view.findViewById(R.id.xlv_contenttext);
		// 加载中的布局
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);

		// The cast requires the hosting activity to be MainActivity, whose sliding menu the left
		// title button toggles.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
 
		// Needs a stored user row, and must run before initTitleView because it decides whether
		// the compose button appears.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		feedList = new ArrayList<FeedInfo>();
 
		initTitleView(view);
		// Set before initData so the adapter built in onPostExecute receives page 1.
		currentPage = 1;
		initData();

		// Routes pull-down to onRefresh and pull-up to onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		return view;
	}

	/**
	 * Runs on the background thread: takes the text feeds in send-time order, sends the slice from
	 * start up to end to the server, and writes each returned entry back to the database.
	 */
	private void getFeedData(int start, int end) {

		List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(
				TYPE_TEXT, 0);

		List<FeedInfo> reqFeedInfoList = null;
		// Clamps the end to the stored count, e.g. with 12 stored feeds the call (0, 30) takes
		// subList(0, 12); start must not exceed the count.
		if (end > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(start, end);
		}

		// 调用网络
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = new FeedGetTask(getActivity())
				.getFeedGet_SByFeedInfo(
						"http://server.example/client/app/feed/infolist/get",
						reqFeedInfoList);
		// With no response the database is left as it was, and the caller still shows whatever it
		// holds.
		if (feedGet_S == null) {
			return;
		}

		List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();

		/*
		 * 更新每条feedInfo
		 */
		for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
			// Converts the protocol's feed type to the numbers used in the database (TEXT 1,
			// NOTICE 2, TASK 3, VOTE 4); any other type stays 0.
			int feedType = 0;
			switch (info.getFeedId().getFeedType()) {
			case TEXT:
				feedType = 1;
				break;
			case NOTICE:
				feedType = 2;
				break;
			case TASK:
				feedType = 3;
				break;
			case VOTE:
				feedType = 4;
				break;
			}
			// Both lookups decide whether the row still has no content, which picks a full update
			// rather than a dynamic-data-only update.
			byte[] staticData = feedDao.findStaticDataByFeedId(
					info.getFeedId().getFeedId(), info.getFeedId()
							.getOriginalUid(), feedType, 0);
			byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(
					info.getFeedId().getFeedId(), info.getFeedId()
							.getOriginalUid(), feedType, 0);
			/* 此条动态还没有即静态（短动态）和静态详细信息（投票动态和文本动态） */
			if (staticData == null && staticData_detail == null) {
				feedDao.updateFeedInfoByFeedId(info, 0);
			} else {
				/* 短动态只需要更新动态信息（用户头像、点赞数、是否点赞等信息） */
				feedDao.updataDynamicDataByFeedId(info, 0);
			}
		}
	}

	/**
	 * Does nothing once the fragment is detached, because every step needs getActivity().
	 */
	private void initData() {

		if (getActivity() == null) return;
		new AsyncTask<Void, Void, Void>() {

			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected Void doInBackground(Void... params) {
				/*
				 * 1.获取动态 id list 调用网络
				 */
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				// Only a null result here lets the id list be requested; otherwise both requests
				// are skipped and onPostExecute shows the stored rows.
				userError_S = feedGetIdTask
						.getUserError_S("http://server.example/client/app/feed/ids/get");

				if (userError_S == null) {

					EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask
							.getFeedGetIds_S("http://server.example/client/app/feed/ids/get");
					if (feedGetIds_S != null) {

						// 插入数据库
						List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S
								.getInfoListList();

						// Each returned id is stored against the first stored user's id, which is
						// looked up again on every pass.
						for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}

						// A reload refreshes details for the newest 30 feeds only; later pages are
						// fetched by onLoadMore.
						getFeedData(0, 30);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				/*
				 * 2.数据库读取(优先读取) 要显示的feed
				 */
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
						TYPE_TEXT, 1, 30, 0);
				// Page one replaces the whole list, which is why every caller resets currentPage
				// to 1 before initData.
				feedList.clear();

				for (FeedInfo feedInfo : limitList) {
					// A row is shown only when its status is 0 and at least one of its four data
					// fields is set, so ids stored without fetched details stay hidden.
					if (feedInfo.getStatus() == 0
							&& (feedInfo.getStaticData() != null
									|| feedInfo.getDynamicData() != null
									|| feedInfo.getDetail_staticData() != null
									|| feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
				
				// A new adapter is built on every reload and receives notifyHandler and
				// currentPage as they are at this moment.
				contentFragmentAdapter = new ContentFragmentAdapter(
						getActivity(), feedList, view, currentPage,
						notifyHandler, mListView);
				mListView.setAdapter(contentFragmentAdapter);
				// 隐藏加载布局
				layout_loading.setVisibility(View.GONE);
				// Closes whichever indicator started the load, pull-down or pull-up.
				onLoad();

			}
		}.execute();
	}

	/**
	 * Created on the thread that builds the fragment, so its database reads and adapter updates
	 * run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA:
				/* 重新读取已加载的所有分页数据 */
				feedList.clear();
				// Rebuilds every loaded page in order, e.g. with currentPage 3 it reads pages 1, 2
				// and 3, up to 90 rows.
				for (int i = 1; i <= currentPage; i++) {
					List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
							TYPE_TEXT, i, 30, 0);
					for (FeedInfo feedInfo : limitList) {
						if (feedInfo.getStatus() == 0
								&& (feedInfo.getStaticData() != null
										|| feedInfo.getDynamicData() != null
										|| feedInfo.getDetail_staticData() != null
										|| feedInfo.getDetail_dynamicData() != null)) {
							feedList.add(feedInfo);
						}
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_SETFEED:
				/* 发布信息成功后刷新 列表 */
				currentPage = 1;
				initData();
				break;
			}

		}
	};

	@SuppressWarnings("static-access")
	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

		ivTitleBtnLeft.setVisibility(view.VISIBLE);
		// 发动态按钮
		ivTitleBtnRight.setVisibility(view.GONE);
		tvTitleBtnLeft.setVisibility(view.GONE);
		tvTitleBtnRight.setVisibility(view.GONE);
		tvTitleText.setText("文本");
		ivTitleBtnLeft.setOnClickListener(this);
		// Any identity other than PARENTS sees the compose button, but onClick reacts to it only
		// for STUDENT and TEACHER.
		if (!"PARENTS".equals(identity_type)) {
			ivTitleBtnRight.setVisibility(view.VISIBLE);
			ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
			ivTitleBtnRight.setOnClickListener(this);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// A pull-down discards the loaded pages and reloads from the server.
		currentPage = 1;
		initData();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {

		// Raised before the task starts, and the background thread reads and may change this
		// field.
		currentPage++;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// 获取所有是text类型的动态
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_TEXT, 0);
				//获取总页数
				int allSize = feedInfoList.size();
				// Page count rounds up, e.g. 65 stored feeds give zzs 1 and pageCount 3.
				int zzs = (allSize % 30 == 0 ? 0 : 1);
				int pageCount = allSize / 30 + zzs;
				//需要获取的这页数据的list
				List<FeedInfo> reqFeedInfoList = null;
				// With 65 feeds, page 2 requests subList(30, 60), page 3 requests subList(60, 65),
				// and page 4 is past the end.
				if (currentPage < pageCount) {
					reqFeedInfoList = feedInfoList.subList(
							(currentPage - 1) * 30,
							(currentPage - 1) * 30
									+ 30);
				} else {
					if (currentPage == pageCount) {
						reqFeedInfoList = feedInfoList.subList(
								(currentPage - 1) * 30,
								(currentPage - 1) * 30
										+ (allSize % 30 == 0 ? 30
												: allSize
														% 30));
					} else {
						// Past the last page the counter is pinned at pageCount + 1 and no request
						// is sent, but onPostExecute still reads that page from the database.
						currentPage = pageCount + 1;
						return null;
					}
				}

				// 调用网络
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask
						.getFeedGet_SByFeedInfo("http://server.example/client/app/feed/infolist/get", reqFeedInfoList);
				// A null response skips the database updates, but onPostExecute still reads the
				// page.
				if(feedGet_S != null){
				List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
				/*
				 * 更新每条feedInfo
				 */
				for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
					int feedType = 0;
					switch (info.getFeedId().getFeedType()) {
					case TEXT:
						feedType = 1;
						break;
					case NOTICE:
						feedType = 2;
						break;
					case TASK:
						feedType = 3;
						break;
					case VOTE:
						feedType = 4;
						break;
					}
					byte[] staticData = feedDao.findStaticDataByFeedId(info
							.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0);
					byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info
							.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0);
					/* 此条动态还没有即静态（短动态）和静态详细信息（投票动态和文本动态） */
					if (staticData == null && staticData_detail == null) {
						feedDao.updateFeedInfoByFeedId(info, 0);
					} else {
						/* 短动态只需要更新动态信息（用户头像、点赞数、是否点赞等信息） */
						feedDao.updataDynamicDataByFeedId(info, 0);
					}
				}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				/*
				 * 根据当前currentPage从数据库获取此页数据
				 */
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
						TYPE_TEXT, currentPage, 30, 0);

				// Adds only the new page's rows after those already shown, unlike the reloads,
				// which clear the list first.
				for (FeedInfo feedInfo : limitList) {
					if (feedInfo.getStatus() == 0
							&& (feedInfo.getStaticData() != null
									|| feedInfo.getDynamicData() != null
									|| feedInfo.getDetail_staticData() != null
									|| feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}

				// Ends the load-more indicator once the list is redrawn.
				contentFragmentAdapter.notifyDataSetChanged();
				onLoad();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			sm.toggle();
			break;
		case R.id.ivTitleBtnRight:
			// A student goes straight to the text composer; a teacher first picks a feed type from
			// the bottom popup.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				bottomPop = new BottomPop(getActivity(), onItemClickListener,
						R.array.feed_setting_pop);
				bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
	}

	/**
	 * Dismisses the popup and then opens the composer for the pressed button, each with its own
	 * request code.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			feedSettingPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_text:
				/* 发送text动态 */
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case R.id.btn_notice:
				/* 发送notice动态 */
				Intent noticeIntent = new Intent(getActivity(),
						SetNoticeActivity.class);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case R.id.btn_task:
				Intent taskIntent = new Intent(getActivity(),
						SetTaskActivity.class);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case R.id.btn_vote:
				Intent voteIntent = new Intent(getActivity(),
						SetVoteActivity.class);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;
			}
		}

	};

	/**
	 * Positions are indices into the feed_setting_pop array that built the popup: 0 text, 1 task,
	 * 2 notice, 3 vote.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bottomPop.dismiss();
			switch (position) {
			case 0:
				/* 发送text动态 */
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case 1:
				Intent taskIntent = new Intent(getActivity(),
						SetTaskActivity.class);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case 2:
				/* 发送notice动态 */
				Intent noticeIntent = new Intent(getActivity(),
						SetNoticeActivity.class);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case 3:
				Intent voteIntent = new Intent(getActivity(),
						SetVoteActivity.class);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;
			}
		}
	};

	/**
	 * Stops both list indicators and sets the last-refresh label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible period is recorded under this page
		// name.
		MobclickAgent.onPageStart("ContentTextFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentTextFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message message;
		switch (requestCode) {
		case SEEDFEEDTEXT_REQUEST:
			if (resultCode == SEEDFEEDTEXT_RESULT) {
				message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				// The refresh is posted one second later rather than run at once; all four
				// composer results take this same path.
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;

		case SEEDFEEDNOTICE_REQUEST:
			if (resultCode == SEEDFEEDNOTICE_RESULT) {
				message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case SEEDFEEDTASK_REQUEST:
			if (resultCode == SEEDFEEDTASK_RESULT) {
				message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case SEEDFEEDVOTE_REQUEST:
			if (resultCode == SEEDFEEDVOTE_RESULT) {
				message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		}

	}

}
