/*
 * Keeps one shared registry of sounds per SoundTypes, each keyed by display title. initialize,
 * called through the two-argument getInstance, loads the asset files for each valid type. Folder
 * entries built by addSoundPath stand for their contents and are expanded to file entries when
 * getSounds is called. An entry whose path starts with "sounds/" counts as prepackaged and any
 * other entry as custom; the SoundSource overloads filter on that rule. getInstance(Context)
 * creates the instance without loading anything.
 */
package com.velvalor;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.velvalor.SoundData.SoundTypes;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class SoundManager {

	public static final String TAG = "SoundManager";
	public static final String DIR_PREFIX = "DIR: ";
	/**
	 * Matched with endsWith, so case matters: "a.MP3" is rejected.
	 */
	public static final String[] acceptedExtensions = {".mp3",".wav",".ogg",".mid"};
	private static final FilenameFilter soundFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			boolean isValidExtension = false;
			for(String ext : acceptedExtensions){
				if (filename.endsWith(ext)){
					isValidExtension = true;
					break;
				}
			}
			return isValidExtension;
		}
	};

	
	public enum SoundSource {PREPACKAGED, CUSTOM, BOTH};
	
	// Instance Variables
	protected Context mContext = null;
	/**
	 * Outer key is the sound type, inner key is the title; putting the same title again replaces
	 * the earlier entry.
	 */
	protected HashMap<SoundTypes, HashMap<String, SoundData>> soundData;
	private static SoundManager instance = null;

	protected SoundManager(Context context) {
		mContext = context;
		soundData = new HashMap<SoundData.SoundTypes, HashMap<String, SoundData>>();
	}

	protected static void setInstance(SoundManager inst) {
		instance = inst;
	}

	public static SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	/**
	 * Defaults are loaded only when this call creates the instance; an existing instance is
	 * returned as is.
	 */
	public static SoundManager getInstance(Context context, boolean onUpgrade) {
		if (instance == null) {
			instance = new SoundManager(context);
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Creates the type's map if needed, then adds each asset under Defaults.getPath(type), sorted
	 * by name regardless of case. An IOException is only logged, leaving the map possibly empty.
	 */
	public void addDefaultSounds(SoundTypes type) {
		AssetManager am = mContext.getAssets();
		HashMap<String, SoundData> sarray = soundData.get(type);
		if (sarray == null) {
			sarray = new HashMap<String, SoundData>();
			soundData.put(type, sarray);
		}
		try {
			String path = Defaults.getPath(type);
			String[] files = am.list(path);

			// sort files by name (case-insensitive)
			Arrays.sort(files, new Comparator<String>() {
				public int compare(final String entry1, final String entry2) {
					return entry1.toLowerCase().compareTo(
							entry2.toLowerCase());
				}
			});

			for (String file : files) {
				Log.d("addDefaultSounds", "Files: " + file);
				String title = file;
				// Drops exactly four characters, then spaces and upper-cases: "bell_ring.mp3"
				// becomes "BELL RING".
				title = title.substring(0, title.length() - 4); // strip
																// extension
				title = title.replace("_", " "); // replace underscores with spaces
				title = title.toUpperCase();

				sarray.put(title,
						new SoundData(title, path + "/" + file, type));
			}
		} catch (IOException e) {
			Log.d("addDefaultSounds", "Exception: " + e);
		}
	}

	public void initialize() {
		for (SoundTypes type : SoundData.VALID_SOUNDTYPES) {
			addDefaultSounds(type);
		}
	}

	/**
	 * Treats path as a URI and lists only accepted extensions, sorted regardless of case with
	 * Locale.US rules. Names keep their extension, unlike asset titles. The result is empty when
	 * nothing matches or the folder cannot be listed.
	 */
	public static ArrayList<SoundData> getSoundsFromPath(String path,SoundTypes type){
		ArrayList<SoundData> sounds = new ArrayList<SoundData>();
		Uri uri = Uri.parse(path);
		File f = new File(uri.getPath());
		//Only look at accepted extensions
		
		String[] fileList = f.list(soundFilter);
		if (fileList != null && fileList.length > 0){
			// Sort files by name (case-insensitive)
			Arrays.sort(fileList,new Comparator<String>() {
				public int compare(final String entry1, final String entry2) {
					return entry1.toLowerCase(Locale.US).compareTo(entry2.toLowerCase(Locale.US));
				}
			});
			for (String file_path : fileList){
				File soundFile = new File(path+"/"+file_path);
				String name = soundFile.getName();
				sounds.add(new SoundData(name,path+"/"+file_path,type));
				Log.d("getSoundsFromPath", "path: " + path + ", song: " + file_path);
			}
		}
		return sounds;
	}
	
	/**
	 * Lets AppHelper.getMediaFiles choose the files; no filter or sort is applied here, and each
	 * entry keeps the full path returned.
	 */
	public static ArrayList<SoundData> getSoundsFromPath2(String path,SoundTypes type){
		ArrayList<SoundData> sounds = new ArrayList<SoundData>();
		Uri uri = Uri.parse(path);
		File f = new File(uri.getPath());
		Log.d("getSoundsFromPath", "Getting from path: " + f.getAbsolutePath());
		String[] fileList = AppHelper.getMediaFiles(f.getAbsolutePath());
		if (fileList != null && fileList.length > 0){
			for (String file_path : fileList){
				File soundFile = new File(file_path);
				String name = soundFile.getName();
				sounds.add(new SoundData(name,file_path,type));
				Log.d("getSoundsFromPath", "path: " + file_path);
			}
		}
		return sounds;
	}
	
	public String getPrefixedPathName(String path){
		return DIR_PREFIX+path;
	}
	
	/**
	 * Returns null unless path is an existing directory; the result is not stored in the registry.
	 */
	public SoundData addSoundPath(String path,SoundTypes type){
		SoundData data = null;
		File f = new File(path);
		if (f.exists() && f.isDirectory()){
			data = new SoundData(getPrefixedPathName(path),path,type);
			data.setIsDirectory(true);
		}
		return data;
	}
	
	/**
	 * Returns the registry's own inner map, or null for an unloaded type, so changes to it change
	 * the registry.
	 */
	public HashMap<String,SoundData> getSoundDatas(SoundTypes t){
		return soundData.get(t);
	}
	
	/**
	 * Removes by s.name within s.type, so it matches only when the name equals the key.
	 */
	public void deleteSound(SoundData s){
		HashMap<String,SoundData> sarray = soundData.get(s.type);
		if (sarray != null){
			if (sarray.containsKey(s.name)){
				sarray.remove(s.name);
			}
		}
	}
	
	/**
	 * Order follows the HashMap and is not fixed. Each folder entry is swapped for the files
	 * listed by getSoundsFromPath.
	 */
	public ArrayList<SoundData> getSounds(SoundTypes t){
		HashMap<String,SoundData> sarray = soundData.get(t);
		ArrayList<SoundData> data = new ArrayList<SoundData>();
		if (sarray != null){
			data.addAll(sarray.values());
			
			//Replace directory entries with their contents
			ArrayList<SoundData> dirs = new ArrayList<SoundData>();
			for (SoundData d : data){
				if (d.isDirectory()){
					dirs.add(d);
				}
			}
			for (SoundData dir : dirs){
				data.remove(dir);
				data.addAll(getSoundsFromPath(dir.path,dir.type));
				
			}
			return data;
		}
		return data;
	}
	
	/**
	 * CUSTOM drops entries under "sounds/" and expands folders. PREPACKAGED drops folder entries
	 * without expanding them but keeps every other file entry. BOTH keeps all files and expands
	 * folders.
	 */
	public ArrayList<SoundData> getSounds(SoundTypes t,SoundSource source){
		HashMap<String,SoundData> sarray = soundData.get(t);
		ArrayList<SoundData> data = new ArrayList<SoundData>();
		if (sarray != null){
			data.addAll(sarray.values());
			
			//Replace directory entries with their contents
			ArrayList<SoundData> dirs = new ArrayList<SoundData>();
			ArrayList<SoundData> remove = new ArrayList<SoundData>();
			for (SoundData d : data){
				if (d.isDirectory()){
					dirs.add(d);
					remove.add(d);
				}
				if (source == SoundSource.CUSTOM && d.path.startsWith("sounds/")){
					remove.add(d);
				}
			}
			for (SoundData rem : remove){
				data.remove(rem);
			}
			for (SoundData dir : dirs){
				
				if (source != SoundSource.PREPACKAGED)
					data.addAll(getSoundsFromPath(dir.path,dir.type));

			}
			return data;
		}
		return data;
	}
	
	public ArrayList<String> getSoundNames(SoundTypes t){
		HashMap<String,SoundData> sarray = soundData.get(t);
		if (sarray != null) {
			return new ArrayList<String>(sarray.keySet());
		}
		return new ArrayList<String>();
	}
	
	/**
	 * BOTH returns all keys. The other two sources keep d.name for entries that are inside or
	 * outside "sounds/".
	 */
	public ArrayList<String> getSoundNames(SoundTypes t,SoundSource source){
		HashMap<String,SoundData> sarray = soundData.get(t);
		ArrayList<String> list;
		if (sarray != null) {
			list = new ArrayList<String>(sarray.keySet());
			if (source==SoundSource.BOTH){
				return list;
			}else{
				ArrayList<String> new_keys = new ArrayList<String>();
				for(String key : list){
					SoundData d = sarray.get(key);
					if (source==SoundSource.PREPACKAGED){
						//Only accept prepackaged which are packaged with app,
						//so path directory is sounds/
						if (d.path.startsWith("sounds/")){
							new_keys.add(d.name);
						}
					}else{
						//Only accept non prepackaged sounds, whose path is outside the sounds/ dir
						if (!d.path.startsWith("sounds/")){
							new_keys.add(d.name);
						}
					}
				}
				return new_keys;
			}
		}
		return new ArrayList<String>();
	}
	
	public boolean soundExists(String title,SoundTypes type){
		HashMap<String,SoundData> sarray = soundData.get(type);
		if (sarray != null) {
			return sarray.containsKey(title);
		}
		return false;
	}
	
	/**
	 * Returns null when the type has no map or the title is not a key.
	 */
	public SoundData getSoundData(String title,SoundTypes type){
		HashMap<String,SoundData> sarray = soundData.get(type);
		if (sarray != null) {
			return sarray.get(title);
		}
		return null;
	}
}
