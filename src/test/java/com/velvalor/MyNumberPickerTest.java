/*
 * Tests MyNumberPicker, whose up and down buttons react to touch down and up events. A press steps
 * the value once, and holding a button repeats the step until the button is lifted or a limit is
 * reached. Values are clamped to the range, and a toast naming the header reports when a limit is
 * hit. Doubles are shown with two decimals, LimitChecker objects can refuse a step, and typed text
 * is parsed and clamped as soon as it changes.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyNumberPickerTest {
	private final MyNumberPicker picker = new MyNumberPicker(activity());
	private final EditText number = (EditText) picker.findViewById(R.id.numberPickerNumber);

	private void touch(int buttonId, int action) {
		long t = SystemClock.uptimeMillis();
		// A bare event at (0, 0) whose down time and event time are the same.
		MotionEvent e = MotionEvent.obtain(t, t, action, 0, 0, 0);
		picker.findViewById(buttonId).dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Each press is expected to move the value by exactly one step.
	 */
	private void press(int buttonId) {
		touch(buttonId, MotionEvent.ACTION_DOWN);
		idle();
		touch(buttonId, MotionEvent.ACTION_UP);
	}

	@Test
	public void stepsUpAndDownOncePerPressWithinLimits() {
		picker.setHeader("Sets");
		picker.setRange(0, 3);
		picker.setValue(2);
		press(R.id.numberPickerUpBtn);
		assertEquals("3", number.getText().toString());
		// Reaching the maximum shows a toast built from the header and the bound.
		assertEquals("Reached Max for Sets: 3", ShadowToast.getTextOfLatestToast());
		// A press at the maximum leaves the value at 3.
		press(R.id.numberPickerUpBtn);
		assertEquals(3, picker.getInt());
		press(R.id.numberPickerDownBtn);
		assertEquals("2", number.getText().toString());
	}

	@Test
	public void heldButtonRepeatsUntilMinAndStopsWhenLifted() {
		picker.setRange(0, 100);
		picker.setValue(50);
		touch(R.id.numberPickerDownBtn, MotionEvent.ACTION_DOWN);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		touch(R.id.numberPickerDownBtn, MotionEvent.ACTION_UP);
		// Holding for 400 ms from 50 takes four steps down. Lifting stops the repeats, so a
		// further second changes nothing.
		assertEquals(46, picker.getInt());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(46, picker.getInt());

		picker.setValue(2);
		touch(R.id.numberPickerDownBtn, MotionEvent.ACTION_DOWN);
		// Holding for two seconds from 2 stops at the minimum of 0 instead of going below it.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(0, picker.getInt());
		touch(R.id.numberPickerDownBtn, MotionEvent.ACTION_UP);
	}

	@Test
	public void doubleStepsShowTwoDecimalsAndLimitCheckerCanStopAStep() {
		picker.setRange(0.0, 1.0);
		picker.setIncrement(0.25);
		picker.setValue(0.5);
		press(R.id.numberPickerUpBtn);
		// 0.5 + 0.25 = 0.75, shown with two decimals.
		assertEquals("0.75", number.getText().toString());
		picker.addLimitChecker(new MyNumberPicker.LimitChecker() {
			public boolean hitMaxLimit(MyNumberPicker p, double value) {
				return value > 0.9;
			}

			public boolean hitMinLimit(MyNumberPicker p, double value) {
				return false;
			}
		});
		// The next step would reach 1.0, and the checker reports that 1.0 > 0.9 is at the maximum,
		// so the step is refused and the value stays 0.75.
		press(R.id.numberPickerUpBtn);
		assertEquals(0.75, picker.getDouble(), 0);
	}

	@Test
	public void typedNumbersAreTakenAndClamped() {
		picker.setRange(1, 10);
		picker.setValue(4);
		number.setText("7");
		assertEquals(7, picker.getInt());
		// 99 is clamped to the maximum of 10 and -3 to the minimum of 1. Empty text leaves 1, and
		// a press then steps from there to 2.
		number.setText("99");
		assertEquals(10, picker.getInt());
		number.setText("-3");
		assertEquals(1, picker.getInt());
		number.setText("");
		assertEquals(1, picker.getInt());
		press(R.id.numberPickerUpBtn);
		assertEquals("2", number.getText().toString());
	}

	@Test
	public void pickerWithoutRangeKeepsTypedAndSteppedValues() {
		// With no range set, neither the typed 7 nor the stepped 8 is clamped.
		number.setText("7");
		assertEquals(7, picker.getInt());
		press(R.id.numberPickerUpBtn);
		assertEquals(8, picker.getInt());
	}

	@Test
	public void stepsLargerThanTheGapStopAtTheBound() {
		picker.setHeader("Sets");
		picker.setRange(0, 3);
		picker.setIncrement(2);
		picker.setValue(2);
		// 2 + 2 = 4 is past 3, so the step stops at the bound and the max toast appears. Going
		// down, 1 - 2 = -1 stops at 0.
		press(R.id.numberPickerUpBtn);
		assertEquals("3", number.getText().toString());
		assertEquals("Reached Max for Sets: 3", ShadowToast.getTextOfLatestToast());
		picker.setValue(1);
		press(R.id.numberPickerDownBtn);
		assertEquals("0", number.getText().toString());
		assertEquals("Reached Min for Sets: 0", ShadowToast.getTextOfLatestToast());
	}
}
