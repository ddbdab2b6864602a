/*
 * Shows one group's notice feed in a pull-to-refresh list, backed by a local feed database that is
 * synced from the server. A refresh first fetches the group's feed ids and stores them. It then
 * fetches details for the first 30 by send time, writes them into the database, and rebuilds the
 * list from the database's first page. Loading more advances currentPage and fetches details for
 * the next 30-item slice. The adapter receives notifyHandler so it can ask for a rebuild, and a
 * successful compose result triggers a delayed reload from page 1.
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

public class GroupContentNoticeFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Every database query here filters on this type, and it matches the code that NOTICE maps to
	 * when fetched details are stored.
	 */
	private static final int TYPE_NOTICE = 2;// 通知
	/**
	 * Each request code pairs with the result code its compose activity must return, and only a
	 * matching pair triggers a reload in onActivityResult.
	 */
	private final static int SEEDFEEDNOTICE_REQUEST = 111;
	private final static int SEEDFEEDNOTICE_RESULT = 112;
	private final static int SEEDFEEDTEXT_REQUEST = 101;
	private final static int SEEDFEEDTEXT_RESULT = 102;
	private final static int SEEDFEEDTASK_REQUEST = 121;
	private final static int SEEDFEEDTASK_RESULT = 122;
	private final static int SEEDFEEDVOTE_REQUEST = 131;
	private final static int SEEDFEEDVOTE_RESULT = 132;
	/**
	 * Message codes handled by notifyHandler: NOTIFY_SETFEED resyncs from page 1, and NOTIFY_DATA
	 * rebuilds the shown pages from the database only.
	 */
	private static final int NOTIFY_SETFEED = 104;
	private static final int NOTIFY_DATA = 100;

	private View view;
	private RelativeLayout layout_loading;
	private XListView mListView;
	private UserInfoDaoImpl<UserInfo> userDao;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private List<FeedInfo> feedList;
	private long groupId;
	private ContentFragmentAdapter contentFragmentAdapter;
	/**
	 * A 1-based count of 30-item pages currently shown; NOTIFY_DATA rebuilds pages 1 through
	 * currentPage.
	 */
	private int currentPage;
	private String groupName;
	private TextView tvTitleText;
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	// 主界面SlidingMenu
	private SlidingMenu sm;
	private String identity_type;
	private BottomPop bottomPop;
	private FeedSettingPopupWindow feedSettingPopupWindow;
	private String classType;
	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the fragment, and
	 * delayed messages from onActivityResult arrive here.
	 */
	private Handler notifyHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case NOTIFY_DATA:
					feedList.clear();
					// Rebuilds from scratch rather than appending; for example, currentPage 3
					// queries pages 1, 2 and 3 of 30 each, so the list holds up to 90 rows in page
					// order.
					for (int i = 1; i <= currentPage; i++) {
						List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, i,
								30, groupId);

						for (FeedInfo feedInfo : feedInfoList) {
							// Only rows with status 0 that carry at least one of the four data
							// blobs are shown, so rows stored from the id list with no data yet
							// stay hidden.
							if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null|| feedInfo.getDetail_staticData()!=null||feedInfo.getDetail_dynamicData()!=null)) {
								feedList.add(feedInfo);
							}
						}
					}
					// feedList is cleared and refilled in place, keeping the instance that
					// initData handed to the adapter.
					contentFragmentAdapter.notifyDataSetChanged();
				break;
				case NOTIFY_SETFEED:
					// Resets to the first page before the full resync, because initData only loads
					// page 1.
					currentPage = 1;
					initData();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_content_notice, container, false);
		// Arguments are required, and groupId scopes every query and server request in this
		// fragment.
		groupId = getArguments().getLong("groupId");
		groupName = getArguments().getString("groupName");
		classType = getArguments().getString("classType");
		mListView = (XListView) view.findViewById(R.id.xlv_contentnotice);
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		// The cast requires the host activity to be MainActivity.
		sm = ((MainActivity) getActivity()).getSlidingMenu();

		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// The identity type is read once here, and it later decides what the right title button
		// does in onClick.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		feedList = new ArrayList<FeedInfo>();
		initTitleView(view);
		currentPage = 1;
		// initData is asynchronous, so contentFragmentAdapter stays null until its first
		// onPostExecute runs.
		initData();
		// Enables the pull-up gesture; with the listener set, XListView calls onRefresh and
		// onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return view;
	}

	// 从服务器获取首页数据
	private void getFeedData(int start, int end) {
		// All of the group's notices in send-time order; the requested range [start, end) is
		// clipped to that size, so 12 stored rows with getFeedData(0, 30) request rows 0 to 12.
		List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_NOTICE, groupId);
		List<FeedInfo> reqFeedInfoList = null;

		// 获得反馈内容
		if (end > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(start, end);
		}
		FeedGetTask feedGetTask = new FeedGetTask(getActivity());
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.school-feed.example/client/app/feed/infolist/get",
				reqFeedInfoList);
		// With no response nothing is stored, and the caller still rebuilds the list from what the
		// database already holds.
		if (feedGet_S == null) {
			return;
		}
		List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();

		// 将获得的反馈信息保存在数据库中
		for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
			int feedType = 0;

			// Maps the protocol enum to the integer type codes the DAO uses; unknown types stay 0.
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
			byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId()
					.getOriginalUid(), feedType, groupId);
			byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
			// A feed with no static blob of either kind gets a full update, while one that already
			// has static content only has its dynamic part refreshed.
			if (staticData == null&& staticData_detail==null) {
				feedDao.updateFeedInfoByFeedId(info, groupId);
			} else {
				feedDao.updataDynamicDataByFeedId(info, groupId);
			}
		}
	}

	// 获取首页通知的数据
	private void initData() {
			// Skips the load when detached, since the fetch tasks and the DAO use the activity as
			// context.
			if (getActivity() == null) return;
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				// A non-null value means the id request returned a user error, in which case no
				// ids or details are fetched but the list is still rebuilt.
				private EdmodoProtocol.JYYP_UserError_S userError_S;
	
				@Override
				protected Void doInBackground(Void... params) {
					FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
					userError_S = feedGetIdTask.getUserError_S("http://www.school-feed.example/client/app/feed/ids/get", groupId);
					if (userError_S == null) {
						// Ids are requested only when the error check returned null.
						EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S("http://www.school-feed.example/client/app/feed/ids/get", groupId);
						if (feedGetIds_S != null) {
							List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
							for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
								// 将获得的id信息存储在数据库中
								long userId = userDao.findFirst().getUserID();
								feedDao.insert(userId, info);
							}
							// Only the first 30 feeds get details here; later slices are fetched
							// on demand by onLoadMore.
							getFeedData(0, 30);
						}
					}
					return null;
	
				}
	
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (getActivity() == null) return; // the activity ended while this loaded
					// Always shows just page 1, which is why callers set currentPage to 1 before
					// calling initData.
					List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, 1, 30, groupId);
					feedList.clear();
					for (FeedInfo feedInfo : feedInfoList) {
						if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null|| feedInfo.getDetail_staticData()!=null||feedInfo.getDetail_dynamicData()!=null)) {
							feedList.add(feedInfo);
						}
					}
					// A new adapter is built on every load and receives the current page, the
					// handler and the list view.
					contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage, notifyHandler, mListView);
					mListView.setAdapter(contentFragmentAdapter);
					layout_loading.setVisibility(View.GONE);
					// Stops both the refresh and load-more indicators, whichever gesture started
					// the load.
					onLoad();
				}
			};
			task.execute();
		}
	

	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);

		tvTitleText.setText(groupName + "-通知");

		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(this);

		ivTitleBtnRight.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
		ivTitleBtnRight.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the task starts, so the background work and onPostExecute both read
		// the new page.
		currentPage++;
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_NOTICE, groupId);
				int max = feedInfoList.size();
				// Ceiling division into 30-row pages: max 65 gives total 3, so page 2 requests
				// rows 30 to 60 and page 3 requests rows 60 to 65.
				int total = max / 30 + (max % 30 == 0 ? 0 : 1);
				List<FeedInfo> reqFeedInfoList = null;
				if (currentPage < total) {
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1)
							* 30 + 30);
				} else if (currentPage == total) {
					// For the last page the end is max % 30 rows past its start, or a full 30 when
					// max divides evenly; max 60 on page 2 gives rows 30 to 60.
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1)
							* 30 + (max % 30 == 0 ? 30 : max
							% 30));
				} else {
					// Past the end, no request is made and currentPage is held at total + 1, so
					// repeated pulls do not keep growing it; an empty database gives total 0 and
					// page 1.
					currentPage = total + 1;
					return null;
				}

				// 获取反馈信息
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.school-feed.example/client/app/feed/infolist/get",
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
						byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info
								.getFeedId().getOriginalUid(), feedType, groupId);
						byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
						if (staticData == null && staticData_detail==null) {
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
				// Only the new page is queried and appended to the rows already shown, unlike
				// NOTIFY_DATA, which rebuilds every page.
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, currentPage, 30,
						groupId);
				for (FeedInfo feedInfo : feedInfoList) {
					if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null|| feedInfo.getDetail_staticData()!=null||feedInfo.getDetail_dynamicData()!=null)) {
						feedList.add(feedInfo);
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				onLoad();
			}
		};
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back builds the class group screen with only classType and asks the host to switch
		// content.
		case R.id.tvTitleBtnLeft:
			Class_GroupFragment class_GroupFragment = new Class_GroupFragment();
			Bundle bundle = new Bundle();
			bundle.putString("classType", classType);
			class_GroupFragment.setArguments(bundle);
			switchFragment(class_GroupFragment);
			break;
		case R.id.ivTitleBtnRight:
			// Students go straight to the text composer and teachers get a bottom menu of options;
			// any other identity type does nothing.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				bottomPop = new BottomPop(getActivity(), onItemClickListener,R.array.feed_setting_pop);
				bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
	}

	// 底部弹出页点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			bottomPop.dismiss();
			Intent intent = null;
			// Positions map to text, task, notice and vote in that order, so the entries in
			// R.array.feed_setting_pop must follow the same order.
			switch(position){
				case 0:
					intent = new Intent(getActivity(), SetTextActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
				case 1:
					intent = new Intent(getActivity(), SetTaskActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTASK_REQUEST);
				break;
				case 2:
					intent = new Intent(getActivity(), SetNoticeActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDNOTICE_REQUEST);
				break;
				case 3:
					intent = new Intent(getActivity(), SetVoteActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDVOTE_REQUEST);
				break;
			}
		}
	};

	
	/**
	 * Does nothing when detached or when the host is not MainActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity ra = (MainActivity) getActivity();
			ra.switchContent(fragment);
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The refresh-time label is set to a fixed text instead of a formatted timestamp.
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause so analytics times this screen
		// under a single name.
		MobclickAgent.onPageStart("GroupContentNoticeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupContentNoticeFragment");
	}
	
	//发布图文信息
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			feedSettingPopupWindow.dismiss();
			Intent intent = null;
			// Uses the same routing as the bottom menu, but keyed by button id rather than by list
			// position.
			switch (v.getId()) {
				case R.id.btn_text:
					intent = new Intent(getActivity(), SetTextActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
				case R.id.btn_notice:
					intent = new Intent(getActivity(), SetNoticeActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDNOTICE_REQUEST);
				break;
				case R.id.btn_task:
					intent = new Intent(getActivity(), SetTaskActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTASK_REQUEST);
				break;
				case R.id.btn_vote:
					intent = new Intent(getActivity(), SetVoteActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDVOTE_REQUEST);
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each compose result reloads the feed only when its result code matches the request,
		// posting NOTIFY_SETFEED after 1000 ms; any other result, such as a cancel, is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		Message message = null;
		switch(requestCode){
			case SEEDFEEDTEXT_REQUEST:
				if(resultCode == SEEDFEEDTEXT_RESULT){
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1000);
				}
			break;
			case SEEDFEEDNOTICE_REQUEST:
				if(resultCode == SEEDFEEDNOTICE_RESULT){
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1000);
				}
			break;
			case SEEDFEEDTASK_REQUEST:
				if(resultCode == SEEDFEEDTASK_RESULT){
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1000);
				}
			break;
			case SEEDFEEDVOTE_REQUEST:
				if(resultCode == SEEDFEEDVOTE_RESULT){
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1000);
				}
			break;
		}
	}
}
