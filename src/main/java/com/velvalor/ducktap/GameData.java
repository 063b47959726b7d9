/*
 * Serializable bundle of the current Level and ScoreTracker. The constructor builds the level from
 * two corner points and a circle size, and sets it to level 1.
 */
package com.velvalor.ducktap;

import java.io.Serializable;

public class GameData implements Serializable
{
	public Level level;
	public ScoreTracker scoreTracker;

	public final static String GAME_DATA_KEY = "911GameData119";

	private static final long serialVersionUID = 4751711105047590660L;

	public GameData(Point topLeft, Point botRight, float circleSize)
	{
        level = new Level(topLeft, botRight, circleSize);
		level.currentLevel = 1;
		scoreTracker = new ScoreTracker();

	}
}
