package com.velvalor;

import android.content.Context;

import com.velvalor.workouttimer.common.WorkoutTimerData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Drives a workout as a state machine: optional prep (INIT_SEQUENCE), then per round COUNT_DOWN,
 * which turns WARNING near the end, then REST_SEQUENCE before the next round, and EXPIRED after
 * the last one. Each phase gets its own EasyTimer, which reports ticks to update().
 */
public class MultiRoundCounter implements Observer
{
	public static final int INTERVAL_MS = 900;
	
	public enum TimerStates {
		INIT_SEQUENCE,
		COUNT_DOWN,
		WARNING,
		REST_SEQUENCE,
		EXPIRED
	}
	public interface OnTimerChangeListener 
	{
		void onTimerChange(String id);
	}
	public interface OnTimerExpireListener 
	{
		void onTimerExpired(String id, TimerStates previousState, TimerStates currentState);
	}

	/**
	 * The timer
	 */
	public EasyTimer timer;

	/**
	 * The timer data (including name)
	 */
	public WorkoutTimerData currentTimerData;
	/**
	 * The current state of the timer
	 */
	public TimerStates currentTimerState = TimerStates.INIT_SEQUENCE;

	/**
	 * The current round
	 */
	public int current_round = 1;

	/**
	 * Flag indicating whether we're started
	 */
	public boolean started = false;

	/**
	 * Thread
	 */
	Thread thread = null;

	private boolean goPastZero = false;
	private boolean expireReported = false;

	Context mContext;
	/**
	 * setNewTimer runs before the listener lists exist, so nothing it calls may notify listeners.
	 */
	public MultiRoundCounter(Context context, WorkoutTimerData timer_data) {
		mContext = context;
		setNewTimer(timer_data);
		mTimerExpiredListeners = new ArrayList<OnTimerExpireListener>();
		mTimerChangeListeners = new ArrayList<OnTimerChangeListener>();
	}	

	ArrayList<OnTimerExpireListener> mTimerExpiredListeners;
	ArrayList<OnTimerChangeListener> mTimerChangeListeners;

	protected void notifyOnTimerExpiredListeners(TimerStates state) {
		int nl = mTimerExpiredListeners.size();
		for(int i=0; i<nl; i++) {
			// Listeners get the state before the transition and, through currentTimerState, the
			// state after it.
			mTimerExpiredListeners.get(i).onTimerExpired(currentTimerData.name, state, currentTimerState);
		}
	}
	
	protected void notifyOnTimerChangeListeners() {
		int nl = mTimerChangeListeners.size();
		for(int i=0; i<nl; i++) {
			mTimerChangeListeners.get(i).onTimerChange(currentTimerData.name);
		}
	}

	public void addOnTimerExpireListener(OnTimerExpireListener listener) {
		// Adding the same listener twice has no effect.
		if(!mTimerExpiredListeners.contains(listener))
			mTimerExpiredListeners.add(listener);
	}
	
	public void addOnTimerChangeListener(OnTimerChangeListener listener) {
		if(!mTimerChangeListeners.contains(listener))
			mTimerChangeListeners.add(listener);
	}
	
	public void removeOnTimerExpireListener(OnTimerExpireListener listener) {
		if(mTimerExpiredListeners.contains(listener))
			mTimerExpiredListeners.remove(listener);
	}
	
	public void removeOnTimerChangeListener(OnTimerChangeListener listener) {
		if(mTimerChangeListeners.contains(listener))
			mTimerChangeListeners.remove(listener);
	}
	
	@Override
	protected void finalize() 
	{
		if(timer != null) {
			timer.stopTimer();
			timer = null;
		}
	}
	
