package com.velvalor;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * A MyMediaPlayer that prepares in the background: playPlayer returns at once and the sound starts
 * when the player reports it is prepared. A play asked for while it prepares starts with it.
 */
public class MyAsyncMediaPlayer extends MyMediaPlayer implements MediaPlayer.OnPreparedListener {
	private static final String TAG = "MyAsyncMediaPlayer";
	private MediaPlayer mPreparing = null;

	public MyAsyncMediaPlayer(Context context) {
		super(context);
	}

	@Override
	protected void preparePlayer() {
		if (mPreparing != mPlayer) {
			mPreparing = mPlayer;
			mPlayer.setOnPreparedListener(this);
			mPlayer.prepareAsync();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "prepared");
		mPreparing = null;
		mPrepared = true;
		startPlayer();
	}
}
