/*
 * Shows the news notifications returned by a server request in a pull-to-refresh list. initView
 * inflates the layout, sets up the title bar and the list, and registers this fragment as the
 * list's refresh listener. initData runs the request off the UI thread and, back on it, wraps the
 * returned data list in a new MsgCenterAdapter_P. The same load runs on every onResume and on
 * every pull-down refresh. Each completion stops the list's indicators and hides the loading
 * overlay.
 */
package com.brivelin.jyyclient.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.MsgCenterAdapter_P;
import com.brivelin.jyyclient.task.NotifyGetNewsTask;
import com.brivelin.jyyclient.ui.base.BaseFragment;
import com.brivelin.jyyclient.ui.custom.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Overlay that stays visible until the first request completes; onPostExecute hides it on
     * success and failure alike, and nothing here shows it again.
     */
    private RelativeLayout layout_loading;

    private ImageView ivTitleBtnLeft;
    private ImageView ivTitleBtnRight;
    private TextView tvTitleBtnLeft;
    private TextView tvTitleBtnRight;
    private TextView tvTitleText;

    private XListView mListView;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_msgcenter, null);
        initTitleView(view);

        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        mListView = (XListView) view.findViewById(R.id.lv_msgcenter);
        // With pull-up loading off, only pull-down refresh can trigger a reload through this
        // listener.
        mListView.setPullLoadEnable(false);// 不能上拉加载更多
        mListView.setXListViewListener(this);// 设置监听器为this

        return view;
    }

    /**
     * Only the left icon stays visible and clickable; the other title slots are hidden, so the bar
     * shows just that icon and the fixed heading.
     */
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

        tvTitleText.setText("消息中心");

        // Routes taps on the left icon to this fragment's onClick override.
        ivTitleBtnLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch only adds the left-icon case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                sm.toggle();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The request runs in doInBackground, off the UI thread; a null result is treated as
        // failure in onPostExecute.
        new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyGetNews_S>() {
            @Override
            protected EdmodoProtocol.JYYP_NotifyGetNews_S doInBackground(Void... params) {
                NotifyGetNewsTask notifyGetNewsTask = new NotifyGetNewsTask(context);
                return notifyGetNewsTask
                                .getNotifyGetNews_S("http://www.eduhub.example/client/vendor/comet/notify/news/get");
            }

            @Override
            protected void onPostExecute(EdmodoProtocol.JYYP_NotifyGetNews_S notifyGetNews_S) {
                super.onPostExecute(notifyGetNews_S);
                // On success a new adapter replaces any earlier one, so each refresh redraws the
                // list from the fresh data instead of appending to it.
                if (notifyGetNews_S != null) {
                    List<EdmodoProtocol.JYYP_NotifyGetNews_S.Data> dataList =
                            notifyGetNews_S.getDataListList();
                    MsgCenterAdapter_P adapter_P = new MsgCenterAdapter_P(getActivity(), dataList);
                    mListView.setAdapter(adapter_P);
                } else {
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                }
                // Called on both branches so a pending pull-down indicator always stops, even
                // after a failed load.
                onload();

                layout_loading.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than once at creation means every return to this fragment fetches
        // the data again.
        initData(getArguments());
        MobclickAgent.onPageStart("MsgCenterFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MsgCenterFragment");
    }

    @Override
    public void onRefresh() {
        initData(getArguments());
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * 停止刷新，隐藏进度
     */
    public void onload() {
        // Both indicators are stopped because this one method serves every completion path.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
