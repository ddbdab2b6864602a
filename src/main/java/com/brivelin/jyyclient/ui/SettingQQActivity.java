/*
 * Edits the QQ number of the first stored user record. It keeps the same flow as the phone screen,
 * but reads and writes the QQ field. onCreate loads the record and fills the field, and Save
 * stores the trimmed input locally before MyAsyncTask runs UserInfoSetTask in the background. The
 * result code then either closes the screen or restores the QQ value captured at creation.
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

/**
 * @Title: SettingQQActivity.java
 * @Package com.brivelin.jyyclient.ui
 * @Description:个人信息中的修改QQ
 */
public class SettingQQActivity extends Activity implements View.OnClickListener {

	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView tvTitleBtnLeft;
	private TextView tvTitleBtnRight;
	private TextView tvTitleText;
	private ImageView ivDeleteText_setting;
	private EditText et_setting;
	
	/**
	 * Opened in onCreate and used by both the Save click and the task's result handler to write
	 * the QQ field.
	 */
	private UserInfoDaoImpl<UserInfo> dao;
	/**
	 * QQ value as read at creation; the FAIL branch writes it back to undo the local change.
	 */
	private String old_qq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_singleline);
		
		dao=new UserInfoDaoImpl<UserInfo>(this);
		UserInfo userInfo=dao.findFirst();
		// The first stored user's QQ fills the field and is kept as old_qq for rollback.
		old_qq=userInfo.getQq();
		
		ivTitleBtnLeft=(ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight=(ImageButton) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft=(TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight=(TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText=(TextView) findViewById(R.id.tvTitleText);
		et_setting=(EditText) findViewById(R.id.et_setting);
		// Assigned before the watcher below exists, so afterTextChanged does not run for this text
		// and the clear icon starts with its layout visibility.
		et_setting.setText(old_qq);
		ivDeleteText_setting=(ImageView) findViewById(R.id.ivDeleteText_setting);
		
		// Swaps the image title buttons for text buttons labelled Cancel and Save.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.VISIBLE);
		tvTitleBtnLeft.setText("取消");
		tvTitleBtnRight.setText("保存");
		tvTitleText.setText("编辑QQ");
		et_setting.setHint("请输入QQ");
		tvTitleBtnLeft.setOnClickListener(this);
		tvTitleBtnRight.setOnClickListener(this);
		// Turns the label blue on press and white on release; returning false lets the click still
		// go through to onClick.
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

				default:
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
				default:
					break;
				}
				return false;
			}
		});
		
		ivDeleteText_setting.setOnClickListener(this);
		// Keeps the clear icon visible only while the field is non-empty: one typed digit gives
		// length 1 and shows it, and deleting the last character gives length 0 and hides it.
		et_setting.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==0){
					ivDeleteText_setting.setVisibility(View.GONE);
				}else{
					ivDeleteText_setting.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The clear icon and both title labels all use this activity as click listener, so the
		// view id decides the action.
		switch (v.getId()) {
		case R.id.ivDeleteText_setting:
			// Setting empty text triggers afterTextChanged with length 0, which hides the icon
			// itself.
			et_setting.setText("");
			break;
		case R.id.tvTitleBtnLeft:
			finish();
			break;
		case R.id.tvTitleBtnRight:
			// Offline, nothing is written; a toast reports it and the screen stays open.
			if (NetWorkUtil.isNetWork(this)) {
				// Surrounding spaces are removed, so " 12345 " is stored as "12345".
				String qq=et_setting.getText().toString().trim();
				// The local record is changed before the task starts; a FAIL result restores
				// old_qq.
				dao.updateQQ(qq);
				MyAsyncTask asyncTask=new MyAsyncTask();
				asyncTask.execute();
			}else {
				Toast.makeText(this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired by page name with onPageEnd in onPause to mark one visit of this screen.
		MobclickAgent.onPageStart("SettingQQActivity"); //统计页面
		MobclickAgent.onResume(this);    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingQQActivity"); 	//保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);   
	}

	/**
	 * doInBackground runs on a worker thread; its result reaches onPostExecute on the UI thread,
	 * where finish and Toast are called.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, EdmodoProtocol.JYYP_UserInfoSet_S>{

		@Override
		protected EdmodoProtocol.JYYP_UserInfoSet_S doInBackground(Void... params) {
			String url="https://www.schoolcloud.example/client/app/user/information/set";
			UserInfoSetTask re=new UserInfoSetTask(SettingQQActivity.this);
			// UserInfoSetTask receives this activity and the endpoint URL and returns the typed
			// response.
			EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S=re.getUserInfoSet_S(url);
			return userInfoSet_S;
		}

		@Override
		protected void onPostExecute(EdmodoProtocol.JYYP_UserInfoSet_S userInfoSet_S) {
			super.onPostExecute(userInfoSet_S);
			// SUCCESS closes the screen; FAIL restores the stored QQ and keeps the screen open;
			// any other code does nothing, so the new value stays stored and the screen stays
			// open.
			switch (userInfoSet_S.getResCode()) {
			case SUCCESS:
				finish();
				break;
			case FAIL:
				dao.updateQQ(old_qq);
				Toast.makeText(SettingQQActivity.this,
						"修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
