/*
 * Plays one video file full-screen in a VideoView and reports how far playback got. onCreate reads
 * the extras and registers the listeners. onPrepared seeks and starts playback, and both
 * completion and the back key go through finishWithResult. A missing path or a playback error
 * closes the screen without setting a result.
 */
package com.bellatro.lib.aswkplaylib.test;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

/**
 * 微课播放：播放 extra "path" 指定的文件，从 "play_time"（秒）处开始。
 * 播放完毕或按返回键时返回 RESULT_OK："VOIDE_LOOK" 为 "1"（播放到结尾）或 "0"，
 * "play_time" 为到达的位置（毫秒）。
 */
public class WKPlayActivity extends Activity {
	/**
	 * Stays null when onCreate finishes early, which is why onDestroy checks it.
	 */
	private VideoView mVideoView;
	private int mStartTime;				//开始位置（毫秒）
	private boolean mPrepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path)) {//没有文件，不返回结果
			finish();
			return;
		}
		// The extra is in seconds and is stored in milliseconds: 90 becomes 90000.
		mStartTime = getIntent().getIntExtra("play_time", 0) * 1000;
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// This tells finishWithResult whether the player's position can be read yet.
				mPrepared = true;
				if (mStartTime > 0) {
					mVideoView.seekTo(mStartTime);
				}
				mVideoView.start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishWithResult(true);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();//文件无法播放，不返回结果
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		mVideoView.setVideoPath(path);
	}

	@Override
	public void onBackPressed() {
		finishWithResult(false);
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			// Releases the media player even when the screen closes mid-playback.
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * 返回播放结果并关闭
	 * @param end 是否播放到了结尾
	 */
	private void finishWithResult(boolean end) {
		// Stops a second call, such as completion arriving after a back press, from overwriting
		// the result.
		if (isFinishing()) {
			return;
		}
		int position;
		if (end) {
			// The larger of duration and current position is taken, so the reported end is never
			// before the last position read.
			position = Math.max(mVideoView.getDuration(), mVideoView.getCurrentPosition());
		} else {
			position = mPrepared ? mVideoView.getCurrentPosition() : mStartTime;//未准备好时仍在开始位置
		}
		setResult(RESULT_OK, new Intent()
				.putExtra("VOIDE_LOOK", end ? "1" : "0")
				.putExtra("play_time", Math.max(0, position)));
		finish();
	}
}
