/*
 * Runs MultiRoundCounter on Robolectric's paused main looper and advances its clock by hand, so
 * each state and text check falls at a chosen moment. The listeners record expiries as "id
 * previous>next" strings and count change notifications. This lets the tests check that each
 * expiry is reported once and that the manual round controls report none.
 */
package com.velvalor;

import static com.velvalor.MultiRoundCounter.TimerStates.*;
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
public class MultiRoundCounterTest {
	private final List<String> events = new ArrayList<>();
	private int changes;

	/**
	 * Each counter gets its own activity; the timings traced below read the data as a 5 s round.
	 */
	private MultiRoundCounter counter(int rounds, int prep) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MultiRoundCounter c = new MultiRoundCounter(a, new WorkoutTimerData("w", rounds, 5, 3, 2, prep));
		c.addOnTimerExpireListener((id, p, s) -> events.add(id + " " + p + ">" + s));
		c.addOnTimerChangeListener(id -> changes++);
		return c;
	}

	/**
	 * Runs every main-looper task due within the next ms milliseconds; the counter advances only
	 * through this.
	 */
	private static void run(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void runsTwoRoundsAndReportsEachExpiryOnce() {
		MultiRoundCounter c = counter(2, 2);
		c.startTimer();
		// After 2 s of preparation, 2.7 s is 0.7 s into the round and the clock still reads 0:05.
		// At 5.4 s, 1.6 s remain and the display reads 0:02 in WARNING, so it rounds the remaining
		// time up.
		run(2700);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		assertEquals("0:05", c.getTimerText());
		run(2700);
		assertEquals(WARNING, c.getCurrentTimerState());
		assertEquals("0:02", c.getTimerText());
		run(2700);
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		assertEquals("Round 2 of 2", c.getRoundText());
		assertEquals("0:05", c.getTimerText());
		run(3600);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(5400);
		assertTrue(c.isExpired());
		assertFalse(c.isStarted());
		// The extra 5 s checks that nothing more is reported after expiry and that the clock rests
		// at 0.
		run(5000);
		assertEquals(List.of("w INIT_SEQUENCE>COUNT_DOWN", "w WARNING>REST_SEQUENCE",
				"w REST_SEQUENCE>COUNT_DOWN", "w WARNING>EXPIRED"), events);
		assertEquals(0, c.getTimerDurationSeconds());
	}

	@Test
	public void goPastZeroKeepsCountingAfterTheLastRound() {
		MultiRoundCounter c = counter(1, 0);
		c.setGoPastZero(true);
		c.startTimer();
		run(5400);
		assertTrue(c.isExpired());
		int heard = changes;
		// At 4.9 s past zero the clock reads -4, yet EXPIRED was reported only once. The counter
		// stays started and keeps notifying change listeners.
		run(4500);
		assertEquals(List.of("w WARNING>EXPIRED"), events);
		assertTrue(c.isStarted());
		assertEquals(-4, c.getTimerDurationSeconds());
		assertTrue(changes > heard);
	}

	@Test
	public void roundControlsAndAdjustTime() {
		MultiRoundCounter c = counter(3, 2);
		// Skipping rest before the start leaves the counter in INIT_SEQUENCE.
		c.skipRest();
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		c.goNextRound();
		c.goNextRound();
		c.goNextRound();
		assertEquals(3, c.getCurrentRound());
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		c.goPrevRound();
		assertEquals(2, c.getCurrentRound());
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		c.startTimer();
		c.skipRest();
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		run(2700);
		assertEquals(WARNING, c.getCurrentTimerState());
		// In WARNING 2.3 s are left. Adding 3000 ms makes that 5.3 s, so after 0.9 s 4.4 s remain,
		// and the state returns to COUNT_DOWN.
		c.adjustTime(3000);
		run(900);
		assertEquals(COUNT_DOWN, c.getCurrentTimerState());
		// Reset goes back to the current round's rest and stops the clock, so 2 s of looper time
		// leave it at 3.
		c.resetRound();
		assertEquals(REST_SEQUENCE, c.getCurrentTimerState());
		assertFalse(c.isStarted());
		run(2000);
		assertEquals(3, c.getTimerDurationSeconds());
		c.goPrevRound();
		c.goPrevRound();
		assertEquals(1, c.getCurrentRound());
		// In round 1, reset returns to preparation and its 2 s.
		c.resetRound();
		assertEquals(INIT_SEQUENCE, c.getCurrentTimerState());
		assertEquals(2, c.getTimerDurationSeconds());
		// Manual controls and time adjustments must report no expiry.
		assertTrue(events.isEmpty());
	}
}
