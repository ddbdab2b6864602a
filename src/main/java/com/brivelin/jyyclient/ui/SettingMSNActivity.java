/*
 * Lets the user edit the MSN value of the locally stored user record and send the change to the
 * server. onCreate reads the first UserInfo row, keeps its MSN in old_MSN and fills a single-line
 * editor with it. Save writes the trimmed text to the local record, then starts MyAsyncTask, which
 * sends the update in the background. A SUCCESS reply closes the screen, and a FAIL reply writes
 * old_MSN back, so the dao and old_MSN are shared between the click handler and the task. Cancel
 * closes the screen without touching storage.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.NetWorkUtil;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.UserInfoSetTask;
import com.umeng.analytics.MobclickAgent;

public class SettingMSNActivity extends Activity implements View.OnClickListener {

	private TextView tvTitleBtnLeft, tvTitleBtnRight, tvTitleText;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private EditText et_setting;
	private ImageView ivDeleteText_setting;
	private UserInfoDaoImpl<UserInfo> dao;
	/**
	 * Holds the MSN as it was when the screen opened, so a rejected update can be rolled back in
	 * the local record.
	 */
	private String old_MSN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_singleline);

		dao = new UserInfoDaoImpl<UserInfo>(this);
		// The record is read only once, here, so changes made to it elsewhere are not picked up
		// while this screen is open.
		UserInfo userInfo = dao.findFirst();
		old_MSN = userInfo.getMsn();
		
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		et_setting = (EditText) findViewById(R.id.et_setting);
		// This text is set before the TextWatcher below is attached, so it does not change the
		// delete icon; the icon's starting visibility comes from the layout.
		et_setting.setText(old_MSN);
		ivDeleteText_setting = (ImageView) findViewById(R.id.ivDeleteText_setting);

		// The shared title bar has both image and text buttons, and this screen uses only the text
		// ones (Cancel and Save).
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.VISIBLE);

		tvTitleBtnLeft.setText("取消");
		tvTitleBtnRight.setText("保存");
		
		tvTitleText.setText("编辑MSN");
		et_setting.setHint("请输入MSN");

		tvTitleBtnLeft.setOnClickListener(this);
		tvTitleBtnRight.setOnClickListener(this);

		// Turns the label blue while pressed and white on release; returning false leaves the
		// event unconsumed, so onClick still receives the tap.
		tvTitleBtnLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 手指按下
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP: // 手指松开
					tvTitleBtnLeft.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}
				return false;
			}
		});
		
		tvTitleBtnRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 手指按下
					tvTitleBtnRight.setTextColor(getResources().getColor(
							R.color.text_color_blue));
					break;
				case MotionEvent.ACTION_UP: // 手指松开
					tvTitleBtnRight.setTextColor(getResources().getColor(
							R.color.white));
					break;
				}
				return false;
			}
		});

		ivDeleteText_setting.setOnClickListener(this);

		et_setting.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only when the field has text: typing "a" makes it visible,
				// and clearing to "" hides it.
				if (s.length() == 0) {
					ivDeleteText_setting.setVisibility(View.GONE);
				} else {
					ivDeleteText_setting.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDeleteText_setting:
			// Emptying the field fires afterTextChanged, which hides this icon.
			et_setting.setText("");
			break;
		case R.id.tvTitleBtnLeft:
			finish();
			break;
		case R.id.tvTitleBtnRight:
			// Without a connection nothing is written locally and only a toast is shown.
			if (NetWorkUtil.isNetWork(this)) {

				String msn = et_setting.getText().toString().trim();

				// The local record changes before the request is sent; the FAIL branch relies on
				// old_MSN to undo this write.
				dao.updateMsn(msn);

				MyAsyncTask asyncTask = new MyAsyncTask();
				asyncTask.execute();
			} else {
				Toast.makeText(this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Runs the server update off the UI thread, then handles the result code on the UI thread,
	 * where finish and Toast may be called.
	 */
	public class MyAsyncTask extends
			AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S> {

		@Override
		protected EdmodoProtocol.JYYP_UserInfoSet_S doInBackground(
				Void... params) {
			EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S;
			UserInfoSetTask infoSetTask = new UserInfoSetTask(SettingMSNActivity.this);
			String url = "http://www.school-cloud.example/client/brivelin/user/information/set";
			userInfoSet_S = infoSetTask.getUserInfoSet_S(url);
			return userInfoSet_S;
		}

		@Override
		protected void onPostExecute(
				EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S) {
			super.onPostExecute(userInfoSet_S);
			// Only SUCCESS and FAIL are handled; any other code leaves the screen open and keeps
			// the new MSN locally.
			switch (userInfoSet_S.getResCode()) {
			case SUCCESS:
				finish();
				break;
			case FAIL:
				//改回原来的
				dao.updateMsn(old_MSN);
				Toast.makeText(SettingMSNActivity.this, "MSN修改失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}

	/**
	 *  友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingMSNActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingMSNActivity");
		MobclickAgent.onPause(this);
	}

}
