/*
 * Tests SoundManager, a shared instance that keeps sounds for each SoundTypes value.
 * getInstance(app, true) loads the packaged sounds, and each test first clears the instance so it
 * starts fresh. Custom entries can be files or folders, and a folder entry expands to the audio
 * files inside it. getSounds and getSoundNames filter the entries by SoundSource.
 */
package com.velvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvalor.SoundData.SoundTypes;
import com.velvalor.SoundManager.SoundSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noInstance() {
		// Without this, an instance built by an earlier test would be reused.
		SoundManager.setInstance(null);
	}

	/**
	 * Sorts the items' text and drops duplicates, so the results can be compared however the
	 * collection orders them.
	 */
	static String sorted(Collection<?> items) {
		TreeSet<String> s = new TreeSet<String>();
		for (Object o : items)
			s.add(o.toString());
		return s.toString();
	}

	@Test
	public void packagedSoundsAreListedPerTypeByTitle() {
		SoundManager sm = SoundManager.getInstance(app, true);
		for (SoundTypes t : new SoundTypes[] {SoundTypes.Start_Stop_Alert, SoundTypes.Warning_Alert, SoundTypes.End_Alert})
			assertEquals("[START BELL]", sorted(sm.getSoundNames(t)));
		// A lookup returns data tagged with the type that was asked for, even though the file is
		// shared.
		SoundData bell = sm.getSoundData("START BELL", SoundTypes.End_Alert);
		assertEquals("sounds/effects/startstop/start_bell.ogg", bell.path);
		assertEquals(SoundTypes.End_Alert, bell.type);
		assertEquals("sounds/effects/three_second/three_beeps.ogg", sm.getSoundData("THREE BEEPS", SoundTypes.Three_Second_Alert).path);
		assertEquals("sounds/effects/ticks/soft_tick.ogg", sm.getSoundData("SOFT TICK", SoundTypes.Count_Sound).path);
		assertEquals("sounds/songs/duck_march.ogg", sm.getSoundData("DUCK MARCH", SoundTypes.Theme_Song).path);
		// A second call returns the same object.
		assertSame(sm, SoundManager.getInstance(app, true));
	}

	@Test
	public void customFoldersExpandAndNamesFollowTheSource() throws Exception {
		SoundManager sm = SoundManager.getInstance(app);
		// An instance made without loading has no map at all for theme songs; addDefaultSounds
		// then creates it with the packaged songs.
		assertNull(sm.getSoundDatas(SoundTypes.Theme_Song));
		assertTrue(SoundManager.getInstance(app, true).getSounds(SoundTypes.Theme_Song).isEmpty());
		sm.addDefaultSounds(SoundTypes.Theme_Song);
		HashMap<String, SoundData> map = sm.getSoundDatas(SoundTypes.Theme_Song);

		File dir = Files.createTempDirectory("songs").toFile();
		for (String f : new String[] {"B.ogg", "a.mp3", "c.MP3", "d.txt"})
			new File(dir, f).createNewFile();
		new File(dir, "sub").mkdir();
		new File(dir, "sub/e.wav").createNewFile();
		// The search goes into subfolders and keeps ogg, mp3 and wav files whatever their case,
		// but skips the text file.
		assertEquals("[B.ogg, a.mp3, c.MP3, e.wav]", SoundManager.getSoundsFromPath2(dir.getPath(), SoundTypes.Theme_Song).toString());
		// addSoundPath returns null for a single file and for a path that doesn't exist; only a
		// folder gives an entry, named "DIR: " followed by its path.
		assertNull(sm.addSoundPath(dir + "/B.ogg", SoundTypes.Theme_Song));
		assertNull(sm.addSoundPath(dir + "/none", SoundTypes.Theme_Song));
		SoundData folder = sm.addSoundPath(dir.getPath(), SoundTypes.Theme_Song);
		assertEquals("DIR: " + dir, folder.name);
		SoundData quack = new SoundData("QUACK", "sounds/effects/quack.ogg", SoundTypes.Theme_Song);
		for (SoundData d : new SoundData[] {folder, quack, new SoundData("x.mp3", "/music/x.mp3", SoundTypes.Theme_Song)})
			map.put(d.name, d);

		// The custom list shows the folder's files in place of the folder entry itself; the second
		// item carries the folder's path.
		assertEquals("[x.mp3, a.mp3, B.ogg]", sm.getSounds(SoundTypes.Theme_Song, SoundSource.CUSTOM).toString());
		assertEquals(dir + "/a.mp3", sm.getSounds(SoundTypes.Theme_Song, SoundSource.CUSTOM).get(1).path);
		assertEquals("[DUCK MARCH, QUACK, x.mp3]", sorted(sm.getSounds(SoundTypes.Theme_Song, SoundSource.PREPACKAGED)));
		assertEquals("[B.ogg, DUCK MARCH, QUACK, a.mp3, x.mp3]", sorted(sm.getSounds(SoundTypes.Theme_Song, SoundSource.BOTH)));
		assertEquals("[B.ogg, DUCK MARCH, QUACK, a.mp3, x.mp3]", sorted(sm.getSounds(SoundTypes.Theme_Song)));

		assertEquals("[DUCK MARCH, QUACK]", sorted(sm.getSoundNames(SoundTypes.Theme_Song, SoundSource.PREPACKAGED)));
		// The name lists show the folder entry itself, and BOTH counts 4 names: the two packaged
		// ones, the folder and x.mp3.
		assertEquals("[DIR: " + dir + ", x.mp3]", sorted(sm.getSoundNames(SoundTypes.Theme_Song, SoundSource.CUSTOM)));
		assertEquals(4, sm.getSoundNames(SoundTypes.Theme_Song, SoundSource.BOTH).size());

		// deleteSound removes the entry by name from its type, and other entries of that type
		// remain.
		sm.deleteSound(quack);
		assertFalse(sm.soundExists("QUACK", SoundTypes.Theme_Song));
		assertTrue(sm.soundExists("x.mp3", SoundTypes.Theme_Song));
	}
}
