/*
 * Drives each DialogHelper entry point inside Robolectric and checks both what the shown dialog
 * holds and what it reports back. Each test opens a dialog and fetches it through latest(). It
 * then edits a field or picker and presses a button through DialogTestUtil, which idles the main
 * looper afterwards. Finally it asserts on the Answers list, a recording listener or the shadow
 * toast. Both fields are built anew for each test instance, so answers.get(0) is the first
 * response of the running test.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
	private final Activity act = activity();
	private final Answers answers = new Answers();

	/**
	 * ShadowAlertDialog hands back only the most recent dialog, so a test that opens a second
	 * dialog has to call this again instead of reusing its earlier reference.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Takes the first URL span of the dialog's message view; a message with no link makes the
	 * array access throw, which fails the test.
	 */
	private static String link(AlertDialog d) {
		TextView message = (TextView) shadowOf(d).getView();
		Spanned text = (Spanned) message.getText();
		return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}

	@Test
	public void intNumberDialogSendsTypedValueClampedToMax() {
		// The dialog starts at 5 with 10 as its upper bound; typing 42 is expected to come back as
		// 10, so an out-of-range typed value is clamped on OK rather than rejected.
		DialogHelper.showNumberDialog(act, "Reps", answers, 5, 1, 10, 1);
		AlertDialog d = latest();
		MyNumberPicker picker = (MyNumberPicker) d.findViewById(R.id.numberPicker);
		assertEquals(5, picker.getInt());
		// Edits the picker's own text field, the way a user types, rather than calling a setter.
		type(picker, R.id.numberPickerNumber, "42");
		clickButton(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(10), answers.get(0));
	}

	@Test
	public void doubleNumberDialogSendsDoubleClampedToMinAndCancelSendsNothing() {
		// With bounds 1.0 to 5.0, a typed 0.2 lies below the minimum and is expected to arrive as
		// 1.0; the boxed Double checks that the double overload answers with a Double.
		DialogHelper.showNumberDialog(act, "Weight", answers, 2.5, 1.0, 5.0, 0.5);
		AlertDialog d = latest();
		EditText number = (EditText) d.findViewById(R.id.numberPickerNumber);
		assertEquals("2.5", number.getText().toString());
		number.setText("0.2");
		// Cancelling after a change must send nothing at all.
		clickButton(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(answers.isEmpty());

		// A fresh dialog is needed because the first one was closed by the cancel.
		DialogHelper.showNumberDialog(act, "Weight", answers, 2.5, 1.0, 5.0, 0.5);
		((EditText) latest().findViewById(R.id.numberPickerNumber)).setText("0.2");
		clickButton(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Double.valueOf(1.0), answers.get(0));
	}

	@Test
	public void stringDialogSendsTrimmedTextAndNothingWhenBlank() {
		DialogHelper.showStringDialog(act, "Name", "old", answers);
		EditText input = (EditText) shadowOf(latest()).getView();
		assertEquals("old", input.getText().toString());
		// Whitespace-only input counts as blank, so OK sends no answer.
		input.setText("   ");
		clickButton(latest(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(answers.isEmpty());

		// A null starting text must be accepted, and " Bob " is expected back trimmed to "Bob".
		DialogHelper.showStringDialog(act, "Name", null, answers);
		((EditText) shadowOf(latest()).getView()).setText(" Bob ");
		clickButton(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bob", answers.get(0));
	}

	@Test
	public void confirmationOkCallsListener() {
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogHelper.showConfirmationDialog(act, "Delete?", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
			}
		});
		assertEquals("Delete?", shadowOf(latest()).getTitle().toString());
		clickButton(latest(), DialogInterface.BUTTON_POSITIVE);
		// The listener receives BUTTON_POSITIVE as its which argument.
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
	}

	@Test
	public void errorShowsToast() {
		DialogHelper.showError(act, "Oops");
		assertEquals("Oops", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutDialogShowsVersionAndStoreLink() {
		// Expects the title to join "About: " with the app name and the text to start with the
		// version and contain the given thanks. The message link must point at the store page of
		// the paid package, chosen by the GOOGLE_APP flag.
		DialogHelper.showAboutFreeDialog(act, Defaults.GOOGLE_APP, "com.example.paid", "x", "Thanks");
		AlertDialog d = latest();
		assertEquals("About: Duck Tap", shadowOf(d).getTitle().toString());
		String text = ((TextView) shadowOf(d).getView()).getText().toString();
		assertTrue(text, text.startsWith("Version: 1.0") && text.contains("Thanks"));
		assertEquals("https://play.google.com/store/apps/details?id=com.example.paid", link(d));
	}

	@Test
	public void trialExpiredDialogCannotBeCancelledAndOkAnswersNull() {
		// The AMAZON_APP flag selects the other store's link format. Because the dialog cannot be
		// cancelled, the neutral button is its only exit, and that button must send exactly one
		// null answer.
		DialogHelper.showExpiredWidgetDialog(act, answers, Defaults.AMAZON_APP, "com.example.full", "x");
		AlertDialog d = latest();
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.full&showAll=1", link(d));
		clickButton(d, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}

	/**
	 * Records every TimerAlert notification; the cast makes a notification from any other
	 * Observable type fail the test.
	 */
	private static class Updates implements Observer {
		final List<Object> args = new ArrayList<Object>();
		TimerAlert alert;

		public void update(Observable o, Object arg) {
			alert = (TimerAlert) o;
			args.add(arg);
		}
	}

	private static MyNumberPicker picker(AlertDialog d, int id) {
		return (MyNumberPicker) d.findViewById(id);
	}

	@Test
	public void timeDialogStartsAtDurationAndKeepsPickedTimeWithinMax() {
		Updates obs = new Updates();
		// 3725 s is 1 h 2 min 5 s, which the three pickers must show. Picking 3:59:59 against the
		// 5400 s limit must come back as 1:30:00, the limit itself.
		DialogHelper.showTimeDialog(act, "Rest", 0, 5400, 3725, obs);
		AlertDialog d = latest();
		assertEquals(1, picker(d, R.id.hourPicker).getInt());
		assertEquals(2, picker(d, R.id.minPicker).getInt());
		assertEquals(5, picker(d, R.id.secPicker).getInt());
		type(picker(d, R.id.hourPicker), R.id.numberPickerNumber, "3");
		type(picker(d, R.id.minPicker), R.id.numberPickerNumber, "59");
		type(picker(d, R.id.secPicker), R.id.numberPickerNumber, "59");
		clickButton(d, DialogInterface.BUTTON_POSITIVE);
		// The argument passed to the observers is expected to be the alert object itself.
		assertSame(obs.alert, obs.args.get(0));
		assertEquals(1, obs.alert.hour);
		assertEquals(30, obs.alert.min);
		assertEquals(0, obs.alert.sec);
	}

	@Test
	public void timeDialogWithoutMaxLeavesHoursOpenKeepsMinSecondsAndCancelTellsNoOne() {
		Updates obs = new Updates();
		// A limit of 0 is expected to leave hours open, so 30 h goes through. Meanwhile the 10
		// lifts the starting 5 s up to 10 s, and the seconds stay there.
		DialogHelper.showTimeDialog(act, "Work", 10, 0, 5, obs);
		AlertDialog d = latest();
		assertEquals(10, picker(d, R.id.secPicker).getInt());
		type(picker(d, R.id.hourPicker), R.id.numberPickerNumber, "30");
		clickButton(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, obs.alert.hour);
		assertEquals(10, obs.alert.sec);

		DialogHelper.showTimeDialog(act, "Work", 10, 0, 5, obs);
		type(picker(latest(), R.id.minPicker), R.id.numberPickerNumber, "20");
		clickButton(latest(), DialogInterface.BUTTON_NEGATIVE);
		// The same observer is reused, so the count remains at the single notification from the
		// first dialog: cancel tells no one.
		assertEquals(1, obs.args.size());
	}
}
