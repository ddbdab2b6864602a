package com.brivelin.jyyclient.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivelin.jiaoyuyun.client.android.R;

/**
 * 播放视频：按idUrl在线播放，标题为name
 * 
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		TextView tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		TextView tvTitleBtnLeft = (TextView) findViewById(R.id.tvTitleBtnLeft);
		findViewById(R.id.ivTitleBtnLeft).setVisibility(View.GONE);
		tvTitleText.setText(getIntent().getStringExtra("name"));
		tvTitleBtnLeft.setVisibility(View.VISIBLE);
		tvTitleBtnLeft.setText("返回");
		tvTitleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("idUrl")));
		videoView.start();
	}
}
