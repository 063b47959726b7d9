package com.velvalor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * A count-down timer: counts the time left down from a start time and tells its observer at each
 * tick, every intervalMs, on the thread that started it. It stops at zero unless set to go past
 * zero, in which case the time left goes on below zero (negative, growing in size).
 */
public class EasyTimer {
	private static final String TAG = "EasyTimer";

	/**
	 * The Observable that tells the timer's observer at each tick; the data is the time left.
	 */
	public static class TimerObservable extends Observable {
		void tick(TimerData time) {
			setChanged();
			notifyObservers(time);
		}
	}

	private final TimerObservable mObservable = new TimerObservable();
	private final long mStartMs;
	private final int mIntervalMs;
	private long mLeftMs;
	private long mLastMs;
	private boolean mRunning = false;
	private boolean mPastZero = false;
	private Handler mHandler;

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (!mRunning) {
				return;
			}
			countElapsed();
			if (isExpired() && !mPastZero) {
				mRunning = false;
			}
			mObservable.tick(getTime());
			// The observer may have stopped this timer.
			if (mRunning) {
				mHandler.postDelayed(this, mIntervalMs);
			}
		}
	};

	public EasyTimer(TimerData start, Observer observer, int intervalMs) {
		mStartMs = start.getDurationSeconds() * 1000L + start.millisec;
		mLeftMs = mStartMs;
		mIntervalMs = intervalMs;
		mObservable.addObserver(observer);
	}

	/**
	 * Starts or resumes counting; ticks come on the calling thread's Looper (the main one if the
	 * thread has none).
	 */
	public void startTimer() {
		if (mRunning) {
			return;
		}
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		mHandler = new Handler(looper);
		mLastMs = SystemClock.uptimeMillis();
		mRunning = true;
		mHandler.postDelayed(mTick, mIntervalMs);
		Log.d(TAG, "started with " + mLeftMs + " ms left");
	}

	/**
	 * Pauses counting, keeping the time left.
	 */
	public void stopTimer() {
		if (!mRunning) {
			return;
		}
		countElapsed();
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/**
	 * Back to the start time, stopped.
	 */
	public void resetTimer() {
		stopTimer();
		mLeftMs = mStartMs;
	}

	/**
	 * Adds milliseconds to the time left, or takes them away when negative.
	 */
	public void adjustTime(int milliseconds) {
		mLeftMs += milliseconds;
		clamp();
	}

	public void setPastZero(boolean flag) {
		mPastZero = flag;
	}

	public boolean isExpired() {
		return mLeftMs <= 0;
	}

	/**
	 * The time left, every field carrying its sign once past zero.
	 */
	public TimerData getTime() {
		TimerData time = new TimerData((int) (mLeftMs / 1000));
		time.millisec = (int) (mLeftMs % 1000);
		return time;
	}

	private void countElapsed() {
		long now = SystemClock.uptimeMillis();
		mLeftMs -= now - mLastMs;
		mLastMs = now;
		clamp();
	}

	private void clamp() {
		if (mLeftMs < 0 && !mPastZero) {
			mLeftMs = 0;
		}
	}
}
