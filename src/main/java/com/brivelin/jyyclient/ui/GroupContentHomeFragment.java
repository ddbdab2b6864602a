/*
 * Shows one group's feed as a pull-to-refresh, load-more list backed by a local feed database that
 * is synced from the server. On creation and on refresh, a background task fetches the group's
 * feed ids, stores them, and requests details for the first 30 rows. It then rebuilds the list
 * from database page one and builds a new adapter. Load-more raises currentPage, fetches details
 * for that page the same way, and appends the page to feedList. The title bar has a back button
 * and a compose button, and a successful compose result schedules a reset to page one through
 * notifyHandler.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.brivelin.jyyclient.ui.custom.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组首页
 * 
 */
public class GroupContentHomeFragment extends Fragment implements OnClickListener, IXListViewListener
{

	/**
	 * Built anew at the end of every initData run from feedList, currentPage, notifyHandler and
	 * the list view; load-more only calls notifyDataSetChanged on it.
	 */
	private ContentFragmentAdapter contentFragmentAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<FeedInfo> feedList;
	private FeedInfoDaoImpl<FeedInfo> feedDao;
	private UserInfoDaoImpl<UserInfo> userDao;
	private long groupId;
	private String groupName, identity_type;
	private String classType;
	private View view;
	private XListView mListView;
	private RelativeLayout layout_loading;
	/**
	 * 1-based page number, 30 rows per page; pages 1 through currentPage are what the list shows.
	 */
	private int currentPage;
	private SlidingMenu sm;
	private BottomPop bottomPop;
	private FeedSettingPopupWindow feedSettingPopupWindow;

	// 上方布局
	private ImageView ivTitleBtnLeft;
	private ImageView ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;

	/**
	 * Handled by notifyHandler; this class never sends it, but the handler is passed to the
	 * adapter.
	 */
	private static final int NOTIFY_DATA = 100;
	// 文本
	private static final int SEEDFEEDTEXT_REQUEST = 101;
	/**
	 * Each compose screen is started with a *_REQUEST code, and onActivityResult reloads only when
	 * the returned result code is the paired *_RESULT, e.g. request 101 needs result 102.
	 */
	private static final int SEEDFEEDTEXT_RESULT = 102;
	// 通知
	private static final int SEEDFEEDNOTICE_REQUEST = 111;
	private static final int SEEDFEEDNOTICE_RESULT = 112;
	// 投票
	private static final int SEEDFEEDVOTE_REQUEST = 131;
	private static final int SEEDFEEDVOTE_RESULT = 132;
	// 任务
	private static final int SEEDFEEDTASK_REQUEST = 121;
	private static final int SEEDFEEDTASK_RESULT = 122;

	/**
	 * Sent to notifyHandler one second after a successful compose; resets to page one and resyncs
	 * from the server.
	 */
	private static final int NOTIFY_SETFEED = 104;

	/**
	 * Built with the no-argument constructor, so it is tied to the thread that creates the
	 * fragment, normally the main thread, where handleMessage may touch views.
	 */
	private Handler notifyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case NOTIFY_DATA:
				{
					feedList.clear();
					// Rebuilds every loaded page, not just one: with currentPage 3 it reads pages
					// 1, 2 and 3, up to 90 rows before filtering.
					for (int i = 1; i <= currentPage; i++)
					{
						List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(i, 30, groupId);
						for (FeedInfo feedInfo : limitList)
						{
							// Keeps only rows with status 0 that have at least one of the four
							// data blobs; rows whose details never arrived stay hidden.
							// onPostExecute and onLoadMore apply the same test, so change all
							// three together.
							if (feedInfo.getStatus() == 0 && ((feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo
									.getDetail_dynamicData() != null)))
							{
								feedList.add(feedInfo);
							}
						}
					}
					contentFragmentAdapter.notifyDataSetChanged();
					break;
				}

