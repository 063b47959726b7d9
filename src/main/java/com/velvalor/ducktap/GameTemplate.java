/*
 * Hosts the game. Any GameData saved in the state bundle is handed back to GameManager before
 * setup. The screen dimensions, highest level and sounds are then prepared, GameView is inflated,
 * and this activity registers for its game-state and sound callbacks. The options menu drives the
 * game through GameView's thread. When a level or game ends, the scores are copied into a
 * ScorerData and written to the level or score database; the other state callbacks only log.
 */
package com.velvalor.ducktap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.velvalor.DialogHelper;
import com.velvalor.ResponseListener;

/**
 * The game screen: shows GameView, keeps the game across recreation and records finished
 * levels and games in the score tables.
 */
public class GameTemplate extends Activity implements GameStateListener, SoundChangeListener {
	private static final String TAG = "GameTemplate";

	private static final int MENU_NEW_GAME = 1;
	private static final int MENU_CHOOSE_LEVEL = 2;
	private static final int MENU_RESTART_LEVEL = 3;

	GameView mGameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The game saved by onSaveInstanceState is stored back in GameManager before any of the
		// setup below runs.
		if (savedInstanceState != null) {
			GameData gameData = (GameData) savedInstanceState.getSerializable(GameData.GAME_DATA_KEY);
			if (gameData != null)
				GameManager.getInstance().storeGame(gameData);
		}

		// All of these run before setContentView, so they are done before GameView is inflated.
		Dimensions.initialize(this);
		BasicTouchPlay.initHighestLevel(this);
		SoundPackage.init(this);
		SoundPackage.addSound(this, CustomDefaults.DUCK_QUACK_TOUCHED_SOUND_KEY, CustomDefaults.DUCK_QUACK_TOUCHED_SOUND_PATH);
		SoundPackage.addSound(this, CustomDefaults.BOMB_TOUCHED_SOUND_KEY, CustomDefaults.BOMB_TOUCHED_SOUND_PATH);

		setContentView(R.layout.game);
		mGameView = (GameView) findViewById(R.id.game_view);
		mGameView.addGameStateListener(this);
		mGameView.addSoundChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the game GameManager holds last, which gameInit stores; nothing is saved when it
		// has none.
		GameData gameData = GameManager.getInstance().getLastGame();
		if (gameData != null)
			outState.putSerializable(GameData.GAME_DATA_KEY, gameData);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_NEW_GAME, Menu.NONE, "New game");
		menu.add(Menu.NONE, MENU_CHOOSE_LEVEL, Menu.NONE, "Choose level");
		menu.add(Menu.NONE, MENU_RESTART_LEVEL, Menu.NONE, "Restart level");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final GameView.GameThread thread = mGameView.getThread();
		// With no game thread, every menu item falls back to the default handling.
		if (thread == null)
			return super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_NEW_GAME:
			thread.startOver();
			return true;
		case MENU_CHOOSE_LEVEL:
			// The dialog is given the current level, 1, the thread's level count and 1; its answer
			// is cast to Integer and passed to chooseLevel.
			DialogHelper.showNumberDialog(this, "Choose level", new ResponseListener() {
				@Override
				public void handleResponse(Object response) {
					thread.chooseLevel((Integer) response);
				}
			}, thread.getCurrentLevel(), 1, thread.getMaxLevels(this), 1);
			return true;
		case MENU_RESTART_LEVEL:
			thread.reset();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void soundChanged(boolean isOn) {
		SoundPackage.setSoundOn(this, isOn);
	}

	@Override
	public void gameInit(GameData gameData, BasicTouchPlay touchPlay) {
		GameManager.getInstance().storeGame(gameData);
	}

	@Override
	public void gameStart(GameData gameData, BasicTouchPlay touchPlay) {
		Log.d(TAG, "gameStart: level " + gameData.level.currentLevel);
	}

	@Override
	public void gamePause(GameData gameData, BasicTouchPlay touchPlay) {
		Log.d(TAG, "gamePause");
	}

	@Override
	public void gameUnpause(GameData gameData, BasicTouchPlay touchPlay) {
		Log.d(TAG, "gameUnpause");
	}

	@Override
	public void levelStart(GameData gameData, BasicTouchPlay touchPlay) {
		Log.d(TAG, "levelStart: level " + gameData.level.currentLevel);
	}

	@Override
	public void levelEnd(GameData gameData, BasicTouchPlay touchPlay) {
		ScorerData score = new ScorerData();
		// The casts drop any fraction of the tracker's values before the level row is added.
		score.best_score = (int) gameData.scoreTracker.levelScore;
		score.best_reaction = (int) gameData.scoreTracker.levelBestReactionTime;
		LevelDatabaseHelper.getInstance(this).addLevel(gameData.level.currentLevel, score);
	}

	@Override
	public void gameEnd(GameData gameData, BasicTouchPlay touchPlay) {
		ScorerData score = new ScorerData();
		// A finished game records its total score and best reaction time overall, not those of its
		// last level.
		score.best_score = (int) gameData.scoreTracker.totalScore;
		score.best_reaction = (int) gameData.scoreTracker.bestReactionTime;
		ScoreDatabaseHelper.getInstance(this).addScore(score);
	}
}
