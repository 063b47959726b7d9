package com.velvalor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one sound at a time through a MediaPlayer: the sound set with setSound or the file given to
 * playFile. A path under Defaults.DEFAULT_ASSETS_PATH is a packaged asset, any other path is a file.
 * When a sound ends (after its repeats), every complete listener hears completed(); a stopped sound
 * tells no one. This player prepares on the caller's thread; MyAsyncMediaPlayer does not.
 */
public class MyMediaPlayer implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "MyMediaPlayer";

	public interface CompleteListener {
		void completed();
	}

	public enum PlayMode {
		FROM_START
	};

	/**
	 * Used to open assets, so it may be pointed at a newer activity; the next opened sound uses it.
	 */
	public Context mContext;
	protected MediaPlayer mPlayer = null;
	protected boolean mPrepared = false;
	private String mPath = null;
	private int mStreamType = AudioManager.STREAM_MUSIC;
	private boolean mLooping = false;
	private PlayMode mMode = PlayMode.FROM_START;
	private int mRepeats = 0;
	private ArrayList<CompleteListener> mListeners = new ArrayList<CompleteListener>();

	public MyMediaPlayer(Context context) {
		mContext = context;
	}

	/**
	 * A listener already held is not added again, so it hears each end once.
	 */
	public void addCompleteListener(CompleteListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Applied when a sound is next opened (after setSound or playFile of another path).
	 */
	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	/**
	 * Stops and drops the current sound; null leaves nothing to play.
	 */
	public void setSound(SoundData sound) {
		releasePlayer();
		mPath = (sound == null) ? null : sound.path;
		Log.d(TAG, "setSound: " + mPath);
	}

	public void playFile(String path, PlayMode mode, int repeat) {
		if (path == null || !path.equals(mPath)) {
			releasePlayer();
			mPath = path;
		}
		playPlayer(false, mode, repeat);
	}

	/**
	 * Plays the current sound; repeat is how many more times it plays before the listeners hear
	 * completed(). Playing a sound that is already playing starts it over.
	 */
	public void playPlayer(boolean looping, PlayMode mode, int repeat) {
		if (mPath == null) {
			Log.d(TAG, "playPlayer: no sound set");
			return;
		}
		mLooping = looping;
		mMode = mode;
		mRepeats = repeat;
		try {
			if (mPlayer == null) {
				openPlayer();
			}
			if (mPrepared) {
				startPlayer();
			} else {
				preparePlayer();
			}
		} catch (Exception e) {
			Log.e(TAG, "playPlayer " + mPath + ": " + e);
			releasePlayer();
		}
	}

	private void openPlayer() throws IOException {
		mPlayer = new MediaPlayer();
		mPrepared = false;
		mPlayer.setAudioStreamType(mStreamType);
		mPlayer.setOnCompletionListener(this);
		if (mPath.startsWith(Defaults.DEFAULT_ASSETS_PATH)) {
			AssetFileDescriptor afd = mContext.getAssets().openFd(mPath);
			try {
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
		} else {
			mPlayer.setDataSource(mPath);
		}
	}

	/**
	 * Prepares the opened player and starts it.
	 */
	protected void preparePlayer() throws IOException {
		mPlayer.prepare();
		mPrepared = true;
		startPlayer();
	}

	protected void startPlayer() {
		mPlayer.setLooping(mLooping);
		if (mMode == PlayMode.FROM_START) {
			mPlayer.seekTo(0);
		}
		mPlayer.start();
	}

	public void pausePlayer() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Stops without telling the listeners. A player still preparing is dropped so it never starts.
	 */
	public void stopPlayer() {
		mRepeats = 0;
		if (mPlayer != null) {
			if (mPrepared) {
				mPlayer.stop();
				mPrepared = false;
			} else {
				releasePlayer();
			}
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mRepeats > 0) {
			mRepeats--;
			startPlayer();
			return;
		}
		Log.d(TAG, "completed: " + mPath);
		// A copy, since a listener may start another sound from here.
		for (CompleteListener listener : new ArrayList<CompleteListener>(mListeners)) {
			listener.completed();
		}
	}
}
