/*
 * Static helpers that keep a sound on/off flag in the default shared preferences and turn asset
 * folder listings into SoundData entries. init reads the flag, and setSoundOn writes it with a
 * synchronous commit. addSound initializes the AlertSounds instance for a key once, lists the
 * assets under a prefix, and installs the entry whose map key equals the sound key as the
 * start/stop alert.
 */
package com.velvalor.ducktap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velvalor.AlertSounds;
import com.velvalor.SoundData;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class SoundPackage {
	private static boolean mSoundOn = true;
	/**
	 * Tracks which sound keys have already run initSounds, so repeated addSound calls do not
	 * reinitialize them.
	 */
	private static HashMap<String, Boolean> initialized = new HashMap<String, Boolean>();
	
	public static void init(Context context){
		mSoundOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ENABLE_SOUND_KEY", true);
	}
	public static boolean isMute(){
		return !mSoundOn;
	}
	public static void setSoundOn(Context context, boolean sound_on){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mSoundOn = sound_on;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("ENABLE_SOUND_KEY", sound_on);
		ed.commit();
	}
	/**
	 * File checks the device filesystem, not packaged assets. So "sounds/duck.ogg" normally lists
	 * the parent "sounds", and every file there becomes an entry. A name without a folder is listed
	 * itself.
	 */
	public static HashMap<String, SoundData> getSoundsFromAsset(Context context, String prefix){
		HashMap<String, SoundData> sounds = new HashMap<String, SoundData>();
		AssetManager am;
		try{
			File file = new File(prefix);
			String path = prefix;
			if (!file.isDirectory() && file.getParent() != null){
				path = file.getParent();
			}
			Uri uri = Uri.parse(path);
			am = context.getAssets();
			// An IOException here skips to the catch, so the method returns an empty map, never
			// null.
			String[] fileList = am.list(path);
			if (fileList != null){
				Log.d("SoundPackage", "num files: " + fileList.length);
			}
			else{
				Log.d("SoundPackage", "no files from: " + path);
			}
			// The case-insensitive order matters when two entries produce the same title: the
			// later one overwrites the earlier in the map.
			Arrays.sort(fileList, new Comparator<String>(){
				@Override
				public int compare(String arg0, String arg1) {
					return arg0.toLowerCase().compareTo(arg1.toLowerCase());
				}
			});
			File assetFile = new File(uri.getPath());
			if (assetFile.isFile()){
				Log.d("SoundPackage", "file: " + assetFile.getAbsolutePath());
				// In the single-file case, the map key and the path are both the raw prefix.
				sounds.put(prefix, new SoundData(prefix, prefix, SoundData.SoundTypes.Start_Stop_Alert));
			}
			else{
				Log.d("SoundPackage", "adding files from: " + assetFile.getAbsolutePath());
				for (String entry : fileList){
					Log.d("addDefaultSounds", "Files: " + entry);
					String title = entry;
					// A title drops the last four characters, turns underscores into spaces and is
					// uppercased, so "duck_call.ogg" becomes "DUCK CALL". A name shorter than four
					// characters throws StringIndexOutOfBoundsException, which the IOException
					// catch does not handle.
					title = title.substring(0, title.length()-4);
					title= title.replace("_", " ");
					title = title.toUpperCase();
					Log.d("addDefaultSounds", "title: " + title);
					String filePath = path + "/" + entry;
					sounds.put(title, new SoundData(title, filePath, SoundData.SoundTypes.Start_Stop_Alert));
				}
			}
		}
		catch (IOException exception){
			Log.d("getSoundFromAsset", "Exception: " + exception);
		}
		return sounds;
	}
	
	public static void addSound(Context context, String sound_key, String prefix){
		AlertSounds alertSounds = AlertSounds.getInstance(sound_key);
		if (!initialized.containsKey(sound_key)){
			initialized.put(sound_key, true);
			alertSounds.initSounds(context);
		}
		HashMap<String, SoundData> sounds = SoundPackage.getSoundsFromAsset(context, prefix);
		Log.d("SoundPackage", "trying to add: " + prefix);
		if (sounds != null && sounds.size() > 0){
			// The lookup uses sound_key as the map key, so it must equal a generated title, or the
			// prefix in the single-file case.
			SoundData d = sounds.get(sound_key);
			if (d != null){
				Log.d("SoundPackage", "Adding sound: " + d.path);
				alertSounds.setSound(SoundData.SoundTypes.Start_Stop_Alert, d);
			}
			else{
				Log.d("SoundPackage", "couldn't find: " + sound_key);
			}
		}
	}
}
