/*
 * Holds one workout timer's settings: the round count, the round, rest, warning and prep lengths
 * in seconds, a name, an order value and one sound name for each alert kind. getSound and setSound
 * map each SoundData.SoundTypes value to its own sound field, and both treat an empty name as
 * "None".
 */
package com.velvalor.workouttimer.common;

import com.velvalor.SoundData;

public class WorkoutTimerData {

	public long id = 0;
	public int order = 0;
	public int rounds = 0;
	public int round_time_sec = 0;
	public int rest_time_sec = 0;
	public int warning_time_sec = 0;
	public String name = "";
	public int prep_time_sec = 0;
	public String theme_sound = "";
	public String alert_sound = "";
	public String warning_sound = "";
	public String end_sound = "";
	public String three_second_sound = "";
	public String count_sound = "";
	
	public WorkoutTimerData() {}
	/**
	 * Copies every field except id, so the copy keeps id 0.
	 */
	public WorkoutTimerData(WorkoutTimerData t) {
		name = t.name;
		rounds = t.rounds;
		round_time_sec = t.round_time_sec;
		rest_time_sec = t.rest_time_sec;
		warning_time_sec = t.warning_time_sec;
		prep_time_sec = t.prep_time_sec;
		theme_sound = t.theme_sound;
		alert_sound = t.alert_sound;
		warning_sound = t.warning_sound;
		end_sound = t.end_sound;
		three_second_sound = t.three_second_sound;
		count_sound = t.count_sound;
		order = t.order;
	}
	/**
	 * Leaves id, order and every sound at their defaults of 0 and empty strings.
	 */
	public WorkoutTimerData(String name, int rounds, int round_sec, int rest_sec, int warn_sec, int prep_sec) {
		this.name = name;
		this.rounds = rounds;
		round_time_sec = round_sec;
		rest_time_sec = rest_sec;
		warning_time_sec = warn_sec;
		prep_time_sec = prep_sec;
	}
	
	/**
	 * For example, if alert_sound is empty, getSound(Start_Stop_Alert) returns "None". Any type
	 * not listed in the switch also yields "None".
	 */
	public String getSound(SoundData.SoundTypes type) {
		String sound = "";
		switch(type) {
			case Start_Stop_Alert:  sound = alert_sound; break;
			case Warning_Alert: 	sound = warning_sound; break;
			case End_Alert: 		sound = end_sound; break;
			case Three_Second_Alert:sound = three_second_sound; break;
			case Theme_Song: 		sound = theme_sound; break;
			case Count_Sound: 		sound = count_sound; break;
		    default: break;
		}
		if (sound.length()==0 || sound.equals("")) {
			sound = "None";
		}
		return sound;
	}

	public void setSound(SoundData.SoundTypes type, String selectedSong) {
		// Stores "None" in place of an empty name, matching what getSound reports for an unset
		// sound.
		if (selectedSong.length()==0 || selectedSong.equals("")) selectedSong = "None";
		switch(type) {
			case Start_Stop_Alert:  alert_sound = selectedSong; break;
			case Warning_Alert: 	warning_sound = selectedSong; break;
			case End_Alert: 		end_sound = selectedSong; break;
			case Three_Second_Alert:three_second_sound = selectedSong; break;
			case Theme_Song: 		theme_sound = selectedSong; break;
			case Count_Sound: 		count_sound = selectedSong; break;
			default: break;
		}
	}
}
