/*
 * Shows a paged list of notifications of one kind, chosen by the "type" extra in the launching
 * Intent, which also picks the title. initData first fetches feed ids and stores each in the local
 * feed table under the first stored user, then requests page 1 and builds a new infoList and
 * adapter from it. Pulling down reruns initData. Pulling up goes through onLoadMore, which
 * advances pageNo, checks it against pageSize and calls loadMoreData to append that page to the
 * same infoList. pageNo and pageSize are shared by these paths and are set from server responses
 * in onPostExecute, on the UI thread.
 */
package com.brivelin.jyyclient.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.FeedInfoDaoImpl;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.MsgListAdapter;
import com.brivelin.jyyclient.task.FeedGetIdTask;
import com.brivelin.jyyclient.task.NotifyListTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息列表
 */
public class MsgListActivity extends ShowActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    /**
     * Message code that notifyHandler answers by redrawing the list; the handler is handed to
     * MsgListAdapter in initData.
     */
    private static final int NOTIFY_DATA = 100;

    private XListView mListView;

    private UserInfoDaoImpl<UserInfo> userDao;
    private FeedInfoDaoImpl<FeedInfo> feedDao;

    /**
     * Backing list shared with msgListAdapter; loadMoreData appends to it in place, so the adapter
     * sees the new rows after notifyDataSetChanged. Null until a first non-empty page arrives.
     */
    private List<EdmodoProtocol.JYYP_NotifyList_S.Info> infoList;// 信息列表

    private MsgListAdapter msgListAdapter;

    /**
     * Set from server responses; onLoadMore compares pageNo against pageSize to decide whether to
     * request another page.
     */
    private long pageSize;
    private long pageNo;

    private EdmodoProtocol.JYYP_NotifyShowType type;

    /**
     * Created on the UI thread, so handleMessage runs there, where adapter updates are made.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_DATA:
                    msgListAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msglist);
        overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
                com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);

        userDao = new UserInfoDaoImpl<UserInfo>(this);
        feedDao = new FeedInfoDaoImpl<FeedInfo>(this);

        mListView = (XListView) findViewById(R.id.lv_msglist);
        mListView.setXListViewListener(this);// 设置上拉加载更多监听器
        mListView.setPullLoadEnable(true);// 设置上拉加载更多可用

        // The extra must be present, because a switch on a null enum throws NullPointerException.
        type = (EdmodoProtocol.JYYP_NotifyShowType) getIntent().getSerializableExtra("type");
        String titleName = null;

        switch (type) {
            case NEWSCORE:// 得分
                titleName = "得分";
                break;
            case POINT2POINT:// 点对点信息
                titleName = "点对点信息";
                break;
            case NEWTASK:// 新作业
                titleName = "新作业";
                break;
            case NEWNOTICE:// 新通知
                titleName = "新通知";
                break;
            case NEWREPLY:// 新回复提醒
                titleName = "新回复提醒";
                break;
            case NOTICE_RECEIPT:// 通知回执
                titleName = "通知回执";
                break;
            case TASK_SUBMIT:// 作业提交
                titleName = "作业提交";
                break;
            case TASK_DELAY:// 作业延迟
                titleName = "作业延迟";
                break;
            case CLASS_APPLY:// 班级申请
                titleName = "班级申请";
                break;
            case GROUP_APPLY:// 协作组申请
                titleName = "协作组申请";
                break;
            // Any other type leaves titleName null, and it is passed to initTitleView as it is.
            default:
                break;
        }

        initTitleView(titleName);
        tvTitleBtnRight.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setText("编辑");
        tvTitleBtnRight.setOnClickListener(this);
        // Turns the label blue while pressed and back to white on release; returning false lets
        // the tap still reach onClick.
        tvTitleBtnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvTitleBtnRight.setTextColor(getResources().getColor(
                                R.color.text_color_blue));
                        break;

                    case MotionEvent.ACTION_UP:
                        tvTitleBtnRight.setTextColor(getResources().getColor(
                                R.color.white));
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        initData(type);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The feed-id sync and the page-1 request run one after the other in the same background task,
     * so the list loads only after the local inserts finish.
     */
    private void initData(final EdmodoProtocol.JYYP_NotifyShowType type) {
        new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyList_S>() {
            @Override
            protected EdmodoProtocol.JYYP_NotifyList_S doInBackground(Void... params) {
                // 首先获取消息id列表
                FeedGetIdTask feedGetIdTask = new FeedGetIdTask(MsgListActivity.this);
                EdmodoProtocol.JYYP_FeedGetIds_S feedGetIds_S = feedGetIdTask
                        .getFeedGetIds_S("http://www.eduhub.example/client/vendor/feed/ids/get", 0L);

                if (feedGetIds_S != null) {
                    List<EdmodoProtocol.JYYP_FeedGetIds_S.Info> idInfoList = feedGetIds_S.getInfoListList();
                    for (EdmodoProtocol.JYYP_FeedGetIds_S.Info info : idInfoList) {

                        // findFirst must return a stored user here, or getUserID throws inside the
                        // background task.
                        long userId = userDao.findFirst().getUserID();

                        // 首先存本地库
                        feedDao.insert(userId, info);
                    }
                }

                NotifyListTask notifyListTask = new NotifyListTask(MsgListActivity.this);
                // Always asks for page 1, so a refresh restarts paging from the pageNo the server
                // returns.
                EdmodoProtocol.JYYP_NotifyList_S notifyList_S = notifyListTask.getNotifyList_S(
                        "http://www.eduhub.example/client/vendor/comet/notify/list", type, 1L);
                return notifyList_S;
            }

            @Override
            protected void onPostExecute(EdmodoProtocol.JYYP_NotifyList_S notifyList_S) {
                super.onPostExecute(notifyList_S);
                // An empty first page is handled like a failure: the toast shows, and the old
                // list, adapter and page counters stay as they were.
                if (notifyList_S != null && notifyList_S.getInfoListList().size() != 0) {
                    pageSize = notifyList_S.getPageSize();
                    pageNo = notifyList_S.getPageNo();

                    // A new list and adapter on each refresh drop any pages that loadMoreData
                    // appended earlier.
                    infoList = new ArrayList<EdmodoProtocol.JYYP_NotifyList_S.Info>();
                    infoList.addAll(notifyList_S.getInfoListList());
                    msgListAdapter = new MsgListAdapter(MsgListActivity.this, infoList,
                            notifyHandler);
                    mListView.setAdapter(msgListAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {

                        }
                    });
                    // Both branches stop the indicators so the pull-down spinner never stays
                    // stuck.
                    onLoad();
                } else {
                    Toast.makeText(MsgListActivity.this, "还没有消息", Toast.LENGTH_SHORT).show();
                    onLoad();
                }

            }
        }.execute();
    }

    /**
     * 加载更多
     *
     * @param type
     * @param pageNo
     */
    private void loadMoreData(final EdmodoProtocol.JYYP_NotifyShowType type, final long pageNo) {
        // Depends on initData having already created infoList and msgListAdapter, since the result
        // is appended to them.
        new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyList_S>() {
            @Override
            protected EdmodoProtocol.JYYP_NotifyList_S doInBackground(Void... params) {
                NotifyListTask notifyListTask = new NotifyListTask(MsgListActivity.this);
                EdmodoProtocol.JYYP_NotifyList_S notifyList_S = notifyListTask.getNotifyList_S(
                        "http://www.eduhub.example/client/vendor/comet/notify/list", type, pageNo);
                return notifyList_S;
            }

            @Override
            protected void onPostExecute(EdmodoProtocol.JYYP_NotifyList_S notifyList_S) {
                super.onPostExecute(notifyList_S);
                // A response with an empty list still updates pageNo and appends nothing. On
                // failure pageNo goes back one: if onLoadMore raised it to 3, it becomes 2, so the
                // next pull-up asks for page 3 again.
                if (notifyList_S != null) {
                    MsgListActivity.this.pageNo = notifyList_S.getPageNo();

                    infoList.addAll(notifyList_S.getInfoListList());
                    msgListAdapter.notifyDataSetChanged();

                    onLoad();
                } else {
                    // 这一页没取到，下次上拉再取同一页
                    MsgListActivity.this.pageNo = pageNo - 1;
                    onLoad();
                }

            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleBtnRight:
                // The adapter is null until a non-empty page has loaded, so tapping edit before
                // then does nothing.
                if (msgListAdapter != null) {
                    msgListAdapter.showBtn_Delete();
                    msgListAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        initData(type);
    }

    @Override
    public void onLoadMore() {
        // pageNo is raised before the check. With pageNo 2 and pageSize 3 it becomes 3 and page 3
        // is fetched. At 3 it becomes 4, exceeds pageSize and is set back to 3, and only the
        // indicator stops.
        pageNo++;
        if (pageNo <= pageSize) {
            loadMoreData(type, pageNo);
        } else {
            pageNo = pageSize;
            onLoad();
        }
    }

    /**
     * 停止刷新，隐藏进度
     */
    public void onLoad() {
        // Shared by both loaders and by the out-of-range branch of onLoadMore, so every pull ends
        // with both indicators stopped.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends with onPageEnd in onPause; onResume and onPause also
        // report this activity's session to the analytics library.
        MobclickAgent.onPageStart("MsgListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MsgListActivity");
        MobclickAgent.onPause(this);
    }

}
