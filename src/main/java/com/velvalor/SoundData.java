/*
 * Holds one selectable sound, with a display name, a path, a SoundTypes and a flag marking entries
 * that stand for a whole folder. It also maps the six selectable types to integer codes and back:
 * toInt and toSoundTypes undo each other for those codes. Any other type gives -1, and any other
 * number gives Undefined.
 */
package com.velvalor;

public class SoundData {
	public enum SoundTypes {
		Undefined, Start_Stop_Alert, Warning_Alert, End_Alert, Three_Second_Alert, Theme_Song, Count_Sound, ALL
	};

	/**
	 * Leaves out Undefined and ALL; SoundManager.initialize loads defaults for exactly these.
	 */
	public static final SoundTypes[] VALID_SOUNDTYPES = new SoundTypes[] {
			SoundTypes.Start_Stop_Alert, SoundTypes.Warning_Alert,
			SoundTypes.End_Alert, SoundTypes.Three_Second_Alert,
			SoundTypes.Theme_Song, SoundTypes.Count_Sound };

	/**
	 * The codes do not follow enum order (Theme_Song is 3, Three_Second_Alert is 4), so ordinal()
	 * cannot stand in for them.
	 */
	public static int toInt(SoundTypes s){
		int i;
		switch (s){
			case Start_Stop_Alert:
				i=0;
				break;
			case Warning_Alert:
				i=1;
				break;
			case End_Alert:
				i=2;
				break;
			case Three_Second_Alert:
				i=4;
				break;
			case Theme_Song:
				i=3;
				break;
			case Count_Sound:
				i=5;
				break;
			default:
				i=-1;
				break;
		}
		return i;
	}
	public static SoundTypes toSoundTypes(int t) {
		SoundTypes s;
		switch (t) {
		case 0:
			s = SoundTypes.Start_Stop_Alert;
			break;
		case 1:
			s = SoundTypes.Warning_Alert;
			break;
		case 2:
			s = SoundTypes.End_Alert;
			break;
		case 3:
			s = SoundTypes.Theme_Song;
			break;
		case 4:
			s = SoundTypes.Three_Second_Alert;
			break;
		case 5:
			s = SoundTypes.Count_Sound;
			break;
		default:
			s = SoundTypes.Undefined;
			break;

		}
		return s;
	}

	/**
	 * -1 means no id has been assigned.
	 */
	public long id = -1;
	public String name = "";
	public String path = "";
	public SoundTypes type = SoundTypes.Undefined;
	/**
	 * When true, path names a folder, and SoundManager.getSounds replaces this entry with the
	 * folder's files.
	 */
	public boolean isDirectory = false;

	public SoundData() {

	}

	public SoundData(String n, String p, SoundTypes t) {
		name = n;
		path = p;
		type = t;
	}
	
	public boolean isDirectory(){
		return isDirectory;
	}
	
	public void setIsDirectory(boolean b){
		this.isDirectory = b;
	}
	
	public String toString(){
		return name;
	}
}
