/*
 * Lets the user edit the first and last name of the locally stored user record and send the change
 * to the server. It uses two editors, each with its own clear icon and TextWatcher, and loads both
 * from the first UserInfo row. Save writes both trimmed names to the local record, then
 * MyAsyncTask sends the update in the background. SUCCESS closes the screen, and FAIL writes back
 * old_first_name and old_last_name, which were captured in onCreate. Cancel closes the screen
 * without saving, and onResume and onPause mark the page for analytics.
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

public class SettingNameActivity extends Activity implements View.OnClickListener {

	private TextView tvTitleBtnLeft, tvTitleBtnRight, tvTitleText;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private EditText et_firstname, et_lastname;
	private ImageView ivDeleteText_firstname, ivDeleteText_lastname;
	private UserInfoDaoImpl<UserInfo> dao;
	/**
	 * Holds the names as loaded on open; they roll back the local record if the server rejects the
	 * change.
	 */
	private String old_first_name, old_last_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_name);

		dao = new UserInfoDaoImpl<UserInfo>(this);
		UserInfo userInfo = dao.findFirst();
		old_first_name = userInfo.getFirst_name();
		old_last_name = userInfo.getLast_name();

		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		// These two editor ids come from the com.brivelin.jyycauthorize R class, not this app's R,
		// so the layout set above must contain views with those ids or findViewById returns null.
		et_firstname = (EditText) findViewById(com.brivelin.jyycauthorize.R.id.et_firstname);
		et_lastname = (EditText) findViewById(com.brivelin.jyycauthorize.R.id.et_lastname);
		// Both fields are filled before the TextWatchers are attached further down, so the clear
		// icons start with whatever visibility the layout defines.
		et_firstname.setText(old_first_name);
		et_lastname.setText(old_last_name);

		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.VISIBLE);

		tvTitleBtnLeft.setText("取消");
		tvTitleBtnRight.setText("保存");
		tvTitleText.setText("编辑姓名");

		tvTitleBtnLeft.setOnClickListener(this);
		tvTitleBtnRight.setOnClickListener(this);

		// Gives pressed feedback: blue while the finger is down and white on release; returning
		// false keeps the event flowing to onClick.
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
		

		// Each clear icon has its own anonymous listener, so the activity's onClick never sees
		// these views and handles only the two title buttons.
		ivDeleteText_firstname = (ImageView) findViewById(R.id.ivDeleteText_firstname);
		ivDeleteText_lastname = (ImageView) findViewById(R.id.ivDeleteText_lastname);

		ivDeleteText_firstname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged below, which hides this icon.
				et_firstname.setText("");

			}
		});

		ivDeleteText_lastname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_lastname.setText("");

			}
		});

		et_firstname.addTextChangedListener(new TextWatcher() {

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
				// The icon stays visible for any non-empty content, spaces included, because
				// trimming happens only when saving.
				if (s.length() == 0) {
					ivDeleteText_firstname.setVisibility(View.GONE);
				} else {
					ivDeleteText_firstname.setVisibility(View.VISIBLE);
				}
			}
		});

		et_lastname.addTextChangedListener(new TextWatcher() {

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
				if (s.length() == 0) {
					ivDeleteText_lastname.setVisibility(View.GONE);
				} else {
					ivDeleteText_lastname.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Page start and end, and session tracking, are paired across onResume and onPause, so each
	 * visible period is recorded once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingNameActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingNameActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleBtnLeft:
			finish();
			break;
		case R.id.tvTitleBtnRight:

			// Saving offline is refused outright, and neither name is written locally.
			if (NetWorkUtil.isNetWork(this)) {
				
				String first_name = et_firstname.getText().toString().trim();
				String last_name = et_lastname.getText().toString().trim();

				// Both names are written together even if only one changed, and an empty trimmed
				// string is saved as it is.
				dao.updateName(first_name, last_name);

				MyAsyncTask asyncTask = new MyAsyncTask();
				asyncTask.execute();
			} else {
				Toast.makeText(this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	public class MyAsyncTask extends
			AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S> {

		/**
		 * Builds and sends the update on a background thread; the result reaches onPostExecute on
		 * the UI thread.
		 */
		@Override
		protected EdmodoProtocol.JYYP_UserInfoSet_S doInBackground(
				Void... params) {
			EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S;
			UserInfoSetTask infoSetTask = new UserInfoSetTask(
					SettingNameActivity.this);
			String url = "http://www.school-cloud.example/client/brivelin/user/information/set";
			userInfoSet_S = infoSetTask.getUserInfoSet_S(url);
			return userInfoSet_S;
		}

		@Override
		protected void onPostExecute(
				EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S) {
			super.onPostExecute(userInfoSet_S);

			// Any result code other than SUCCESS or FAIL leaves the screen open and keeps the new
			// names locally.
			switch (userInfoSet_S.getResCode()) {
			case SUCCESS:
				finish();
				break;
			case FAIL:
				// Restores both names in one update, undoing the write made in onClick.
				dao.updateName(old_first_name, old_last_name);
				Toast.makeText(SettingNameActivity.this, "姓名修改失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}

}
