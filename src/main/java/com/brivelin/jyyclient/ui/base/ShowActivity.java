/*
 * Base class for secondary screens. initTitleView sets up the shared title bar so only a text 返回
 * button, which finishes the activity, and the title are visible. loadWebView opens a page inside
 * mWebView with JavaScript on.
 */
package com.brivelin.jyyclient.ui.base;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 二级页面的基类：标题栏左侧“返回”关闭页面，右侧文字按钮默认隐藏
 * 
 */
public class ShowActivity extends Activity {
	protected TextView tvTitleBtnRight;
	protected WebView mWebView;

	/**
	 * Must be called after setContentView with a layout that has every title-bar id; if one is
	 * missing, findViewById returns null and the calls below throw.
	 */
	protected void initTitleView(String title) {
		ImageView ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ImageView ivTitleBtnRight = (ImageView) findViewById(R.id.ivTitleBtnRight);
		TextView tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		// Kept in a field, still hidden, so a subclass can later show the right text button and
		// attach its own action.
		tvTitleBtnRight = (TextView) findViewById(R.id.tvTitleBtnRight);
		TextView tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnRight.setVisibility(View.GONE);
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitleText.setText(title);
	}

	/**
	 * 在页面内打开网页
	 */
	protected void loadWebView(String url) {
		// mWebView is never assigned in this class, so a subclass must set it before calling this.
		// The plain WebViewClient keeps navigation inside the view.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
