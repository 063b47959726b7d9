/*
 * Constants shared across the app: key strings, the four alert-timing labels, menu labels, asset
 * folder paths, built-in sound names, time and round limits, colors, and game timing, scoring and
 * display counts. Every member is static final, so nothing here holds state that changes at run
 * time. The String and primitive values are compile-time constants, which Java copies into each
 * class that reads them, so a changed value only reaches classes that are recompiled. The color
 * fields are computed when this class is first initialized.
 */
package com.velvalor.ducktap;

import android.graphics.Color;

public class Defaults
{

	/**
	 * Key strings must stay distinct from one another, since two equal keys would name the same
	 * entry wherever they are used to look values up.
	 */
	public static final String REST_TIME_KEY                = "restTime";
	public static final String PREP_TIME_KEY                = "prepTime";
	public static final String ROUND_TIME_KEY               = "roundTime";
	public static final String ROUND_WARNING_TIME_KEY       = "roundWarningTime";
	public static final String ROUND_KEY                    = "nRounds";

	public static final String STOPWATCH_SOUND_KEY          = "stopWatchSound";
	public static final String THREE_SECOND_BELL_KEY        = "threeSecondBell";
	public static final String WARN_BELL_KEY                = "warnBell";
	public static final String END_BELL_KEY                 = "endBell";
	public static final String BACKGROUND_MUSIC_KEY         = "backgroundMusic";
	public static final String WHEN_TO_PLAY_ALERTS_KEY      = "playAlerts";

	public static final String KEEP_SCREEN_ON_KEY           = "keepScreenOn";
	public static final String ENABLE_ALL_SOUNDS_KEY        = "enableAllSounds";
	public static final String INCREMENT_TIME_KEY           = "incrementTime";

	public static final CharSequence START_TEXT             = "Start";
	public static final CharSequence STOP_TEXT              = "Stop";
	public static final CharSequence BOTH_TEXT              = "Both";
	public static final CharSequence NEVER_TEXT             = "Never";
	/**
	 * Index order is Start, Stop, Both, Never, so a stored index of 2 means Both. The final
	 * modifier fixes only the array reference, so its four elements can still be reassigned.
	 */
	public static final CharSequence[] ALERT_WHEN           = {START_TEXT, STOP_TEXT, BOTH_TEXT,NEVER_TEXT};

	public static final String ALERT_BELL_KEY				= "alertBell";


	public static final String TIMER_NAME_KEY				= "timer_name";

    public static final String NONE                         = "None";
	public static final String CUSTOM_STRING                = "Custom...";
	public static final String SELECT_RINGTONE_STRING       = "Select from ringtones...";
	public static final String SELECT_SONG_STRING           = "Select from music...";
	public static final String SELECT_FILE_STRING           = "Select a file...";
	public static final String SELECT_PLAYLIST_STRING       = "Select a playlist...";
	public static final String SELECT_FILE_OR_DIRECTORY_STRING  = "Select a file or directory...";
	public static final String RANDOM_STRING                = "Random Play (All)";
	public static final String RANDOM_STRING_2              = "Random Play (Your collection)";

	/**
	 * Unlike the other paths, the assets root ends with a slash; the subfolder paths have no
	 * trailing slash.
	 */
	public static final String DEFAULT_ASSETS_PATH          = "sounds/";
	public static final String DEFAULT_SONGS_PATH           = "sounds/songs";
	public static final String DEFAULT_START_STOP_PATH      = "sounds/effects/startstop";
	public static final String DEFAULT_END_PATH             = "sounds/effects/end";
	public static final String DEFAULT_WARN_PATH            = "sounds/effects/warn";
	public static final String DEFAULT_THREE_SECOND_PATH    = "sounds/effects/three_second";

	public static final String TWENTY_FOUR_BELL				= "24 THEME COUNTDOWN";
	public static final String BOXING_START_BELL			= "BOXING BELL";
	public static final String BOXING_END_BELL				= "BOXING END BELL";
	public static final String DOOR_KNOCK					= "DOOR KNOCK";
	public static final String BEEP_BELL					= "BEEP";

