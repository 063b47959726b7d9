/*
 * Holds ad settings as constants and one lazily created shared instance of this class. The
 * constructor ignores the context it is given, so the instance holds no state.
 */
package com.velvalor.ducktap;

import android.content.Context;

import com.amazon.device.ads.AdLayout;

public class AdHelper {
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static final String MOBCLIX_AD_ID = "YOUR_MOBCLIX_AD_ID";
	public static final String INNERACTIVE_AD_ID = "YOUR_INNERACTIVE_AD_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * 60 * 1000 is 60,000 ms, which is one minute.
	 */
	public static final int AD_DISPLAY_INTERVAL = 60 * 1000;		// Time between ad displays in milliseconds
	
	private static AdHelper instance = null;
	
	private AdHelper(Context c) {
		
	}

	/**
	 * The first call creates the instance. Later calls return that same object, whatever context
	 * they pass.
	 */
	public static AdHelper getInstance(Context context) {
		if ( instance == null ) {
			instance = new AdHelper(context);
		}
		return instance;
	}
	private final static long TIME_BETWEEN_ADS = 60*1000;
    private long last_ad_time = 0; // time in milliseconds, since last ad was shown to the user 
        
    public static final void startAdTimer(AdLayout adView) {

    }
	
}
