/*
 * NumberRangeEditText opens an editor dialog that matches its type when it is clicked. An int or
 * double range opens an alert holding a MyNumberPicker, a duration opens hour, minute and second
 * pickers, and a date opens a DatePickerDialog. Each test sets the field, opens the dialog, types
 * or picks a value, presses the positive button, then checks the field's text and its getters.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NumberRangeEditTextTest {
	private final Activity act = activity();

	private static MyNumberPicker openPicker(NumberRangeEditText field) {
		field.performClick();
		// The picker is the custom view of the most recently shown AlertDialog.
		return (MyNumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void ok() {
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void intFieldOpensPickerAtShownValueAndShowsClampedResult() {
		NumberRangeEditText field = new NumberRangeEditText(act, "Count", 1, 10);
		field.updateDisplay(4);
		MyNumberPicker picker = openPicker(field);
		// The picker starts from the 4 shown in the field.
		assertEquals(4, picker.getInt());
		// 12 is above the maximum of 10, so the field shows the clamped 10.
		type(picker, R.id.numberPickerNumber, "12");
		ok();
		assertEquals("10", field.getText().toString());
		assertEquals(10, field.getInt());
	}

	@Test
	public void doubleFieldStartsAtMinWhenTextIsNotANumber() {
		NumberRangeEditText field = new NumberRangeEditText(act, "Weight", 0.5, 2.5);
		field.setText("heavy");
		// Text that is not a number makes the picker start at the minimum, 0.5.
		MyNumberPicker picker = openPicker(field);
		assertEquals(0.5, picker.getDouble(), 0);
		type(picker, R.id.numberPickerNumber, "1.75");
		ok();
		assertEquals("1.75", field.getText().toString());
	}

	@Test
	public void durationFieldOpensTimeDialogAndShowsPickedTime() {
		NumberRangeEditText field = new NumberRangeEditText(act);
		field.setDuration(90);
		// 90 s is shown as 1:30, so the minute picker starts at 1.
		assertEquals("1:30", field.getText().toString());
		field.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((MyNumberPicker) d.findViewById(R.id.minPicker)).getInt());
		// The hour becomes 2, the minute stays 1 and the second becomes 5: 2*3600 + 60 + 5 = 7265
		// s, shown as 2:01:05.
		type(d.findViewById(R.id.hourPicker), R.id.numberPickerNumber, "2");
		type(d.findViewById(R.id.secPicker), R.id.numberPickerNumber, "5");
		ok();
		assertEquals("2:01:05", field.getText().toString());
		assertEquals(7265, field.getDurationSeconds());
	}

	@Test
	public void dateFieldOpensDatePickerAndShowsPickedDate() {
		NumberRangeEditText field = new NumberRangeEditText(act);
		field.setInputType(NumberRangeEditText.NumberInputTypes.DATE_TYPE);
		field.performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 2 is March. new Date(121, 2, 14) is also March 14, 2021, because
		// its year counts from 1900; it is formatted with the default short date style.
		dp.updateDate(2021, 2, 14);
		clickButton(dp, DialogInterface.BUTTON_POSITIVE);
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(121, 2, 14)),
				field.getText().toString());
	}

	@Test
	public void doubleFieldAndPickerUseADecimalPointInACommaLocale() {
		Locale saved = Locale.getDefault();
		// Germany writes decimals with a comma, yet both the field and the picker are expected to
		// show a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			NumberRangeEditText field = new NumberRangeEditText(act, "Weight", 0.5, 2.5);
			field.updateDisplay(1.25);
			assertEquals(1.25, field.getDouble(), 0);
			MyNumberPicker picker = openPicker(field);
			assertEquals("1.25", ((EditText) picker.findViewById(R.id.numberPickerNumber)).getText().toString());
			ok();
			assertEquals("1.25", field.getText().toString());
		} finally {
			// The saved default locale is restored even if an assertion fails, so later tests
			// aren't affected.
			Locale.setDefault(saved);
		}
	}

	@Test
	public void getDateReadsBackTheShownDate() {
		Date day = new Date(121, 2, 14);
		// getDate fills in the given Date and returns whether it managed to read one.
		Date out = new Date(0);
		NumberRangeEditText field = new NumberRangeEditText(act);
		field.setInputType(NumberRangeEditText.NumberInputTypes.DATE_TYPE);
		field.setDate(day);
		assertTrue(field.getDate(out));
		assertEquals(day, out);
		// A field built with a header and a Date keeps the time of day down to the second.
		day = new Date(121, 2, 14, 9, 30, 15);
		field = new NumberRangeEditText(act, "When", day);
		assertTrue(field.getDate(out));
		assertEquals(day, out);
	}

	@Test
	public void dateFormatCanBeSetBeforeTheDate() {
		NumberRangeEditText field = new NumberRangeEditText(act);
		field.setInputType(NumberRangeEditText.NumberInputTypes.DATE_TIME_TYPE);
		// A format set before the date is used when the date is set: dd.MM.yyyy gives 14.03.2021.
		field.setDateFormat("dd.MM.yyyy");
		field.setDate(new Date(121, 2, 14));
		assertEquals("14.03.2021", field.getText().toString());
	}
}
