/*
 * Tests MySaveAsDialog, set up with the extension "txt" over a temporary folder. Its list shows
 * only folders: a first tap selects a folder and a second tap opens it. Done joins the current
 * folder, the trimmed name and the extension into one answer, and refuses bad names with a toast.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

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
public class MySaveAsDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Activity act = activity();
	private final Answers answers = new Answers();
	private String root;
	private MySaveAsDialog d;

	@Before
	public void open() throws Exception {
		root = tmp.getRoot().getAbsolutePath();
		new File(root, "lists").mkdir();
		new File(root, "song.mp3").createNewFile();
		d = new MySaveAsDialog(act, "txt");
		d.showDialog(root, answers);
	}

	@Test
	public void listsFoldersOpensOnSecondTapAndReturnsNameWithExtension() {
		// song.mp3 is not listed; only folders appear.
		assertEquals(Arrays.asList(".. <parent directory>", "lists"), rows(d, R.id.dir_list));
		tap(d, R.id.dir_list, "lists");
		assertEquals(2, rows(d, R.id.dir_list).size());
		// The second tap on the same folder opens it.
		tap(d, R.id.dir_list, "lists");
		assertEquals(Arrays.asList(".. <parent directory>"), rows(d, R.id.dir_list));
		// Spaces around the name are trimmed and ".txt" is added.
		type(d.getWindow().getDecorView(), R.id.fileNameView, " week ");
		click(d, R.id.done_btn);
		assertEquals(Arrays.asList((Object) (root + "/lists/week.txt")), answers);
		assertFalse(d.isShowing());
	}

	@Test
	public void keepsGivenExtension() {
		// A name that already ends in ".txt" does not get the extension a second time.
		type(d.getWindow().getDecorView(), R.id.fileNameView, "notes.txt");
		click(d, R.id.done_btn);
		assertEquals(root + "/notes.txt", answers.get(0));
	}

	@Test
	public void refusesPlaceholderAndInvalidNames() {
		EditText name = (EditText) d.findViewById(R.id.fileNameView);
		// The placeholder text, a comma and parentheses are each refused with the same toast.
		for (String bad : new String[] {"Custom...", "a,b", "x(1)"}) {
			name.setText(bad);
			click(d, R.id.done_btn);
			assertEquals("Please enter a valid filename", ShadowToast.getTextOfLatestToast());
		}
		click(d, R.id.clearTextBtn);
		assertEquals("", name.getText().toString());
		// An empty name gives no answer and leaves the dialog open.
		click(d, R.id.done_btn);
		assertTrue(answers.isEmpty());
		assertTrue(d.isShowing());
	}
}
