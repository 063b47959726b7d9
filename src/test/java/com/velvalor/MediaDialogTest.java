/*
 * Runs the music pick dialog against a fake media store registered under MediaStore.AUTHORITY and
 * Robolectric's media player shadow. setUp resets the dialog's static player, refills the shared
 * song rows and registers the provider. Each test then reads the list rows, taps a title and
 * presses the dialog's buttons. It asserts on the Answers list, the toast, whether the dialog is
 * showing and playback.
 */
package com.velvalor;

import static com.velvalor.DialogTestUtil.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDialogTest {
	/** Stands in for the media store: answers every query with the songs a test puts here. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates sees the rows a test adds. Each row
		 * must have as many values as the projection has columns, or MatrixCursor rejects it.
		 */
		static final List<Object[]> songs = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] song : songs) {
				c.addRow(song);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Activity act = activity();
	private final Answers answers = new Answers();
	private String beta;

	@Before
	public void setUp() throws Exception {
		// Cleared so a player left by an earlier test is neither reused nor asserted on.
		MediaDialog.mediaPlayer = null;
		FakeMediaStore.songs.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		// Real temporary files, so the song paths exist on disk.
		beta = tmp.newFile("b.mp3").getAbsolutePath();
		String alpha = tmp.newFile("a.mp3").getAbsolutePath();
		// Beta goes in before Alpha, yet the test expects Alpha then Beta; since the fake ignores
		// the sort order, that ordering has to come from the dialog.
		FakeMediaStore.songs.add(new Object[] {1, beta, "Beta", 100});
		FakeMediaStore.songs.add(new Object[] {2, alpha, "Alpha", 100});
		// Only beta gets media info (2000 ms long, no preparation delay), so the shadow player can
		// play it once it is tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@Test
	public void listsSongsPreviewsTappedOneAndSelectReturnsItsPath() {
		Dialog d = DialogHelper.showMusicPickDialog(act, answers);
		assertTrue(d.isShowing());
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(d, R.id.file_dialog_list));
		// Pressing select before any row is tapped must send nothing.
		click(d, R.id.select_btn);
		assertTrue(answers.isEmpty());

		// Tapping a title is expected to start its preview. Select then sends that path, closes
		// the dialog and stops playback.
		tap(d, R.id.file_dialog_list, "Beta");
		assertTrue(MediaDialog.mediaPlayer.isPlaying());
		click(d, R.id.select_btn);
		assertEquals(Arrays.asList((Object) beta), answers);
		assertFalse(d.isShowing());
		assertFalse(MediaDialog.mediaPlayer.isPlaying());
	}

	@Test
	public void emptyMediaStoreSaysSoAndCancelSendsNothing() {
		// Removes the rows setUp added, so the query returns an empty cursor.
		FakeMediaStore.songs.clear();
		Dialog d = DialogHelper.showMusicPickDialog(act, answers);
		assertEquals("No music files", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(d, R.id.file_dialog_list).isEmpty());
		click(d, R.id.cancel_btn);
		assertFalse(d.isShowing());
		assertTrue(answers.isEmpty());
	}
}
