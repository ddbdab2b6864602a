/*
 * Shows one group's text feed in a pull-to-refresh list, with a local database as the source the
 * list is built from. On open or refresh, a background task checks whether the user may list the
 * group's feed ids, stores the returned ids, fetches details for the first 30 stored text feeds
 * and writes them back; the main thread then rebuilds the list from database page 1. Load-more
 * moves currentPage forward, fetches that page's slice of stored feeds and appends the matching
 * rows. The title buttons return to the group list or open posting screens, and a successful post
 * triggers a delayed reload through notifyHandler. feedList is the one list shared with the
 * adapter, so refresh, load-more and the handler change it in place and then notify the adapter.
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

public class GroupContentTextFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
    /**
     * Read from the fragment arguments; used as the group filter in the DAO queries and passed as
     * an extra to every posting activity.
     */
    private long groupId;
    private String groupName;
    private XListView mListView;
    private ContentFragmentAdapter contentFragmentAdapter;
    /**
     * Root of the inflated layout, handed to the adapter and to initTitleView.
     */
    private View view;
    /**
     * Passed back to Class_GroupFragment when the left title button is pressed.
     */
    private String classType;
    private TextView tvTitleBtnRight;
    private RelativeLayout layout_loading;
    /**
     * The same instance is handed to the adapter, so it is cleared or appended to in place and
     * never replaced.
     */
    private List<FeedInfo> feedList; // feed结果
    private SlidingMenu sm;
    private FeedInfoDaoImpl<FeedInfo> feedDao;
    /**
     * 1-based page number with 30 rows per page; refresh and post success reset it to 1, load-more
     * increments it, and NOTIFY_DATA reloads pages 1 through this value.
     */
    private int currentPage;
    /**
     * Identity of the first stored user: "STUDENT" opens text posting directly, "TEACHER" shows
     * the chooser, and any other value makes the right title button do nothing.
     */
    private String identity_type;
    private UserInfoDaoImpl<UserInfo> userDao;
    // 消息类型:1为文本，2为公告，3为作业，4为投票
    private static final int TYPE_TEXT = 1;         // 文本
    /**
     * Handled by notifyHandler, which the adapter receives, to rebuild feedList from all loaded
     * pages.
     */
    private static final int NOTIFY_DATA = 100;
    /**
     * Sent with a 1000 ms delay after a post succeeds.
     */
    private static final int NOTIFY_SETFEED = 104;
    private static final int SEEDFEEDTEXT_REQUEST = 101;  // 发表文字动态请求码
    /**
     * Each result code is its request code plus one; onActivityResult reloads only when the pair
     * matches.
     */
    private static final int SEEDFEEDTEXT_RESULT = 102;   // 发表文字动态结果码
    private static final int SEEDFEEDNOTICE_REQUEST = 111; // 发表公告动态请求码
    private static final int SEEDFEEDNOTICE_RESULT = 112; // 发表公告动态结果码
    private static final int SEEDFEEDTASK_REQUEST = 121; // 发表作业动态请求码
    private static final int SEEDFEEDTASK_RESULT = 122; // 发表作业动态结果码
    private static final int SEEDFEEDVOTE_REQUEST = 131; // 发表投票动态请求码
    private static final int SEEDFEEDVOTE_RESULT = 132; // 发表投票动态结果码
    private ImageView ivTitleBtnLeft, ivTitleBtnRight; // 标题
    private TextView tvTitleBtnLeft, tvTitleText; // 标题
    private BottomPop bottomPop; // 底部发布动态
    private FeedSettingPopupWindow feedSettingPopupWindow; // 底部发布动态


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_content_text, container, false);
        // Arguments must carry groupId, groupName and classType; groupName has to be read before
        // initTitleView builds the title.
        groupId = getArguments().getLong("groupId");
        groupName = getArguments().getString("groupName");
        classType = getArguments().getString("classType");
        mListView = (XListView) view.findViewById(R.id.xlv_contenttext);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        // The host must be MainActivity, otherwise this cast throws.
        sm = ((MainActivity)getActivity()).getSlidingMenu();
        userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
        // Assumes at least one user row is stored, since the result of findFirst is dereferenced
        // directly.
        identity_type = userDao.findFirst().getIdentity_type();
        // 初始化数据
        feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
        feedList = new ArrayList<FeedInfo>();
        initTitleView(view);
        // Set before initData because onPostExecute passes currentPage into the new adapter.
        currentPage = 1;
        initData();
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        return view;
    }

    /**
     * 请求指定区间内的动态内容并存入数据库
     * @param start 起始动态序号
     * @param end   结束动态序号
     */
    private void getFeedData(int start, int end) {
        // 本地已存储的动态列表
        List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_TEXT, groupId);
        // 截取需要请求的数据
        List<FeedInfo> reqFeedInfoList;
        // Clips the window to what is stored: with 45 stored rows, (0, 30) gives subList(0, 30);
        // with 12 rows it gives subList(0, 12).
        if (end > feedInfoList.size()) {
            reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
        } else {
            reqFeedInfoList = feedInfoList.subList(start, end);
        }
        // Runs on the background thread, as it is only called from initData's doInBackground.
        FeedGetTask feedGetTask = new FeedGetTask(getActivity());
        EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.edu-cloud.example/client/app/feed/infolist/get", reqFeedInfoList);
        // A null response leaves the database untouched.
        if (feedGet_S == null) {
            return;
        }
        // 设置内容到数据库中去
        List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
        for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
            // Maps the protocol feed type to the local codes 1 to 4; an unmatched type stays 0.
            int feedType = 0;
            switch (info.getFeedId().getFeedType()) {
                case TEXT:
                    feedType = TYPE_TEXT;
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
            byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(),
                    info.getFeedId().getOriginalUid(), feedType, this.groupId);
            byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(),
                    info.getFeedId().getOriginalUid(), feedType, this.groupId);
            // When neither static blob is stored yet for this feed, the full update is called;
            // once either exists only the dynamic-data update is called.
            if (staticData == null && staticData_detail == null) {
                feedDao.updateFeedInfoByFeedId(info, groupId);
            } else {
                feedDao.updataDynamicDataByFeedId(info, groupId);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Skips the load when the fragment is detached, since the DAOs and task need an activity.
        if (getActivity() == null) return;
        new AsyncTask<Void, Void, Void>() {
            // Non-null means the server answered with a user error; then nothing is fetched or
            // stored, and onPostExecute still shows what the database already holds.
            private EdmodoProtocol.JYYP_UserError_S userError_S;
            @Override
            protected Void doInBackground(Void... params) {
                FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
                // 获取动态Id，首先查看该用户是否有权限获取这些动态Id
                userError_S = feedGetIdTask.getUserError_S("http://www.edu-cloud.example/client/app/feed/ids/get", groupId);
                if (userError_S == null) {
                    EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S("http://www.edu-cloud.example/client/app/feed/ids/get", groupId);
                    if (feedGetIds_S != null) {
                        List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
                        // 存储该动态列表id到数据库中
                        for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
                            // Each stored id row is tagged with the first stored user's id.
                            long userId = userDao.findFirst().getUserID();
                            feedDao.insert(userId, info);
                        }
                        // 获取各个动态
                        getFeedData(0, 30);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getActivity() == null) return; // the activity ended while this loaded
                // 绑定数据
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TEXT, 1, 30, groupId);
                // Cleared first because a refresh replaces the list instead of appending to it.
                feedList.clear();
                for (FeedInfo feedInfo : limitList) {
                    // Keeps only rows with status 0 that have at least one of the four data blobs,
                    // so ids whose details never arrived stay hidden.
                    if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null
                    || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)) {
                        feedList.add(feedInfo);
                    }
                }
                // A new adapter is created on each initData, so later load-more calls notify this
                // instance.
                contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage, notifyHandler, mListView);
                mListView.setAdapter(contentFragmentAdapter);
                // Hides the loading overlay once the first bind is done.
                layout_loading.setVisibility(View.GONE);
                onLoad();
            }
        }.execute();
    }

    /**
     * 初始化标题
     */
    private void initTitleView(View view) {
        // 定义控件
        ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);
        tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);
        tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);
        tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
        // 隐藏根据内容更改的控件
        ivTitleBtnLeft.setVisibility(View.GONE);
        ivTitleBtnRight.setVisibility(View.GONE);
        tvTitleBtnLeft.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setVisibility(View.GONE);
        // 设置文字
        tvTitleText.setText(groupName + "-" + "文本");
        tvTitleBtnLeft.setText("返回");
        // 设置监听事件
        tvTitleBtnLeft.setOnClickListener(this);
        // The right image button hidden above is shown again with the post icon.
        ivTitleBtnRight.setVisibility(View.VISIBLE);
        ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
        ivTitleBtnRight.setOnClickListener(this);
    }


    @Override
    public void onRefresh() {
        // Resets paging so initData rebinds from page 1 and replaces the list.
        currentPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_TEXT, groupId);
                int fullSize = feedInfoList.size();
                // Ceiling of fullSize / 30: 65 rows give 3 pages, 60 rows give 2.
                int maxPageSize = fullSize/30 + (fullSize%30 == 0? 0 : 1);
                List<FeedInfo> reqFeedInfoList;
                // With 65 rows, page 2 takes subList(30, 60), page 3 takes subList(60, 65) because
                // 65 % 30 is 5, and page 4 takes the else branch.
                if (currentPage < maxPageSize) {
                    reqFeedInfoList = feedInfoList.subList((currentPage -1)*30,
                            (currentPage-1)*30 + 30);
                } else if (currentPage == maxPageSize){
                    // When fullSize is a multiple of 30, the last page is a full 30 rows: 60 rows,
                    // page 2 gives subList(30, 60).
                    reqFeedInfoList = feedInfoList.subList((currentPage -1)*30,
                            (currentPage-1)*30 + (fullSize % 30 == 0? 30 : fullSize %30));
                } else {
                    // Pins currentPage one past the last page, so repeated load-more calls stay
                    // there instead of counting up; onPostExecute still runs and ends the loading
                    // indicators.
                    currentPage = maxPageSize + 1;
                    return null;
                }
                FeedGetTask feedGetTask = new FeedGetTask(getActivity());
                EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.edu-cloud.example/client/app/feed/infolist/get", reqFeedInfoList);
                // 设置内容到数据库中去
                if (feedGet_S != null) {
                    List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
                    for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
                        int feedType = 0;
                        switch (info.getFeedId().getFeedType()) {
                            case TEXT:
                                feedType = TYPE_TEXT;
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
                        if (staticData == null && staticData_detail == null) {
                            feedDao.updateFeedInfoByFeedId(info, groupId);
                        } else {
                            feedDao.updataDynamicDataByFeedId(info, groupId);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // 绑定数据
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TEXT, currentPage, 30, groupId);
                for (FeedInfo feedInfo : limitList) {
                    if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null
                            || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)) {
                        feedList.add(feedInfo);
                    }
                }
                // Notifies the adapter created by initData, which holds this same feedList.
                contentFragmentAdapter.notifyDataSetChanged();
                onLoad();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes back to the group list, carrying classType, by asking MainActivity to swap the
            // content fragment.
            case R.id.tvTitleBtnLeft:
                Class_GroupFragment class_GroupFragment = new Class_GroupFragment();
                Bundle bundle = new Bundle();
                bundle.putString("classType", classType);
                class_GroupFragment.setArguments(bundle);
                switchFragment(class_GroupFragment);
                break;
            case R.id.ivTitleBtnRight:
                if ("STUDENT".equals(identity_type)) {
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                } else if ("TEACHER".equals(identity_type)) {
                    // The chooser's rows come from R.array.feed_setting_pop and are handled by
                    // onItemClickListener.
                    bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);
                    bottomPop.showAtLocation(getView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) return;
        // Does nothing unless the host is MainActivity, the only host that offers switchContent.
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchContent(fragment);
        }
    }

    /**
     * Ends both the refresh and load-more indicators, because it is called after either kind of
     * load finishes.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * 主线程发生消息时触发
     */
    private Handler notifyHandler = new Handler() {
        // The handler is created with the fragment, so messages are handled on that thread's
        // Looper and can touch the adapter and views.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOTIFY_DATA:
                    // 刷新数据
                    feedList.clear();
                    // Rebuilds every loaded page in order: with currentPage 3 this runs three page
                    // queries of 30 and applies the same status and blob filter.
                    for (int i = 1; i <= currentPage; i++) {
                        List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TEXT, i, 30, groupId);
                        for (FeedInfo feedInfo : limitList) {
                            if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null)) {
                                feedList.add(feedInfo);
                            }
                        }
                    }
                    contentFragmentAdapter.notifyDataSetChanged();
                    break;
                // Reuses the refresh path, so the list shows page 1 again after a post.
                case NOTIFY_SETFEED: // 发表动态成功后，重置页码并重新加载
                    currentPage = 1;
                    initData();
                    break;
            }
        }
    };

    /**
     * 底部弹出窗PopUpWindow监听事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            bottomPop.dismiss();
            // Position 0 opens text, 1 task, 2 notice and 3 vote posting; any other position only
            // closes the popup.
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                    break;
                case 1:
                    Intent intent_task = new Intent(getActivity(), SetTaskActivity.class);
                    intent_task.putExtra("groupId", groupId);
                    startActivityForResult(intent_task, SEEDFEEDTASK_REQUEST);
                    break;
                case 2:
                    Intent intent_notice = new Intent(getActivity(), SetNoticeActivity.class);
                    intent_notice.putExtra("groupId", groupId);
                    startActivityForResult(intent_notice, SEEDFEEDNOTICE_REQUEST);
                    break;
                case 3:
                    Intent intent_vote = new Intent(getActivity(), SetVoteActivity.class);
                    intent_vote.putExtra("groupId", groupId);
                    startActivityForResult(intent_vote, SEEDFEEDVOTE_REQUEST);
                    break;
            }
        }
    };
    /**
     * 底部弹出窗PopUpWindow listener
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Closes the popup first, then chooses the posting activity by the id of the pressed
            // button.
            feedSettingPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_text:
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                    break;
                case R.id.btn_task:
                    Intent intent_task = new Intent(getActivity(), SetTaskActivity.class);
                    intent_task.putExtra("groupId", groupId);
                    startActivityForResult(intent_task, SEEDFEEDTASK_REQUEST);
                    break;
                case R.id.btn_notice:
                    Intent intent_notice = new Intent(getActivity(), SetNoticeActivity.class);
                    intent_notice.putExtra("groupId", groupId);
                    startActivityForResult(intent_notice, SEEDFEEDNOTICE_REQUEST);
                    break;
                case R.id.btn_vote:
                    Intent intent_vote = new Intent(getActivity(), SetVoteActivity.class);
                    intent_vote.putExtra("groupId", groupId);
                    startActivityForResult(intent_vote, SEEDFEEDVOTE_REQUEST);
                    break;
            }
        }

    };

    public void onResume() {
        super.onResume();
        // Starts the analytics page timer; onPause ends it under the same page name.
        MobclickAgent.onPageStart("GroupContentTextFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GroupContentTextFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the four request codes triggers a reload only on its matching result code; the
        // reload goes through NOTIFY_SETFEED after 1000 ms.
        switch (requestCode) {
            case SEEDFEEDTEXT_REQUEST:
                if (resultCode == SEEDFEEDTEXT_RESULT) {
                    // 发送成功
                    Message message = Message.obtain();
                    message.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(message, 1000);
                }
                break;
            case SEEDFEEDNOTICE_REQUEST:
                if (resultCode == SEEDFEEDNOTICE_RESULT) {
                    // 发送成功
                    Message message = Message.obtain();
                    message.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(message, 1000);
                }
                break;
            case SEEDFEEDTASK_REQUEST:
                if (resultCode == SEEDFEEDTASK_RESULT) {
                    // 发送成功
                    Message message = Message.obtain();
                    message.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(message, 1000);
                }
                break;
            case SEEDFEEDVOTE_REQUEST:
                if (resultCode == SEEDFEEDVOTE_RESULT) {
                    // 发送成功
                    Message message = Message.obtain();
                    message.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(message, 1000);
                }
                break;
        }
    }
}
