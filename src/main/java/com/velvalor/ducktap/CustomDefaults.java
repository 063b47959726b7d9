/*
 * Extends the shared defaults with constants for this app: a debug switch read from BuildConfig,
 * preference keys for sound and high scores, and asset path and key pairs for touch sounds.
 */
package com.velvalor.ducktap;

public class CustomDefaults extends com.velvalor.Defaults {
	static {
		// Runs when this class is first initialized, so the base AppVer holds this value only
		// after CustomDefaults is loaded.
		AppVer = "Google";
	}

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}
	public static final String APP_VERSION = "Google";
	public static final String BLACKBERRY_CODE = "59949142";

	public static final String ENABLE_ALL_SOUNDS_KEY = "ENABLE_SOUND_KEY";
	
	public static final double TOUCHED_FADE_TIME = 100;
	
	public static final String HIGHEST_LEVEL = "HIGHEST_LEVEL";
	public static final String HIGHEST_SCORE = "HIGHEST_SCORE";
	
	public static final String DUCK_QUACK_TOUCHED_SOUND_PATH = "sounds/effects/quack";
	public static final String DUCK_QUACK_TOUCHED_SOUND_KEY = "QUACK";
	
	public static final String BOMB_TOUCHED_SOUND_PATH = "sounds/effects/bomb";
	public static final String BOMB_TOUCHED_SOUND_KEY = "BOMB";
}