				case NOTIFY_SETFEED:
					// Must be set before initData, because the adapter built there is given
					// currentPage and only page one is read.
					currentPage = 1;
					initData();
					break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.frag_content_home, container, false);
		// The arguments must carry groupId, groupName and classType; classType is only handed back
		// when returning to the group list.
		groupId = getArguments().getLong("groupId");
		groupName = getArguments().getString("groupName");
		// 获取班级类型
		classType = getArguments().getString("classType");
		mListView = (XListView) view.findViewById(R.id.xlv_contenthome);
		layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		// The cast requires the host activity to be MainActivity.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
		// Expects findFirst to return a stored user; its identity type later decides what the
		// compose button does.
		identity_type = userDao.findFirst().getIdentity_type();
		feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
		feedList = new ArrayList<FeedInfo>();
		initTitleView(view);
		currentPage = 1;
		initData();
		// Enables the load-more footer; with this fragment as listener, pull and scroll events
		// arrive at onRefresh and onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	private void initData()
	{
		// Skips the load when the fragment has no host activity, since the DAOs and tasks need it
		// as context.
		if (getActivity() == null) return;
		new AsyncTask<Void, Void, Void>()
		{
			// Server error reply; when it is non-null the sync is skipped, but onPostExecute still
			// shows whatever the database already holds.
			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected Void doInBackground(Void... params)
			{
				String url = "http://www.school-cloud.example/client/app/feed/ids/get";
				FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
				// The error check goes first, and the ids are requested only when no error is
				// returned; both calls use the same address.
				userError_S = feedGetIdTask.getUserError_S(url, groupId);
				if (userError_S == null)
				{
					// 获取feed id
					EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S(url, groupId);
					if (feedGetIds_S != null)
					{
						// 将数据存入数据库中
						List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
						for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList)
						{
							// Each stored id row is saved together with the current user's id.
							long userId = userDao.findFirst().getUserID();
							feedDao.insert(userId, info);
						}
						// 获取动态数据(每页30条数据)
						getFeedData(0, 30);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if (getActivity() == null) return; // the activity ended while this loaded
				// Reads only page one, which matches the currentPage of 1 set by every caller.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(1, 30, groupId);
				feedList.clear();
				for (FeedInfo feedInfo : limitList)
				{
					if (feedInfo.getStatus() == 0 && ((feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)))
					{
						feedList.add(feedInfo);
					}
				}
				contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage, notifyHandler, mListView);
				mListView.setAdapter(contentFragmentAdapter);
				// Hides the loading overlay and stops the header and footer animations, whether or
				// not the sync succeeded.
				layout_loading.setVisibility(View.GONE);
				onLoad();
			}
		}.execute();
	}

	/**
	 * 获取动态数据
	 */
	private void getFeedData(int start, int end)
	{
		// Feeds of this group, ordered as findFeeDInfoListBySendTime returns them; start must not
		// exceed their count, and the only caller passes 0.
		List<FeedInfo> feedInfoList = feedDao.findFeeDInfoListBySendTime(groupId);
		List<FeedInfo> reqFeedInfoList = null;
		// Clamps the end to the row count, e.g. 12 stored rows with end 30 gives subList(0, 12),
		// and 0 rows gives an empty request.
		if (end > feedInfoList.size())
		{
			reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
		} else
		{
			reqFeedInfoList = feedInfoList.subList(start, end);
		}
		String url = "http://www.school-cloud.example/client/app/feed/infolist/get";
		FeedGetTask feedGetTask = new FeedGetTask(getActivity());
		EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(url, reqFeedInfoList);
		if (feedGet_S == null)
		{
			// With no reply, nothing is updated and the cached rows stay as they are.
			return;
		}
		List<cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
		for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList)
		{
			// Maps the feed type to the numeric code the DAO lookups use (text 1, notice 2, task
			// 3, vote 4, anything else 0); onLoadMore repeats this mapping and must stay in step.
			int feedType = 0;
			switch (info.getFeedId().getFeedType())
			{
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
			byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
			byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
			// When neither static blob is stored yet the whole row is updated; otherwise only its
			// dynamic data is refreshed.
			if (staticData == null && staticData_detail == null)
			{
				feedDao.updateFeedInfoByFeedId(info, groupId);
			} else
			{
				feedDao.updataDynamicDataByFeedId(info, groupId);
			}

		}
	}

	/**
	 * 初始化标题布局
	 * 
	 * @param view
	 */
	private void initTitleView(View view)
	{
		ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

		// All title buttons start hidden except the left text button, which acts as the back
		// control.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);

		tvTitleText.setText(groupName + "-首页");
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(this);

		// The right image button, hidden above, is shown here as the compose button.
		ivTitleBtnRight.setVisibility(View.VISIBLE);
		ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
		ivTitleBtnRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tvTitleBtnLeft:
				// Going back rebuilds the group list fragment and passes along only classType.
				Class_GroupFragment class_GroupFragment = new Class_GroupFragment();
				Bundle bundle = new Bundle();
				bundle.putString("classType", classType);
				class_GroupFragment.setArguments(bundle);
				switchFragment(class_GroupFragment);
				break;

			case R.id.ivTitleBtnRight:
			{
				// Students go straight to text compose, teachers get a four-item bottom menu, and
				// any other identity type does nothing.
				if ("STUDENT".equals(identity_type))
				{
					Intent intent = new Intent(getActivity(), SetTextActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
				} else if ("TEACHER".equals(identity_type))
				{
					// The entries of R.array.feed_setting_pop must line up with positions 0 to 3
					// in onItemClickListener.
					bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);
					bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
				break;
			default:
				break;
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The menu is dismissed before the chosen compose screen starts; positions map to
			// text, task, notice and vote in that order.
			bottomPop.dismiss();
			Intent intent;
			switch (position)
			{
				case 0:
				{
					intent = new Intent(getActivity(), SetTextActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
					break;
				}

				case 1:
				{
					intent = new Intent(getActivity(), SetTaskActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTASK_REQUEST);
					break;
				}

				case 2:
				{
					intent = new Intent(getActivity(), SetNoticeActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDNOTICE_REQUEST);
					break;
				}

				case 3:
				{
					intent = new Intent(getActivity(), SetVoteActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDVOTE_REQUEST);
					break;
				}
			}
		}

	};

	/** 为弹出窗口实现监听类 */
	private OnClickListener itemsOnClick = new OnClickListener()
	{

		// Maps popup button ids to the same compose screens and request codes that the bottom menu
		// uses.
		public void onClick(View v)
		{
			feedSettingPopupWindow.dismiss();
			Intent intent;
			switch (v.getId())
			{
				case R.id.btn_text:
				{
					intent = new Intent(getActivity(), SetTextActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
					break;
				}

				case R.id.btn_notice:
				{
					intent = new Intent(getActivity(), SetNoticeActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDNOTICE_REQUEST);
					break;
				}

				case R.id.btn_task:
				{
					intent = new Intent(getActivity(), SetTaskActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDTASK_REQUEST);
					break;
				}

				case R.id.btn_vote:
				{
					intent = new Intent(getActivity(), SetVoteActivity.class);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, SEEDFEEDVOTE_REQUEST);
					break;
				}
			}

		}
	};

	/**
	 * 刷新时的回调接口 (non-Javadoc)
	 * 
	 * @see
	 * com.brivelin.jyyclient.ui.custom.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh()
	{
		// Refresh always returns to page one and runs the full sync again.
		currentPage = 1;
		initData();
	}

	/**
	 * 每次加载30条数据 (non-Javadoc)
	 * 
	 * @see
	 * com.brivelin.jyyclient.ui.custom.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore()
	{
		// Raised before the task starts, and doInBackground reads the new value on the background
		// thread.
		currentPage++;
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				List<FeedInfo> feedInfoList = feedDao.findFeeDInfoListBySendTime(groupId);
				List<FeedInfo> reqFeedInfoList = null;
				int fullSize = feedInfoList.size();
				// Page count is rounded up: 65 rows gives 65 / 30 = 2, plus 1 for the remainder of
				// 5, so 3 pages.
				int maxPageSize = fullSize / 30;
				// 如果不整除
				maxPageSize += fullSize % 30 == 0 ? 0 : 1;
				// With 65 rows, page 2 takes rows 30 to 60 and page 3, the last, takes rows 60 to
				// 65; with 60 rows the last page takes a full 30.
				if (currentPage < maxPageSize)
				{
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + 30);
				} else if (currentPage == maxPageSize)
				{
					reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + (fullSize % 30 == 0 ? 30 : (fullSize % 30)));
				} else
				{
					// Past the last page the number is held at maxPageSize + 1 so repeated
					// scrolling does not keep raising it; onPostExecute still runs with this page
					// number.
					currentPage = maxPageSize + 1;
					return null;
				}
				// 由listView的回调方法获取动态数据
				String url = "http://www.school-cloud.example/client/app/feed/infolist/get";
				FeedGetTask feedGetTask = new FeedGetTask(getActivity());
				EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(url, reqFeedInfoList);
				if (feedGet_S != null)
				{
					List<cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
					for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList)
					{
						int feedType = 0;
						switch (info.getFeedId().getFeedType())
						{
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
						byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
						byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, groupId);
						if (staticData == null && staticData_detail == null)
						{
							feedDao.updateFeedInfoByFeedId(info, groupId);
						} else
						{
							feedDao.updataDynamicDataByFeedId(info, groupId);
						}

					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// Appends just the new page to feedList, while NOTIFY_DATA clears the list and
				// rebuilds every page.
				List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(currentPage, 30, groupId);
				for (FeedInfo feedInfo : limitList)
				{
					if (feedInfo.getStatus() == 0 && ((feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)))
					{
						feedList.add(feedInfo);
					}
				}
				contentFragmentAdapter.notifyDataSetChanged();
				onLoad();
			}
		}.execute();
	}

	/**
	 * Stops both the refresh header and the load-more footer, whichever one started, and labels
	 * the refresh time "刚刚".
	 */
	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 替换界面
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment)
	{
		// Swaps content only when hosted by MainActivity; otherwise nothing happens.
		if (getActivity() == null)
		{
			return;
		} else if (getActivity() instanceof MainActivity)
		{
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same page name.
		MobclickAgent.onPageStart("GroupContentHomeFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("GroupContentHomeFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results and mismatched codes are ignored. Each successful compose posts one
		// NOTIFY_SETFEED after 1000 ms, so two quick results queue two full reloads.
		super.onActivityResult(requestCode, resultCode, data);
		Message message;
		switch (requestCode)
		{
			case SEEDFEEDTEXT_REQUEST:
				if (resultCode == SEEDFEEDTEXT_RESULT)
				{
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1 * 1000);
				}
				break;
			case SEEDFEEDNOTICE_REQUEST:
				if (resultCode == SEEDFEEDNOTICE_RESULT)
				{
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1 * 1000);
				}
				break;
			case SEEDFEEDTASK_REQUEST:
				if (resultCode == SEEDFEEDTASK_RESULT)
				{
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1 * 1000);
				}
				break;
			case SEEDFEEDVOTE_REQUEST:
				if (resultCode == SEEDFEEDVOTE_RESULT)
				{
					message = Message.obtain();
					message.what = NOTIFY_SETFEED;
					notifyHandler.sendMessageDelayed(message, 1 * 1000);
				}
				break;
		}
	}

}
