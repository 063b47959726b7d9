/*
 * Drives the whole game through its screens the way MainActivity starts it. startGame clears
 * singletons, registers the two effect sounds with ShadowMediaPlayer, launches MainActivity and
 * builds the GoogleGameTemplate it starts. show hands the view a surface that records draw calls.
 * Tests then tap, step Robolectric's clock in 25 ms slices and read drawn texts, game fields,
 * preferences and the databases. The helpers all use the controller, game, holder and prefs fields
 * that show and startGame set; stopGame destroys the surface when a game thread exists.
 */
package com.velvalor.ducktap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.velvalor.AlertSounds;
import com.velvalor.MyMediaPlayer;
import com.velvalor.MyNumberPicker;
import com.velvalor.R;
import com.velvalor.SoundData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The game as MainActivity starts it; the game's own classes run on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velvalor.ducktap")
public class GameTemplateTest {
	/**
	 * Set by show, which a test may call again to swap in a recreated activity; the helpers below
	 * read these fields.
	 */
	ActivityController<? extends GameTemplate> controller;
	GameTemplate game;
	BitmapSurfaceHolder holder;
	SharedPreferences prefs;

	@Before
	public void startGame() throws Exception {
		// Clearing the stored game and both database singletons keeps a test from picking up the
		// game or database helpers of an earlier one.
		GameManager.getInstance().storeGame(null);
		ReflectionHelpers.setStaticField(ScoreDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LevelDatabaseHelper.class, "instance", null);
		// Asset file descriptors carry no path, so data sources are named by offset; this must be
		// set before toDataSource builds the keys below so they match the sources the game's
		// players use.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (String sound : new String[] { "quack", "bomb" }) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("sounds/effects/" + sound + ".ogg");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
					new ShadowMediaPlayer.MediaInfo(200, 0));
			afd.close();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// MainActivity must start GoogleGameTemplate; that intent is then built into the activity
		// under test.
		assertEquals(GoogleGameTemplate.class.getName(), next.getComponent().getClassName());
		show(Robolectric.buildActivity(GoogleGameTemplate.class, next).setup());
	}

	void show(ActivityController<? extends GameTemplate> controller) throws InterruptedException {
		this.controller = controller;
		game = controller.get();
		// pixels false: frames only record draw calls, which is what texts() reads; 480x800 puts
		// (460, 790), the spot the sound tests tap, in the bottom-right corner.
		holder = new BitmapSurfaceHolder(480, 800, false);
		holder.start(game.mGameView);
		// Two frames, not one: the first may have begun before this call, and the second surely
		// began after it.
		holder.awaitFrames(2);
	}

	@After
	public void stopGame() {
		if (game.mGameView.getThread() != null)
			game.mGameView.surfaceDestroyed(holder);
	}

	BasicTouchPlay play() {
		return game.mGameView.basicTouch;
	}

	List<Shape> shapes() {
		synchronized (holder) {
			// Copied while holding the holder's monitor, so callers iterate a snapshot rather than
			// the list the game thread keeps changing.
			return new ArrayList<Shape>((List<Shape>) ReflectionHelpers.getField(play(), "objectsInPlay"));
		}
	}

	/** Moves the clock on in frame-sized steps, letting the game run a frame at each. */
	String step(long ms) throws InterruptedException {
		// Each 25 ms slice moves the clock, then waits two frames so the game draws at the new
		// time; the last frame's texts from every slice are joined, letting callers check the
		// order messages came in. step(3100) runs 124 slices.
		StringBuilder seen = new StringBuilder();
		for (long t = 0; t < ms; t += 25) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			holder.awaitFrames(2);
			seen.append(holder.texts());
		}
		return seen.toString();
	}

	void stepUntil(BooleanSupplier done) throws InterruptedException {
		// At most 2000 rounds of 25 ms, 50 s of game time, before the final assert fails.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
			step(25);
		assertTrue(done.getAsBoolean());
	}

	void touch(int action, float x, float y) throws InterruptedException {
		// Touches go straight to onTouchEvent; two frames are awaited so the game has run past the
		// touch before anything is asserted.
		game.mGameView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		holder.awaitFrames(2);
	}

	void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void hit(Shape s) throws InterruptedException {
		// Aims at the centre, the top-left mPosition plus half the width and height, and sends
		// DOWN, MOVE and UP there.
		float x = s.mPosition.x + s.width / 2f, y = s.mPosition.y + s.height / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	Shape drawn(boolean decoy) throws InterruptedException {
		// decoy false waits for a duck, true for a bomb; the shape must be drawn and not
		// destroyed, and the first such in list order is returned.
		stepUntil(() -> shapes().stream().anyMatch(s -> s.isDecoy == decoy && s.isDrawn && !s.isDestroyed()));
		return shapes().stream().filter(s -> s.isDecoy == decoy && s.isDrawn && !s.isDestroyed()).findFirst().get();
	}

	boolean playing(String soundKey) {
		// Reads AlertSounds' private player map for the key; isPlaying can turn true only because
		// startGame registered media info for these sounds.
		Map<SoundData.SoundTypes, MyMediaPlayer> players = ReflectionHelpers.getField(AlertSounds.getInstance(soundKey), "mSoundPoolMap");
		return players.get(SoundData.SoundTypes.Start_Stop_Alert).isPlaying();
	}

	int rows(Cursor c) {
		// Counts then closes the cursor, so it cannot be used afterwards.
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void showsTheStartScreenWithScoreboardAndHealth() throws Exception {
		String frame = holder.texts();
		assertTrue(frame, frame.contains("Level 1 - Tap to Start"));
		assertTrue(frame, frame.contains("Score: 0     Highest: 0"));
		assertTrue(frame, frame.contains("Full of Life"));
	}

	@Test
	public void tapStartsTheCountDownThenDucksAndABombAppear() throws Exception {
		tap(100, 100);
		assertTrue(play().inPlay);
		String seen = step(3100);
		// Over the 3.1 s of frames the count-down texts must come in this order.
		assertTrue(seen.indexOf("Stop") < seen.indexOf("Those") && seen.indexOf("Those") < seen.indexOf("Ducks!"));
		drawn(false);
		assertTrue(shapes().stream().anyMatch(s -> s.isDecoy));
	}

	@Test
	public void hittingADuckScoresAndQuacksAndABombCostsHealth() throws Exception {
		tap(100, 100);
		Shape duck = drawn(false);
		step(100);
		hit(duck);
		assertTrue(duck.isDestroyed());
		assertEquals(1, play().gameData.scoreTracker.totalScore);
		// step(100) between the duck showing and the hit makes the recorded best reaction time at
		// least 100 ms.
		assertTrue(play().gameData.scoreTracker.levelBestReactionTime >= 100);
		assertTrue(playing("QUACK"));

		Shape bomb = drawn(true);
		hit(bomb);
		assertTrue(play().actualHealth < 100);
		assertEquals(1, play().gameData.scoreTracker.levelBombs);
		assertTrue(playing("BOMB"));
	}

	@Test
	public void noQuackWhileSoundIsOff() throws Exception {
		// (460, 790) is the sound icon; tapping it before the level starts mutes the game.
		tap(460, 790);
		assertTrue(SoundPackage.isMute());
		tap(100, 100);
		hit(drawn(false));
		assertFalse(playing("QUACK"));
	}

	@Test
	public void untouchedDucksAreMissedUntilTheLevelFailsAndIsReplayed() throws Exception {
		tap(100, 100);
		stepUntil(() -> play().actualHealth < 100);
		// Lost health equals the level's damage per miss times the misses so far.
		assertEquals(100 - play().actualHealth, (int) ReflectionHelpers.getField(play(), "level_damage") * play().gameData.scoreTracker.levelMiss);
		stepUntil(() -> play().levelDone && !play().inPlay);
		assertEquals(0, play().actualHealth);
		assertTrue(play().gameData.scoreTracker.totalMiss > 0);
		step(50);
		// step(50) lets a frame draw the failure text after the level ends.
		assertTrue(holder.texts().contains("Level 1 Failed!  (Try again!)"));

		// The tap after a failed level replays level 1 at full health, and the finished attempt is
		// stored as one score row.
		tap(100, 100);
		assertEquals(1, play().getCurrentLevel().currentLevel);
		assertEquals(100, play().actualHealth);
		assertTrue(holder.texts().contains("Level 1 - Tap to Start"));
		ScoreDatabaseHelper scores = ScoreDatabaseHelper.getInstance(game);
		scores.open();
		assertEquals(1, rows(scores.fetchAllScores()));
		scores.close();
	}

	@Test
	public void clearingEveryRoundCompletesTheLevelAndTheNextTapMovesOn() throws Exception {
		tap(100, 100);
		while (!play().levelDone) {
			// Wait until the level ends or a live duck is drawn, then hit every live duck in the
			// snapshot; bombs are left alone.
			stepUntil(() -> play().levelDone || shapes().stream().anyMatch(s -> !s.isDecoy && s.isDrawn && !s.isDestroyed()));
			for (Shape s : shapes())
				if (!s.isDecoy && s.isDrawn && !s.isDestroyed())
					hit(s);
		}
		stepUntil(() -> !play().inPlay);
		step(50);
		assertTrue(holder.texts().contains("Level 1 Complete!"));
		long score = play().gameData.scoreTracker.totalScore;
		assertTrue(score > 0);

		tap(100, 100);
		assertEquals(2, play().getCurrentLevel().currentLevel);
		// Moving on stores the new highest level and the score, and the level database's first row
		// holds level 1 with that best score.
		assertEquals(2, prefs.getInt(CustomDefaults.HIGHEST_LEVEL, 1));
		assertEquals(score, prefs.getLong(CustomDefaults.HIGHEST_SCORE, 1));
		assertTrue(holder.texts().contains("Level 2 - Tap to Start"));
		LevelDatabaseHelper levels = LevelDatabaseHelper.getInstance(game);
		levels.open();
		Cursor c = levels.fetchAllScores();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(LevelDatabaseHelper.LEVEL_KEY_LEVEL_COL));
		assertEquals(score, c.getLong(LevelDatabaseHelper.LEVEL_KEY_BEST_SCORE_COL));
		c.close();
		levels.close();
	}

	@Test
	public void losingFocusPausesAndATapResumes() throws Exception {
		tap(100, 100);
		step(500);
		// Losing window focus pauses play; one tap must clear both the play's paused flag and the
		// view's.
		game.mGameView.onWindowFocusChanged(false);
		step(50);
		assertTrue(play().paused);
		assertTrue(holder.texts().contains("Paused - Tap to resume"));
		tap(100, 100);
		assertFalse(play().paused);
		assertFalse(game.mGameView.isPaused());
	}

	@Test
	public void resumingAMovingLevelGoesOnFromWhereTheDucksWere() throws Exception {
		// Level 3 moves its ducks; after 5 s paused, a resume and one 25 ms step, the duck's x may
		// be at most 20 from where the pause left it.
		game.mGameView.getThread().chooseLevel(3);
		tap(100, 100);
		Shape duck = drawn(false);
		game.mGameView.onWindowFocusChanged(false);
		int x = duck.mPosition.x;
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(100, 100);
		step(25);
		assertEquals(x, duck.mPosition.x, 20);
	}

	@Test
	public void soundIconFlipsTheStoredSetting() throws Exception {
		tap(460, 790);
		// Tapping the icon while no level runs flips the stored setting and does not start play; a
		// second tap turns sound back on.
		assertFalse(prefs.getBoolean(CustomDefaults.ENABLE_ALL_SOUNDS_KEY, true));
		assertFalse(play().inPlay);
		tap(460, 790);
		assertTrue(prefs.getBoolean(CustomDefaults.ENABLE_ALL_SOUNDS_KEY, false));
		assertFalse(SoundPackage.isMute());
	}

	@Test
	public void menuStartsOverChoosesALevelAndRestartsIt() throws Exception {
		// commit writes the highest level synchronously before the menu opens the level picker.
		prefs.edit().putInt(CustomDefaults.HIGHEST_LEVEL, 3).commit();
		// Menu item 2 opens a dialog with a number picker; idleMainLooper runs what the positive
		// button posts before the level is read.
		assertTrue(shadowOf(game).clickMenuItem(2));
		MyNumberPicker picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.numberPicker);
		picker.setValue(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, play().getCurrentLevel().currentLevel);

		tap(100, 100);
		assertTrue(play().inPlay);
		// Menu item 3 stops play and keeps level 3; item 1 goes back to level 1 with the total
		// score cleared.
		assertTrue(shadowOf(game).clickMenuItem(3));
		assertFalse(play().inPlay);
		assertEquals(3, play().getCurrentLevel().currentLevel);

		play().gameData.scoreTracker.totalScore = 7;
		assertTrue(shadowOf(game).clickMenuItem(1));
		assertEquals(1, play().getCurrentLevel().currentLevel);
		assertEquals(0, play().gameData.scoreTracker.totalScore);
	}

	@Test
	public void aRecreatedScreenGoesOnWithTheSameLevelAndScore() throws Exception {
		game.mGameView.getThread().chooseLevel(4);
		play().gameData.scoreTracker.totalScore = play().gameData.scoreTracker.lastTotalScore = 12;
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		stopGame();
		// The stored game is cleared, so the level and score can come back only from the saved
		// Bundle, which must hold them under GameData.GAME_DATA_KEY.
		GameManager.getInstance().storeGame(null);

		show(Robolectric.buildActivity(GoogleGameTemplate.class).setup(state));
		assertEquals(4, play().getCurrentLevel().currentLevel);
		assertEquals(12, play().gameData.scoreTracker.totalScore);
		assertTrue(holder.texts().contains("Level 4 - Tap to Start"));
		assertNotNull(state.getSerializable(GameData.GAME_DATA_KEY));
	}
}