	/**
	 * Extensions are lowercase and include the leading dot.
	 */
	public static final String[] MEDIA_EXTENSIONS           = new String[] {".mp3", ".wav", ".mid", ".ogg"};
	/**
	 * The default seek time is twice the minimum.
	 */
	public static final int DEFAULT_SEEK_TIME               = 20000;
	public static final int MIN_SEEK_TIME                   = 10000;
    /**
     * Ten hours is 10 × 3600 = 36000 seconds.
     */
    public static final int MAX_INTERVAL_TIME_SECS          = 10*3600;
    /**
     * This is the largest total when the hour, minute and second fields each read 99: 356400 +
     * 5940 + 99 = 362439 seconds, well above the ten-hour interval cap.
     */
    public static final int MAX_ROUND_TIME_SECS             = 99*3600 + 99*60 + 99;
    public static final int MAX_ROUNDS                      = 100;
    public static final int MAX_HOURS                       = 12;

	/**
	 * Packed ARGB ints. Color.rgb always sets alpha to 255, and parseColor of a six-digit hex
	 * string is also opaque, giving 0xFF0099CC.
	 */
	public static final int TABLE_COLOR                     = Color.parseColor("#0099cc");
	public static final int TEXT_COLOR                      = Color.rgb(0, 0, 0);
	public static final int INFO_TEXT_COLOR                 = Color.rgb(0, 0, 0);

	public static final int SHAPE_COLOR_OUTLINE             = Color.rgb(255,255,255);
	public static final int SHAPE_COLOR_APPEAR              = Color.rgb(255,0,0);
	public static final int SHAPE_COLOR_PRESSED             = Color.rgb(255,255,0);

	/**
	 * The average reaction time equals MIN_TIME_FOR_BONUS_SCORE, and MIN_TIME_FOR_SCORE is 200
	 * higher.
	 */
	public static final int AVG_REACTION_TIME               = 300;  // The "average" reaction time.
	public static final int MIN_TIME_FOR_SCORE              = 500;
	public static final int MIN_TIME_FOR_BONUS_SCORE        = 300;

	public static final int TIME_DECIMAL_ACCURACY           = 3;
	public static final float VEL                           = 150f;
	public static final float XBUFFER                       = 5f;
	public static final float YBUFFER                       = 5f;



	public static final long RAPID_FADE_TIME                = 1000;
	public static final long FADE_TIME                      = 1000;
	public static final long BOGEY_DISPLAY_TIME             = 1000;
	public static final long MAX_TIME_DISPLAY               = 1200;
	public static final long MAX_TIME_BEFORE_FADE           = 1000;
	public static final long MIN_INTERVAL_DRAW_TIME         = 500;
	/**
	 * A bonus is worth five normal increments, 500 against 100.
	 */
	public static final long SCORE_INCREMENT                = 100;
	public static final long BONUS_SCORE_INCREMENT          = 500;

	/**
	 * Reaching this takes eight normal increments of 100, or one bonus of 500 plus three normal
	 * ones.
	 */
	public static final long MIN_NEXT_LEVEL_SCORE           = 800;

	public static final int NUM_OBJECTS_TO_DISPLAY          = 5;
	/**
	 * The rapid-fire count is four times NUM_OBJECTS_TO_DISPLAY.
	 */
	public static final int RAPID_FIRE_NUM_OBJECTS_TO_DISPLAY_1 = 20;

	// for app life cycle
	public static final int APP_HIDDEN_REPORT_INTERVAL      = 1000;
	public static final int APP_SHOWN_REPORT_INTERVAL       = 1;

	/**
	 * MAX_LAST_TIMES is half of MAX_LAP_TIMES.
	 */
	public static final int MAX_LAP_TIMES                   = 6;
	public static final int MAX_LAST_TIMES                  = 3;


}
