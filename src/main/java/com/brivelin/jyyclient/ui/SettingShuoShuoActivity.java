/*
 * Lets the user edit the signature text: onCreate loads the first stored UserInfo, fills the field
 * with its current value and sets up the title-bar buttons. A TextWatcher caps the text at 40
 * characters, shows how many are left and shows or hides the clear icon. Save writes the trimmed
 * text to the local dao first, then MyAsyncTask sends the update off the UI thread. SUCCESS closes
 * the screen, while FAIL or a null response writes old_shuoshuo back locally. onResume and onPause
 * open and close an analytics page record.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.NetWorkUtil;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.UserInfoSetTask;
import com.umeng.analytics.MobclickAgent;

public class SettingShuoShuoActivity extends Activity implements
		View.OnClickListener {

	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	private EditText et_shuoshuo;

	private ImageView ivDeleteText_shuoshuo;
	private TextView tv_textnum;
	private LinearLayout ll_endview;
	/**
	 * Value loaded in onCreate; the failure path writes it back so the local record matches the
	 * server again.
	 */
	private String old_shuoshuo;

	private UserInfoDaoImpl<UserInfo> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_shuoshuo);
		dao = new UserInfoDaoImpl<>(this);
		// Requires at least one stored UserInfo row, because the result is used with no check.
		UserInfo userInfo = dao.findFirst();
		old_shuoshuo = userInfo.getShuoshuo();
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		et_shuoshuo = (EditText) findViewById(R.id.et_shuoshuo);
		// The text is set before the watcher is attached at the end of onCreate, so the counter
		// and clear icon are not updated for the prefilled value.
		et_shuoshuo.setText(old_shuoshuo);
		ll_endview = (LinearLayout) findViewById(R.id.ll_endview);

		ivDeleteText_shuoshuo = (ImageView) ll_endview
				.findViewById(R.id.ivDeleteText_shuoshuo);
		tv_textnum = (TextView) ll_endview.findViewById(R.id.tv_textnum);

		// The title bar uses its text buttons, so the image buttons are hidden.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		ivDeleteText_shuoshuo.setVisibility(View.GONE);
		tvTitleBtnLeft.setText("取消");
		tvTitleBtnRight.setText("保存");
		tvTitleText.setText("编辑签名");
		tvTitleBtnLeft.setOnClickListener(this);
		tvTitleBtnRight.setOnClickListener(this);
		// Turns the text blue while pressed and white on release; returning false lets the click
		// listener still receive the tap.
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
				}
				return false;
			}
		});
		ivDeleteText_shuoshuo.setOnClickListener(this);
		et_shuoshuo.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read after the edit, so the cursor sits just past the newest
				// character.
				editStart = et_shuoshuo.getSelectionStart();
				editEnd = et_shuoshuo.getSelectionEnd();
				// The signature is limited to 40 characters; show the remaining count
				if (s.length() <= 40) {
					// Example: 25 characters show "15" and 40 characters show "0".
					tv_textnum.setText(40 - (s.length()) + "");
				} else {
					Toast.makeText(SettingShuoShuoActivity.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT).show();
					// Removes the character before the cursor, which is the one just typed. Typing
					// a 41st character at the end leaves the cursor at 41, so [40, 41) is removed.
					// Editing s inside afterTextChanged calls the watcher again, and that nested
					// call shows the count for 40 characters.
					s.delete(editStart - 1, editEnd);
					// The cursor goes back to where the deleted character was
					int tempSelection = editStart - 1;
					// setText moves the cursor, so setSelection has to run after it.
					et_shuoshuo.setText(s);
					et_shuoshuo.setSelection(tempSelection);
				}
				if (s.length() == 0) {
					ivDeleteText_shuoshuo.setVisibility(View.GONE);
				} else {
					ivDeleteText_shuoshuo.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDeleteText_shuoshuo:
			et_shuoshuo.setText("");
			break;
		case R.id.tvTitleBtnLeft:
			this.finish();
			break;
		case R.id.tvTitleBtnRight:
			// When offline, nothing is stored or sent and only a toast is shown.
			if (NetWorkUtil.isNetWork(this)) {
				String shuoshuo = et_shuoshuo.getText().toString().trim();
				// The local record is changed before the request starts, and each result branch
				// below relies on that.
				dao.updateShuoShuo(shuoshuo);
				MyAsyncTask asyncTask = new MyAsyncTask();
				asyncTask.execute();
			} else {
				Toast.makeText(this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Sends the update and settles the local record by the response code; it is an inner class so
	 * it can reach dao, old_shuoshuo and finish().
	 */
	public class MyAsyncTask extends
			AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S> {

		@Override
		protected EdmodoProtocol.JYYP_UserInfoSet_S doInBackground(
				Void... params) {
			// Runs on the background thread; the response may be null, and onPostExecute handles
			// that.
			EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S = new UserInfoSetTask(
					SettingShuoShuoActivity.this)
					.getUserInfoSet_S("http://www.edu-cloud.example/client/app/user/information/set");
			return userInfoSet_S;
		}

		@Override
		protected void onPostExecute(EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S) {
			super.onPostExecute(userInfoSet_S);
			// No answer (a network failure) is rolled back like FAIL
			switch (userInfoSet_S == null ? EdmodoProtocol.JYYP_UserInfoSet_S.ResCode.FAIL
					: userInfoSet_S.getResCode()) {
			// The new value stays in the local record and the screen closes.
			case SUCCESS:
				finish();
				break;
			case FAIL:
				// Roll back the locally saved value when the server rejects it
				dao.updateShuoShuo(old_shuoshuo);
				Toast.makeText(SettingShuoShuoActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Any other code leaves the new local value and keeps the screen open.
			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, under the same page name.
		MobclickAgent.onPageStart("SettingShuoShuoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingShuoShuoActivity");
		MobclickAgent.onPause(this);
	}

}
