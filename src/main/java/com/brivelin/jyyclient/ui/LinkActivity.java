/*
 * Opens a titled web page whose title, URL and type arrive as intent extras, first adjusting
 * orientation or checking for a plugin package depending on the type. onCreate binds the inherited
 * web view field, sets the title, applies the step for the type and then always loads the URL.
 * onResume and onPause report page start and end, and session timing, to the analytics library in
 * matching pairs.
 */
package com.brivelin.jyyclient.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.base.ShowActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LinkActivity extends ShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		mWebView = (WebView) findViewById(R.id.wv_link);
		Intent intent = this.getIntent();
		String linkTitle = intent.getStringExtra("linkTitle");
		String linkUrl = intent.getStringExtra("linkUrl");
		// A missing type extra reads as 0 and takes the default branch, so the page loads with no
		// extra step.
		int type = intent.getIntExtra("type", 0);
		initTitleView(linkTitle);
		switch (type) {
		case 1:
			// Portrait is requested only when the screen is currently landscape; if it starts in
			// portrait, nothing is requested.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {   
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
            } 
			break;
		case 2:
			PackageManager pManager = getPackageManager();
			List<PackageInfo> packages = pManager.getInstalledPackages(PackageManager.GET_SERVICES);
			PackageInfo flashInfo = null;
			// Stops at the first installed package with that name; flashInfo stays null when none
			// matches.
			for (PackageInfo packageInfo : packages) {
				if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
					flashInfo = packageInfo;
					Log.i("servicenotify", flashInfo.versionName);
					break;
				}
			}
			// A missing plugin does not stop the page: after the toast and the market launch, the
			// URL below is still loaded.
			if (flashInfo == null) {
				Toast.makeText(this, "您的手机尚未安装Flash插件，请先安装", Toast.LENGTH_SHORT).show();
				gotoMarket();
			}
			break;
		default:
			break;
		}
		loadWebView(linkUrl);
	}

	private void gotoMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.adobe.flashplayer"));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LinkActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume.
		MobclickAgent.onPageEnd("LinkActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
