/*
 * Chooses the first screen. With a stored UserInfo row it goes straight to MainActivity and
 * finishes. Otherwise it shows a login popup and passes it MainActivity.class. Before either, it
 * binds ServerTimeService through the application context, and once connected asks it to fetch the
 * server time.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;

import cc.brivelin.tech.edmodo.ConstantValue;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.service.ServerTimeService;
import cc.brivelin.tech.edmodo.ui.LoginPopupWindow;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 启动页：已登录则进入主界面，否则弹出登录窗口
 * 
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 校准服务器时间，Token依赖它
		final Context appContext = getApplicationContext();
		// Binding through the application context keeps the connection alive after this activity
		// finishes, which happens at once for a signed-in user.
		appContext.bindService(new Intent(appContext, ServerTimeService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				((ServerTimeService.MyBinder) service).getUserTime(appContext, ConstantValue.USERTIMEURL);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);

		if (new UserInfoDaoImpl<UserInfo>(this).findFirst() != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here skips posting the login popup on an activity that is already
			// finishing.
			return;
		}
		final View root = findViewById(R.id.act_splash);
		// 窗口显示后才能弹出PopupWindow
		root.post(new Runnable() {
			@Override
			public void run() {
				new LoginPopupWindow(SplashActivity.this, MainActivity.class).showAtLocation(root, Gravity.CENTER, 0, 0);
			}
		});
	}
}
