/*
 * Holds the one GameData most recently stored. getLastGame returns null until storeGame is called,
 * then returns that same object, not a copy.
 */
package com.velvalor.ducktap;

public class GameManager
{
	private static GameManager _instance = null;
	private GameData gameData = null;

	private GameManager()
	{
	}

	public static GameManager getInstance()
	{
		if (_instance == null)
			_instance = new GameManager();

		return _instance;

	}

	public void storeGame(GameData gameData)
	{
		this.gameData = gameData;

	}

	public GameData getLastGame()
	{
		return gameData;
	}
}
