package com.velvalor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Observable;

/**
 * Duration dialog: hour, minute and second pickers in an AlertDialog. Ok keeps the picked time
 * within the time limit, stores it in hour, min and sec, and notifies the observers with this
 * alert; Cancel changes nothing.
 */
public class TimerAlert extends Observable {
	static final String TAG = "TimerAlert";

	public int hour = 0;
	public int min = 0;
	public int sec = 0;

	private Context mContext;
	private String alertHeader = "";
	private int minHour = 0;
	/**
	 * Hours are unlimited by default, up to the most whose total seconds still fit in an int.
	 */
	private int maxHour = Integer.MAX_VALUE / 3600;
	private int minMinute = 0;
	private int maxMinute = 59;
	private int minSecond = 0;
	private int maxSecond = 59;
	private int minTime = 0;
	private int maxTime = Integer.MAX_VALUE;

	public TimerAlert(Context context, TimerData data) {
		mContext = context;
		if (data != null) {
			hour = data.hour;
			min = data.min;
			sec = data.sec;
		}
	}

	public void setAlertHeader(String header) {
		alertHeader = header;
	}

	public void setHourLimits(int minValue, int maxValue) {
		minHour = minValue;
		maxHour = maxValue;
	}

	public void setMinuteLimits(int minValue, int maxValue) {
		minMinute = minValue;
		maxMinute = maxValue;
	}

	public void setSecondLimits(int minValue, int maxValue) {
		minSecond = minValue;
		maxSecond = maxValue;
	}

	/**
	 * Bounds, in seconds, of the whole duration that Ok accepts.
	 */
	public void setTimeLimit(int minSeconds, int maxSeconds) {
		minTime = minSeconds;
		maxTime = maxSeconds;
	}

	public void show() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.timer_alert, null);
		final MyNumberPicker hourPicker = setupPicker(v, R.id.hourPicker, "Hours", minHour, maxHour, hour);
		final MyNumberPicker minPicker = setupPicker(v, R.id.minPicker, "Minutes", minMinute, maxMinute, min);
		final MyNumberPicker secPicker = setupPicker(v, R.id.secPicker, "Seconds", minSecond, maxSecond, sec);

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(alertHeader);
		alert.setView(v);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int total = hourPicker.getInt() * 3600 + minPicker.getInt() * 60 + secPicker.getInt();
				total = Math.max(minTime, Math.min(maxTime, total));
				TimerData picked = new TimerData(total);
				hour = picked.hour;
				min = picked.min;
				sec = picked.sec;
				Log.d(TAG, "picked: " + hour + ":" + min + ":" + sec);
				setChanged();
				notifyObservers(TimerAlert.this);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Sets a picker's header and range and starts it at value, kept within the range.
	 */
	private MyNumberPicker setupPicker(View v, int id, String header, int minValue, int maxValue, int value) {
		MyNumberPicker picker = (MyNumberPicker) v.findViewById(id);
		picker.setHeader(header);
		picker.setRange(minValue, maxValue);
		picker.setIncrement(1);
		picker.setValue(Math.max(minValue, Math.min(maxValue, value)));
		return picker;
	}
}
