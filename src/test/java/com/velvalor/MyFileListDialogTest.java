/*
 * Exercises MyFileListDialog, which pairs a file browser with an editable playlist (selectedFiles,
 * drawn in out_list) and a media player. Setup creates media files and registers their lengths
 * with ShadowMediaPlayer, so the dialog can show each length and the total. Edits are made with
 * MotionEvents sent to out_list, and the time steps between them control how fast a gesture
 * appears to move. advance() moves the main looper's clock, so playback completions and row
 * animations run. The tests cover the default edit mode, player edit mode and player-only mode.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFileListDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Activity act = activity();
	private final Answers answers = new Answers();
	private String root, a, b, c;
	private MyFileListDialog d;
	private ViewGroup out;

	@Before
	public void makeFolder() throws Exception {
		root = tmp.getRoot().getAbsolutePath();
		new File(root, "Album").mkdir();
		new File(root, "Album/notes.txt").createNewFile();
		a = media("a.ogg", 30000);
		b = media("Album/b.mp3", 65000);
		c = media("Album/c.wav", 40000);
		d = new MyFileListDialog(act);
	}

	/**
	 * Registers a length in milliseconds for the file's data source, with no preparation delay,
	 * and returns the path that is used as a playlist entry.
	 */
	private String media(String name, int ms) throws Exception {
		File f = new File(root, name);
		f.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(ms, 0));
		return f.getPath();
	}

	private void show(String... list) {
		// Hands the dialog a growable ArrayList rather than the fixed-size list from
		// Arrays.asList.
		d.initializeList(new ArrayList<String>(Arrays.asList(list)));
		d.showDialog(root, answers, true);
		// Lets the dialog finish its posted work before out_list is looked up and measured.
		idle();
		out = (ViewGroup) d.findViewById(R.id.out_list);
	}

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Sends DOWN at the first point, MOVE through the rest and UP at the last, stepMs apart. */
	private void gesture(View v, long stepMs, float... xy) {
		// Every event shares the down time t0, and event times grow by stepMs, so speed is
		// distance over time: 60 px across three points takes 20 ms at stepMs 10 but 2000 ms at
		// stepMs 1000.
		long t0 = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			send(v, MotionEvent.obtain(t0, t0 + i * stepMs, action, xy[2 * i], xy[2 * i + 1], 0));
		}
		// UP repeats the time and place of the last point, so it adds no extra movement.
		send(v, MotionEvent.obtain(t0, t0 + (n - 1) * stepMs, MotionEvent.ACTION_UP,
				xy[2 * n - 2], xy[2 * n - 1], 0));
		// Gives animations and posted work a simulated second to finish before the caller checks
		// the list.
		advance(1000);
	}

	private void send(View v, MotionEvent e) {
		v.dispatchTouchEvent(e);
		// Each event goes back to the pool once it has been sent.
		e.recycle();
	}

	/** A point near a row's top: the short edit-mode list shows only part of its second row. */
	private float rowY(int row) {
		return out.getChildAt(row).getTop() + 8;
	}

	/** Sideways from the right end of a row (clear of its clickable name). */
	private void swipe(int row, float dx, long stepMs) {
		// Starts 4 px inside the right edge and moves through the halfway point to x + dx on the
		// same y.
		float x = out.getWidth() - 4, y = rowY(row);
		gesture(out, stepMs, x, y, x + dx / 2, y, x + dx, y);
	}

	/** Takes a row by its move icon and lets go at (x, y). */
	private void drag(int row, float x, float y) {
		View icon = out.getChildAt(row).findViewById(R.id.move_icon_customizer_item);
		int[] i = new int[2], l = new int[2];
		icon.getLocationInWindow(i);
		out.getLocationInWindow(l);
		// Converts the icon's centre from window coordinates into out_list's coordinates by
		// subtracting the list's window position.
		float ix = i[0] - l[0] + icon.getWidth() / 2f, iy = i[1] - l[1] + icon.getHeight() / 2f;
		// Moves vertically to the midpoint first, then to the drop point, in 50 ms steps.
		gesture(out, 50, ix, iy, ix, (iy + y) / 2, x, y);
	}

	private void assertPlaying(String path) {
		// The dialog's player wraps a MediaPlayer in mPlayer, whose shadow reports the source that
		// was loaded.
		assertTrue(d.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(path),
				shadowOf(d.mediaPlayer.mPlayer).getDataSource());
	}

	@Test
	public void editModeAddsReordersRemovesAndHandsBackList() {
		show();
		// In this mode the next button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.next).getVisibility());
		tap(d, R.id.file_dialog_list, "a.ogg");
		assertPlaying(a);
		click(d, R.id.add_to_list_btn);
		// The 30000 ms registered for a.ogg is shown as "30 secs".
		assertEquals("(1) Total time: 30 secs", text(R.id.totalTimeText));
		tap(d, R.id.file_dialog_list, "Album");
		// Adding a folder adds its media files but skips notes.txt; the order inside the folder is
		// not asserted, so only a's place is checked.
		click(d, R.id.add_to_list_btn);
		assertEquals(3, d.selectedFiles.size());
		assertEquals(a, d.selectedFiles.get(0));
		assertEquals(new HashSet<String>(Arrays.asList(a, b, c)), new HashSet<String>(d.selectedFiles));
		// 30 + 65 + 40 s = 135 s, shown as 2:15.
		assertEquals("(3) Total time: 2:15", text(R.id.totalTimeText));
		idle();
		assertEquals("1. a.ogg", ((TextView) out.getChildAt(0).findViewById(R.id.list_item_name)).getText());
		assertEquals("30 secs", ((TextView) out.getChildAt(0).findViewById(R.id.sub_list_item_name)).getText());

		String second = d.selectedFiles.get(1), third = d.selectedFiles.get(2);
		// Dropping row 0 at the top of row 1 moves a into second place.
		drag(0, out.getWidth() / 2f, rowY(1));
		assertEquals(Arrays.asList(second, a, third), d.selectedFiles);
		assertEquals(View.VISIBLE, out.getChildAt(0).getVisibility());

		idle();
		// A swipe across 70% of the width removes the row even at a slow speed; a (30 s) goes,
		// leaving 105 s = 1:45.
		swipe(1, -out.getWidth() * 0.7f, 1000);
		assertEquals(Arrays.asList(second, third), d.selectedFiles);
		assertEquals("(2) Total time: 1:45", text(R.id.totalTimeText));

		click(d, R.id.done_btn);
		// Done hands back the whole list as a single answer and closes the dialog.
		assertEquals(Arrays.asList((Object) Arrays.asList(second, third)), answers);
		assertFalse(d.isShowing());
	}

	@Test
	public void shortSlowSwipeKeepsRowAndFlingRemovesIt() {
		show(a, b);
		// A short, slow swipe is not enough: the row stays and springs back to translation 0.
		swipe(0, -60, 1000);
		assertEquals(Arrays.asList(a, b), d.selectedFiles);
		assertEquals(0f, out.getChildAt(0).getTranslationX(), 0);
		// The same 60 px covered in 20 ms counts as a fling and removes the row. Only b (65 s =
		// 1:05) is left, and the row now in place 0 is fully opaque.
		swipe(0, 60, 10);
		assertEquals(Arrays.asList(b), d.selectedFiles);
		assertEquals("(1) Total time: 1:05", text(R.id.totalTimeText));
		assertEquals(1f, out.getChildAt(0).getAlpha(), 0);
	}

	@Test
	public void swipeIsIgnoredOnceTheListScrolls() {
		show(a, b);
		float x = out.getWidth() - 4, y = rowY(0);
		// The first move is 60 px straight down, and only after that 250 px sideways; once the
		// gesture has moved vertically, the sideways part removes nothing.
		gesture(out, 200, x, y, x, y + 60, x - 250, y + 60);
		assertEquals(Arrays.asList(a, b), d.selectedFiles);
	}

	@Test
	public void dragLetGoOffListRemovesAndOnItselfKeepsOrder() {
		show(a, b, c);
		// Letting go over the row's own place keeps the order; letting go below the list removes
		// b, leaving 30 + 40 = 70 s = 1:10.
		drag(1, 10, rowY(1));
		assertEquals(Arrays.asList(a, b, c), d.selectedFiles);
		drag(1, 10, out.getHeight() + 40);
		assertEquals(Arrays.asList(a, c), d.selectedFiles);
		assertEquals("(2) Total time: 1:10", text(R.id.totalTimeText));
	}

	@Test
	public void playerModeHidesBrowserAndStepsThroughList() {
		d.setPlayerEditMode();
		show(a, b, c);
		// Player edit mode hides the browser and the add button, and puts the total in the title.
		assertEquals(View.GONE, d.findViewById(R.id.file_dialog_list).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.add_to_list_btn).getVisibility());
		assertEquals("(3) Total time: 2:15", shadowOf(d).getTitle().toString());
		// Prev before anything has played does nothing. The first next then plays the first entry.
		click(d, R.id.prev);
		assertFalse(d.mediaPlayer.isPlaying());
		click(d, R.id.next);
		assertPlaying(a);
		click(d, R.id.next);
		assertPlaying(b);
		click(d, R.id.prev);
		assertPlaying(a);
		click(d, R.id.play_pause);
		assertFalse(d.mediaPlayer.isPlaying());
		click(d, R.id.play_pause);
		assertPlaying(a);
		// 30 s plus 200 ms covers a's length, so its completion moves playback on to b.
		advance(30200);
		assertPlaying(b);
		click(d, R.id.next);
		// After c, the last entry, finishes, nothing plays and the index stays at 2.
		advance(40200);
		assertFalse(d.mediaPlayer.isPlaying());
		assertEquals(2, d.outIndex);
	}

	/** The names of the shown rows painted yellow. */
	private List<String> lit() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < out.getChildCount(); i++) {
			TextView name = (TextView) out.getChildAt(i).findViewById(R.id.list_item_name);
			Drawable bg = name.getBackground();
			if (bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == Color.YELLOW) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void deletedFileInPlaylistIsSkippedByNext() {
		d.setPlayerOnlyMode();
		// The first two entries point to files that were never created.
		show(root + "/gone.ogg", root + "/lost.mp3", c);
		// A missing file's row shows this message instead of a length.
		assertEquals("Invalid file - Can't determine length",
				((TextView) out.getChildAt(0).findViewById(R.id.sub_list_item_name)).getText());
		// Next passes over the entries that can't be played, and the index stops at c, the last
		// playable entry.
		click(d, R.id.next);
		click(d, R.id.next);
		click(d, R.id.next);
		assertEquals(2, d.outIndex);
		assertPlaying(c);
	}

	@Test
	public void onlyTheRowAtTheCurrentIndexIsLit() {
		d.setPlayerEditMode();
		show(a, b, c);
		assertEquals(3, out.getChildCount());
		click(d, R.id.next);
		click(d, R.id.next);
		// Two nexts move to index 1, so only b's row is yellow.
		assertEquals(Arrays.asList("2. b.mp3"), lit());
		click(d, R.id.prev);
		assertEquals(Arrays.asList("1. a.ogg"), lit());
		// When a's length runs out, playback moves on and the highlight follows it.
		advance(30200);
		assertPlaying(b);
		assertEquals(Arrays.asList("2. b.mp3"), lit());
		// setCurrentIndex and a tap on a row's name move only the highlight; b keeps playing.
		d.setCurrentIndex(2);
		idle();
		assertEquals(Arrays.asList("3. c.wav"), lit());
		out.getChildAt(0).findViewById(R.id.list_item_name).performClick();
		idle();
		assertEquals(Arrays.asList("1. a.ogg"), lit());
		assertPlaying(b);
	}

	@Test
	public void controllersAreToldWhenControlPlaying() {
		d.setPlayerEditMode();
		show(a, b);
		final List<String> calls = new ArrayList<String>();
		MyFileListDialog.MyMediaController mc = new MyFileListDialog.MyMediaController() {
			public void play(int index) {
				calls.add("play" + index);
			}

			public void pause() {
				calls.add("pause");
			}

			public void next() {
				calls.add("next");
			}

			public void prev() {
				calls.add("prev");
			}
		};
		d.addMyMediaController(mc);
		// The same controller is added twice, but each call below is recorded only once.
		d.addMyMediaController(mc);
		// While control playing is on, the buttons go to the controllers and the dialog's own
		// player stays silent.
		d.setControlPlaying(true);
		for (int id : new int[] { R.id.next, R.id.next, R.id.next, R.id.prev, R.id.play_pause,
				R.id.play_pause }) {
			click(d, id);
		}
		// The third next would go past the end of the two-entry list and is not passed on. After
		// prev the index is 0, so the first play_pause calls play(0) and the second calls pause().
		assertEquals(Arrays.asList("next", "next", "prev", "play0", "pause"), calls);
		assertFalse(d.mediaPlayer.isPlaying());
	}

	@Test
	public void playerOnlyModeCannotEditList() {
		d.setPlayerOnlyMode();
		show(a, b);
		// Player-only mode relabels cancel as Done, hides the real done button and the move icons,
		// and ignores swipes.
		assertEquals("Done", ((Button) d.findViewById(R.id.cancel_btn)).getText());
		assertEquals(View.GONE, d.findViewById(R.id.done_btn).getVisibility());
		assertEquals(View.GONE, out.getChildAt(0).findViewById(R.id.move_icon_customizer_item)
				.getVisibility());
		swipe(0, -out.getWidth() * 0.7f, 200);
		assertEquals(Arrays.asList(a, b), d.selectedFiles);
		// Closing from this mode gives no answer.
		click(d, R.id.cancel_btn);
		assertFalse(d.isShowing());
		assertTrue(answers.isEmpty());
	}
}