	/**
	 * Construct a new timer
	 * @param timer_data - timer data (name, times and rounds)
	 */
	public void setNewTimer(WorkoutTimerData timer_data) {
		currentTimerData = new WorkoutTimerData(timer_data);
		if(timer != null) {
			timer.stopTimer();
		}
		timer = new EasyTimer(new TimerData(currentTimerData.round_time_sec), this, INTERVAL_MS);
		timer.setPastZero(goPastZero);
		expireReported = false;
		resetTimer();
	}

	
	/**
	 * Sets whether to go past 0, or just reset to 0
	 * @param flag - yes to not stop at zero and continue to count up indefinitely, false to stop at zero
	 */
	public void setGoPastZero(boolean flag) {
		goPastZero = flag;
		if(timer != null) {
			timer.setPastZero(goPastZero);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Test whether there are any rounds left
	 * @return boolean true if expired, false if there are more rounds left
	 */
	public boolean isExpired() {
		return (currentTimerState == TimerStates.EXPIRED);
	}

	/**
	 * Return the current timer
	 * @return WorkoutTimerData
	 */
	public WorkoutTimerData getWorkoutTimerData() {
		return currentTimerData;
	}
	
	/**
	 * Return the current round
	 * @return int Current round - 1 to # of rounds
	 */
	public int getCurrentRound() {
		return current_round;
	}

	/**
	 * Return the number of rounds
	 * @return int number of rounds
	 */
	public int getTotalRounds() {
		return currentTimerData.rounds;
	}

	private void setNextTimerState(TimerStates state) {
		expireReported = false;
		switch(state) {
			case INIT_SEQUENCE:
				// A zero prep or rest time skips that phase and goes straight to COUNT_DOWN. The
				// new timer starts only if the counter was running, so a phase change keeps the
				// running or paused state.
				if(currentTimerData.prep_time_sec > 0) {
					setTimer(TimerStates.INIT_SEQUENCE, currentTimerData.prep_time_sec);
				}
				else {
					setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
				}
				if(started) {
					startTimer();
				}
				break;
			case COUNT_DOWN:
				setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
				if(started) {
					startTimer();
				}
				break;
			case REST_SEQUENCE:
				if(currentTimerData.rest_time_sec > 0) {
					setTimer(TimerStates.REST_SEQUENCE, currentTimerData.rest_time_sec);
				}
				else {
					setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
				}
				if(started) {
					startTimer();
				}
				break;
			case EXPIRED:
				currentTimerState = TimerStates.EXPIRED;
				// With goPastZero the timer is left running after the last round.
				if(!goPastZero) {
					stopTimer();
				}
				break;
		}
	}

	public void skipRest() {
		if(currentTimerState == TimerStates.REST_SEQUENCE) {
			setNextTimerState(TimerStates.COUNT_DOWN);
		}
	}
	
	/**
	 * Adjusts the time of the timer by some amount of milliseconds
	 * @param milliseconds
	 */
	public void adjustTime(int milliseconds) {
		if(timer != null) {
			timer.adjustTime(milliseconds);
		}
	}
	
	int prev_secs;
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof EasyTimer.TimerObservable) {
			// prev_secs starts at 0, so the first tick with a non-zero time notifies change
			// listeners.
			if(prev_secs != timer.getTime().getDurationSeconds()) {
				notifyOnTimerChangeListeners();
				prev_secs = timer.getTime().getDurationSeconds();
			}

			if(timer.isExpired()) {				
				TimerStates prev_state = currentTimerState;
				// On expiry, prep or rest moves to work in the same round. Work with rounds left
				// moves to the rest of the next round, and work in the last round ends in EXPIRED.
				// E.g. rounds = 3 gives work, rest, work, rest, work, EXPIRED.
				if((currentTimerState == TimerStates.INIT_SEQUENCE) || (currentTimerState == TimerStates.REST_SEQUENCE)) {
					setNextTimerState(TimerStates.COUNT_DOWN);
				}
				else if(current_round < currentTimerData.rounds) {
					current_round++;
					setNextTimerState(TimerStates.REST_SEQUENCE);
				}
				else {
					if(currentTimerState != TimerStates.EXPIRED) {
						setNextTimerState(TimerStates.EXPIRED);
					}
				}
				
				// Each transition clears expireReported, so listeners hear once per phase. If an
				// expired timer keeps ticking after EXPIRED, the set flag stops repeats.
				if(!expireReported) {
					notifyOnTimerExpiredListeners(prev_state);
					expireReported = true;
				}
			}
			else {
				// Handle this every timer trigger since will be triggered once a second at least
				switch(currentTimerState) {
					case COUNT_DOWN:
						// WARNING holds from warning_time_sec down. E.g. with a 60 s round and 10
						// s warning it starts at 10 s left; adding time above that returns to
						// COUNT_DOWN.
						if(timer.getTime().getDurationSeconds() <= currentTimerData.warning_time_sec) {
							currentTimerState = TimerStates.WARNING;
						} else {
							currentTimerState = TimerStates.COUNT_DOWN;
						}
						break;
					case WARNING:
						if(timer.getTime().getDurationSeconds() <= currentTimerData.warning_time_sec) {
							currentTimerState = TimerStates.WARNING;
						} else {
							currentTimerState = TimerStates.COUNT_DOWN;
						}
						break;
				}
			}
		}
	}

