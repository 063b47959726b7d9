/*
 * Runs a multi-round workout timer as a state machine over a prep phase (INIT_SEQUENCE), a work
 * phase (COUNT_DOWN, then WARNING near its end), a rest phase (REST_SEQUENCE) and EXPIRED. Each
 * phase gets a fresh EasyTimer that calls back into update on every tick. On each tick, update
 * tells change listeners when the whole-second value moves. When a phase runs out, update advances
 * to the next phase, raises current_round after each work phase until rounds is reached, and then
 * tells expire listeners. The started flag decides whether each new phase's timer starts by
 * itself. The round-navigation methods move to a phase and leave started cleared.
 */
package com.velvalor;

import android.content.Context;

import com.velvalor.workouttimer.common.WorkoutTimerData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RoundCounter implements Observer {
	public interface OnTimerExpireListener {
		/**
		 * prev is the state that just ran out; current is the state update has already moved to.
		 */
		public void onTimerExpired(TimerStates prev, TimerStates current);
	};

	public interface OnTimerChangeListener {
		/**
		 * Fired from update only when the remaining whole seconds differ from the last value seen,
		 * not on every 100 ms tick.
		 */
		public void onTimerChange();
	};

	// Add listener pattern to check when the timer expires
	ArrayList<OnTimerExpireListener> mTimerExpiredListeners;
	/**
	 * Both lists skip duplicate adds and are notified in insertion order.
	 */
	ArrayList<OnTimerChangeListener> mTimerChangeListeners;

	// Public enums
	public enum TimerStates {
		/**
		 * WARNING is only entered from the work phase, and is treated as part of it by
		 * isWorkState.
		 */
		INIT_SEQUENCE, COUNT_DOWN, WARNING, REST_SEQUENCE, EXPIRED
	}

	// Constants
	public static final int INTERVAL_MS = 100;

	// Public variables
	public TimerStates currentTimerState = TimerStates.INIT_SEQUENCE;
	public WorkoutTimerData currentTimerData;
	/**
	 * Replaced by setTimer on every phase change, so read it again after any transition instead of
	 * keeping a reference.
	 */
	public EasyTimer timer;
	/**
	 * One-based; update, goNextRound and goPrevRound keep it between 1 and rounds.
	 */
	public int current_round = 1;
	/**
	 * When true, setNextTimerState starts each new phase's timer, so a running workout flows
	 * through prep, work and rest without further calls.
	 */
	public boolean started = false;

	Context mContext;

	Thread t = null;

	protected void notifyOnTimerExpiredListeners(TimerStates prev_state) {
		int nl = mTimerExpiredListeners.size();
		for (int i = 0; i < nl; i++) {
			OnTimerExpireListener listener = mTimerExpiredListeners.get(i);
			listener.onTimerExpired(prev_state, currentTimerState);
		}
	}

	protected void notifyOnTimerChangeListeners() {
		int nl = mTimerChangeListeners.size();
		for (int i = 0; i < nl; i++) {
			OnTimerChangeListener listener = mTimerChangeListeners.get(i);
			listener.onTimerChange();
		}
	}

	/**
	 * setNewTimer runs before the listener lists exist; this works because that path does not call
	 * either notify method.
	 */
	public RoundCounter(Context context, WorkoutTimerData data) {
		mContext = context;
		this.setNewTimer(data);
		mTimerExpiredListeners = new ArrayList<RoundCounter.OnTimerExpireListener>();
		mTimerChangeListeners = new ArrayList<RoundCounter.OnTimerChangeListener>();
	}

	public void addOnTimerExpireListener(OnTimerExpireListener listener) {
		if (!mTimerExpiredListeners.contains(listener)) {
			mTimerExpiredListeners.add(listener);
		}
	}

	public void addOnTimerChangeListener(OnTimerChangeListener listener) {
		if (!mTimerChangeListeners.contains(listener)) {
			mTimerChangeListeners.add(listener);
		}
	}

	public void removeOnTimerExpireListener(OnTimerExpireListener listener) {
		if (mTimerExpiredListeners.contains(listener)) {
			mTimerExpiredListeners.remove(listener);
		}
	}

	public void removeOnTimerChangeListener(OnTimerChangeListener listener) {
		if (mTimerChangeListeners.contains(listener)) {
			mTimerChangeListeners.remove(listener);
		}
	}

	protected void finalize() {
		if (timer != null) {
			timer.stopTimer();
			timer = null;
		}
	}

	/**
	 * Keeps a new WorkoutTimerData built from data, stops any running timer, and resets to round
	 * 1. The timer built here is immediately replaced by the one resetTimer creates for the first
	 * phase.
	 */
	public void setNewTimer(WorkoutTimerData data) {
		currentTimerData = new WorkoutTimerData(data);
		if (timer != null) {
			timer.stopTimer();
		}
		timer = new EasyTimer(new TimerData(currentTimerData.round_time_sec),
				this, INTERVAL_MS);
		resetTimer();
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isExpired() {
		return (currentTimerState == TimerStates.EXPIRED);
	}

	public WorkoutTimerData getWorkoutTimerData() {
		return currentTimerData;
	}

	public int getCurrentRound() {
		return current_round;
	}

	public int getTotalRounds() {
		return currentTimerData.rounds;
	}

	/**
	 * Phases with zero length are skipped. For example, with prep_time_sec 0 and round_time_sec
	 * 180, asking for INIT_SEQUENCE sets COUNT_DOWN for 180 s. Likewise rest_time_sec 0 turns a
	 * rest request into the next work phase.
	 */
	private void setNextTimerState(TimerStates nextState) {
		switch (nextState) {
		case INIT_SEQUENCE:
			if (currentTimerData.prep_time_sec > 0){
				setTimer(TimerStates.INIT_SEQUENCE,
						currentTimerData.prep_time_sec);
			}else{
				setTimer(TimerStates.COUNT_DOWN,
						currentTimerData.round_time_sec);
			}
			if (started)
				startTimer();
			break;
		case COUNT_DOWN:
			setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
			if (started)
				startTimer();
			break;
		case REST_SEQUENCE:
			if (currentTimerData.rest_time_sec > 0){
				setTimer(TimerStates.REST_SEQUENCE,
						currentTimerData.rest_time_sec);
			}else{
				//Force count down if no rest
				setTimer(TimerStates.COUNT_DOWN,
						currentTimerData.round_time_sec);
			}
			if (started)
				startTimer();
			break;
		case EXPIRED:
			// Sets the state directly rather than through setTimer, so the expired timer stays in
			// place and is only stopped.
			currentTimerState = TimerStates.EXPIRED;
			stopTimer();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only acts during rest; the round number is not changed because it was already raised when
	 * the previous work phase ended.
	 */
	public void skipRest(){
		if (this.currentTimerState == TimerStates.REST_SEQUENCE){
			setNextTimerState(TimerStates.COUNT_DOWN);
		}
	}
	
	public void adjustTime(int milliseconds){
		if (this.timer != null){
			this.timer.adjustTime(milliseconds);
		}
	}

	/**
	 * Starts at 0, so the first tick of a timer with time left fires a change notification.
	 */
	int prev_secs;
	public void update(Observable observable, Object data) {
		if (observable instanceof EasyTimer.TimerObservable) {
			if (prev_secs != timer.getTime().getDurationSeconds()) {
				notifyOnTimerChangeListeners();
				prev_secs = timer.getTime().getDurationSeconds();
			}
			if (timer.isExpired()) {
				// The transition runs before the notification, so listeners see the new state as
				// current.
				TimerStates prev_state = currentTimerState; 
				// Check if we need to increment the round
				if (currentTimerState == TimerStates.INIT_SEQUENCE || currentTimerState==TimerStates.REST_SEQUENCE) {
					setNextTimerState(TimerStates.COUNT_DOWN);
				} else {
					// With rounds 3, the end of work in round 2 moves to round 3 and rest; the end
					// of work in round 3 moves to EXPIRED.
					if (current_round < currentTimerData.rounds) {
						current_round++;
						setNextTimerState(TimerStates.REST_SEQUENCE);
					} else {
						setNextTimerState(TimerStates.EXPIRED);
					}
				}
				// Notify all listeners if timer expired
				notifyOnTimerExpiredListeners(prev_state);
			} else {
				int timer_seconds = timer.getTime().getDurationSeconds();
				switch (currentTimerState) {
				case INIT_SEQUENCE:
					break;
				case COUNT_DOWN:
				case WARNING:
					// With warning_time_sec 10, 11 s left stays COUNT_DOWN and 10 s switches to
					// WARNING. If adjustTime raises the remaining time back above 10 s, the state
					// returns to COUNT_DOWN.
					if (timer_seconds <= currentTimerData.warning_time_sec) {
						currentTimerState = TimerStates.WARNING;
					} else {
						currentTimerState = TimerStates.COUNT_DOWN;
					}
					break;
				case REST_SEQUENCE:
					break;
				case EXPIRED:
					break;
				}
			}
		}
	}

	public TimerStates getCurrentTimerState() {
		return currentTimerState;
	}

	/**
	 * Returns 0 when no timer exists.
	 */
	public int getTimerDurationSeconds() {
		int dur = 0;
		if (timer != null) {
			dur = timer.getTime().getDurationSeconds();
		}
		return dur;
	}

	public void startTimer() {
		timer.startTimer();
		started = true;
	}

	public void stopTimer() {
		timer.stopTimer();
		started = false;
	}

	/**
	 * Goes back to round 1 stopped, at prep, or at work if prep is 0; no listener is notified.
	 */
	public void resetTimer() {
		current_round = 1;
		started = false;
		if (currentTimerData.prep_time_sec > 0){
			setTimer(TimerStates.INIT_SEQUENCE, currentTimerData.prep_time_sec);
		}else{
			setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
		}
		
	}

	/**
	 * Stops the old timer before swapping in a new one for time_sec; the new timer is reset but
	 * not started.
	 */
	private void setTimer(TimerStates state, int time_sec) {
		currentTimerState = state;
		if (timer != null) {
			timer.stopTimer();
		}
		timer = new EasyTimer(new TimerData(time_sec), this, INTERVAL_MS);
		timer.resetTimer();
	}

	/**
	 * The round stops rising at rounds, so on the last round this just restarts the rest phase (or
	 * work if rest is 0).
	 */
	public void goNextRound() {
		if (current_round < currentTimerData.rounds) {
			current_round++;
		}
		this.setNextTimerState(TimerStates.REST_SEQUENCE);
		started = false;
		timer.resetTimer();
	}

	/**
	 * Round 3 goes to round 2 and its rest phase; round 2 goes to round 1 and its prep phase. At
	 * round 1 it stays there and restarts prep.
	 */
	public void goPrevRound() {
		if (current_round > 1) {
			current_round--;
			if (current_round > 1){
				setNextTimerState(TimerStates.REST_SEQUENCE);
			} else{
				setNextTimerState(TimerStates.INIT_SEQUENCE);
			}
		}else{
			setNextTimerState(TimerStates.INIT_SEQUENCE);
		}
		started = false;
		timer.resetTimer();
	}
	
	/**
	 * Restarts the current round from its lead-in: prep for round 1, rest for later rounds.
	 */
	public void resetRound(){
		if (current_round == 1){
			setNextTimerState(TimerStates.INIT_SEQUENCE);
		}else{
			setNextTimerState(TimerStates.REST_SEQUENCE);
		}
		started = false;
		timer.resetTimer();
	}
	
	public String getRoundText(){
		return "Round " + current_round + " of " + getWorkoutTimerData().rounds;
	}
	
	/**
	 * Prep counts as rest here.
	 */
	public boolean isRestState(){
		return (currentTimerState == TimerStates.INIT_SEQUENCE || currentTimerState == TimerStates.REST_SEQUENCE);
	}
	
	public boolean isWorkState(){
		return (currentTimerState == TimerStates.COUNT_DOWN || currentTimerState == TimerStates.WARNING);
	}
	
	/**
	 * Outside work phases this shows the full round length, not the time left. For example, during
	 * rest with 20 s left and round_time_sec 180, it shows the string for 180.
	 */
	public String getTimerText(){
		String timerText;
		int duration_left = getTimerDurationSeconds();
		if (isWorkState()){
			timerText = AppHelper.getTimeString(duration_left);
		}else{
			timerText = AppHelper.getTimeString(getWorkoutTimerData().round_time_sec);
		}
		
		return timerText;
	}
}
