/*
 * Checks helpers the game relies on: AppHelper's time text, parsing and media-file listing,
 * SoundPackage's sound map and stored switch, ScoreTracker resets, DrawableManager's bitmap cache,
 * Dimensions at xxhdpi, ForLater's drawing and D-pad movement in GameView. Tests that touch static
 * state reset or restore it, so a later test in the same JVM does not inherit a cached bitmap or a
 * muted switch.
 */
package com.velvalor.ducktap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.velvalor.SoundData;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void timeStringsAndParsing() {
		// The int overload takes seconds and prints m:ss, with an hour field only when there are
		// hours: 3725 s prints 1:02:05.
		assertEquals("1:05", AppHelper.getTimeString(65));
		assertEquals("1:02:05", AppHelper.getTimeString(3725));
		// The long overloads take milliseconds: 5250 prints 05.250 with no minute field, and the
		// default shows three decimals.
		assertEquals("05.250", AppHelper.getTimeString(5250L));
		assertEquals("1:05.250", AppHelper.getTimeString(65250L));
		assertEquals("1:02:05.004", AppHelper.getTimeString(3725004L));
		assertEquals("00.007", AppHelper.getTimeString(7L, 3));
		// The second argument is the number of fraction digits kept; 0 drops the point, so 65250
		// ms prints 1:05.
		assertEquals("1:05", AppHelper.getTimeString(65250L, 0));
		assertEquals("05.2", AppHelper.getTimeString(5250L, 1));
		assertEquals("1:05.25", AppHelper.getTimeString(65250L, 2));
		assertEquals(3723, AppHelper.parseTimeString("1:02:03"));
		// A field that does not parse counts as 0, so 1:x:03 is 3600 + 3; the text "null" and a
		// null reference both give 0.
		assertEquals(3603, AppHelper.parseTimeString("1:x:03"));
		assertEquals(0, AppHelper.parseTimeString("null"));
		assertEquals(0, AppHelper.parseTimeString(null));
	}

	@Test
	public void mediaFilesAreCollectedFromSubfoldersInPathOrder() throws Exception {
		File root = Files.createTempDirectory("media").toFile();
		// A folder named sub.mp3 shows folders are descended into rather than matched by
		// extension; notes.txt is left out and the upper-case .MP3 is kept.
		new File(root, "sub.mp3").mkdirs();
		for (String f : new String[] {"b.MP3", "notes.txt", "sub.mp3/a.ogg", "sub.mp3/c.wav"})
			new File(root, f).createNewFile();
		String r = root.getPath();
		assertArrayEquals(new String[] {r + "/b.MP3", r + "/sub.mp3/a.ogg", r + "/sub.mp3/c.wav"},
				AppHelper.getMediaFiles(r));
		// A path that is not a folder comes back as a one-element array holding the path itself,
		// even though the file does not exist and is not media.
		assertArrayEquals(new String[] {r + "/none.txt"}, AppHelper.getMediaFiles(r + "/none.txt"));
	}

	@Test
	public void packagedSoundsAreNamedByTitleAndTheSoundSwitchIsStored() {
		// The quack.ogg effect is found under the key QUACK; a missing folder and a file path both
		// give an empty map.
		HashMap<String, SoundData> sounds = SoundPackage.getSoundsFromAsset(app, CustomDefaults.DUCK_QUACK_TOUCHED_SOUND_PATH);
		assertEquals("sounds/effects/quack.ogg", sounds.get("QUACK").path);
		assertEquals("sounds/effects/bomb.ogg", sounds.get(CustomDefaults.BOMB_TOUCHED_SOUND_KEY).path);
		assertTrue(SoundPackage.getSoundsFromAsset(app, "nothing/here").isEmpty());
		assertTrue(SoundPackage.getSoundsFromAsset(app, "quack.ogg").isEmpty());

		SoundPackage.init(app);
		assertFalse(SoundPackage.isMute());
		SoundPackage.setSoundOn(app, false);
		assertTrue(SoundPackage.isMute());
		// The static flag is forced back to true, and init reloads it: the stored false wins, so
		// isMute stays true.
		ReflectionHelpers.setStaticField(SoundPackage.class, "mSoundOn", true);
		SoundPackage.init(app);
		assertTrue(SoundPackage.isMute());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(CustomDefaults.ENABLE_ALL_SOUNDS_KEY, true));
		// Turns sound back on so the static switch does not stay muted for later tests.
		SoundPackage.setSoundOn(app, true);
	}

	@Test
	public void aNewGameDoesNotBringBackTheLastGamesScore() {
		ScoreTracker t = new ScoreTracker();
		t.addScore(5);
		t.finalizeTotal();
		t.resetAll();
		// resetAll then resetLevel must not bring back the total kept by finalizeTotal, so
		// totalScore ends at 0.
		t.resetLevel();
		assertEquals(0, t.totalScore);
	}

	@Test
	public void bitmapsAreCachedByIdUntilCleared() {
		// Drops the singleton so the cache starts empty; it is dropped again at the end.
		ReflectionHelpers.setStaticField(DrawableManager.class, "_instance", null);
		DrawableManager dm = DrawableManager.getInstance();
		Resources res = app.getResources();
		Bitmap duck = dm.fetchBitmap(res, R.drawable.duck, 40, 30);
		assertEquals(40, duck.getWidth());
		// A second fetch asking for 80x80 returns the same 40-wide bitmap: the cache is keyed by
		// resource id only.
		assertSame(duck, dm.fetchBitmap(res, R.drawable.duck, 80, 80));
		assertNotSame(duck, dm.fetchBitmap(res, R.drawable.bomb, 40, 30));
		dm.clearBitmap(res, R.drawable.duck);
		// clearBitmap recycles the cached bitmap, so nobody may keep drawing it; the next fetch
		// decodes anew at the size then asked for, 80.
		assertTrue(duck.isRecycled());
		Bitmap again = dm.fetchBitmap(res, R.drawable.duck, 80, 80);
		assertFalse(again.isRecycled());
		assertEquals(80, again.getWidth());
		ReflectionHelpers.setStaticField(DrawableManager.class, "_instance", null);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dimensionsAreReadInScaledUnits() {
		// The @Config qualifier sets the xxhdpi density that Dimensions scales these sizes by;
		// initialize reads them from a set-up Activity.
		Dimensions.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(60f, Dimensions.identifierDimensions, 0.01f);
		assertEquals(18f, Dimensions.labelDimensions, 0.01f);
		assertEquals(45f, Dimensions.timerTextMultiHourDimensions, 0.01f);
		assertEquals(60f, Dimensions.circleSize, 0.01f);
		assertEquals(30f, Dimensions.squareSize, 0.01f);
	}

	@Test
	public void forLaterDrawsThreeRedTriangles() {
		Canvas canvas = new Canvas();
		new ForLater().drawStuff(canvas);
		ShadowCanvas sc = Shadow.extract(canvas);
		// Robolectric's legacy canvas records each drawPath; all three recorded paths hold the
		// same triangle, apex at (0, -10), base from (5, 0) to (-5, 0), stroked red.
		assertEquals(3, sc.getPathPaintHistoryCount());
		for (int i = 0; i < 3; i++) {
			ShadowPath path = Shadow.extract(sc.getDrawnPath(i));
			assertEquals("[Point(0.0,-10.0,MOVE_TO), Point(5.0,0.0,LINE_TO), Point(-5.0,0.0,LINE_TO)]", path.getPoints().toString());
			assertEquals(Color.RED, sc.getDrawnPathPaint(i).getColor());
			assertEquals(Paint.Style.STROKE, sc.getDrawnPathPaint(i).getStyle());
		}
	}

	@Test
	@Config(instrumentedPackages = "com.velvalor.ducktap")
	public void dpadKeysMoveThePositionWhileHeld() throws Exception {
		// instrumentedPackages puts the game's classes on Robolectric's clock, so idleMainLooper
		// moves the time the game thread sees.
		GameView view = new GameView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(10, 10, false);
		view.surfaceCreated(holder);
		GameView.GameThread thread = view.getThread();
		thread.doStart();
		// KEYCODE_A is not handled and returns false; D-pad keys return true and keep moving the
		// position while held.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, null));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null));
		// Holding right and down for 1.1 s gives x = y = 110, that is 100 units a second from 0;
		// two frames are awaited so the thread has updated after the clock moved.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		holder.awaitFrames(2);
		assertEquals(110f, (float) ReflectionHelpers.getField(thread, "x"), 0.5f);
		assertEquals(110f, (float) ReflectionHelpers.getField(thread, "y"), 0.5f);

		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null));
		assertFalse(view.onKeyUp(KeyEvent.KEYCODE_A, null));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		holder.awaitFrames(2);
		// Left and up held for 0.5 s take y from 110 to 60, again 100 a second.
		assertEquals(60f, (float) ReflectionHelpers.getField(thread, "y"), 0.5f);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		holder.awaitFrames(2);
		// Another second would reach -40, but both coordinates stop exactly at 0.
		assertEquals(0f, (float) ReflectionHelpers.getField(thread, "x"), 0f);
		assertEquals(0f, (float) ReflectionHelpers.getField(thread, "y"), 0f);
		view.surfaceDestroyed(holder);
	}
}
