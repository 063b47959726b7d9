/*
 * Keeps one sound set per timer name, each mapping a sound type to its own lazily built media
 * player, and plays or stops those players by type. Callers get an instance with getInstance, call
 * initSounds to give it a Context, then call setSound before any play, because players are only
 * created there. Playback is posted to a Handler rather than run on the caller's stack.
 */
package com.velvalor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velvalor.SoundData.SoundTypes;

import java.util.HashMap;

public class AsyncAlertSounds {
	/**
	 * Registry keyed by timer name; the same name always returns the same instance, and entries
	 * are never removed.
	 */
	private static HashMap<String, AsyncAlertSounds> mInstance = new HashMap<String, AsyncAlertSounds>();
	private Context mContext;
	@Override
	protected void finalize(){
	}
	
	private HashMap<SoundTypes, MyAsyncMediaPlayer> mSoundPoolMap = new HashMap<SoundTypes, MyAsyncMediaPlayer>();
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs this object.
	 */
	private Handler mHandler = new Handler();
	private boolean loaded = false;
	
	public static AsyncAlertSounds getInstance(String timer){
		AsyncAlertSounds al = mInstance.get(timer);
		if(al == null){
			al = new AsyncAlertSounds();
			mInstance.put(timer, al);
		}
		return al;
	}
	public AsyncAlertSounds(){
		
	}
	public void setLoaded(boolean flag){
		loaded = flag;
	}
	public boolean isLoaded(){
		return loaded;
	}
	public void initSounds(Context theContext) {
		mContext = theContext;
		
		// Starts a fresh empty map, so players set up before this call are no longer found by
		// type.
		mSoundPoolMap = new HashMap<SoundTypes, MyAsyncMediaPlayer>();
	}

	/**
	 * Sets the sound for the given type, creating its player on first use.
	 */
	public void setSound(SoundTypes type, SoundData sound) {
		try {
			MyAsyncMediaPlayer mP = mSoundPoolMap.get(type);
			if(mP == null){
				mP = new MyAsyncMediaPlayer(mContext);
				mP.setStreamType(Defaults.ALERT_STREAM_TYPE);
				mSoundPoolMap.put(type, mP);
			}
			mP.setSound(sound);
			
		} catch (Exception e) {
			Log.e("AlertSounds, setSounds", "Exception: " + e);
		}
	}
	public void removeSound(SoundTypes type) {
		MyAsyncMediaPlayer mP = mSoundPoolMap.get(type);
		if(mP != null){
			// Clears the sound but keeps the player in the map, so a later setSound for this type
			// reuses it.
			mP.setSound(null);
		}
	}
	public void stopSound(SoundTypes type){
		// ALL stops every type listed in VALID_SOUNDTYPES, while Undefined stops nothing.
		if(type == SoundTypes.ALL){
			for(SoundTypes t: SoundData.VALID_SOUNDTYPES){
				MyAsyncMediaPlayer mP = mSoundPoolMap.get(t);
				if(mP != null){
					mP.stopPlayer();
				}
			}
		}
		else if(type != SoundTypes.Undefined){
		MyAsyncMediaPlayer mP = mSoundPoolMap.get(type);
		if(mP != null){
			mP.stopPlayer();
		}
		}
	}

	/**
	 * Plays the sound of the given type from the start, posted to the handler.
	 */
	public void playSound(final SoundTypes type, boolean max_volume) {
		final MyAsyncMediaPlayer mP = mSoundPoolMap.get(type);
		if(mP != null){
			mHandler.post(new Runnable() {
				public void run() {
					Log.d("AsyncAlertSounds", "play sound" + String.valueOf(type));
					mP.playPlayer(false,MyAsyncMediaPlayer.PlayMode.FROM_START,0);      
				}
			});
		}
	}
}
