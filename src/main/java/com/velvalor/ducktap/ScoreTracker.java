/*
 * Accumulates points, reaction times, misses and bomb hits for the current level and for the whole
 * run. addScore, missed and hitBomb change the level counters as play goes on. finalizeTotal folds
 * them into the totals and snapshots totalScore, and resetLevel clears the level counters and
 * rolls totalScore back to that snapshot.
 */
package com.velvalor.ducktap;

import android.util.Log;

import java.io.Serializable;

public class ScoreTracker implements Serializable {

	private static final long serialVersionUID = 4807709716811479915L;
	
	public long bestReactionTime = 0;
	public long lastReactionTime = 0;

	public long levelScore = 0;
	public long levelBestReactionTime = 0;

	public long totalScore = 0;
	public long totalMiss = 0;
	public long totalBombs = 0;
	public long lastTotalScore = 0;
	public long totalCount = 0;
	public long totalReactionTime = 0;
	public long totalAverageReactionTime = 0; 		
	
	public long levelMiss = 0;
	public long levelBombs = 0;
	public long levelCount = 0;
	public long levelReactionTime = 0;
	public long levelAverageReactionTime = 0; 		

	/**
	 * Best times change only for a positive reaction time. The level average uses integer
	 * division, so times 300 and 451 give 751 / 2 = 375.
	 */
	public void addScore(long in_score, long reactionTime) {
		levelScore += in_score;		
		
		lastReactionTime = reactionTime;
		totalScore += in_score; 

		if(reactionTime > 0) {
			if((levelBestReactionTime <= 0) || (levelBestReactionTime > reactionTime)) {
				levelBestReactionTime = reactionTime;
			}
			if((bestReactionTime <= 0) || (bestReactionTime > reactionTime)){
				bestReactionTime = reactionTime;
			}
		}
		Log.d("scoretracker", "Addscore, "+ reactionTime +
								", " + levelBestReactionTime +
								", " + bestReactionTime);
		
		levelCount++;
		levelReactionTime += reactionTime;
		levelAverageReactionTime = levelReactionTime / levelCount;
	}
		
	public void finalizeTotal() {
		lastTotalScore = totalScore;
		
		// Adds the level counts to the totals, so call this once per level, before resetLevel.
		totalCount += levelCount;
		totalReactionTime += levelReactionTime;
		// The guard avoids dividing by zero when no hits have been recorded.
		if(totalCount > 0) {
			totalAverageReactionTime = totalReactionTime / totalCount;
		}
		totalMiss += levelMiss;
		totalBombs += levelBombs;
	}

	public void resetAll() {
		totalMiss = 0;
		totalBombs = 0;
		bestReactionTime = 0;
		levelBestReactionTime = 0;
		lastReactionTime = 0;
		totalAverageReactionTime = 0;

		totalReactionTime = 0;
		totalCount = 0;
		
		levelMiss = 0;
		levelBombs = 0;
		levelCount = 0;
		levelReactionTime = 0;
		levelAverageReactionTime = 0;
		levelScore = 0;
		totalScore = 0 ; 
		lastTotalScore = 0;
	}
		
	/**
	 * Rolling totalScore back to lastTotalScore drops points earned since the last finalizeTotal,
	 * and the overall bestReactionTime is kept.
	 */
	public void resetLevel() {
		levelBestReactionTime = 0;
		lastReactionTime = 0;
		levelScore = 0; 		
		totalScore = lastTotalScore;
		
		levelCount = 0;
		levelReactionTime = 0;
		levelAverageReactionTime = 0;
		levelMiss = 0;
		levelBombs = 0;		
	}
	/**
	 * Changes only the two scores and leaves counts and averages untouched.
	 */
	public void addScore(long in_score) {
		levelScore += in_score;
		totalScore += in_score;
	}
	
	public void hitBomb() {
		levelBombs++;
	}
	public void missed() {
		levelMiss++;
	}
	
}
