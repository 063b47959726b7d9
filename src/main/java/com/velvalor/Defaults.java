/*
 * Holds app-wide constants: store names, asset folder paths, recognised media file extensions and
 * the audio stream used for alerts. It also maps each sound type to its default asset folder.
 */
package com.velvalor;

import android.media.AudioManager;

import com.velvalor.SoundData.SoundTypes;

public class Defaults {
	public static final String AMAZON_APP = "Amazon";
	public static final String BLACKBERRY_APP = "BlackBerry";
	public static final String GOOGLE_APP = "Google";
	public static final String CUSTOM_STRING = "Custom..."; //$NON-NLS-1$
	public static final String NONE = "None"; //$NON-NLS-1$
	
	public static String AppVer = GOOGLE_APP;
	public final static String DEFAULT_START_STOP_PATH = "sounds/effects/startstop"; //$NON-NLS-1$
    final static public String DEFAULT_THREE_SECOND_PATH = "sounds/effects/three_second"; //$NON-NLS-1$
    final static public String DEFAULT_ASSETS_PATH = "sounds/"; //$NON-NLS-1$
    final static public String DEFAULT_COUNT_PATH = "sounds/effects/ticks"; //$NON-NLS-1$
    final static public String DEFAULT_SONGS_PATH = "sounds/songs"; //$NON-NLS-1$
    final static public String[] MEDIA_EXTENSIONS = {".mp3", ".wav", ".mid", ".ogg"}; //$NON-NLS-1$
    /**
     * Not final, so it can be changed at run time; AsyncAlertSounds reads it each time it creates
     * a player.
     */
    static public int ALERT_STREAM_TYPE = AudioManager.STREAM_ALARM;
    
    static public String getPath(SoundTypes type){
    	String path;
    	// The start/stop, warning and end alerts share one folder. Any type not listed, such as
    	// ALL or Undefined, falls back to the songs folder, and a null type throws
    	// NullPointerException at the switch.
    	switch(type){
    		case Start_Stop_Alert:
    		case Warning_Alert:
    		case End_Alert:
    			path = DEFAULT_START_STOP_PATH;
    			break;
    		case Three_Second_Alert:
    			path = DEFAULT_THREE_SECOND_PATH;
    			break;
    		case Theme_Song:
    			path = DEFAULT_SONGS_PATH;
    			break;
    		case Count_Sound:
    			path = DEFAULT_COUNT_PATH;
    			break;
    		default:
    			path = DEFAULT_SONGS_PATH;
    			break;
    	}
    	return path;
    }
}
