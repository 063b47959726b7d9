/*
 * Tests RoundCounter, which moves a workout timer through INIT_SEQUENCE, COUNT_DOWN, WARNING,
 * REST_SEQUENCE and EXPIRED using tasks on the main looper. Each test runs the looper for set
 * spans of simulated time and checks the state, the round and timer text, and what the two
 * listeners received. counter() builds the timer with a given number of rounds and prep time. A
 * prep time of 0 starts it straight in COUNT_DOWN.
 */
package com.velvalor;

import static com.velvalor.RoundCounter.TimerStates.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.velvalor.workouttimer.common.WorkoutTimerData;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoundCounterTest {
	private final List<String> events = new ArrayList<>();
	private int changes;

	private RoundCounter counter(int rounds, int prep) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RoundCounter c = new RoundCounter(a, new WorkoutTimerData("w", rounds, 5, 3, 2, prep));
		// The expire listener gets the state being left and the state being entered, recorded as
		// "old>new".
		c.addOnTimerExpireListener((p, s) -> events.add(p + ">" + s));
		c.addOnTimerChangeListener(() -> changes++);
		return c;
	}

	private static void run(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void runsTwoRoundsThroughEveryPhase() {
		RoundCounter c = counter(2, 2);
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		assertEquals("Round 1 of 2", c.getRoundText());
		assertEquals("0:05", c.getTimerText());
		c.startTimer();
		run(100);
		// One change is reported within the first 100 ms after starting.
		assertEquals(1, changes);
		run(1900);
		// After the 2 s prep the counter is counting down.
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(100);
		assertEquals("0:04", c.getTimerText());
		run(1900);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(100);
		assertEquals(WARNING, c.getCurrentTimerState());
		run(2900);
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		// Entering rest moves the round text on to the next round.
		assertEquals("Round 2 of 2", c.getRoundText());
		assertEquals("0:05", c.getTimerText());
		run(3000);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(2100);
		assertEquals(WARNING, c.getCurrentTimerState());
		run(2900);
		assertTrue(c.isExpired());
		run(5000);
		// Only these transitions reach the expire listener; entering WARNING is not one of them.
		assertEquals(List.of("INIT_SEQUENCE>COUNT_DOWN", "WARNING>REST_SEQUENCE",
				"REST_SEQUENCE>COUNT_DOWN", "WARNING>EXPIRED"), events);
		assertEquals(15, changes);
		// Once expired the timer is stopped and its duration is 0.
		assertFalse(c.isStarted());
		assertEquals(0, c.getTimerDurationSeconds());
	}

	@Test
	public void roundControlsMoveBetweenRoundsAndPhases() {
		RoundCounter c = counter(3, 2);
		// skipRest does nothing outside a rest phase.
		c.skipRest();
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		c.goNextRound();
		c.goNextRound();
		// From round 1, three calls stop at round 3, the last round, which starts in its rest
		// phase.
		c.goNextRound();
		assertEquals(3, c.getCurrentRound());
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		c.goPrevRound();
		assertEquals(2, c.getCurrentRound());
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		c.startTimer();
		// skipRest during rest jumps straight to COUNT_DOWN, and one running second leaves 4.
		c.skipRest();
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(1000);
		assertEquals(4, c.getTimerDurationSeconds());
		// resetRound puts the round back into its rest phase and stops the timer, so a further
		// second leaves the duration at 3.
		c.resetRound();
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		assertFalse(c.isStarted());
		run(1000);
		assertEquals(3, c.getTimerDurationSeconds());
		// Going back to round 1 gives INIT_SEQUENCE; a further prev stays on round 1, and
		// resetting it gives the 2 s prep again.
		c.goPrevRound();
		assertEquals(1, c.getCurrentRound());
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		c.goPrevRound();
		c.resetRound();
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		assertEquals(2, c.getTimerDurationSeconds());
		// Moving between rounds by hand fires no expire events.
		assertTrue(events.isEmpty());
	}

	@Test
	public void adjustTimeMovesBetweenWarningAndCountDown() {
		RoundCounter c = counter(1, 0);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		c.startTimer();
		run(3100);
		assertEquals(WARNING, c.getCurrentTimerState());
		// Adding 3 s during the warning takes the timer back to COUNT_DOWN with 4 s left.
		c.adjustTime(3000);
		run(100);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		assertEquals(4, c.getTimerDurationSeconds());
		// Taking off 10 s expires the timer directly from COUNT_DOWN, with a single event.
		c.adjustTime(-10000);
		run(100);
		assertEquals(List.of("COUNT_DOWN>EXPIRED"), events);
	}
}
