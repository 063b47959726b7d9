/*
 * Callbacks for the stages of a game: init, start, pause, unpause, level start and end, and game
 * end. Each receives the current GameData and the BasicTouchPlay raising the event.
 */
package com.velvalor.ducktap;

public interface GameStateListener {
	public void gameInit(GameData gameData, BasicTouchPlay touchPlay);
	public void gameStart(GameData gameData, BasicTouchPlay touchPlay);
	public void gamePause(GameData gameData, BasicTouchPlay touchPlay);
	public void gameUnpause(GameData gameData, BasicTouchPlay touchPlay);
	public void levelStart(GameData gameData, BasicTouchPlay touchPlay);
	public void levelEnd(GameData gameData, BasicTouchPlay touchPlay);
	public void gameEnd(GameData gameData, BasicTouchPlay touchPlay);
}
