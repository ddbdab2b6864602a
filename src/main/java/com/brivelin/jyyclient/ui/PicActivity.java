/*
 * Shows a single picture under a title bar that it builds itself, because it extends plain
 * Activity. The "name" extra becomes the title, and the only visible button is a left text button
 * that finishes the activity. The "idUrl" extra is handed to LoadPicTask.getImageView on a
 * background thread, and the returned bitmap is set on the image view on the UI thread. Analytics
 * page tracking brackets onResume and onPause.
 */
package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.task.LoadPicTask;
import com.umeng.analytics.MobclickAgent;

public class PicActivity extends Activity {

	private ImageView iv_pic;

	private ImageView ivTitleBtnLeft;

	private ImageView ivTitleBtnRight;

	private TextView tvTitleBtnLeft;

	private TextView tvTitleBtnRight;

	private TextView tvTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		Intent intent = getIntent();
		String idUri = intent.getStringExtra("idUrl");
		String name = intent.getStringExtra("name");
		this.initTitleView(name);
		setImageView(idUri);
	}

	/**
	 * Hides both icon buttons and the right text button, so the left "返回" text button is the only
	 * control.
	 */
	private void initTitleView(String name) {
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageView) findViewById(R.id.ivTitleBtnRight);
		tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnRight.setVisibility(View.GONE);
		tvTitleText.setText(name);
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PicActivity.this.finish();
			}
		});
	}

	private void setImageView(final String idUri) {
		// Loading runs off the UI thread, and iv_pic is touched only in onPostExecute, after
		// onCreate has looked it up.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = LoadPicTask.getImageView(idUri);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				iv_pic.setImageBitmap(result);
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PicActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PicActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
