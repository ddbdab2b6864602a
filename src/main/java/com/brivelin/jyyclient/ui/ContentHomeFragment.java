/*
 * Shows the home feed as a paged, pull-to-refresh list backed by a local feed store. A refresh
 * fetches the feed ids from the server and inserts them into the store. It then requests details
 * for the first 30 and, on the UI thread, rebuilds the visible list from page 1 of the store. A
 * load-more advances currentPage, requests details for that 30-item slice and appends its rows.
 * Network and store writes run in AsyncTask background work, while feedList and adapter changes
 * happen in onPostExecute or notifyHandler. A successful return from a post editor schedules a
 * full refresh one second later.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ContentHomeFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Each editor is started with a _REQUEST code, and onActivityResult refreshes only when the
	 * paired _RESULT code comes back, e.g. 101 must be answered with 102.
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
	 * Message codes for notifyHandler, which is also handed to the adapter: NOTIFY_DATA rebuilds
	 * feedList from the store without any network call, and NOTIFY_SETFEED resets to page 1 and
	 * reruns initData.
	 */
	private static final int NOTIFY_DATA = 100;
	private static final int NOTIFY_SETFEED = 104;

	// 判断角色
	private String identity_type;
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	private SlidingMenu sm;
	private XListView mListView;
	private View view;
	private ContentFragmentAdapter contentFragmentAdapter;
	/**
	 * Filled in place with clear and add, because NOTIFY_DATA and onLoadMore change it and then
	 * only call notifyDataSetChanged on the adapter that holds this list.
	 */
	private List<FeedInfo> feedList;
	private FeedSettingPopupWindow feedSettingPopupWindow;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private UserInfoDaoImpl<UserInfo> userDao;
	/**
	 * One-based count of 30-row pages currently shown; both refresh paths reset it to 1.
	 */
	private int currentPage;
	private RelativeLayout layout_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_content_home, container ,false);
		mListView = (XListView) view.findViewById(R.id.xlv_contenthome);
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		// The cast requires the host activity to be MainActivity.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// Relies on a user row already being stored, since findFirst() is dereferenced directly.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		feedList = new ArrayList<FeedInfo>();
		// Must come after identity_type is set, because initTitleView reads it to decide on the
		// right button.
		initTitleView(view);
		currentPage = 1;
		initData();
		mListView.setPullLoadEnable(true);
        // Routes pull-down to onRefresh and pull-up to onLoadMore.
        mListView.setXListViewListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// 拉取动态id并请求第一页详细信息，再刷新第一页列表
	private void initData() {
		if (getActivity() == null) return;
		new AsyncTask<Void, Void, Void>() {
			// A non-null value means the server reported a user error; the network fetch is then
			// skipped, but onPostExecute still rebuilds the list from whatever the store holds.
			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected Void doInBackground(Void... params) {
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				userError_S = feedGetIdTask.getUserError_S("http://www.edu.example/client/app/feed/ids/get");
				if (userError_S == null) {
					EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S("http://www.edu.example/client/app/feed/ids/get");
					if(feedGetIds_S !=null){
						List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
						for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
							// The owning user id is read again from the store for each inserted
							// id.
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}
						// Fetches details for the first 30 entries, matching the single page that
						// onPostExecute reads back.
						getFeedData(0, 30);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(1, 30, 0L);
				feedList.clear();
				for (FeedInfo feedInfo : limitList) {
					// Only rows with status 0 that carry at least one of the four data payloads
					// are shown. The same filter is repeated in notifyHandler and onLoadMore.
					if (feedInfo.getStatus() == 0&&(feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
							|| feedInfo.getDetail_dynamicData() != null))
						feedList.add(feedInfo);
				}
				// A fresh adapter is built on every refresh with currentPage reset to 1, so the
				// list starts over from page 1.
				contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view,
						currentPage, notifyHandler ,mListView);
				mListView.setAdapter(contentFragmentAdapter);
				layout_loading.setVisibility(View.GONE);
				// Stops both the refresh and the load-more indicators, whichever started this
				// load.
				onLoad();
			}
		}.execute();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * every branch touches the list and adapter.
	 */
	private android.os.Handler notifyHandler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA:
				feedList.clear();
				// Reloads every page shown so far; with currentPage 3 it reads pages 1, 2 and 3,
				// up to 90 rows before filtering.
				for (int i = 1; i <= currentPage; i++) {
					List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(i, 30, 0L);
					for (FeedInfo feedInfo : limitList) {
						if (feedInfo.getStatus() == 0&&(feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
								|| feedInfo.getDetail_dynamicData() != null))
							feedList.add(feedInfo);
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_SETFEED:
				currentPage =1;
				initData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requests details for the slice [start, min(end, size)) of the stored feeds. With 12 stored
	 * feeds, getFeedData(0, 30) sends subList(0, 12). An empty store gives an empty slice.
	 */
	private void getFeedData(final int start, final int end) {
		// 分人次和页数请求详细信息
		List<FeedInfo> feedInfoList = feedDao.findFeeDInfoListBySendTime(0L);
		List<FeedInfo> reqFeedInfoList;
		if (end > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(start, end);
		}

		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = new FeedGetTask(getActivity()).getFeedGet_SByFeedInfo("http://www.edu.example/client/app/feed/infolist/get", reqFeedInfoList);
		// With no response, the store is left unchanged.
		if (feedGet_S == null) {
			return;
		}
		List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
		for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
			// Maps the protocol feed type to the store's codes 1 to 4; any other type stays 0.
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
			byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId()
					.getOriginalUid(), feedType ,0L);
			byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId()
					.getOriginalUid(), feedType ,0L);
			// With no cached static data of either kind, the whole record is written. Otherwise
			// only its dynamic data is updated, keeping the cached static parts.
			if (staticData == null&&staticData_detail == null) {
				feedDao.updateFeedInfoByFeedId(info ,0L);
			} else {
				feedDao.updataDynamicDataByFeedId(info ,0L);
			}
		}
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
		tvTitleText.setText("首页");
		ivTitleBtnLeft.setOnClickListener(this);
		// Parents get no right button. Any other role sees it, though onClick acts only for
		// STUDENT and TEACHER.
		if (!"PARENTS".equals(identity_type)) {
			ivTitleBtnRight.setVisibility(View.VISIBLE);
			ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
			ivTitleBtnRight.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:// title滑出
			sm.toggle();
			break;
		case R.id.ivTitleBtnRight:
			// Students go straight to the text editor, while teachers choose a post type from a
			// bottom menu.
			if ("STUDENT".equals(identity_type)) {
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				// Kept in a field so onItemClickListener can dismiss it.
				bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);
				bottomPop.showAtLocation(this.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			bottomPop.dismiss();

			// Positions map to editors as text, task, notice, vote, so the order of
			// R.array.feed_setting_pop entries must match.
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case 1:
				Intent taskIntent = new Intent(getActivity(), SetTaskActivity.class);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case 2:
				Intent noticeIntent = new Intent(getActivity(), SetNoticeActivity.class);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case 3:
				Intent voteIntent = new Intent(getActivity(), SetVoteActivity.class);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
				break;

			default:
				break;
			}
			
		}
	};
	private BottomPop bottomPop;

	// 为弹出窗口popupWindow实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			feedSettingPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_text:
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case R.id.btn_notice:
				Intent noticeIntent = new Intent(getActivity(), SetNoticeActivity.class);
				startActivityForResult(noticeIntent, SEEDFEEDNOTICE_REQUEST);
				break;
			case R.id.btn_task:
				Intent taskIntent = new Intent(getActivity(), SetTaskActivity.class);
				startActivityForResult(taskIntent, SEEDFEEDTASK_REQUEST);
				break;
			case R.id.btn_vote:
				Intent voteIntent = new Intent(getActivity(), SetVoteActivity.class);
				startActivityForResult(voteIntent, SEEDFEEDVOTE_REQUEST);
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
		// Incremented before the task starts, because doInBackground and onPostExecute both read
		// the new value.
		currentPage++;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<FeedInfo> feedInfoList = feedDao.findFeeDInfoListBySendTime(0L);
				int fullSize = feedInfoList.size();
				// Ceiling of fullSize / 30. For example, 75 feeds give 2 + 1 = 3 pages and 60
				// feeds give exactly 2.
				int maxPageSize = fullSize / 30 + (fullSize % 30 == 0 ? 0 : 1);
				List<FeedInfo> reqFeedInfoList;
				// With 75 feeds, page 2 requests subList(30, 60), and page 3 falls to the next
				// branch with 75 % 30 = 15, giving subList(60, 75). With 60 feeds, page 2 uses the
				// full 30, i.e. subList(30, 60).
				if (currentPage < maxPageSize) {
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + 30);
				} else if (currentPage == maxPageSize) {
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30
							+ (fullSize % 30 == 0 ? 30 : fullSize % 30));
				} else {
					// Past the last page, currentPage is pinned at maxPageSize + 1 so repeated
					// pulls do not keep raising it. An empty store sets it to 1. Nothing is
					// fetched, and onPostExecute then reads a page the store does not fill.
					currentPage = maxPageSize + 1;
					return null;
				}
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.edu.example/client/app/feed/infolist/get",
						reqFeedInfoList);
				if (feedGet_S != null) {

					List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S
							.getInfoListList();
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
						byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info
								.getFeedId().getOriginalUid(), feedType,0L);
						byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info
								.getFeedId().getOriginalUid(), feedType,0L);
						if (staticData == null&&staticData_detail ==null) {
							feedDao.updateFeedInfoByFeedId(info ,0L);
						} else {
							feedDao.updataDynamicDataByFeedId(info ,0L);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Appends only the newly loaded page, unlike NOTIFY_DATA, which rebuilds all
				// pages.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(currentPage, 30, 0L);
				for (FeedInfo feedInfo : limitList) {
					if (feedInfo.getStatus() == 0&&(feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
							|| feedInfo.getDetail_dynamicData() != null))
						feedList.add(feedInfo);
				}
				contentFragmentAdapter.notifyDataSetChanged();
				onLoad();
			}
		}.execute();

	}

	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is opened here and closed in onPause, so the two calls must stay paired.
		MobclickAgent.onPageStart("ContentHomeFragment"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("servicenotify", "onPause");
		MobclickAgent.onPageEnd("ContentHomeFragment");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i("servicenotify", "onStop");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x59:
			toast("有响应");
			break;
		case SEEDFEEDTEXT_REQUEST:
			if (resultCode == SEEDFEEDTEXT_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;

				// The refresh is posted through notifyHandler with a 1000 ms delay instead of
				// calling initData directly.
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

	/**
	 * Uses getActivity() as the context, so it should only run while the fragment is attached.
	 */
	private void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
