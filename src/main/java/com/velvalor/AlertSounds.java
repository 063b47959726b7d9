/*
 * Keeps one set of alert players for each timer key and plays, stops or swaps their sounds by
 * sound type. getInstance hands out the instance for a key. initSounds must run first, because it
 * supplies the context that new players are built with. setSound then creates or reuses the player
 * for a type. playSound starts that player from the beginning and registers this object as its
 * completion listener, and completed replays the last requested sound until the repeat count runs
 * out.
 */
package com.velvalor;

import android.content.Context;
import android.util.Log;

import com.velvalor.SoundData.SoundTypes;

import java.util.HashMap;

public class AlertSounds implements MyMediaPlayer.CompleteListener
{
	private static final String TAG = "AlertSounds";
    /**
     * Holds at most one player per sound type; setSound creates each one lazily.
     */
    private HashMap<SoundTypes, MyMediaPlayer> mSoundPoolMap = new HashMap<SoundTypes, MyMediaPlayer>();

    private int currentStreamType = Defaults.ALERT_STREAM_TYPE;
    private boolean loaded = false;
    /**
     * Instances are keyed by timer name, and no code here ever removes an entry.
     */
    private static HashMap<String, AlertSounds> mInstance = new HashMap<String, AlertSounds>();
    private Context mContext=null;
    /**
     * Counts the plays still owed to the last playSound call; completed reads it to decide whether
     * to replay.
     */
    private int numToPlay = 1;
    private SoundTypes soundType;
    private boolean maxVolumeSetting;
    
    
    /**
     * Only players created after this call get the new stream type, because setSound applies it
     * solely when it builds a player.
     */
    public void setStreamType(int s) {
    	this.currentStreamType = s;
    }
    
    public static AlertSounds getInstance(String timer)
    {
    	AlertSounds al = mInstance.get(timer);
    	if (al == null)
    	{
    		al = new AlertSounds();
    		mInstance.put(timer, al);
    	}
    	return al;
    }

	
	public void setLoaded(boolean flag) {
		this.loaded = flag;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void initSounds(Context theContext)
	{
		this.mContext = theContext;
		// Replaces the whole map, so any players registered before this call can no longer be
		// reached through this instance.
		mSoundPoolMap = new HashMap<SoundTypes, MyMediaPlayer>();
	}
	
	@Override
	protected void finalize() {
	}
	
	public void setSound(SoundTypes type, SoundData sound)
	{
		try {
			MyMediaPlayer mP = mSoundPoolMap.get(type);
			if (mP == null)
			{
				mP = new MyMediaPlayer(mContext);
				mP.setStreamType(currentStreamType);
				mSoundPoolMap.put(type, mP);
			}
			Log.d(TAG, "mp==null? " + (mP == null) + ", sound==null? " + (sound == null));
			mP.setSound(sound);
		}
		catch (Exception e)
		{
			Log.e("AlertSounds, setSounds", "Exception: " + e);
		}
	}
	
	
	public void removeSound(SoundTypes type)
	{
		MyMediaPlayer mP = mSoundPoolMap.get(type);
		if (mP != null) {		
			mP.setSound(null);			
		}
	}
	
	public void stopSound(SoundTypes type) 
	{
		// ALL is expanded to every entry of SoundData.VALID_SOUNDTYPES, and Undefined stops
		// nothing; types without a player are skipped.
		if (type == SoundTypes.ALL) {
			for (SoundTypes t: SoundData.VALID_SOUNDTYPES)
			{
				MyMediaPlayer mP = mSoundPoolMap.get(t);
				if (mP != null) {		
					mP.stopPlayer();			
				}
			}
		}
		else
		{ 
			if (type != SoundTypes.Undefined)
			{
				MyMediaPlayer mP = mSoundPoolMap.get(type);
				if (mP != null) {		
					mP.stopPlayer();			
				}
			}
		}
	}
	
	public void playSound(SoundTypes type, boolean max_volume) 
	{
		playSound(type, max_volume, 1);
	}
	
	/**
	 * Each call stores the type, flag and count for completed to reuse. With repeat 3: the count
	 * is set to 3, the sound plays and the count drops to 2. Each completion then calls back in
	 * with 2, then 1, until it reaches 0, which gives three plays in all. With no player for the
	 * type, nothing plays and no replay follows.
	 */
	public void playSound(SoundTypes type, boolean max_volume, int repeat) 
	{
        MyMediaPlayer mP = mSoundPoolMap.get(type);
        this.soundType = type;
        this.maxVolumeSetting = max_volume;
        this.numToPlay = repeat;
        if (mP != null) {			
			Log.d("AlertSound--", "PlaySound: " + type);
			mP.addCompleteListener(this);
			mP.playPlayer(false, MyMediaPlayer.PlayMode.FROM_START, 0);
			numToPlay--;
        }
	}

	@Override
	public void completed() {
		if (numToPlay > 0)
			playSound(soundType, maxVolumeSetting, numToPlay);
	}

}
