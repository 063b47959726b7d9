/*
 * Drives the music-file dialog from DialogHelper.showMusicFileDialog over a temporary folder,
 * using the DialogTestUtil helpers to read list rows, tap them and press buttons. Each test checks
 * what the dialog puts into Answers and whether it stays open. The folder built before each test
 * holds a subfolder with one ogg file, an upper-case MP3 and a text file. The last argument to
 * showMusicFileDialog decides whether a folder may be returned: with false, selecting a folder
 * only shows a toast.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyFileDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Activity act = activity();
	private final Answers answers = new Answers();
	private String root;

	@Before
	public void makeFolder() throws Exception {
		root = tmp.getRoot().getAbsolutePath();
		new File(root, "Sub").mkdir();
		new File(root, "Sub/b.ogg").createNewFile();
		new File(root, "a.MP3").createNewFile();
		new File(root, "notes.txt").createNewFile();
	}

	private static final int LIST = R.id.file_dialog_list;

	@Test
	public void browsesIntoFolderAndReturnsPickedFile() {
		Dialog d = DialogHelper.showMusicFileDialog(act, root, answers, false);
		assertTrue(d.isShowing());
		// notes.txt is missing while a.MP3 is shown, so the listing filters by extension
		// regardless of case.
		assertEquals(Arrays.asList(".. <parent directory>", "a.MP3", "Sub"), rows(d, LIST));
		// Select with no row picked gives no answer.
		click(d, R.id.select_btn);
		assertTrue(answers.isEmpty());

		// A first tap on a folder row only selects it, so the listing still has three rows.
		tap(d, LIST, "Sub");
		assertEquals(3, rows(d, LIST).size());
		// With folders not selectable, a selected folder is refused with a toast and the dialog
		// stays open.
		click(d, R.id.select_btn);
		assertEquals("Must select a valid file", ShadowToast.getTextOfLatestToast());
		assertTrue(answers.isEmpty() && d.isShowing());

		// A second tap on the same folder row opens it.
		tap(d, LIST, "Sub");
		assertEquals(Arrays.asList(".. <parent directory>", "b.ogg"), rows(d, LIST));
		tap(d, LIST, "b.ogg");
		click(d, R.id.select_btn);
		assertEquals(Arrays.asList((Object) (root + "/Sub/b.ogg")), answers);
		assertFalse(d.isShowing());
	}

	@Test
	public void parentRowOpensAtOnceAndFolderIsReturnedWhenSelectable() {
		Dialog d = DialogHelper.showMusicFileDialog(act, root + "/Sub", answers, true);
		// Unlike a folder row, the parent row opens on the first tap.
		tap(d, LIST, ".. <parent directory>");
		assertTrue(rows(d, LIST).contains("a.MP3"));
		tap(d, LIST, "Sub");
		click(d, R.id.select_btn);
		assertEquals(Arrays.asList((Object) (root + "/Sub")), answers);
	}

	@Test
	public void cancelClosesWithoutAnswer() {
		Dialog d = DialogHelper.showMusicFileDialog(act, root, answers, true);
		tap(d, LIST, "a.MP3");
		click(d, R.id.cancel_btn);
		assertFalse(d.isShowing());
		assertTrue(answers.isEmpty());
	}
}
