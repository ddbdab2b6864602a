/*
 * Shows one sent notice with its receipt summary. onCreate reads from the launching intent the
 * notice's static and dynamic data, two receipt counts, a send time and a FeedInfo. It then fills
 * the header, content, recipient line, time and reply list from them. The sender avatar comes from
 * the image loader's cache when present, else from a download, with a default drawable until a
 * bitmap arrives. Tapping the answered or unanswered count row opens NoticeResponseDetailActivity
 * for that group and hands on the same FeedInfo. Analytics page tracking starts in onResume and
 * ends in onPause.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.FeedInfo;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.adapter.ReplyAdapter;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.ui.custom.NoScrollListview;
import com.brivelin.jyyclient.util.ImageDownLoader;
import com.brivelin.jyyclient.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements OnClickListener itself, so the two count rows share one handler that dispatches on
 * the clicked view's id.
 */
public class NoticeResponseActivity extends ShowActivity implements
		View.OnClickListener {

	private CircularImage cover_user_photo;

	private TextView tv_username;

	private TextView tv_action;

	private TextView tv_content;

	private TextView tv_sendto;

	private TextView tv_time;

	private NoScrollListview lv_reply;

	private ImageButton ib_discussion;

	private TextView tv_response;

	private TextView tv_noresponse;

	/**
	 * Hold the notice body and its replies; both must be in the intent, because initData reads
	 * them without null checks.
	 */
	private EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData staticData;

	private EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData dynamicData;

	/**
	 * Filled from int extras that default to 0, so a missing count is shown as 0 people.
	 */
	private int responseNum;

	private int noResponseNum;

	private long sendTime;

	private ImageDownLoader mImageDownLoader;

	private RelativeLayout rl_response;

	private RelativeLayout rl_noresponse;

	/**
	 * Never read on this screen; it is only passed on unchanged to NoticeResponseDetailActivity in
	 * onClick.
	 */
	private FeedInfo feedInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeresponse);
		mImageDownLoader = new ImageDownLoader(this);
		initTitleView("查看回执");
		this.overridePendingTransition(
				com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
		Intent intent = getIntent();
		staticData = (EdmodoProtocol.JYYP_FeedGet_S.Info.StaticData) intent
				.getSerializableExtra("staticData");
		dynamicData = (EdmodoProtocol.JYYP_FeedGet_S.Info.DynamicData) intent
				.getSerializableExtra("dynamicData");
		responseNum = intent.getIntExtra("responseNum", 0);
		noResponseNum = intent.getIntExtra("noResponseNum", 0);
		sendTime = intent.getLongExtra("sendTime", 0);
		feedInfo = (FeedInfo) intent.getSerializableExtra("feedInfo");
		// initView must run first, because initData writes into the views it looks up and setClick
		// attaches listeners to them; calling either earlier would meet null fields.
		initView();
		initData();
		setClick();
	}

	private void setClick() {
		rl_response.setOnClickListener(this);
		rl_noresponse.setOnClickListener(this);
	}

	private void initData() {
		EdmodoProtocol.JYYP_UserInfoShort sender = staticData.getSender();
		String name = sender.getName();
		tv_username.setText(name);
		// A "/1" segment is appended for the download URL and then cut off again to recover the
		// plain avatar URL, whose last path segment is the cache key. For example, an avatar URL
		// ending in "/u/abc" downloads ".../u/abc/1" and looks up the cache under "abc".
		String avatarUrl = sender.getAvatarUrl() + "/" + 1;
		Log.i("contentfragmentadapter", avatarUrl);
		String avatarUrl_new = avatarUrl.substring(0,
				avatarUrl.lastIndexOf("/"));
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(avatarUrl_new
				.substring(avatarUrl_new.lastIndexOf("/") + 1));
		if (bitmap != null) {
			cover_user_photo.setImageBitmap(bitmap);
		} else {
			bitmap = mImageDownLoader.downloadImage(avatarUrl,
					new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (cover_user_photo != null && bitmap != null) {
								cover_user_photo.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				cover_user_photo.setImageBitmap(bitmap);
			} else {
				cover_user_photo.setImageDrawable(getResources().getDrawable(
						R.drawable.touxiang));
			}
		}
		String content = staticData.getContent();
		tv_content.setText(content);
		tv_action.setText("发送了一个通知");

		List<EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver> receiverListList = staticData
				.getReceiverListList();
		// Each name gets a trailing comma, then everything from the last comma on is dropped.
		// Receivers A and B give "发送给:A,B"; with no receivers there is no comma and it stays "发送给:".
		StringBuffer sb = new StringBuffer();
		sb.append("发送给:");
		for (EdmodoProtocol.JYYP_FeedGet_S.Info.Receiver receiver : receiverListList) {
			String receverName = receiver.getName();
			sb.append(receverName + ",");
		}
		String receverName = sb.toString();
		int lastCommaIndex = receverName.lastIndexOf(",");
		String receverNameWithOutLastComma = lastCommaIndex >= 0 ? receverName.substring(0,
				lastCommaIndex) : receverName;
		tv_sendto.setText(receverNameWithOutLastComma);

		String qunTime = TimeUtils.getFormatTime(sendTime);
		tv_time.setText(qunTime);

		// The reply list is hidden when empty but still gets an adapter, so the list view is bound
		// in both cases.
		List<EdmodoProtocol.JYYP_Reply> replyList = dynamicData
				.getReplyListList();
		if (replyList == null || replyList.size() == 0) {
			lv_reply.setVisibility(View.GONE);
		} else {
			lv_reply.setVisibility(View.VISIBLE);
		}
		ReplyAdapter replyAdapter = new ReplyAdapter(this, replyList);
		lv_reply.setAdapter(replyAdapter);
		// The counts are shown as the caller passed them and are not recomputed from the reply
		// list.
		tv_response.setText(responseNum + "人已经回执 ");
		tv_noresponse.setText(noResponseNum + "人没有回执");
	}

	private void initView() {
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_action = (TextView) findViewById(R.id.tv_action);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_sendto = (TextView) findViewById(R.id.tv_sendto);
		tv_time = (TextView) findViewById(R.id.tv_time);
		lv_reply = (NoScrollListview) findViewById(R.id.lv_reply);
		ib_discussion = (ImageButton) findViewById(R.id.ib_discussion);
		ib_discussion.setVisibility(View.GONE);
		tv_response = (TextView) findViewById(R.id.tv_response);
		tv_noresponse = (TextView) findViewById(R.id.tv_noresponse);
		rl_response = (RelativeLayout) findViewById(R.id.rl_response);
		rl_noresponse = (RelativeLayout) findViewById(R.id.rl_noresponse);
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same detail screen and differ only in the reqResponse flag: true for
		// those who answered, false for those who did not. That screen uses the flag to pick its
		// title and its query.
		switch (v.getId()) {
		case R.id.rl_response:
			Intent responseIntent = new Intent(this,
					NoticeResponseDetailActivity.class);
			responseIntent.putExtra("reqResponse", true);
			responseIntent.putExtra("feedInfo", feedInfo);
			startActivity(responseIntent);
			break;
		case R.id.rl_noresponse:
			Intent noResponseIntent = new Intent(this,
					NoticeResponseDetailActivity.class);
			noResponseIntent.putExtra("reqResponse", false);
			noResponseIntent.putExtra("feedInfo", feedInfo);
			startActivity(noResponseIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause, so the analytics
		// library can pair the two calls.
		MobclickAgent.onPageStart("NoticeResponseActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeResponseActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

}
