/*
 * Plays a video streamed from the URI in the idUrl intent extra, under the title from the name
 * extra. It uses ShowActivity's title bar with a back button, and playback starts as soon as the
 * screen is created.
 */
package com.brivelin.jyyclient.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.base.ShowActivity;

/**
 * 播放视频：按idUrl在线播放，标题为name
 * 
 */
public class VideoActivity extends ShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initTitleView(getIntent().getStringExtra("name"));
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// The MediaController gives the user play, pause and seek controls over the VideoView.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("idUrl")));
		videoView.start();
	}
}
