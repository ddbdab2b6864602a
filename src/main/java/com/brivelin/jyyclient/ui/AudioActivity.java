/*
 * Streams one audio URL with a MediaPlayer and shows progress on a SeekBar. onCreate sets the data
 * source, but preparation starts only on the first play tap. When preparation finishes, the bar's
 * maximum becomes the duration in milliseconds and playback begins. The prepared flag guards seek,
 * pause and replay so the player is not used before it is ready. onDestroy stops the progress loop
 * before releasing the player.
 */
package com.brivelin.jyyclient.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.base.ShowActivity;

import java.io.IOException;

/**
 * 播放音频：按audioUrl在线播放，标题为audioTitle
 * 
 */
public class AudioActivity extends ShowActivity implements View.OnClickListener {

	private MediaPlayer mediaPlayer;

	private SeekBar skbProgress;

	private boolean prepared;

	private Handler handler = new Handler();

	// 播放时每秒刷新一次进度条
	private Runnable progress = new Runnable() {

		@Override
		public void run() {
			// Position and maximum are both in milliseconds, so the bar maps position directly.
			// The runnable stops rescheduling itself once playback pauses or ends, and play
			// restarts it.
			skbProgress.setProgress(mediaPlayer.getCurrentPosition());
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		initTitleView(getIntent().getStringExtra("audioTitle"));
		findViewById(R.id.btnPlayUrl).setOnClickListener(this);
		findViewById(R.id.btnPause).setOnClickListener(this);
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser excludes the timer's own setProgress calls, which would otherwise seek
				// to the current position every second.
				if (fromUser && prepared) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				skbProgress.setMax(mp.getDuration());
				play();
			}
		});
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra("audioUrl"));
		} catch (IOException e) {
			Toast.makeText(this, "音频无法播放", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void play() {
		mediaPlayer.start();
		handler.post(progress);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPause) {
			if (prepared && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} else if (prepared) {
			play();
		} else {
			// Preparation runs asynchronously, and onPrepared then calls play. The first tap
			// therefore starts playback only once loading finishes.
			mediaPlayer.prepareAsync();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback before release keeps the runnable from using a released player.
		handler.removeCallbacks(progress);
		mediaPlayer.release();
	}
}
