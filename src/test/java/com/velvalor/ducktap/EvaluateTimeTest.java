/*
 * Checks that AppHelper.evaluateTime splits milliseconds into hour, minute, second and
 * millisecond, with the minus sign only on the first non-zero field.
 */
package com.velvalor.ducktap;

import static org.junit.Assert.assertEquals;

import com.velvalor.TimerData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTimeTest {
	private static void check(long ms, int h, int m, int s, int milli) {
		TimerData t = AppHelper.evaluateTime(ms);
		assertEquals(ms + "", h + " " + m + " " + s + " " + milli,
				t.hour + " " + t.min + " " + t.sec + " " + t.millisec);
	}

	@Test
	public void splitsDurationsWithTheSignOnTheFirstNonZeroField() {
		check(3723456, 1, 2, 3, 456);
		check(-3723456, -1, 2, 3, 456);
		// -65500 ms is 1 min 5.5 s, so hour stays 0 and minutes carry the sign.
		check(-65500, 0, -1, 5, 500);
		check(-5250, 0, 0, -5, 250);
		check(-500, 0, 0, 0, -500);
	}
}