	public TimerStates getCurrentTimerState() 
	{
		return currentTimerState;
	}
	
	/**
	 * Return the current duration in seconds
	 * @return int duration in seconds
	 */
	public int getTimerDurationSeconds() 
	{
		// 0 when there is no timer.
		int dur = 0;
		if(timer != null) {
			// Pass along to timer
			dur = timer.getTime().getDurationSeconds();
		}
		return dur;
	}
	
	public void startTimer() 
	{
		timer.startTimer();
		started = true;
	}
	
	public void stopTimer() 
	{
		timer.stopTimer();
		started = false;
	}
	
	/**
	 * Returns to round 1, not started; setTimer stops the previous timer.
	 */
	public void resetTimer() 
	{
		current_round = 1;
		started = false;
		expireReported = false;
		if(currentTimerData.prep_time_sec > 0) {
			setTimer(TimerStates.INIT_SEQUENCE, currentTimerData.prep_time_sec);
		}
		else {
			setTimer(TimerStates.COUNT_DOWN, currentTimerData.round_time_sec);
		}
	}

	private void setTimer(TimerStates timer_state, int time_sec) {
		// The old timer is stopped before it is replaced, so it no longer drives update().
		currentTimerState = timer_state;
		if(timer != null) {
			timer.stopTimer();
		}
		timer = new EasyTimer(new TimerData(time_sec), this, INTERVAL_MS);
		expireReported = false;
		timer.setPastZero(goPastZero);
		timer.resetTimer();
	}
	
	
	/**
	 * Moves / advances to the next round - increments round, forces rest, stops the timer, and resets
	 */
	public void goNextRound() {
		// The round never goes past the total. At the last round this still moves to rest, or to
		// work when the rest time is 0.
		if(current_round < currentTimerData.rounds) {
			current_round++;
		}
		setNextTimerState(TimerStates.REST_SEQUENCE);
		started = false;
		timer.resetTimer();
	}

	/**
	 * Moves back to the previous round - decrements round, forces rest or prep, stops the timer, and resets
	 */
	public void goPrevRound() {
		// Going back to round 1 re-enters prep, or work when there is no prep time.
		if(current_round > 1) {
			current_round--;
			if(current_round > 1) { 
				setNextTimerState(TimerStates.REST_SEQUENCE);
			}
			else {
				setNextTimerState(TimerStates.INIT_SEQUENCE);				
			}
		}
		else {
			setNextTimerState(TimerStates.INIT_SEQUENCE);
		}
		started = false;
		timer.resetTimer();
	}

	/**
	 * Resets to the original / beginning time
	 */
	public void resetRound() {
		if(current_round == 1) {
			setNextTimerState(TimerStates.INIT_SEQUENCE);
		}
		else {
			setNextTimerState(TimerStates.REST_SEQUENCE);
		}
		started = false;
		timer.resetTimer();
	}
	
	/**
	 * Accessor to get the round text
	 * @return String "Round X of Y"
	 */
	public String getRoundText() {
		return "Round " + getCurrentRound() + " of " + getWorkoutTimerData().rounds;
	}
	
	/**
	 * Get the timer text to display in the view
	 * @return String time left in a work state, otherwise the round time
	 */
	public String getTimerText() {
		int duration_left = this.getTimerDurationSeconds();

        String timer_text;        
        if(isWorkState()) {
        	timer_text = AppHelper.getTimeString(duration_left);
        }
        else {
        	// Outside work states the full round time is shown, not the prep or rest time left.
        	timer_text = AppHelper.getTimeString(this.getWorkoutTimerData().round_time_sec);
        }
		return timer_text;
	}
	
	/**
	 * Determine whether this is in a work or rest state
	 * @return boolean True=in work state, False=otherwise
	 */
	public boolean isWorkState() 
	{
		return (currentTimerState == TimerStates.COUNT_DOWN) || (currentTimerState == TimerStates.WARNING);
	}
	/**
	 * EXPIRED counts as neither work nor rest.
	 */
	public boolean isRestState() 
	{
		return (currentTimerState == TimerStates.INIT_SEQUENCE) || (currentTimerState == TimerStates.REST_SEQUENCE);
	}

}
