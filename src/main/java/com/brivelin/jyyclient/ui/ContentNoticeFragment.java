/*
 * Shows the notice feed as a pull-to-refresh list and lets some users start writing new feed
 * posts. A refresh runs in the background: it asks the server for feed ids, stores them with the
 * DAO, fetches content for the first 30 stored notices, and then rebuilds the list from the local
 * database. Load-more fetches and appends the next 30-row page. The list, the page counter and the
 * adapter are shared by initData, onLoadMore and notifyHandler. After a composer activity reports
 * success, a delayed handler message resets to page one and reloads.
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

public class ContentNoticeFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Feed type passed to every DAO query here; it matches the value getFeedData assigns to the
     * NOTICE case.
     */
    private static final int TYPE_NOTICE = 2;

    private ImageView ivTitleBtnLeft;
    private TextView tvTitleText;
    private TextView tvTitleBtnRight;
    private ImageView ivTitleBtnRight;
    private TextView tvTitleBtnLeft;
    private BottomPop bottomPop;

    /**
     * List whose pull gestures call onRefresh and onLoadMore through the listener set in
     * onCreateView.
     */
    private XListView mListView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * must call notifyDataSetChanged after each change.
     */
    private List<FeedInfo> feedList;
    private ContentFragmentAdapter contentFragmentAdapter;

    private View view;

    /**
     * 侧边菜单
     */
    private SlidingMenu sm;

    private FeedInfoDaoImpl<FeedInfo> feedDao;
    private UserInfoDaoImpl<UserInfo> userDao;
    private RelativeLayout layout_loading;

    /**
     * 数据刷新：30
     * 数据加载更多：30
     */
    private int currentPage;
    /**
     * Read once from the first stored user; it decides whether the right title button shows and
     * what it opens.
     */
    private String identity_type;
    private static final int NOTIFY_DATA = 100;
    private static final int NOTIFY_SETFEED = 104;

    /**
     * Each request code below has a matching result code, and onActivityResult reloads only when a
     * composer returns its own pair.
     */
    private static final int SEEDFEEDTEXT_REQUEST = 101;
    private static final int SEEDFEEDTEXT_RESULT = 102;

    private static final int SEEDFEEDNOTICE_REQUEST = 111;
    private static final int SEEDFEEDNOTICE_RESULT = 112;

    private static final int SEEDFEEDTASK_REQUEST = 121;
    private static final int SEEDFEEDTASK_RESULT = 122;

    private static final int SEEDFEEDVOTE_REQUEST = 131;
    private static final int SEEDFEEDVOTE_RESULT = 132;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_content_notice, container, false);

        mListView = (XListView) view.findViewById(R.id.xlv_contentnotice);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        // The cast needs the host activity to be MainActivity, or it throws ClassCastException.
        sm = ((MainActivity) getActivity()).getSlidingMenu();
        userDao = new UserInfoDaoImpl<UserInfo>(getActivity());
        // Needs at least one stored user, because findFirst's result is dereferenced directly.
        identity_type = userDao.findFirst().getIdentity_type();
        feedDao = new FeedInfoDaoImpl<FeedInfo>(getActivity());
        feedList = new ArrayList<FeedInfo>();
        // Runs after identity_type is set, because initTitleView reads it to decide on the right
        // button.
        initTitleView(view);
        // Set before initData so that onPostExecute hands the adapter page 1.
        currentPage = 1;
        initData();
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        return view;
    }

    /**
     * Takes rows start through end of the stored notice list, capped at the list size, fetches
     * their content from the server, and writes it back to the DAO. For example, with 12 stored
     * notices, getFeedData(0, 30) requests subList(0, 12). It runs on the background thread of
     * initData.
     */
    private void getFeedData(int start, int end) {
        List<FeedInfo> reqFeedInfoList = null;
        List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_NOTICE, 0L);

        if (end > feedInfoList.size()) {
            reqFeedInfoList = feedInfoList.subList(start, feedInfoList.size());
        } else {
            reqFeedInfoList = feedInfoList.subList(start, end);
        }

        FeedGetTask feedGetTask = new FeedGetTask(getActivity());
        EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.school-cloud.example/client/app/feed/infolist/get", reqFeedInfoList);
        // A null response stops the method before any DAO writes.
        if (feedGet_S == null) {
            return;
        }

        List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();
        int feedType;
        for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
            // Turns the protocol enum into the integer type the DAO uses: text 1, notice 2, task
            // 3, vote 4, and 0 for anything else.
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
                    feedType = 0;
                    break;
            }
            byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
            byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
            // A feed with neither static nor detail static data stored gets a full update;
            // otherwise only its dynamic data is updated, and the stored static data is kept.
            if (staticData == null && staticData_detail == null) {
                feedDao.updateFeedInfoByFeedId(info, 0L);
            } else {
                feedDao.updataDynamicDataByFeedId(info, 0L);
            }
        }
    }


    /**
     * NOTIFY_DATA rebuilds the list from page 1 up to currentPage; NOTIFY_SETFEED restarts from
     * page one. The handler goes to the adapter, and onActivityResult posts to it.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case NOTIFY_DATA:
                    feedList.clear();
                    // Queries each 30-row page in turn, so with currentPage 3 it reads pages 1, 2
                    // and 3 and keeps their order.
                    for (int i = 1; i <= currentPage; i++) {
                        List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, i, 30, 0L);
                        for (FeedInfo feedInfo : limitList) {
                            // Skips rows whose status is not 0, and rows that have none of the
                            // four data blobs, so rows with only ids are never shown.
                            if (feedInfo.getStatus() != 0)
                                continue;
                            if (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null) {
                                feedList.add(feedInfo);
                            }
                        }
                    }
                    contentFragmentAdapter.notifyDataSetChanged();
                    break;
                case NOTIFY_SETFEED:
                    currentPage = 1;
                    initData();
                    break;
            }
        };
    };

    /**
     * Refreshes from the server, then shows page one. It returns at once if the fragment is
     * detached, because every later step needs the activity.
     */
    private void initData() {
        if (getActivity() == null) return;
        new AsyncTask<Void, Void, Void>() {
            private EdmodoProtocol.JYYP_UserError_S userError_S;

            @Override
            protected Void doInBackground(Void... unused) {
                FeedGetIdTask feedGetIdTask = new FeedGetIdTask(getActivity());
                userError_S = feedGetIdTask.getUserError_S("http://www.school-cloud.example/client/app/feed/ids/get");
                // The id fetch runs only when the error request returns null; with any error
                // object, nothing is stored and onPostExecute shows only what is already in the
                // database.
                if (userError_S == null) {
                    EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask.getFeedGetIds_S("http://www.school-cloud.example/client/app/feed/ids/get");
                    if (feedGetIds_S != null) {
                        List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
                        for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {
                            // Looks up the first user again for each id, and stores every id under
                            // that user's id.
                            long userId = userDao.findFirst().getUserID();
                            feedDao.insert(userId, info);
                        }
                        // Only the first 30 stored notices get content here; later pages get
                        // theirs in onLoadMore.
                        getFeedData(0, 30);
                    }
                }
                return null;
            };

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getActivity() == null) return; // the activity ended while this loaded
                // Page one is always rebuilt from the database, whether or not the network steps
                // worked.
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, 1, 30, 0L);
                feedList.clear();
                for (FeedInfo feedInfo : limitList) {
                    if (feedInfo.getStatus() != 0)
                        continue;
                    if (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null) {
                        feedList.add(feedInfo);
                    }
                }
                // A new adapter is built on every refresh and gets the currentPage value at that
                // moment, which is 1 on every path into initData.
                contentFragmentAdapter = new ContentFragmentAdapter(getActivity(), feedList, view, currentPage, notifyHandler, mListView);
                mListView.setAdapter(contentFragmentAdapter);
                layout_loading.setVisibility(View.GONE);
                // Ends the pull-to-refresh spinner even when nothing was fetched.
                onLoad();
            };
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
        tvTitleText.setText("通知");

        ivTitleBtnLeft.setOnClickListener(this);
        // Parents get no right button and no click listener for it; other identities get the
        // post-feed icon.
        if (!"PARENTS".equals(identity_type)) {
            ivTitleBtnRight.setVisibility(View.VISIBLE);
            ivTitleBtnRight.setImageResource(R.drawable.setfeed_normal);
            ivTitleBtnRight.setOnClickListener(this);
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the background work starts, so the work sees the page being
        // requested.
        currentPage++;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                List<FeedInfo> feedInfoList = feedDao.findFeedInfoListBySendTime(TYPE_NOTICE, 0L);
                int size = feedInfoList.size();
                // Page count is the ceiling of size / 30. For example, 65 notices give 2 + 1 = 3
                // pages, and 60 give exactly 2.
                int total = size / 30 + (size % 30 == 0 ? 0 : 1);
                List<FeedInfo> reqFeedInfoList = null;

                // With 65 notices, page 2 requests subList(30, 60) and page 3 requests subList(60,
                // 65), since 65 % 30 = 5; a full final page of 60 notices takes all 30 rows.
                if (currentPage < total) {
                    reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + 30);
                } else if (currentPage == total) {
                    reqFeedInfoList = feedInfoList.subList((currentPage - 1) * 30, (currentPage - 1) * 30 + (size % 30 == 0 ? 30 : size % 30));
                } else {
                    // Past the last page the counter is held at total + 1, so repeated pulls do
                    // not keep raising it. With no stored notices, total is 0 and currentPage
                    // becomes 1.
                    currentPage = total + 1;
                    return null;
                }

                FeedGetTask feedGetTask = new FeedGetTask(getActivity());
                EdmodoProtocol.JYYP_FeedGet_S feedGet_S = feedGetTask.getFeedGet_SByFeedInfo("http://www.school-cloud.example/client/app/feed/infolist/get", reqFeedInfoList);

                if (feedGet_S != null) {
                    List<EdmodoProtocol.JYYP_FeedGet_S.Info> infoList = feedGet_S.getInfoListList();

                    int feedType;
                    for (EdmodoProtocol.JYYP_FeedGet_S.Info info : infoList) {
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
                                feedType = 0;
                                break;
                        }

                        byte[] staticData = feedDao.findStaticDataByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
                        byte[] staticData_detail = feedDao.findStaticData_detailByFeedId(info.getFeedId().getFeedId(), info.getFeedId().getOriginalUid(), feedType, 0L);
                        if (staticData == null && staticData_detail == null) {
                            feedDao.updateFeedInfoByFeedId(info, 0L);
                        } else {
                            feedDao.updataDynamicDataByFeedId(info, 0L);
                        }
                    }
                }
                return null;
            };

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Appends only the rows of the current page without clearing, so earlier pages
                // stay in the list.
                List<FeedInfo> limitList = feedDao.findFeedInfoListLimit(TYPE_NOTICE, currentPage, 30, 0L);
                for (FeedInfo feedInfo : limitList) {
                    if (feedInfo.getStatus() != 0)
                        continue;
                    if (feedInfo.getStaticData() != null || feedInfo.getDynamicData() != null || feedInfo.getDetail_staticData() != null || feedInfo.getDetail_dynamicData() != null) {
                        feedList.add(feedInfo);
                    }
                }
                contentFragmentAdapter.notifyDataSetChanged();
                // Ends the load-more footer whether or not new rows came back.
                onLoad();
            };
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                // The left title button opens or closes the side menu.
                sm.toggle();
                break;
            case R.id.ivTitleBtnRight:
                // Students go straight to the text composer. Teachers pick from a bottom popup.
                // Other identities that see the button get nothing on click.
                if ("STUDENT".equals(identity_type)) {
                    Intent intent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(intent, SEEDFEEDTEXT_REQUEST);
                } else if ("TEACHER".equals(identity_type)) {
                    bottomPop = new BottomPop(getActivity(), onItemClickListener, R.array.feed_setting_pop);
                    bottomPop.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
    }


    /**
     * Stops both the refresh header and the load-more footer, and sets the refresh time label to
     * "just now".
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("ContentNoticeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContentNoticeFragment");
    }

    private FeedSettingPopupWindow feedSettingPopupWindow;

    /**
     * The popup closes first; positions 0 to 3 open the text, task, notice and vote composers, and
     * this order must match the rows of R.array.feed_setting_pop.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            bottomPop.dismiss();
            switch (position) {
                case 0:
                    Intent textIntent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(textIntent, SEEDFEEDTEXT_REQUEST);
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

    /**
     * Maps composer buttons by view id instead of by position, and closes feedSettingPopupWindow
     * before opening the chosen composer.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            feedSettingPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_text:
                    Intent textIntent = new Intent(getActivity(), SetTextActivity.class);
                    startActivityForResult(textIntent, SEEDFEEDTEXT_REQUEST);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEEDFEEDTEXT_REQUEST:
                if (resultCode == SEEDFEEDTEXT_RESULT) {
                    Message msg = Message.obtain();
                    msg.what = NOTIFY_SETFEED;
                    // Posts NOTIFY_SETFEED after a one-second delay; the handler then resets to
                    // page one and calls initData.
                    notifyHandler.sendMessageDelayed(msg, 1000);
                }
                break;
            case SEEDFEEDNOTICE_REQUEST:
                if (resultCode == SEEDFEEDNOTICE_RESULT) {
                    Message msg = Message.obtain();
                    msg.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(msg, 1000);
                }
                break;
            case SEEDFEEDTASK_REQUEST:
                if (resultCode == SEEDFEEDTASK_RESULT) {
                    Message msg = Message.obtain();
                    msg.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(msg, 1000);
                }
                break;
            case SEEDFEEDVOTE_REQUEST:
                if (resultCode == SEEDFEEDVOTE_RESULT) {
                    Message msg = Message.obtain();
                    msg.what = NOTIFY_SETFEED;
                    notifyHandler.sendMessageDelayed(msg, 1000);
                }
                break;
            default:
                break;
        }
    }
}
