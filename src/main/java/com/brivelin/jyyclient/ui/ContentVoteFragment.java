/*
 * Shows the vote feed as a list that loads 30 items per page, with pull-to-refresh and load-more.
 * A refresh asks the server for feed ids, stores them through the feed DAO, fetches details for
 * the first 30 stored vote feeds, then rebuilds the list from the local database. Load-more
 * fetches details for the next page and appends it. currentPage, feedList and the adapter are
 * shared by these paths and by notifyHandler, which also reloads from page one a second after an
 * editor screen reports a new post.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetIds_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserError_S;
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
import com.brivelin.jyyclient.ui.custom.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the title buttons and as the list's refresh and load-more
 * listener, so both interfaces route back into this fragment's state.
 */
public class ContentVoteFragment extends Fragment implements OnClickListener,
		IXListViewListener {

	private View view;
	private SlidingMenu sm;
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	private RelativeLayout layout_loading;
	private UserInfoDaoImpl<UserInfo> userDao;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	/**
	 * Read once in onCreateView from the first stored user, then compared with PARENTS, STUDENT
	 * and TEACHER to decide what the right title button shows and does.
	 */
	private String identity_type;
	/**
	 * The rows the adapter displays; it is cleared and refilled in place, so the same list
	 * instance is kept across loads.
	 */
	private List<FeedInfo> feedList;
	private XListView mListView;
	private ContentFragmentAdapter contentFragmentAdapter;
	private FeedSettingPopupWindow feedSettingPopupWindow;
	private BottomPop bottomPop;
	/**
	 * Number of 30-item pages currently shown, starting at 1; refresh and NOTIFY_SETFEED reset it,
	 * and load-more increments it before fetching.
	 */
	private int currentPage;
	/**
	 * Each editor launch uses a REQUEST code, and onActivityResult accepts it only with its
	 * matching RESULT code, e.g. 131 with 132.
	 */
	private static final int NOTIFY_DATA = 100;
	private static final int SEEDFEEDTEXT_REQUEST = 101;
	private static final int SEEDFEEDTEXT_RESULT = 102;
	private static final int NOTIFY_SETFEED = 104;
	private static final int SEEDFEEDNOTICE_REQUEST = 111;
	private static final int SEEDFEEDNOTICE_RESULT = 112;
	private static final int SEEDFEEDTASK_REQUEST = 121;
	private static final int SEEDFEEDTASK_RESULT = 122;
	private static final int SEEDFEEDVOTE_REQUEST = 131;
	private static final int SEEDFEEDVOTE_RESULT = 132;
	/**
	 * Feed type number passed to the DAO queries; it matches the value 4 that the VOTE case
	 * assigns when mapping server feed types.
	 */
	private static final int TYPE_VOTE = 4;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler notifyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA:
				// Rebuilds the whole list from the database rather than appending. With
				// currentPage 3 it reads pages 1, 2 and 3 of 30 rows each, keeping only rows with
				// status 0 and at least one of the four data fields present.
				feedList.clear();
				for (int i = 1; i <= currentPage; i++) {
					List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
							TYPE_VOTE, i, 30, 0L);
					for (FeedInfo feedInfo : limitList) {
						if (feedInfo.getStatus() == 0
								&& (feedInfo.getStaticData() != null
										|| feedInfo.getDynamicData() != null
										|| feedInfo.getDetail_staticData() != null || feedInfo
										.getDetail_dynamicData() != null)) {
							feedList.add(feedInfo);
						}
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_SETFEED:
				// After a post, paging restarts at page one and initData fetches ids and details
				// again.
				currentPage = 1;
				initData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentVoteFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContentVoteFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_content_vote, container, false);
		mListView = (XListView) view.findViewById(R.id.xlv_contentvote);
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		// Assumes the host is MainActivity; the left title button toggles this sliding menu.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// findFirst must return a stored user here; the identity is needed before initTitleView
		// decides whether to show the right button.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		// feedList and currentPage must exist before initData, whose onPostExecute fills the list
		// and hands both to the adapter.
		feedList = new ArrayList<FeedInfo>();
		initTitleView(view);
		currentPage = 1;
		initData();
		// Listener callbacks from the list route to onRefresh and onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return view;
	}

	/**
	 * Fetches server details for stored vote feeds in the index range start to end, clamping end
	 * to the list size: with 12 stored feeds, getFeedData(0, 30) requests subList(0, 12). The
	 * network call runs on the caller's thread; here it is only called from doInBackground.
	 */
	private void getFeedData(int start, int end) {
		List<FeedInfo> feedInfoList = feedDao
				.findFeedInfoListBySendTime(TYPE_VOTE, 0L);
		List<FeedInfo> reqFeedInfoList = null;
		if (end > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(start, end);
		}
		JYYP_FeedGet_S feedGet_S = new FeedGetTask(getActivity()).getFeedGet_SByFeedInfo("http://www.eduplatform.example/client/app/feed/infolist/get", reqFeedInfoList);
		if (feedGet_S != null) {
			List<Info> infoList = feedGet_S.getInfoListList();
			for (Info info : infoList) {
				// Server feed types map to 1 to 4 for TEXT, NOTICE, TASK and VOTE; any other type
				// stays 0, and that number keys the static-data lookups below.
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
				default:
					break;
				}
				byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
				byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
				// A feed with neither static nor detail static data stored gets the full
				// updateFeedInfoByFeedId; one that has either only gets its dynamic data updated.
				if (staticData == null && staticData_detail == null) {
					feedDao.updateFeedInfoByFeedId(info, 0L);
				} else {
					feedDao.updataDynamicDataByFeedId(info, 0L);
				}
			}
		}
	}
	
	private void initData() {
		// Returns when detached, because the tasks and DAOs below need the activity as their
		// context.
		if (getActivity() == null) return;
		new AsyncTask<Void, Void, Void>() {
			private JYYP_UserError_S userError_S;
			@Override
			protected Void doInBackground(Void... params) {
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				userError_S = feedGetIdTask.getUserError_S("http://www.eduplatform.example/client/app/feed/ids/get");
				if (userError_S == null) {
					JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S("http://www.eduplatform.example/client/app/feed/ids/get");
					if (feedGetIds_S != null) {
						List<cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
						for (cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
							// Each id record is inserted under the first stored user's id.
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}
						getFeedData(0, 30);
					}
				}
				return null;
			}
			
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				// Runs even if the network steps failed, so the list still shows whatever page one
				// already holds in the database.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_VOTE, 1, 30, 0L);
				feedList.clear();
				for (FeedInfo feedInfo : limitList) {
					if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
							|| feedInfo.getDynamicData() != null
							|| feedInfo.getDetail_staticData() != null
							|| feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
				// A new adapter is built on every load, receiving the current page count and
				// notifyHandler. onLoadMore notifies this adapter, so it must exist first.
				contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage, notifyHandler, mListView);
				mListView.setAdapter(contentFragmentAdapter);
				layout_loading.setVisibility(View.GONE);
				onLoad();
			}
		}.execute();
	}

	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.GONE);
		tvTitleBtnRight.setVisibility(View.GONE);
		tvTitleText.setText("投票");
		ivTitleBtnLeft.setOnClickListener(this);
		// The right button is set up for every identity other than PARENTS, including a null one;
		// onClick then acts only for STUDENT and TEACHER.
		if (!"PARENTS".equals(identity_type)) {
			ivTitleBtnRight.setVisibility(View.VISIBLE);
			ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
			ivTitleBtnRight.setOnClickListener(this);
		}
	}

	/**
	 * Handles picks from the bottom popup that onClick builds for teachers. Positions 0 to 3 open
	 * the text, task, notice and vote editors, each started for a result.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bottomPop.dismiss();
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case 1:
				Intent intentTask = new Intent(getActivity(), SetTaskActivity.class);
				startActivityForResult(intentTask, SEEDFEEDTASK_REQUEST);
				break;
			case 2:
				Intent intentNotice = new Intent(getActivity(), SetNoticeActivity.class);
				startActivityForResult(intentNotice, SEEDFEEDNOTICE_REQUEST);
				break;
			case 3:
				Intent intentVote = new Intent(getActivity(), SetVoteActivity.class);
				startActivityForResult(intentVote, SEEDFEEDVOTE_REQUEST);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Opens the same editors after dismissing feedSettingPopupWindow, keyed by button id rather
	 * than list position, with notice listed before task.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			feedSettingPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_text:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case R.id.btn_notice:
				Intent intentNotice = new Intent(getActivity(), SetNoticeActivity.class);
				startActivityForResult(intentNotice, SEEDFEEDNOTICE_REQUEST);
				break;
			case R.id.btn_task:
				Intent intentTask = new Intent(getActivity(), SetTaskActivity.class);
				startActivityForResult(intentTask, SEEDFEEDTASK_REQUEST);
				break;
			case R.id.btn_vote:
				Intent intentVote = new Intent(getActivity(), SetVoteActivity.class);
				startActivityForResult(intentVote, SEEDFEEDVOTE_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts paging at one and repeats the full id and detail fetch.
		currentPage = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the background work, so doInBackground and onPostExecute both target
		// the new page.
		currentPage++;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<FeedInfo> feedInfoList = feedDao
						.findFeedInfoListBySendTime(TYPE_VOTE, 0L);
				// Ceiling of size over 30: 75 stored feeds give 2 + 1 = 3 pages, and 60 give
				// exactly 2.
				int totalPage = feedInfoList.size() / 30
						+ (feedInfoList.size() % 30 == 0 ? 0 : 1);
				List<FeedInfo> reqFeedInfoList = null;
				// With 75 feeds, page 2 requests subList(30, 60), page 3 requests subList(60, 75)
				// since 75 % 30 is 15, and page 4 falls to the else branch.
				if (currentPage < totalPage) {
					reqFeedInfoList = feedInfoList.subList(
							(currentPage - 1) * 30, (currentPage - 1)
									* 30 + 30);
				} else if (currentPage == totalPage) {
					reqFeedInfoList = feedInfoList.subList(
							(currentPage - 1) * 30, (currentPage - 1)
									* 30
									+ (feedInfoList.size() % 30 == 0 ? 30
											: feedInfoList.size() % 30));
				} else {
					// Past the last page: keep the page index just beyond it and skip the request
					currentPage = totalPage + 1;
					return null;
				}
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.eduplatform.example/client/app/feed/infolist/get", reqFeedInfoList);
				if (feedGet_S != null) {
					List<Info> infoList = feedGet_S.getInfoListList();
					for (Info info : infoList) {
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
						default:
							break;
						}
						byte[] staticData = feedDao.findStaticDataByFeedId(info
								.getFeedId().getFeedId(), info.getFeedId()
								.getOriginalUid(), feedType, 0L);
						byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info
								.getFeedId().getFeedId(), info.getFeedId()
								.getOriginalUid(), feedType, 0L);
						if (staticData == null && staticData_detail == null) {
							feedDao.updateFeedInfoByFeedId(info, 0L);
						} else {
							feedDao.updataDynamicDataByFeedId(info, 0L);
						}
					}
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);;
				// Reads only the new page from the database and appends it, unlike the full
				// rebuild in notifyHandler. After a skipped request, the page read is totalPage +
				// 1.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_VOTE, currentPage, 30, 0L);
				for (FeedInfo feedInfo : limitList) {
					if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
							|| feedInfo.getDynamicData() != null
							|| feedInfo.getDetail_staticData() != null
							|| feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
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
			// Students go straight to the text editor, teachers get the bottom popup listing all
			// four editors, and any other identity gets no action.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				bottomPop = new BottomPop(getActivity(), onItemClickListener,
						R.array.feed_setting_pop);
				bottomPop.showAtLocation(this.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called after each load finishes, to close both the refresh header and the load-more footer
	 * and stamp the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code reacts only to its own result code; any other result leaves the list
		// unchanged.
		switch (requestCode) {
		case SEEDFEEDTEXT_REQUEST:
			if (resultCode == SEEDFEEDTEXT_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				// NOTIFY_SETFEED fires after a 1000 ms delay and reloads from page one via
				// initData.
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case SEEDFEEDNOTICE_REQUEST:
			if (resultCode == SEEDFEEDNOTICE_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case SEEDFEEDTASK_REQUEST:
			if (resultCode == SEEDFEEDTASK_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case SEEDFEEDVOTE_REQUEST:
			if (resultCode == SEEDFEEDVOTE_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
			}
			break;
		default:
			break;
		}
	}
}
