/*
 * Composes and sends a notice feed: the user picks receivers in UserReceiverListActivity, types
 * text, sets whether a response is required, then taps the title button to send. The six
 * group-selection maps and the receiver list make a round trip through the picker. They go out as
 * intent extras and are replaced from its result, so the next open gets the current selection.
 * Sending runs a FeedSetTask request on an AsyncTask and reports the outcome by toast, but the
 * activity sets its result and finishes at once without waiting for the reply.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_Attachment;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_C.Receiver;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedSet_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedType;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupInfoShort;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.FeedSetTask;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.CustomButton;
import com.brivelin.jyyclient.ui.custom.CustomButton.OnChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetNoticeActivity extends ShowActivity implements OnClickListener {

    private LinearLayout ll_sendto;

    private TextView tv_receiver;

    private CustomButton switch_response;

    private EditText et_content;

    /**
     * Selection state for each group category, as returned by the picker. All six maps stay null
     * until the first picker result that carries data, and each is passed back to the picker on
     * the next open.
     */
    private Map<JYYP_GroupInfoShort, Boolean> map_class;

    private Map<JYYP_GroupInfoShort, Boolean> map_parent;

    private Map<JYYP_GroupInfoShort, Boolean> map_notGroup;

    private Map<JYYP_GroupInfoShort, Boolean> map_cooperative;

    private Map<JYYP_GroupInfoShort, Boolean> map_littleGroup;

    private Map<JYYP_GroupInfoShort, Boolean> map_school;

    /**
     * Stays null until the picker returns a list. A null list blocks sending.
     */
    private List<Receiver> receiverList;

    /**
     * Starts false and changes only when the switch listener reports a change. It is read when
     * send is tapped.
     */
    private boolean isNeedResponse;

    /**
     * Falls back to 0 when the launching intent has no "groupId" extra. It is only forwarded to
     * the picker.
     */
    private long groupId;

    /**
     * Request code used when opening the picker. onActivityResult matches on it.
     */
    private static final int RECEIVER_REQUEST = 2;

    private static final int RECEIVER_RESULT = 1; // 定义接收人结果标志

    private static final int SEEDFEEDNOTICE_RESULT = 112; // 定义发送通知标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotice);
        // Called right after setContentView so the slide-in transition applies to this activity's
        // entry.
        overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
                com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
        initTitleView("发送通知");
        tvTitleBtnRight.setVisibility(View.VISIBLE);
        tvTitleBtnRight.setText("发送");
        tvTitleBtnRight.setOnClickListener(this);
        // Only recolors the send label while it is pressed. Returning false leaves the touch
        // unconsumed, so the normal click still reaches onClick.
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
        groupId = this.getIntent().getLongExtra("groupId", 0);
    }

    private void initView() {
        ll_sendto = (LinearLayout) findViewById(R.id.ll_sendto);
        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        switch_response = (CustomButton) findViewById(R.id.switch_response);
        et_content = (EditText) findViewById(R.id.et_content);

        ll_sendto.setOnClickListener(this);
        switch_response.setOnChangedListener(switchOnChange);
    }

    /**
     * 后台发送通知，并提示发送结果
     */
    private void sendFeed(final String content, final List<JYYP_Attachment> list,
            final List<Receiver> receiverList, final boolean isNeedResponse) {
        // The request runs on a worker thread, and onPostExecute runs on the main thread. By then
        // finish() has already been called, so the toast is the only feedback.
        new AsyncTask<Void, Void, JYYP_FeedSet_S>() {
            @Override
            protected JYYP_FeedSet_S doInBackground(Void... arg0) {
                FeedSetTask feedSetTask = new FeedSetTask(SetNoticeActivity.this);
                JYYP_FeedSet_S feedSet_S = feedSetTask.getFeedSet_SByNOTICE(
                        "http://www.eduplatform.example/client/app/feed/set", JYYP_FeedType.NOTICE, content, list,
                        receiverList, isNeedResponse);
                return feedSet_S;
            }

            @Override
            protected void onPostExecute(JYYP_FeedSet_S feedSet_S) {
                super.onPostExecute(feedSet_S);
                // A null response is reported as a generic failure. Response codes other than the
                // three listed show nothing.
                if (feedSet_S != null) {
                    switch (feedSet_S.getResCode()) {
                    case SUCCESS:
                        toast("通知发送成功");
                        break;
                    case FAIL:
                        toast("文本发送失败");
                        break;
                    case RECEIVER_NULL:
                        toast("接受人不存在");
                        break;

                    default:
                        break;
                    }
                } else {
                    toast("发送失败");
                }
            };
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Two views route here: the "send to" row opens the picker, and the title button sends.
        switch (v.getId()) {
        case R.id.ll_sendto:
            // Passes the current selection, the group and the NOTICE feed type number to the
            // picker.
            Intent sendtoIntent = new Intent(this, UserReceiverListActivity.class);
            sendtoIntent.putExtra("map_class", (Serializable) map_class);
            sendtoIntent.putExtra("map_parent", (Serializable) map_parent);
            sendtoIntent.putExtra("map_notGroup", (Serializable) map_notGroup);
            sendtoIntent.putExtra("map_cooperative", (Serializable) map_cooperative);
            sendtoIntent.putExtra("map_littleGroup", (Serializable) map_littleGroup);
            sendtoIntent.putExtra("map_school", (Serializable) map_school);
            sendtoIntent.putExtra("groupId", groupId);
            sendtoIntent.putExtra("feedType", EdmodoProtocol.JYYP_FeedType.NOTICE.getNumber());
            startActivityForResult(sendtoIntent, RECEIVER_REQUEST);
            break;

        // Receivers are checked before content, so with neither set only the receiver message
        // appears.
        case R.id.tvTitleBtnRight:
            String content = et_content.getText().toString().trim();
            // Only a null list is rejected here. The picker returns no list when nobody is chosen.
            if (receiverList == null) {
                toast("接收人不能为空");
                break;
            } else {
                // The text is trimmed first, so whitespace-only input counts as empty. toString
                // never returns null, so the null test never fails.
                if (content != null && !"".equals(content)) {
                    // Notices are sent with an empty attachment list.
                    List<JYYP_Attachment> list = new ArrayList<JYYP_Attachment>();
                    sendFeed(content, list, receiverList, isNeedResponse);
                    Intent intent = new Intent();
                    // The result code 112 is set before the send finishes, so the caller receives
                    // it whether or not the send succeeds.
                    setResult(SEEDFEEDNOTICE_RESULT, intent);
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when no view holds focus, so the keyboard is
                    // hidden only when a focused window token exists.
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    finish();
                    break;
                } else {
                    toast("内容不能为空");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request is handled. resultCode is not checked, so any return that
        // carries data replaces the selection.
        switch (requestCode) {
        case RECEIVER_REQUEST:
            // With no data, for example when the picker is left without setting a result, the
            // previous selection and label are kept.
            if (data != null) {
                StringBuffer sb;
                map_class = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_class");
                map_parent = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_parent");
                map_notGroup = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_notGroup");
                map_cooperative = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_cooperative");
                map_littleGroup = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_littleGroup");
                map_school = (Map<JYYP_GroupInfoShort, Boolean>) data.getSerializableExtra("map_school");

                // Unchecked cast of the serialized extra. A missing extra yields null, which
                // blocks sending later.
                receiverList = (List<Receiver>) data.getSerializableExtra("receiverList");

                if (receiverList != null && receiverList.size() > 0) {
                    sb = new StringBuffer();
                    String tv_str;
                    String name;
                    // Joins the names with a trailing comma after each one. The next step strips
                    // the last comma.
                    for (Receiver r : receiverList) {
                        name = r.getName();
                        sb.append(name).append(",");
                    }
                    // For example, names A and B build "A,B,". lastIndexOf(",") is 3, so the label
                    // becomes "A,B".
                    tv_str = sb.substring(0, sb.lastIndexOf(","));
                    tv_receiver.setText(tv_str);
                } else {
                    // An empty or missing list clears the label but leaves receiverList as
                    // returned.
                    tv_receiver.setText(null);
                }
            }
            break;
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开关事件监听
     */
    private OnChangedListener switchOnChange = new OnChangedListener() {

        @Override
        public void OnChanged(CustomButton customButton, boolean checkState) {
            // Only stores the state. Nothing is sent until the send button is tapped.
            isNeedResponse = checkState;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page view begun in onResume, so each pause closes the span that
        // resume opened.
        MobclickAgent.onPageEnd("SetNoticeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetNoticeActivity");
        MobclickAgent.onResume(this);
    }

}
