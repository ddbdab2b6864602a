/*
 * Shows the homework list, the feeds of type 3 (TYPE_TASK), and keeps it in step with the server
 * through the local feed database. initData fetches feed ids in the background, stores them, then
 * fetches details for the first 30 and writes them back through feedDao. Its onPostExecute reads
 * page 1 from the database, keeps only usable rows and builds the adapter. Pull-to-refresh reruns
 * initData, and pull-up fetches and appends the next 30-row page. The title button opens a
 * publishing screen, and a matching result posts NOTIFY_SETFEED to reload from page 1. feedList,
 * currentPage and contentFragmentAdapter are shared by all these paths.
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
 * 功能：作业列表
 */
public class ContentHomeWorkFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    // handler
    private static final int NOTIFY_DATA = 100;
    /**
     * What value sent only by onActivityResult after a publish screen returns its matching result;
     * the handler then resets to page 1 and reruns initData.
     */
    private static final int NOTIFY_SETFEED = 104;
    /**
     * Each REQUEST code pairs with the RESULT code just below it, e.g. 101 with 102.
     * onActivityResult reloads only when the returned resultCode equals the pair's RESULT value.
     */
    private static final int SEEDFEEDTEXT_REQUEST = 101;// 发动态请求
    private static final int SEEDFEEDTEXT_RESULT = 102;// 发动态返回
    private static final int SEEDFEEDNOTICE_REQUEST = 111;// 发通知请求
    private static final int SEEDFEEDNOTICE_RESULT = 112;// 发通知返回
    private static final int SEEDFEEDTASK_REQUEST = 121;// 发任务请求
    private static final int SEEDFEEDTASK_RESULT = 122;// 发任务返回
    private static final int SEEDFEEDVOTE_REQUEST = 131;// 发投票请求
    private static final int SEEDFEEDVOTE_RESULT = 132;// 发投票返回
    /**
     * Feed type passed to every feedDao list query here. It is the number getFeedData gives to
     * TASK feeds, so only those rows are listed.
     */
    private static final int TYPE_TASK = 3;
    /**
     * Root view inflated in onCreateView, kept because the adapter is built with it in initData's
     * onPostExecute.
     */
    private View view;

    private SlidingMenu sm;// app侧滑栏
    private ImageView ivTitleBtnLeft;// 侧滑图标
    private TextView tvTitleText;// 文字标题
    private TextView tvTitleBtnRight;
    private ImageView ivTitleBtnRight;
    private TextView tvTitleBtnLeft;
    private XListView mListView;
    private ContentFragmentAdapter contentFragmentAdapter;
    /**
     * The same instance is cleared and refilled in place rather than replaced, and the adapter is
     * constructed with this instance.
     */
    private List<FeedInfo> feedList;// 列表数据
    private UserInfoDaoImpl<UserInfo> userDao;
    private FeedInfoDaoImpl<FeedInfo> feedDao;
    /**
     * Read once in onCreateView. It is compared with "PARENTS" for the title button and with
     * "STUDENT" or "TEACHER" in onClick.
     */
    private String identity_type;// 用户类型
    private BottomPop bottomPop;// 底部弹出框（发布动态、发布任务、发布通知、发布投票）
    private FeedSettingPopupWindow feedSettingPopupWindow;// popWindow（发布动态、发布通知、发布任务、发布投票）
    private RelativeLayout layout_loading;

    /**
     * 1-based number of 30-row pages currently loaded. It is reset to 1 by refresh and publish
     * reloads and raised by onLoadMore.
     */
    private int currentPage;
    // 更新数据Handler
    private Handler notifyHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        // The handler is also passed to the adapter in initData.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOTIFY_DATA:
                    feedList.clear();
                    // Rebuilds the whole list from the local database only, one query per loaded
                    // page. With currentPage 3 it runs pages 1, 2 and 3, reading up to 90 rows,
                    // with no network call.
                    for (int i = 1; i <= currentPage; i++) {
                        List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TASK, i, 30, 0L);
                        for (FeedInfo feedInfo : limitList) {
                            // A row is listed only if its status is 0 and at least one of its four
                            // data fields is non-null. Rows holding none of the four are left out.
                            if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
                                    || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
                                    || feedInfo.getDetail_dynamicData() != null)) {
                                feedList.add(feedInfo);
                            }
                        }
                    }
                    // Relies on the adapter created by an earlier initData onPostExecute.
                    contentFragmentAdapter.notifyDataSetChanged();
                    break;
                case NOTIFY_SETFEED:
                    // Unlike NOTIFY_DATA, this path goes back to the server through initData,
                    // which also recreates the adapter.
                    currentPage = 1;
                    initData();
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view for the framework to
        // attach.
        view = inflater.inflate(R.layout.frag_content_homework, container, false);
        mListView = (XListView) view.findViewById(R.id.xlv_contenttask);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        // 绑定app侧滑栏
        sm = ((MainActivity) getActivity()).getSlidingMenu();

        // 初始化数据库操作
        userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
        // findFirst's result is dereferenced directly, so a stored user is required before this
        // fragment is shown.
        UserInfo userInfo = userDao.findFirst();
        identity_type = userInfo.getIdentity_type();

        feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
        // 初始化列表数据
        feedList = new ArrayList<FeedInfo>();

        // 加载标题相关控件
        initTitleView(view);
        // currentPage must be set before initData, whose onPostExecute passes it to the adapter it
        // builds.
        currentPage = 1;
        initData();

        // Enables the pull-up footer. This fragment receives onRefresh and onLoadMore through the
        // listener.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        return view;
    }

    // 分页获取动态流数据feedget
    private void getFeedData(int start, int end) {

        // 获取指定页动态id集和
        List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_TASK, 0L);
        // start must not exceed the number of stored rows, or subList throws. An empty table with
        // (0, 30) takes the first branch and yields subList(0, 0), an empty request.
        List<FeedInfo> reqFeedInfoList;
        // end is used as the end index of subList, not as a count. With the only call, (0,
        // 30): 12 stored rows gives subList(0, 12), and 45 rows gives subList(0, 30).
        if (end > feedInfoList.size()) {
            reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
        } else {
            reqFeedInfoList = feedInfoList.subList(start, end);
        }
        // 根据id获取详细数据
        FeedGetTask feedGetTask = new FeedGetTask(getActivity());
        // Posts the chosen rows to the feed detail service. A null response leaves the database
        // unchanged and ends the method.
        EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(
                "http://www.edu-platform.example/client/app/feed/infolist/get", reqFeedInfoList);
        if (feedGet_S == null) {
            return;
        }
        List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
        for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {// 遍历infoList

            // Maps the protocol feed type to the local number: TEXT 1, NOTICE 2, TASK 3, VOTE 4,
            // and anything else stays 0. The number is then used to find the local row.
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

            // 根据feeddId获取本地动态数据
            byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(),
                    info.getFeedId().getOriginalUid(), feedType, 0L);
            byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(),
                    info.getFeedId().getOriginalUid(), feedType, 0L);
            // Chooses the DAO call by whether either static blob is already stored. Neither
            // present calls updateFeedInfoByFeedId; otherwise updataDynamicDataByFeedId is called
            // instead.
            if (staticData == null && staticData_detail == null) {// 无数据
                // 本地无数据，添加
                feedDao.updateFeedInfoByFeedId(info, 0L);
            } else {
                // 本地有数据，更新
                feedDao.updataDynamicDataByFeedId(info, 0L);
            }

        }
    }

    // 获取数据
    private void initData() {
        // The background task and its result step both call getActivity, so nothing starts once
        // the fragment is detached.
        if (getActivity() == null) return;
        new AsyncTask<Void, Void, Void>() {
            // Set in the background. A non-null value means the id service reported a user error,
            // and the id and detail fetches are skipped.
            private EdmodoProtocol.JYYP_UserError_S userError_S;

            @Override
            protected Void doInBackground(Void... params) {
                // 获取动态id
                FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
                userError_S = feedGetIdTask.getUserError_S("http://www.edu-platform.example/client/app/feed/ids/get");
                if (userError_S == null) {
                    // The error check and the id list both come from FeedGetIdTask with the same
                    // address. Ids are read only when no user error was returned.
                    EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask
                            .getFeedGetIds_S("http://www.edu-platform.example/client/app/feed/ids/get");
                    if (feedGetIds_S != null) {

                        // 插入id集和
                        List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
                        for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
                            // The current user's id is looked up again for every id entry and
                            // stored with it.
                            long userId = userDao.findFirst().getUserID();
                            // 批量添加动态id
                            feedDao.insert(userId, info);
                        }

                        // 批量获得动态流数据，并更新、添加到数据库
                        getFeedData(0, 30);
                        // postExecute数据更新
                        return null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getActivity() == null) return; // the activity ended while this loaded
                // This runs even when the fetch failed or returned nothing, so the first page is
                // always rebuilt from whatever the local database holds.
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TASK, 1, 30, 0L);
                // The list is cleared only after the query returns, and on the main thread, so the
                // adapter never sees a half-filled list from another thread.
                feedList.clear();
                for (FeedInfo feedInfo : limitList) {
                    if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
                            || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
                            || feedInfo.getDetail_dynamicData() != null)) {
                        feedList.add(feedInfo);
                    }
                }

                // A new adapter is built on every initData, replacing any earlier one. It gets the
                // shared list, the root view, the page number and the handler.
                contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage,
                        notifyHandler, mListView);
                mListView.setAdapter(contentFragmentAdapter);
                // Hides the first-load overlay and ends any running refresh or load-more animation
                // through onLoad.
                layout_loading.setVisibility(View.GONE);
                onLoad();
            }
        }.execute();
    }

    // 标题栏初始化
    private void initTitleView(View view) {
        ivTitleBtnLeft = (ImageView) view.findViewById(R.id.ivTitleBtnLeft);// 侧滑图标
        ivTitleBtnRight = (ImageView) view.findViewById(R.id.ivTitleBtnRight);// 发布(发通知、任务、动态)按钮
        tvTitleBtnLeft = (TextView) view.findViewById(R.id.tvTitleBtnLeft);// 左侧文字按钮
        tvTitleBtnRight = (TextView) view.findViewById(R.id.tvTitleBtnRight);// 右侧文字按钮

        tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);// 顶部标题文字

        ivTitleBtnLeft.setVisibility(View.VISIBLE);// 显示侧滑图标
        ivTitleBtnRight.setVisibility(View.GONE);// 隐藏发布(发通知、任务、动态)按钮
        tvTitleBtnLeft.setVisibility(View.GONE);// 隐藏左侧文字按钮
        tvTitleBtnRight.setVisibility(View.GONE);// 隐藏右侧文字按钮

        tvTitleText.setText("作业");// 修改顶部标题文字

        ivTitleBtnLeft.setOnClickListener(this);// 绑定点击事件监听

        // Any identity other than exactly "PARENTS" gets the publish button, but onClick acts only
        // for "STUDENT" and "TEACHER".
        if (!"PARENTS".equals(identity_type)) {// 如果是老师或者学生，显示发布按钮
            ivTitleBtnRight.setVisibility(View.VISIBLE);
            ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
            ivTitleBtnRight.setOnClickListener(this);
        }

    }

    // 顶部下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1. initData clears feedList, so the list shrinks back
        // to one page.
        currentPage = 1;
        initData();
    }

    // 底部上拉加载更多
    @Override
    public void onLoadMore() {
        // Incremented before the task starts, so doInBackground and onPostExecute both work on the
        // new page.
        currentPage++;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // 获取指定页动态id集和
                List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_TASK, 0L);
                List<FeedInfo> reqFeedInfoList;
                // The page count is rounded up. For example, 65 ids gives 2 + 1 = 3 pages.
                int pageCount = feedInfoList.size() / 30
                        + (feedInfoList.size() % 30 == 0 ? 0 : 1);

                // Takes the 30-row window for the page. With 65 ids and pageCount 3, page 2 is
                // subList(30, 60) and page 3 is subList(60, 65). With exactly 60 ids, page 2
                // equals pageCount and the zero remainder gives toIndex 60.
                if (currentPage < pageCount) {
                    reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30,
                            (currentPage - 1) * 30 + 30);
                } else if (currentPage == pageCount) {
                    int fromIndex = (currentPage - 1) * 30;
                    int toIndex = (currentPage - 1) * 30
                            + (feedInfoList.size() % 30 == 0 ? 30
                                    : feedInfoList.size() % 30);
                    reqFeedInfoList = feedInfoList.subList(fromIndex, toIndex);
                } else {
                    // 已无更多数据
                    currentPage = pageCount + 1;
                    // Beyond the last page, currentPage is held at pageCount + 1, so further pulls
                    // land here again. onPostExecute still runs and queries that page number.
                    return null;
                }

                // 根据id获取详细数据
                FeedGetTask feedGetTask = new FeedGetTask(getActivity());
                EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo(
                        "http://www.edu-platform.example/client/app/feed/infolist/get", reqFeedInfoList);
                if (feedGet_S != null) {

                    List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
                    for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {// 遍历infoList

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

                        // 根据feeddId获取本地动态数据
                        byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(),
                                info.getFeedId().getOriginalUid(), feedType, 0L);
                        byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(),
                                info.getFeedId().getOriginalUid(), feedType, 0L);
                        if (staticData == null && staticData_detail == null) {// 无数据
                            // 本地无数据，添加
                            feedDao.updateFeedInfoByFeedId(info, 0L);
                        } else {
                            // 本地有数据，更新
                            feedDao.updataDynamicDataByFeedId(info, 0L);
                        }

                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Appends only the rows of the new page to feedList without clearing it, unlike
                // initData. The filter is the same as in the handler.
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_TASK, currentPage, 30, 0L);
                for (FeedInfo feedInfo : limitList) {
                    if (feedInfo.getStatus() == 0 && (feedInfo.getStaticData() != null
                            || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null
                            || feedInfo.getDetail_dynamicData() != null)) {
                        feedList.add(feedInfo);
                    }
                }
                // Needs the adapter from an earlier initData. onLoad then ends the pull-up
                // indicator.
                contentFragmentAdapter.notifyDataSetChanged();
                onLoad();
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        // Only the two title images are handled; the text buttons stay hidden and get no listener.
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:// 侧滑图标
                sm.toggle();// 切换
                break;
            case R.id.ivTitleBtnRight:// 发布(发通知、任务、动态)按钮
                // Students have one publish option, so the text editor opens directly with no
                // menu.
                if ("STUDENT".equals(identity_type)) {// 如果是学生，直接发动态
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                } else if ("TEACHER".equals(identity_type)) {// 如果是老师，弹出发布选项
                    // Teachers get a bottom menu built from R.array.feed_setting_pop. Its
                    // positions are handled in onItemClickListener.
                    bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);

                    bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
    }

    /**
     * 弹出列表选择item点击接口
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu is closed first, then the position picks the screen: 0 text, 1 task, 2
            // notice, 3 vote. Each screen is started with its own request code so onActivityResult
            // can match its result.
            bottomPop.dismiss();
            switch (position) {
                case 0:// 发布动态按钮
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                    break;
                case 1:// 发布任务按钮
                    Intent intent1 = new Intent(getActivity(), SetTaskActivity.class);
                    startActivityForResult(intent1, SEEDFEEDTASK_REQUEST);
                    break;
                case 2:// 发布通知按钮
                    Intent intent2 = new Intent(getActivity(), SetNoticeActivity.class);
                    startActivityForResult(intent2, SEEDFEEDNOTICE_REQUEST);
                    break;
                case 3:// 发布投票按钮
                    Intent intent3 = new Intent(getActivity(), SetVoteActivity.class);
                    startActivityForResult(intent3, SEEDFEEDVOTE_REQUEST);
                    break;
            }
        }

    };

    // 实现popWindow各单选按钮概览
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭弹窗
            feedSettingPopupWindow.dismiss();
            // Chooses by button id rather than position, so the order of the popup's buttons does
            // not matter here.
            switch (v.getId()) {
                case R.id.btn_text:// 发布动态按钮
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                    break;
                case R.id.btn_notice:// 发布通知按钮
                    Intent intent2 = new Intent(getActivity(), SetNoticeActivity.class);
                    startActivityForResult(intent2, SEEDFEEDNOTICE_REQUEST);
                    break;
                case R.id.btn_task:// 发布任务按钮
                    Intent intent1 = new Intent(getActivity(), SetTaskActivity.class);
                    startActivityForResult(intent1, SEEDFEEDTASK_REQUEST);
                    break;
                case R.id.btn_vote:// 发布投票按钮
                    Intent intent3 = new Intent(getActivity(), SetVoteActivity.class);
                    startActivityForResult(intent3, SEEDFEEDVOTE_REQUEST);
                    break;
            }
        }
    };

    /**
     * 停止刷新状态
     */
    private void onLoad() {
        // Ends both pull indicators at once, since this is shared by refresh and load-more, and
        // shows "刚刚" as the refresh time.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses a fixed page name and is paired with onPageEnd in onPause, so each
        // visible period is counted once.
        MobclickAgent.onPageStart("ContentHomeWorkFragment"); // 页面统计开始
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContentHomeWorkFragment"); // 页面统计结束
    }

    // 根据发动态等结果改变信息
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request whose result code does not match, such as a cancelled screen, is ignored and
        // leaves the list as it is.
        switch (requestCode) {
            case SEEDFEEDTEXT_REQUEST:
                if (resultCode == SEEDFEEDTEXT_RESULT) {
                    Message message = Message.obtain();
                    message.what = NOTIFY_SETFEED;
                    // The reload is posted one second (1000 ms) later as NOTIFY_SETFEED, which
                    // resets currentPage to 1 and reruns initData.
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
        }
    }

}
