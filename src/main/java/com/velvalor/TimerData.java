package com.velvalor;

/**
 * A duration split into hours, minutes, seconds and milliseconds.
 */
public class TimerData {
	public int hour = 0;
	public int min = 0;
	public int sec = 0;
	public int millisec = 0;

	public TimerData() {
	}

	public TimerData(int seconds) {
		hour = seconds / 3600;
		min = (seconds / 60) - (hour * 60);
		sec = seconds - (hour * 3600) - (min * 60);
	}

	/**
	 * Hours, minutes and seconds together in seconds; milliseconds are left out.
	 */
	public int getDurationSeconds() {
		return hour * 3600 + min * 60 + sec;
	}
}
