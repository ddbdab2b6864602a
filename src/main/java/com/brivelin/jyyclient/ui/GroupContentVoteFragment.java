/*
 * Shows one class group's vote feeds in a pull-to-refresh list, 30 rows per page. A background
 * task first asks the server for the group's feed ids and stores them through feedDao. It then
 * fetches details for a slice of those ids (getFeedData) and writes them to the local database. On
 * the main thread the page is read back from the database, deleted or empty rows are filtered out,
 * and the rows go into feedList. feedList and currentPage are shared by initData, onLoadMore and
 * notifyHandler, and the adapter holds the same list, so the list is changed in place and then
 * notifyDataSetChanged is called. The title bar's back button switches to a class-group fragment,
 * and the right button opens the composing activities; a successful result posts a delayed message
 * that reloads from page one.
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
 * Acts as the click listener for the title bar buttons and as the XListView listener, so pull-down
 * reaches onRefresh and pull-up reaches onLoadMore.
 */
public class GroupContentVoteFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	// 获取MainActivity上的SliderMenu
	private SlidingMenu sm;

	// XLIstView对象
	private XListView mListView;

	// 本地数据服务中的数据对象
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	/**
	 * onCreateView and initData dereference findFirst() directly, so a stored user must exist
	 * before this fragment is created.
	 */
	private UserInfoDaoImpl<UserInfo> userDao;

	/**
	 * A new adapter is built each time initData finishes. NOTIFY_DATA and onLoadMore call
	 * notifyDataSetChanged on this field, so they depend on initData having finished at least
	 * once.
	 */
	private ContentFragmentAdapter contentFragmentAdapter;

	// FeedInfo的集合对象
	private List<FeedInfo> feedList;

	// 分享内容种类的dialog
	private BottomPop bottomPop;

	// 获取身份分辨是老师还是学生
	private String identity_type;

	/**
	 * 当前页,1表示第一页，每次加载更多时变化,1刷新or首次进入
	 */
	private int currentPage;

	/**
	 * 定义内容页的标题相关内容，包含左侧，右侧的返回按钮，和文字等
	 */
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;

	// RelativeLayout对象
	private RelativeLayout layout_loading;

	/**
	 * 班级的编号，名称和分类
	 */
	private long groupId;
	private String groupName;
	private String classType;

	/**
	 * 消息标记
	 */
	private static final int NOTIFY_DATA = 100;
	/**
	 * NOTIFY_DATA rebuilds the list from the database alone, for pages 1 to currentPage.
	 * NOTIFY_SETFEED resets to page 1 and runs the full network load again. notifyHandler handles
	 * both and is passed to the adapter.
	 */
	private static final int NOTIFY_SETFEED = 104; // 发送feed后刷新数据集合

	// 包含右键返回到发送文字界面的请求与返回码,仅仅用来区分辨别就好
	private static final int SEEDFEEDTEXT_REQUEST = 101;
	/**
	 * Each request code has a matching result code. onActivityResult reloads only when both match,
	 * for example request 101 coming back with 102.
	 */
	private static final int SEEDFEEDTEXT_RESULT = 102;

	// 包含右键返回到发送通知界面的请求与返回码,仅仅用来区分辨别就好
	private static final int SEEDFEEDNOTICE_REQUEST = 111;
	private static final int SEEDFEEDNOTICE_RESULT = 112;

	// 包含右键返回到发布代办界面的请求与返回码,仅仅用来区分辨别就好
	private static final int SEEDFEEDTASK_REQUEST = 121;
	private static final int SEEDFEEDTASK_RESULT = 122;

	// 包含右键返回到发布投票界面的请求与返回码,仅仅用来区分辨别就好
	private static final int SEEDFEEDVOTE_REQUEST = 131;
	private static final int SEEDFEEDVOTE_RESULT = 132;

	// 投票类型的常量
	private static final int TYPE_VOTE = 4;

	// 浮动
	private FeedSettingPopupWindow feedSettingPopupWindow;

	// 全局的view对象
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is kept in a field because the adapter is given this root view.
		view = inflater.inflate(R.layout.frag_content_vote, container, false);
		// 获取选择的分组所属的对象
		groupId = getArguments().getLong("groupId");
		// Bundle getters return 0 or null for missing keys, so a caller that omits groupId loads
		// group 0.
		groupName = getArguments().getString("groupName");
		classType = getArguments().getString("classType");

		// 定义XListView对象实例
		mListView = (XListView) view.findViewById(R.id.xlv_contentvote);

		// 加载动画
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);

		// 实例化slidemenu对象
		sm = ((MainActivity) getActivity()).getSlidingMenu();

		// 实例化UserInfo的DAO对象
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// Decides what the right title button does: STUDENT, TEACHER or neither.
		identity_type = userDao.findFirst().getIdentity_type();

		// 获取到本地数据库调整对象
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		// Created once and never reassigned; the adapters keep this same reference, so every later
		// load clears or appends in place.
		feedList = new ArrayList<FeedInfo>();

		// 初始化titlebar
		initTitleView(view);

		// 首次进入内容页
		currentPage = 1;
		// Starts the first load before the pull listener is set. currentPage must be 1 here
		// because onLoadMore counts up from it.
		initData();

		// 上拉加载和下拉刷新
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		return view;
	}

	/*
	 * 从服务器获取指定范围内的分享数据并更新本地数据库
	 */
	private void getFeedData(int start, int end) {
		// Runs on the worker thread from doInBackground. It takes the index range start
		// (inclusive) to end (exclusive) of the group's local vote list and cuts end down to the
		// list size; with 12 stored rows, (0, 30) becomes subList(0, 12). The server's details for
		// those rows are then written back row by row.
		List<FeedInfo> reqFeedInfoList = null;
		List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_VOTE, groupId);
		// 实际条数少于请求的结束位置时取到末尾
		if (end > feedInfoList.size()) {
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else {
			reqFeedInfoList = feedInfoList.subList(start, end);
		}
		FeedGetTask feedGetTask = new FeedGetTask(getActivity());
		String url = "http://edu-cloud.example/client/app/feed/infolist/get";
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(url, reqFeedInfoList);

		// A null response writes nothing; the caller still shows whatever the database already
		// holds.
		if (feedGet_S != null) {
			// 获得投票列表数据
			List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
			for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
				// 首先获取对象的类型
				int feedType = 0;
				// Turns the protocol enum into the integer type codes used in the local queries;
				// VOTE becomes 4, the same as TYPE_VOTE. Any other enum value leaves 0.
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
				// 在数据库中按照feedID,originalUid检索既得到了staticData中的值
				byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(),
						info.getFeedId().getOriginalUid(), feedType, groupId);
				// 因为可能有自己转发的自己的分享，所以必须检索转发的自己的分享，检索普通检索不到，则从转发的信息进行检索
				byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(),
						info.getFeedId().getOriginalUid(), feedType, groupId);
				// A feed counts as already stored if either the plain or the detail static data
				// exists. Unknown feeds get the whole info written; known feeds get only their
				// dynamic data refreshed.
				if (staticData == null && staticData_detail == null) {
					// 第一次获取
					feedDao.updateFeedInfoByFeedId(info, groupId);
				} else if (staticData != null || staticData_detail != null) {
					// 进行动态数据的更新
					feedDao.updataDynamicDataByFeedId(info, groupId);
				}
			}
		}
	}

	/*
	 * 初始化ListView数据
	 */
	private void initData() {
		// Skips loading when the fragment is detached, because the task needs the activity for the
		// network task and the adapter.
		if (getActivity() == null) return;
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			// Non-null means the server sent an error. Ids and details are then skipped, and
			// onPostExecute only shows rows already cached.
			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected Void doInBackground(Void... params) {
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				String url = "http://edu-cloud.example/client/app/feed/ids/get";
				userError_S = feedGetIdTask.getUserError_S(url, groupId);
				if (userError_S == null) {
					EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S(url, groupId);
					if (feedGetIds_S != null) {
						List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();

						// Every returned id is stored together with the current user's id before
						// any details are fetched.
						for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}
						// 第一页
						getFeedData(0, 30);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				// Pages are 1-based with 30 rows each. After filtering, fewer than 30 rows may be
				// shown.
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_VOTE, 1, 30, groupId);
				// A refresh replaces everything: rows from pages loaded earlier by onLoadMore are
				// dropped here.
				feedList.clear();
				// Keeps a row only if its status is 0 and at least one of its four data blobs is
				// non-null. Rows with all four null are hidden even when not deleted.
				for (FeedInfo feedInfo : feedInfoList) {
					// 只返回未删除的
					if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null
							|| feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
				// currentPage is passed by value, so the adapter gets the page number at
				// construction time, which is 1 on every path through initData.
				contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view,
						currentPage, notifyHandler, mListView);
				mListView.setAdapter(contentFragmentAdapter);
				// Hides the first-load overlay; later loads do not show it again.
				layout_loading.setVisibility(View.GONE); // 加载动画
				// Stops both the pull-down and pull-up indicators, whichever gesture started this
				// load.
				onLoad(); // 停止刷新加载
			}

		};
		// doInBackground runs on a worker thread; onPostExecute runs on the main thread, where the
		// list view may be touched.
		asyncTask.execute();
	}

	/*
	 * 设置title栏的按钮等
	 */
	private void initTitleView(View view) {
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

		// 设置导航条界面（内容页）
		ivTitleBtnLeft.setVisibility(View.GONE);
		// The right image button is hidden here and made visible again further down with the
		// compose icon.
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);
		tvTitleText.setText(groupName + "-投票");
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(this);
		// 内容页右侧设置
		ivTitleBtnRight.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
		ivTitleBtnRight.setOnClickListener(this);
	}

	/*
	 * 初始化消息监听器
	 */
	private Handler notifyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages arrive on the main thread. NOTIFY_DATA reads pages again from 1 to
			// currentPage; with currentPage 3 that is pages 1, 2 and 3, up to 90 rows before
			// filtering.
			switch (msg.what) {
			case NOTIFY_DATA:
				feedList.clear();
				for (int i = 1; i <= currentPage; i++) {
					List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_VOTE, i, 30, groupId);
					for (FeedInfo feedInfo : feedInfoList) {
						// 只返回未删除的
						if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
								|| feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
								|| feedInfo.getDetail_dynamicData() != null)) {
							feedList.add(feedInfo);
						}
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				break;
			case NOTIFY_SETFEED:
				// Going back to page 1 matches initData, which shows only the first page.
				currentPage = 1;
				initData();
				break;
			}
		}

	};

	/**
	 * Pull-down drops the extra pages. feedList is only cleared once the new data arrives, so the
	 * old rows stay visible until then.
	 */
	@Override
	public void onRefresh() {
		// 只显示一页内容
		currentPage = 1;
		initData();
	}

	/**
	 * currentPage is raised before the task starts, so the worker and onPostExecute both work on
	 * the new page.
	 */
	@Override
	public void onLoadMore() {
		// 变换当前页数
		currentPage += 1;
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<FeedInfo> reqFeedInfoList = null;
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_VOTE, groupId);

				int feedCount = feedInfoList.size();
				// Page count rounded up: 65 rows gives 65 / 30 = 2 plus 1 for the remainder, so 3
				// pages.
				int pageCount = feedCount / 30 + (feedCount % 30 == 0 ? 0 : 1);

				// With 65 rows, pages 1 and 2 take full slices of 30. Page 3 takes rows 60 to 65,
				// because 65 % 30 = 5.
				if (currentPage < pageCount) {
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + 30);
				} else if (currentPage == pageCount) {
					// When the row count is an exact multiple, the last page is a full page; with
					// 60 rows, page 2 covers rows 30 to 60.
					int cCount = feedCount % 30 == 0 ? 30 : feedCount % 30;
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30,
							(currentPage - 1) * 30 + cCount);
				} else {
					// 已超过最后一页
					currentPage = pageCount + 1;
					// onPostExecute still runs after this, so the indicator stops and page
					// pageCount + 1 is read from the database and appended.
					return null;
				}

				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				String url = "http://edu-cloud.example/client/app/feed/infolist/get";
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(url, reqFeedInfoList);

				if (feedGet_S != null) {
					List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
					for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
						// 首先获取对象的类型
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
						// 在数据库中按照feedID,originalUid检索既得到了staticData中的值
						byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(),
								info.getFeedId().getOriginalUid(), feedType, groupId);
						// 因为可能有自己转发的自己的分享，所以必须检索转发的自己的分享，检索普通检索不到，则从转发的信息进行检索
						byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(),
								info.getFeedId().getOriginalUid(), feedType, groupId);
						if (staticData == null && staticData_detail == null) {
							// 第一次获取
							feedDao.updateFeedInfoByFeedId(info, groupId);
						} else if (staticData != null || staticData_detail != null) {
							// 进行动态数据的更新
							feedDao.updataDynamicDataByFeedId(info, groupId);
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only the new page is read and appended. Earlier pages stay in feedList, and the
				// adapter sees the same list.
				List<FeedInfo> feedInfoList = feedDao.findFeedInfoListLimit(TYPE_VOTE, currentPage, 30, groupId);
				for (FeedInfo feedInfo : feedInfoList) {
					// 只返回未删除的
					if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
							|| feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
							|| feedInfo.getDetail_dynamicData() != null)) {
						feedList.add(feedInfo);
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				onLoad(); // 停止刷新加载
			}

		};
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleBtnLeft:
			// 跳转到班级分组界面
			Class_GroupFragment class_GroupFragment = new Class_GroupFragment();

			Bundle bundle = new Bundle();
			bundle.putString("classType", classType);
			class_GroupFragment.setArguments(bundle);

			// 执行分段界面的切换
			switchFragment(class_GroupFragment);
			break;
		case R.id.ivTitleBtnRight:
			// Students go straight to the text composer. Teachers get a bottom popup listing the
			// kinds of content. Any other identity value does nothing.
			if ("STUDENT".equals(identity_type)) {
				// 若为学生权限，仅仅只可以发送程式列表的第一个
				Intent intent = new Intent(getActivity(), SetTextActivity.class);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
			} else if ("TEACHER".equals(identity_type)) {
				// 弹出对话框声明所创建的内容类别
				bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);
				// 显示窗口
				bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
			break;
		}
	}

	/*
	 * 切换分段界面,这里面的fragment即为切换后的fragment
	 * 
	 * @param fragment 分段fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Does nothing when detached or when the host is not MainActivity; onCreateView itself
		// casts to MainActivity without checking.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	/*
	 * 设置XListView的上下拉的一些信息，主要用于停止第一次加载时候的图标
	 */
	private void onLoad() {
		// Used after both refresh and load-more, so both indicators are stopped each time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause; the two page names must match.
		MobclickAgent.onPageStart("GroupContentVoteFragment"); // 统计页
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupContentVoteFragment");
	}

	/*
	 * 用来收集浮动对话框的按钮点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 取消窗口显示
			bottomPop.dismiss();
			Intent intent;
			switch (position) {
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

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the same four composers as onItemClickListener, chosen by button id instead of
			// by list position.
			feedSettingPopupWindow.dismiss();
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_text:
				intent = new Intent(getActivity(), SetTextActivity.class);
				// 传递过去的对应的分组的id值
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				break;
			case R.id.btn_task:
				intent = new Intent(getActivity(), SetTaskActivity.class);
				// 传递过去的对应的分组的id值
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDTASK_REQUEST);
				break;
			case R.id.btn_notice:
				intent = new Intent(getActivity(), SetNoticeActivity.class);
				// 传递过去的对应的分组的id值
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDNOTICE_REQUEST);
				break;
			case R.id.btn_vote:
				intent = new Intent(getActivity(), SetVoteActivity.class);
				// 传递过去的对应的分组的id值
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, SEEDFEEDVOTE_REQUEST);
				break;
			}
		}
	};

	/*
	 * 在分享内容列表中获取到回传过来的内容之后延迟刷新数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose code matches its request schedules a reload; any other result code,
		// such as a cancel, changes nothing. The one-second delay posts NOTIFY_SETFEED, which
		// resets to page 1 and runs initData.
		switch (requestCode) {
		case SEEDFEEDTEXT_REQUEST:
			if (resultCode == SEEDFEEDTEXT_RESULT) {
				Message message = Message.obtain();
				message.what = NOTIFY_SETFEED;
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
