/*
 * Builds and sends a single-choice vote post. The user picks receivers in
 * UserReceiverListActivity, types a title and at least two options, then taps the right title
 * button to submit. onClick opens the picker with the six group-selection maps and the group id,
 * and onActivityResult stores the maps and receiverList it returns and shows the receiver names.
 * On send, onClick checks receivers and title, setSelectionDataList rebuilds the options, and
 * sendFeed posts them through FeedSetTask on a background thread. The activity sets its result and
 * finishes right after starting the send, so the server outcome is shown only as a toast.
 */
package com.brivelin.jyyclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedSetTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：发送投票
 */
public class SetVoteActivity extends ShowActivity implements View.OnClickListener {

    private LinearLayout ll_sendto;
    private TextView tv_receiver;
    private EditText et_title;
    private EditText et_1;
    private EditText et_2;
    private LinearLayout ll_addselection;
    private LinearLayout ll_selection;

    /**
     * Read from the launching intent (0 when absent) and passed unchanged to the receiver picker.
     */
    private long groupId;  //班级id
    private LayoutInflater inflater;
    /**
     * Null until the receiver picker returns one; onClick refuses to send while it is null.
     */
    private List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> receiverList;
    /**
     * Rebuilt from the input fields on every send attempt, with options in order starting at 1.
     */
    private List<EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData> selectionDataList;
    /**
     * Selection state for each group category, sent to the picker and replaced by whatever it
     * returns, so the picker receives the last selection when it is reopened.
     */
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_class;
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_parent;
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_notGroup;
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_cooperative;
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_littleGroup;
    private Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean> map_school;
    /**
     * Request code matched in onActivityResult to recognise the picker's reply.
     */
    private static final int RECEIVER_REQUEST = 2;
    private static final int RECEIVER_RESULT = 1;
    /**
     * Result code given to the calling screen once a vote has been submitted.
     */
    private static final int SEEDFEEDVOTE_RESULT =132;
    private int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setvote);
        //进入动画
        this.overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in, com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
        //title
        initTitleView("发送投票");
        // The right title button is the send button; its clicks reach onClick under
        // R.id.tvTitleBtnRight.
        tvTitleBtnRight.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setText("发送");
        tvTitleBtnRight.setOnClickListener(this);
        // Only swaps the text colour while the button is pressed; returning false lets the click
        // still be delivered.
        tvTitleBtnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvTitleBtnRight.setTextColor(getResources().getColor(R.color.text_color_blue));
                        break;
                    case MotionEvent.ACTION_UP:
                        tvTitleBtnRight.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });
        initView();
        // Used to inflate added option rows; it is set in onCreate before any click can arrive.
        inflater = LayoutInflater.from(this);
        groupId = getIntent().getLongExtra("groupId", 0);
    }

    private void initView() {
        ll_sendto = (LinearLayout) findViewById(R.id.ll_sendto);
        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        et_title = (EditText) findViewById(R.id.et_title);
        ll_addselection = (LinearLayout) findViewById(R.id.ll_addselection);
        ll_selection = (LinearLayout) findViewById(R.id.ll_selection);
        et_1 = (EditText) findViewById(R.id.et_1);
        et_2 = (EditText) findViewById(R.id.et_2);

        ll_sendto.setOnClickListener(this);
        ll_addselection.setOnClickListener(this);
    }

    //发送投票
    private void sendFeed(final String title, final List<EdmodoProtocol.JYYP_Attachment> list, final List<EdmodoProtocol.JYYP_FeedSet_C.Receiver> receiverList, final List<EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData> selectionDataList) {
        // Runs the request off the UI thread; the vote type is always SINGLE, and the attachment
        // list is whatever the caller passes.
        new AsyncTask<Void, Void, EdmodoProtocol.JYYP_FeedSet_S>() {
            @Override
            protected EdmodoProtocol.JYYP_FeedSet_S doInBackground(Void... params) {
                FeedSetTask feedSetTask = new FeedSetTask(SetVoteActivity.this);
                //新鲜事接口
                String voteURL = "http://service.example/client/feed/set";
                EdmodoProtocol.JYYP_FeedSet_S feedSet_S=feedSetTask.getFeedSet_SByVOTE(voteURL, EdmodoProtocol.JYYP_FeedType.VOTE, title, list, receiverList, EdmodoProtocol.JYYP_VoteType.SINGLE, selectionDataList);
                return feedSet_S;
            }

            @Override
            protected void onPostExecute(EdmodoProtocol.JYYP_FeedSet_S feedSet_S) {
                super.onPostExecute(feedSet_S);
                // A null response counts as a failed send; result codes other than these three
                // show no message.
                if(feedSet_S!=null){
                    switch (feedSet_S.getResCode()){
                        case SUCCESS:
                            Toast("投票发送成功");
                            break;
                        case FAIL:
                            Toast("投票发送失败");
                            break;
                        case RECEIVER_NULL:
                            Toast("接受人不存在");
                            break;
                    }
                }else{
                    Toast("发送失败");
                }
            }
        }.execute();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            //接收人
            case R.id.ll_sendto:
                // The maps are null on first open; the vote feed type number tells the picker what
                // kind of post the receivers are for.
                Intent sendtoIntent = new Intent(SetVoteActivity.this, UserReceiverListActivity.class);
                sendtoIntent.putExtra("map_class", (Serializable) map_class);
                sendtoIntent.putExtra("map_parent", (Serializable) map_parent);
                sendtoIntent.putExtra("map_notGroup", (Serializable) map_notGroup);
                sendtoIntent.putExtra("map_cooperative", (Serializable) map_cooperative);
                sendtoIntent.putExtra("map_littleGroup", (Serializable) map_littleGroup);
                sendtoIntent.putExtra("map_school", (Serializable) map_school);
                sendtoIntent.putExtra("groupId", groupId);
                sendtoIntent.putExtra("feedType", EdmodoProtocol.JYYP_FeedType.VOTE.getNumber());
                startActivityForResult(sendtoIntent, RECEIVER_REQUEST);
                break;
            //添加选项
            case R.id.ll_addselection:
                // A new row is inflated without a parent and appended; its hint number is the new
                // child count, e.g. if ll_selection held 2 children, the new row is the 3rd and
                // its hint reads option 3.
                final View view = inflater.inflate(R.layout.item_lv_addselection, null);
                ll_selection.addView(view);
                EditText et_addselection = (EditText) view.findViewById(R.id.et_addselection);
                et_addselection.setHint("选项" + ll_selection.getChildCount());
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this row, then renumbers the rows from index 2 onward so the
                        // hints stay consecutive: deleting option 3 of 5 makes former options 4
                        // and 5 read 3 and 4.
                        ViewGroup viewParent = (ViewGroup) view.getParent();
                        viewParent.removeView(view);
                        //重新设置选项
                        for (int i = 3; i <= ll_selection.getChildCount(); i++) {
                            View selection = ll_selection.getChildAt(i - 1);
                            EditText et = (EditText) selection.findViewById(R.id.et_addselection);
                            et.setHint("选项" + i);
                        }
                    }
                });
                break;
            //发送
            case R.id.tvTitleBtnRight:
                String title = et_title.getText().toString().trim();
                // Receivers are checked before the title, so only the first missing item is
                // reported.
                if (receiverList == null) {
                    Toast("接收人不能为空");
                    break;
                }
                if (title == null || "".equals(title)) {
                    Toast("投票标题不能为空");
                    break;
                }
                // Votes carry no attachments; an empty list is sent.
                List<EdmodoProtocol.JYYP_Attachment> list = new ArrayList<EdmodoProtocol.JYYP_Attachment>();
                setSelectionDataList();
                // setSelectionDataList stops at the first blank option after toasting it, so a
                // list shorter than the row count means nothing is sent; e.g. 4 rows with option 3
                // blank gives a list of 2, and the send is abandoned.
                if (selectionDataList == null || selectionDataList.size() == 0 || selectionDataList.size() < ll_selection.getChildCount()) {
                    break;
                }
                sendFeed(title, list, receiverList, selectionDataList);
                // The result is set and the screen closed right after the request starts, without
                // waiting for the server reply.
                Intent intent=new Intent();
                setResult(SEEDFEEDVOTE_RESULT,intent);
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                finish();
                break;
        }
    }

    private void setSelectionDataList() {
        // Starts from a fresh list, so a failed earlier attempt leaves nothing behind.
        selectionDataList = new ArrayList<EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData>();
        String et1 = et_1.getText().toString().trim();
        String et2 = et_2.getText().toString().trim();
        // A blank first or second option returns with an empty list, which onClick treats as a
        // failure.
        if (et1 == null || "".equals(et1)) {
            Toast("选项1为空");
            return;
        }
        if (et2 == null || "".equals(et2)) {
            Toast("选项2为空");
            return;
        }
        //选项1
        EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData.Builder sb = EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData.newBuilder();
        sb.setOrder(1);
        sb.setSelection(et1);
        selectionDataList.add(sb.build());
        //选项2
        sb = EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData.newBuilder();
        sb.setOrder(2);
        sb.setSelection(et2);
        selectionDataList.add(sb.build());
        //选项3---
        for (int i = 3; i <= ll_selection.getChildCount(); i++) {
            sb = EdmodoProtocol.JYYP_FeedSet_C.Vote.SelectionData.newBuilder();
            sb.setOrder(i);
            View view = ll_selection.getChildAt(i - 1);
            EditText et = (EditText) view.findViewById(R.id.et_addselection);
            String et_selection = et.getText().toString().trim();
            if (et_selection == null || "".equals(et_selection)) {
                Toast("选项" + i + "为空");
                break;
            }
            sb.setSelection(et_selection);
            selectionDataList.add(sb.build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RECEIVER_REQUEST:
                // data is null when the picker closes without a result; all previous selections
                // are then kept.
                if (data != null) {
                    map_class = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_class");
                    map_parent = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_parent");
                    map_notGroup = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_notGroup");
                    map_cooperative = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_cooperative");
                    map_littleGroup = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_littleGroup");
                    map_school = (Map<EdmodoProtocol.JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_school");
                    receiverList = (List) data.getSerializableExtra("receiverList");
                    // Names are joined with commas and the last comma is cut off: receivers A and
                    // B give "A,B," and then "A,B".
                    if (receiverList != null && receiverList.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (EdmodoProtocol.JYYP_FeedSet_C.Receiver receiver : receiverList) {
                            String name = receiver.getName();
                            sb.append(name).append(",");
                        }
                        String substring = sb.substring(0, sb.lastIndexOf(","));
                        tv_receiver.setText(substring);
                    } else {
                        // An empty reply clears the shown names, but receiverList still holds the
                        // empty list.
                        tv_receiver.setText(null);
                    }
                }
                break;
        }
    }

    /**
     * Shows a short toast with this activity as the context.
     */
    private void Toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired between onResume and onPause so the analytics
        // service can time this screen.
        MobclickAgent.onPageStart("SetVoteActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetVoteActivity");
        MobclickAgent.onPause(this);
    }
}
