package com.velvalor.ducktap;

/**
 * Plain holder for a profile's name, row id, best score and best reaction.
 */
public class ScorerData {
	public ScorerData(){
	}
	public ScorerData(ScorerData t) {
		this.name = t.name;
		this.id = t.id;
		this.best_reaction = t.best_reaction;
		this.best_score = t.best_score;
	}
	/**
	 * The score comes before the reaction in the parameters, and id stays 0.
	 */
	public ScorerData(String name, int best_score, int best_reaction) {
		this.name = name;
		this.best_reaction = best_reaction;
		this.best_score = best_score;
	}
	public long id = 0; 
	public int best_score = 0;
	public int best_reaction = 0;
	public String name = "";
}
