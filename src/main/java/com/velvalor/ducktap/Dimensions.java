/*
 * Holds text and shape sizes, read once from dimension resources, in package-level static fields.
 * initialize must run with an Activity before these fields are read; until then every float is 0
 * and dpMetrics is null. Most values are divided by the display's scaledDensity, turning resource
 * pixels back into scale-independent units. getTextHeight does not depend on initialize.
 */
package com.velvalor.ducktap;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class Dimensions
{
	/**
	 * Public and mutable, so a change made anywhere alters every later getTextHeight result; with
	 * the starting values it returns 1 × 1.2 = 1.2.
	 */
	public static float TEXT_SIZE = 1f;
	public static float TEXT_SCALE = 1.2f;

	static DisplayMetrics dpMetrics;

	static float identifierDimensions;
	static float labelDimensions;
	static float timerTextDimensions;
	static float timerTextHourDimensions;
	static float timerTextMinDimensions;
	static float timerTextSecDimensions;
	static float timerTextSingleHourDimensions;
	static float timerTextMultiHourDimensions;

	static float itemLabelDimensions;
	static float itemValueDimensions;
    static float itemBtnDimensions;
    static float circleSize;
    static float squareSize;


	public static final float TEXT_ROWS = 4f;

	public static float getTextHeight()
	{
		return TEXT_SIZE * TEXT_SCALE;
	}

	/**
	 * getDimension returns pixels for the current display; for example, a 48 px value with
	 * scaledDensity 2 is stored as 24.
	 */
	public static void initialize(Activity act)
	{
		dpMetrics = act.getResources().getDisplayMetrics();
		// Unlike the fields below, this one is not divided by scaledDensity, so it stays in
		// pixels.
		identifierDimensions = act.getResources().getDimension(R.dimen.IDENTIFIER_DIM);
		labelDimensions = act.getResources().getDimension(R.dimen.LABEL_DIM)/dpMetrics.scaledDensity;
		timerTextDimensions = act.getResources().getDimension(R.dimen.TIMER_TEXT_DIM)/dpMetrics.scaledDensity;
		timerTextHourDimensions = act.getResources().getDimension(R.dimen.TIMER_TEXT_HOUR_DIM)/dpMetrics.scaledDensity;
		timerTextMinDimensions = act.getResources().getDimension(R.dimen.TIMER_TEXT_MIN_DIM)/dpMetrics.scaledDensity;
		timerTextSecDimensions = act.getResources().getDimension(R.dimen.TIMER_TEXT_SEC_DIM)/dpMetrics.scaledDensity;
		timerTextSingleHourDimensions =  act.getResources().getDimension(R.dimen.TIMER_TEXT_SINGLE_HOUR_DIM)/dpMetrics.scaledDensity;
		timerTextMultiHourDimensions =  act.getResources().getDimension(R.dimen.TIMER_TEXT_MULTI_HOUR_DIM)/dpMetrics.scaledDensity;
		itemLabelDimensions = act.getResources().getDimension(R.dimen.ITEM_LABEL_DIM)/dpMetrics.scaledDensity;
		itemValueDimensions = act.getResources().getDimension(R.dimen.ITEM_VALUE_DIM)/dpMetrics.scaledDensity;
		itemBtnDimensions = act.getResources().getDimension(R.dimen.ITEM_BTN_DIM)/dpMetrics.scaledDensity;

        // The converted value is doubled: a 30 px resource at scaledDensity 1.5 gives 20 × 2 = 40.
        circleSize =  act.getResources().getDimension(R.dimen.CIRCLE_DIM)/dpMetrics.scaledDensity * 2f;
		squareSize =  act.getResources().getDimension(R.dimen.SQUARE_DIM)/dpMetrics.scaledDensity;

		Log.d("Dimensions", "label: " + labelDimensions);
		Log.d("Dimensions", "timerText: " + timerTextDimensions);

		Log.d("Dimensions", "timerTextHour: " + timerTextHourDimensions);
		Log.d("Dimensions", "timerTextSec: " + timerTextSecDimensions);
		Log.d("Dimensions", "timerTextMin: " + timerTextMinDimensions);
		Log.d("Dimensions", "timerTextSingleHour: " + timerTextSingleHourDimensions);
		Log.d("Dimensions", "timerTextMultiHour: " + timerTextMultiHourDimensions);

		Log.d("Dimensions", "displayMetrics: " + dpMetrics.toString());



	}
}
