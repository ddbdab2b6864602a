package com.brivelin.jyyclient.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 主界面
 * 
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
	}
}
