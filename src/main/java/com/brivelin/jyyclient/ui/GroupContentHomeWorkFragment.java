/*
 * Shows one group's homework feed in a pull-to-refresh list, loaded in pages of 30 rows from a
 * local feed store that is synced with the server. initData runs in the background and fetches the
 * group's feed ids, stores each as a local row, then fetches details for the first 30 through
 * getFeedData. On the UI thread it reads page 1 back from the store, keeps only displayable rows
 * and hands the shared feedList to the adapter. onLoadMore fetches and appends one further page,
 * indexed by currentPage. notifyHandler lets the adapter and the publishing screens trigger a
 * rebuild or a full reload.
 */
package com.brivelin.jyyclient.ui;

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
 * Listens for title-bar clicks and for the list's refresh and load-more callbacks.
 */
public class GroupContentHomeWorkFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {
	/**
	 * Handler message codes: NOTIFY_DATA rebuilds feedList from pages 1..currentPage, while
	 * NOTIFY_SETFEED resets to page 1 and re-syncs with the server.
	 */
	private static final int NOTIFY_DATA = 100;
	private static final int NOTIFY_SETFEED = 104;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	/**
	 * The adapter holds this same list, so the code only clears and refills it in place and then
	 * calls notifyDataSetChanged; the field is never reassigned after onCreateView.
	 */
	private List<FeedInfo> feedList;
	private XListView mListView;
	private ContentFragmentAdapter contentFragmentAdapter;
	private SlidingMenu sm;
	private long groupId;
	private UserInfoDaoImpl<UserInfo> userDao;
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	/**
	 * One-based page index with 30 rows per page; onLoadMore raises it before loading, and once
	 * past the end it is held at maxPageSize + 1.
	 */
	private int currentPage;
	private View view;
	private String groupName;
	private String classType;
	private RelativeLayout layout_loading;
	private String identity_type;
	/**
	 * Each request code has a paired result code; onActivityResult reacts only when a screen
	 * returns the result paired with its own request.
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
	 * Matches the TASK branch of the type switches below (TASK maps to 3), so every local query
	 * here covers homework feeds only.
	 */
	private static final int TYPE_TASK = 3;
	private FeedSettingPopupWindow feedSettingPopupWindow;
	private BottomPop bottomPop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_content_homework, container,
				false);
		// The arguments must carry groupId, groupName and classType: groupName builds the title,
		// and classType is passed back when the user leaves this screen.
		groupId = getArguments().getLong("groupId");
		groupName = getArguments().getString("groupName");
		classType = getArguments().getString("classType");
		mListView = (XListView) view.findViewById(R.id.xlv_contenttask);
		layout_loading = (RelativeLayout) view
				.findViewById(R.id.layout_loading);
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// The first stored user's identity decides what the right title button does in onClick.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		feedList = new ArrayList<FeedInfo>();
		initTitleView(view);
		// Set before initData so that a new adapter is built for page 1.
		currentPage = 1;
		initData();
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return view;
	}

	/**
	 * Called from a background thread; it requests details for the locally known feeds in [from,
	 * to), cutting the upper bound to the list size, e.g. 12 stored rows and (0, 30) request rows
	 * 0 to 11.
	 */
	private void getFeedData(int from, int to) {
		List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(
				TYPE_TASK, groupId);
		List<FeedInfo> reqFeedInfoList;
		if (to > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(from, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(from, to);
		}
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = new FeedGetTask(getActivity())
				.getFeedGet_SByFeedInfo("http://school.example/client/app/feed/infolist/get",
						reqFeedInfoList);
		// A null response leaves the local store unchanged.
		if (feedGet_S == null) {
			return;
		}
		List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
		for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
			// Converts the protocol's feed type to the local numeric type used by the DAO lookups;
			// an unmatched type stays 0.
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
			byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId()
					.getFeedId(), info.getFeedId().getOriginalUid(), feedType,
					groupId);
			byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(
					info.getFeedId().getFeedId(), info.getFeedId()
							.getOriginalUid(), feedType, groupId);
			// With neither static payload stored, the feed counts as new and its full info is
			// written; otherwise only its dynamic data is updated and the cached static data is
			// kept.
			if (staticData == null && staticData_detail == null) {
				feedDao.updateFeedInfoByFeedId(info, groupId);
			} else {
				feedDao.updataDynamicDataByFeedId(info, groupId);
			}
		}
	}

	private void initData() {
		// The background task calls getActivity, so nothing runs once the fragment is detached.
		if (getActivity() == null) return;
		new AsyncTask<Void, Void, Void>() {
			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected Void doInBackground(Void... arg0) {
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				userError_S = feedGetIdTask.getUserError_S(
						"http://school.example/client/app/feed/ids/get", groupId);
				// A null error object is the success case; only then is the id list requested with
				// a second call.
				if (userError_S == null) {
					EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask
							.getFeedGetIds_S("http://school.example/client/app/feed/ids/get", groupId);
					if (feedGetIds_S != null) {
						List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S
								.getInfoListList();
						for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
							// Each returned id is stored as a row owned by the first stored user.
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}
						// Only the first page gets its details here; later pages get theirs in
						// onLoadMore.
						getFeedData(0, 30);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				// Reads page 1 (30 rows) from the local store whether or not the network calls
				// succeeded, so rows already stored are still shown.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
						TYPE_TASK, 1, 30, groupId);
				feedList.clear();
				for (FeedInfo feedInfo : limitList) {
					// A row is shown only when its status is 0 and at least one of its four
					// payloads is present, so ids with no fetched details stay hidden; the handler
					// and onLoadMore use the same filter.
					if (feedInfo.getStatus() == 0
							&& (feedInfo.getStaticData() != null
									|| feedInfo.getDynamicData() != null
									|| feedInfo.getDetail_staticData() != null || feedInfo
									.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
				// 将数据转交给Adapter
				if (contentFragmentAdapter == null) {
					// Built once and given notifyHandler so list items can post NOTIFY_DATA or
					// NOTIFY_SETFEED back here; later loads only notify it.
					contentFragmentAdapter = new ContentFragmentAdapter(
							getActivity(), feedList, view, currentPage,
							notifyHandler, mListView);
					mListView.setAdapter(contentFragmentAdapter);
				} else {
					contentFragmentAdapter.notifyDataSetChanged();
				}
				// Hides the first-load overlay and stops the refresh and load-more indicators.
				layout_loading.setVisibility(View.GONE);
				onLoad();
			}
		}.execute();
		// 发送一个异步任务
	}

	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view
				.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view
				.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view
				.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view
				.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view
				.findViewById(R.id.tvTitleText);
		// Only the left text button and the right image button end up visible and clickable; the
		// right image is hidden here and shown again below.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);
		// 标题文字
		tvTitleText.setText(groupName + "-" + "作业");
		// 左侧按钮文字
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
		ivTitleBtnRight.setOnClickListener(this);
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the fragment, and
	 * it handles messages there alongside the adapter.
	 */
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA:
				feedList.clear();
				// Rebuilds from the local store across every loaded page, e.g. currentPage 3 reads
				// pages 1, 2 and 3, up to 90 rows, so the list keeps its length while reflecting
				// stored changes.
				for (int i = 1; i <= currentPage; i++) {
					List<FeedInfo> limitList = feedDao
							.findFeedInfoListLimit(TYPE_TASK, i,
									30, groupId);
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
				// Same effect as a pull-to-refresh.
				currentPage = 1;
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		currentPage = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the task starts; doInBackground reads and may change it on the worker
		// thread.
		currentPage++;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				List<FeedInfo> feedInfoList = feedDao
						.findFeedInfoListBySendTime(TYPE_TASK, groupId);
				int fullSize = feedInfoList.size();
				// Ceiling division: 65 stored rows give 2 + 1 = 3 pages, and 60 rows give exactly
				// 2.
				int maxPageSize = (fullSize / 30)
						+ ((fullSize % 30 == 0) ? 0 : 1);
				List<FeedInfo> reqFeedInfoList;
				// The last page takes the remainder, e.g. 65 rows and page 3 give subList(60, 65);
				// with no remainder it takes a full 30. Past the last page, currentPage is pinned
				// to maxPageSize + 1 and no request is sent, but onPostExecute still queries that
				// page.
				if (currentPage >= maxPageSize) {
					if (currentPage == maxPageSize) {
						reqFeedInfoList = feedInfoList.subList(
								(currentPage - 1) * 30, (currentPage - 1) * 30
										+ ((fullSize % 30 == 0) ? 30
												: (fullSize % 30)));
					} else {
						currentPage = maxPageSize + 1;
						return null;
					}
				} else {
					// A middle page is always a full 30 rows, e.g. page 2 gives subList(30, 60).
					reqFeedInfoList = feedInfoList.subList((currentPage - 1)
							* 30, (currentPage - 1) * 30 + 30);
				}
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask
						.getFeedGet_SByFeedInfo("http://school.example/client/app/feed/infolist/get",
								reqFeedInfoList);
				if (feedGet_S != null) {
					List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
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
						default:
							break;
						}
						//根据反馈服务器返回的id查询本地数据库是否存在相应的记录
						byte[] staticData = feedDao.findStaticDataByFeedId(
								info.getFeedId().getFeedId(), info.getFeedId()
										.getOriginalUid(), feedType, groupId);
						byte[] staticData_detail = feedDao
								.findStaticData_detailByFeedId(info.getFeedId()
										.getFeedId(), info.getFeedId()
										.getOriginalUid(), feedType, groupId);

						if (staticData == null && staticData_detail == null) {
							// 如果没有静态数据则认为没有存过
							feedDao.updateFeedInfoByFeedId(info, groupId);
						} else {
							feedDao.updataDynamicDataByFeedId(info, groupId);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(
						TYPE_TASK, currentPage, 30, groupId);
				// Appends only the new page to feedList instead of rebuilding it, unlike
				// NOTIFY_DATA.
				for (FeedInfo feedInfo : limitList) {
					if (feedInfo.getStatus() == 0
							&& (feedInfo.getStaticData() != null
									|| feedInfo.getDynamicData() != null
									|| feedInfo.getDetail_staticData() != null || feedInfo
									.getDetail_dynamicData() != null)) {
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
		case R.id.tvTitleBtnLeft:
			// Returns to the class's group list, passing classType back as its argument.
			Class_GroupFragment class_GroupFragment = new Class_GroupFragment();
			Bundle bundle = new Bundle();
			bundle.putString("classType", classType);
			class_GroupFragment.setArguments(bundle);
			switchFragment(class_GroupFragment);
			break;
		case R.id.ivTitleBtnRight:
			// A student goes straight to the text-posting screen. A teacher picks from the
			// R.array.feed_setting_pop menu. Any other identity value does nothing.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				bottomPop = new BottomPop(getActivity(), onItemClickListener,
						R.array.feed_setting_pop);
				// The menu is anchored to the fragment's root view at the bottom centre of the
				// screen.
				bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bottomPop.dismiss();
			// Menu positions map to 0 text, 1 task, 2 notice and 3 vote, so this order must match
			// the entries of R.array.feed_setting_pop; the menu is dismissed before the screen
			// opens.
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case 1:
				Intent taskIntent = new Intent(getActivity(),
						SetTaskActivity.class);
				taskIntent.putExtra("groupId", groupId);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case 2:
				Intent noticeIntent = new Intent(getActivity(),
						SetNoticeActivity.class);
				noticeIntent.putExtra("groupId", groupId);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case 3:
				Intent voteIntent = new Intent(getActivity(),
						SetVoteActivity.class);
				voteIntent.putExtra("groupId", groupId);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the same four publishing screens as the bottom menu, keyed by button id, and dismisses
	 * feedSettingPopupWindow first.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			feedSettingPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_text:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;

			case R.id.btn_task:
				Intent taskIntent = new Intent(getActivity(),
						SetTaskActivity.class);
				taskIntent.putExtra("groupId", groupId);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case R.id.btn_notice:
				Intent noticeIntent = new Intent(getActivity(),
						SetNoticeActivity.class);
				noticeIntent.putExtra("groupId", groupId);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case R.id.btn_vote:
				Intent voteIntent = new Intent(getActivity(),
						SetVoteActivity.class);
				voteIntent.putExtra("groupId", groupId);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;
			default:
				break;
			}

		}
	};

	private void switchFragment(Fragment fragment) {
		// Swaps content only when hosted by MainActivity; otherwise the click does nothing.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	private void onLoad() {
		// Stops both indicators whichever one was running, and resets the last-refresh label.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must be identical in onPageStart and onPageEnd for the analytics pair to
		// match.
		MobclickAgent.onPageStart("GroupContentHomeWorkFragemt");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupContentHomeWorkFragemt");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A publish screen that returns its paired result code schedules NOTIFY_SETFEED 1000 ms
		// later, which resets to page 1 and re-syncs; other results and cancellations are ignored.
		switch (requestCode) {
		case SEEDFEEDTEXT_REQUEST:
			switch (resultCode) {
			case SEEDFEEDTEXT_RESULT:
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
				break;
			}
			break;
		case SEEDFEEDNOTICE_REQUEST:
			switch (resultCode) {
			case SEEDFEEDNOTICE_RESULT:
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
				break;
			}
			break;
		case SEEDFEEDTASK_REQUEST:
			switch (resultCode) {
			case SEEDFEEDTASK_RESULT:
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
				break;
			}
			break;
		case SEEDFEEDVOTE_REQUEST:
			switch (resultCode) {
			case SEEDFEEDVOTE_RESULT:
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
				notifyHandler.sendMessageDelayed(message, 1000);
				break;
			}
			break;
		default:
			break;
		}
	}

}
