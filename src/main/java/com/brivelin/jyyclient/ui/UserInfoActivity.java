/*
 * Shows another user's profile page: onCreate reads the user id from the launching Intent, binds
 * the views and starts initData. initData makes up to two background requests, the first for an
 * error status and, only when that returns null, the second for the profile itself; the outcome is
 * then handled back on the UI thread. A successful result goes to initView, which fills the text
 * fields and starts a separate task to load the avatar. onResume and onPause bracket each visit
 * for the analytics agent.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.LoadPicTask;
import com.brivelin.jyyclient.task.UserInfoGetOtherTask;
import com.brivelin.jyyclient.ui.custom.CircularImage;
import com.brivelin.jyyclient.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private ImageView iv_touxiang;
	private CircularImage cover_user_photo;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView tvTitleBtnLeft, tvTitleBtnRight, tvTitleText;
	private TextView tv_name, tv_gender, tv_shuoshuo, tv_phone_content,
			tv_mobile_phone_content, tv_weibo_content, tv_qq_content,
			tv_msn_content, tv_email_content, tv_birthday;
	/**
	 * Id of the user whose profile is loaded; it falls back to 0 when the launching Intent carries
	 * no "viewUserId" extra.
	 */
	private long viewUserId;
	private int senderType;
	private LinearLayout layout_empty;
	private static ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups would find
		// no views.
		setContentView(R.layout.activity_userinfo);
		overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
				com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);

		Intent intent = getIntent();
		viewUserId = intent.getLongExtra("viewUserId", 0);
		senderType = intent.getIntExtra("senderType", 0);

		// initTitleView must run before the two setOnClickListener calls below, because it is what
		// assigns the title TextViews they use.
		initTitleView();

		iv_touxiang = (ImageView) findViewById(R.id.iv_userinfo_touxiang);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_userinfo_photo);
		tvTitleBtnRight.setOnClickListener(this);
		tvTitleBtnLeft.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_shuoshuo = (TextView) findViewById(R.id.tv_shuoshuo);
		tv_phone_content = (TextView) findViewById(R.id.tv_phone_content);
		tv_mobile_phone_content = (TextView) findViewById(R.id.tv_mobile_phone_content);
		tv_weibo_content = (TextView) findViewById(R.id.tv_weibo_content);
		tv_qq_content = (TextView) findViewById(R.id.tv_qq_content);
		tv_msn_content = (TextView) findViewById(R.id.tv_msn_content);
		tv_email_content = (TextView) findViewById(R.id.tv_email_content);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
		// initData is called last so that every field its callbacks touch is already bound.
		initData();

	}

	/**
	 * Sets up the title bar so that only the left text button and the title are visible.
	 */
	private void initTitleView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setText("返回");
		tvTitleText.setText("个人信息");
		// The touch listener only changes the text colour, blue while pressed and white on
		// release. It returns false, so the event is not consumed and the same press still reaches
		// onClick.
		tvTitleBtnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP:
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}
				return false;
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking starts here and is paired with the calls in onPause.
		MobclickAgent.onPageStart("UserInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * Loads the profile off the UI thread. The error and the result are shown separately, so an
	 * error code can show its toast followed by the load-failed toast, since the result is then
	 * null.
	 */
	private void initData() {
		AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoGetOther_S> task = new AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoGetOther_S>() {
			// Set in doInBackground and read in onPostExecute, which AsyncTask runs after
			// doInBackground has returned.
			private EdmodoProtocol.JYYP_UserError_S userError_S;

			@Override
			protected EdmodoProtocol.JYYP_UserInfoGetOther_S doInBackground(Void... params) {

				UserInfoGetOtherTask userInfoGetOtherTask = new UserInfoGetOtherTask(
						UserInfoActivity.this);
				userError_S = userInfoGetOtherTask.getuserError_S(
						"https://www.edu-cloud.example/client/brivelin/user/information/getother", viewUserId);
				// The profile is only requested when the error check returns null. Otherwise this
				// method returns null.
				if (userError_S == null) {

					EdmodoProtocol.JYYP_UserInfoGetOther_S userInfoGetOther_S = userInfoGetOtherTask
							.getUserInfoGetOther_S("https://www.edu-cloud.example/client/brivelin/user/information/getother",
									viewUserId);

					return userInfoGetOther_S;

				}

				return null;
			}

			@Override
			protected void onPostExecute(EdmodoProtocol.JYYP_UserInfoGetOther_S result) {
				super.onPostExecute(result);
				if (userError_S != null) {
					EdmodoProtocol.JYYP_UserError_S.Code code = userError_S.getCode();
					// Only three codes have a message. Any other code shows nothing here.
					switch (code) {
					case TIME_WRONG:
						Toast.makeText(UserInfoActivity.this, "时间错误，客户端和服务器时间不一致导致",
								Toast.LENGTH_SHORT).show();
						break;
					case PASSWD_WRONG:
						Toast.makeText(UserInfoActivity.this, "密码已被修改",
								Toast.LENGTH_SHORT).show();
						break;
					case SERVER_ERROR:
						Toast.makeText(UserInfoActivity.this, "服务器出错",
								Toast.LENGTH_SHORT).show();
						break;

					}

				}

				if (result != null) {

					EdmodoProtocol.JYYP_UserInfoGetOther_S.ResCode resCode = result
							.getResCode();
					// Any result code other than SUCCESS and VIEWUSER_HIDDEN leaves the page
					// unchanged.
					switch (resCode) {
					case SUCCESS:

						EdmodoProtocol.JYYP_UserInfoOther userInfotOther = result.getInfo();
						initView(userInfotOther);

						break;

					case VIEWUSER_HIDDEN:

						// A hidden profile is shown by revealing the empty-state layout. The
						// fields are left unfilled.
						layout_empty.setVisibility(View.VISIBLE);

						break;
					}

				} else {
					// Reached when the request returned null, which includes every case where an
					// error code was received.
					Toast.makeText(UserInfoActivity.this, "数据加载失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		task.execute();
	}

	/**
	 * Fills the page from a successful result. The avatar loads in its own task, so the text
	 * fields are filled at once and do not wait for the image.
	 */
	private void initView(EdmodoProtocol.JYYP_UserInfoOther userInfotOther) {
		// The avatar URL gets "/1" appended; for example, ".../a" becomes ".../a/1".
		final	String avatarUrl = userInfotOther.getAvatarUrl() + "/1";

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = LoadPicTask.getImageView(avatarUrl);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					cover_user_photo.setImageBitmap(result);
				} else {
					// When the download returns no bitmap, a bundled default picture is shown
					// instead.
					cover_user_photo.setImageResource(R.drawable.touxiang);
				}
			}

		}.execute();
		
		// The last name and first name are joined with no separator between them.
		tv_name.setText(userInfotOther.getLastName()	+ userInfotOther.getFirstName());
		// Only the exact value "M" gets the male symbol and colour. Any other value, null
		// included, gets the female symbol.
		if ("M".equals(userInfotOther.getGender())) {
			tv_gender.setText("♂");
			tv_gender.setTextColor(getResources().getColor(
					R.color.text_name_man));
		} else {
			tv_gender.setText("♀");
			tv_gender.setTextColor(getResources().getColor(
					R.color.text_name_female));
		}
		// Only an exactly empty string shows the placeholder prompt. Any other value is shown as
		// given.
		if ("".equals(userInfotOther.getShuoshuo())) {
			tv_shuoshuo.setText("你还什么都没有写，来说点什么吧...");
		} else {
			tv_shuoshuo.setText(userInfotOther.getShuoshuo());
		}
		tv_phone_content.setText(userInfotOther.getPhone());
		tv_weibo_content.setText(userInfotOther.getWeibo());
		tv_qq_content.setText(userInfotOther.getQq());
		tv_msn_content.setText(userInfotOther.getMsn());
		tv_mobile_phone_content.setText(userInfotOther.getMobile());
		tv_email_content.setText(userInfotOther.getEmail());
		// The birthday is formatted by TimeUtils using the pattern yyyy-MM-dd.
		tv_birthday.setText(TimeUtils.getFormatTime(
				userInfotOther.getBirthday(), "yyyy-MM-dd"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleBtnLeft:
			// Closing the page applies the same animation pair that onCreate used on entry.
			finish();
			overridePendingTransition(com.brivelin.jyycauthorize.R.anim.pull_right_in,
					com.brivelin.jyycauthorize.R.anim.pull_rigth_out_half);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session tracking that was started in onResume.
		MobclickAgent.onPageEnd("UserInfoActivity");    //统计页面
		MobclickAgent.onPause(this); 					//统计时长
	}
}
