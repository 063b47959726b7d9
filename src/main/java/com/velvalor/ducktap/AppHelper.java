/*
 * Static helpers shared across the app. It holds activity request codes, file filters, conversions
 * between milliseconds or seconds and clock-style strings, a list shuffle and a toast shortcut.
 * Storage lookup reads the mount table in getStorageDirectories. findPath uses those mounts to
 * move a path onto a mount where it exists, and getMediaFiles walks directories using the two
 * filters. The methods keep no state between calls.
 */
package com.velvalor.ducktap;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.velvalor.TimerData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

/*
 * This class contains common functions used throughout the application
 */
public class AppHelper {
	public static final int WorkoutActivityRequestCode = 10;		// Request Code for the workout activity
	public static final int TimerSettingsActivityRequestCode = 11;	// Request Code for setting timers
	public static final int SoundSettingsActivityRequestCode = 12;	// Request Code for setting sounds
	public static final int StopWatchActivityRequestCode = 13;		// Request Code for the stop watch activity
	public static final int StopWatchSettingsActivityRequestCode = 14;		// Request Code for the stop watch settings
	
	/**
	 * Accepts only non-directories whose lowercased name ends with one of
	 * Defaults.MEDIA_EXTENSIONS. Only the file name is lowercased, so extensions listed with
	 * upper-case letters never match.
	 */
	public static final FilenameFilter media_filter = new FilenameFilter() {
	    public boolean accept(File dir, String filename)
	    { 
	    	boolean retVal = false;
	        // only check files
	    	File sel = new File(dir, filename);
	        if (!sel.isDirectory()) {
	        	String curExt;
		    	for (int i = 0; i< Defaults.MEDIA_EXTENSIONS.length; i++) {
		    		curExt = Defaults.MEDIA_EXTENSIONS[i];
		    		if (filename.toLowerCase().endsWith(curExt)) {
		    			retVal = true;
		    			break;
		    		}
		    	}
	        }
	        return retVal;
	    }
	};
	/**
	 * getMediaFiles uses this filter to choose which entries to recurse into.
	 */
	public static final FilenameFilter directory_filter = new FilenameFilter() {
	    public boolean accept(File dir, String filename)
	    { 
	    	boolean retVal = false;
	        // only accept directories
	    	File sel = new File(dir, filename);
	        if (sel.isDirectory()) {
		    	retVal = true;
	        }
	        return retVal;
	    }
	}; 
	
	/**
	 * Splits a duration into hour, min, sec and millisec. For 3,723,456 ms: sec=3723,
	 * millisec=456, hour=1, min=(3723-3600)/60=2, sec=(3723-120)%60=3.
	 */
	public static TimerData evaluateTime(long millisec) {
		TimerData runningTimer = new TimerData();
		runningTimer.sec = (int) (millisec / 1000);
		runningTimer.millisec = (int) (millisec % 1000);
		
		runningTimer.hour = runningTimer.sec / 3600;
		runningTimer.min = (runningTimer.sec - runningTimer.hour * 3600) / 60;
		// sec minus min*60 still contains the hours, and %60 removes them. For 3603, the result is
		// 3.
		runningTimer.sec = (runningTimer.sec - runningTimer.min * 60) % 60;
 
		// Now reset the signs if negative
		if (millisec < 0) {
			if (runningTimer.hour < 0) {
				runningTimer.min = Math.abs(runningTimer.min);
				runningTimer.sec = Math.abs(runningTimer.sec);
				runningTimer.millisec = Math.abs(runningTimer.millisec);
			} else if (runningTimer.min < 0) {
				runningTimer.sec = Math.abs(runningTimer.sec);
				runningTimer.millisec = Math.abs(runningTimer.millisec);
			} else if (runningTimer.sec < 0) {
				runningTimer.millisec = Math.abs(runningTimer.millisec);
			}
		}
		return runningTimer;
	}
	
	/**
	 * 3725 s gives hours=1, min=2, seconds=5, which returns "1:02:05". 125 s gives "2:05", because
	 * minutes are padded only when hours are shown.
	 */
	public static String getTimeString (int sec) {
		int hours = sec / 3600;
		int min = sec / 60 - hours * 60;
		int seconds = sec - hours * 3600 - min * 60;

		DecimalFormat dec = new DecimalFormat("00");
		String retStr = "";
		if (hours > 0) {
			retStr += hours+":";
			retStr += dec.format(min)+":";
		} else {
			retStr += min+":";
		}
		retStr += dec.format(seconds);
		return retStr;
	}

	/**
	 * 65,432 ms gives min=1, seconds=5 and millis=432, which returns "1:05.432". Under a minute
	 * the minutes part is dropped, so 5,007 ms gives "05.007".
	 */
	public static String getTimeString (long milliseconds) {
		int sec = (int) (milliseconds / 1000);
		int hours = sec / 3600;
		int min = sec / 60 - hours * 60;
		int seconds = sec - hours * 3600 - min * 60;
		int millis = (int) (milliseconds - hours * 3600 * 1000 - min * 60 * 1000 - seconds * 1000);

		DecimalFormat dec = new DecimalFormat("00");
		DecimalFormat dec2 = new DecimalFormat("000");
		String retStr = "";
		if (hours > 0) {
			retStr += hours+":";
			retStr += dec.format(min)+":";
		} else if (min > 0) {
			retStr += min+":";
		}
		retStr += dec.format(seconds);
		retStr += ("." + dec2.format(millis));
		return retStr;
	}

	/**
	 * num_decimals sets the fraction digits of the millisecond remainder, so 7 ms with 3 gives
	 * ".007" and 250 ms with 1 gives ".2"; 0 leaves out the fraction.
	 */
	public static String getTimeString (long milliseconds, int num_decimals) {
		int sec = (int) (milliseconds / 1000);
		int hours = sec / 3600;
		int min = sec / 60 - hours * 60;
		int seconds = sec - hours * 3600 - min * 60;
		int millis = (int) (milliseconds - hours * 3600 * 1000 - min * 60 * 1000 - seconds * 1000);

		DecimalFormat dec = new DecimalFormat("00");
		String nDec = "";
		for (int i = 0; i < num_decimals; i++) {
			nDec += "0";
		}
		DecimalFormat dec2 = new DecimalFormat(nDec);
		String retStr = "";
		if (hours > 0) {
			retStr += hours+":";
			retStr += dec.format(min)+":";
		} else if (min > 0) {
			retStr += min+":";
		}
		retStr += dec.format(seconds);
		if (num_decimals > 0) {
			// Scales millis to num_decimals digits and truncates instead of rounding. With 2
			// digits, 459 ms becomes 45.9, then 45, giving ".45". With 4 digits, 459 becomes 4590.
			retStr += ("." + dec2.format((long) (millis * Math.pow(10, num_decimals - 3))));
		}
		return retStr;
	}

	/**
	 * Reads fields from the right as seconds, minutes and hours, multiplying by 60 at each step.
	 * "1:02:05" gives 5 + 2*60 + 1*3600 = 3725. Null or the literal "null" gives 0.
	 */
	public static int parseTimeString (String timestr) {
		int sec = 0;
		if ((timestr == null) || (timestr.equals("null"))) {
			return sec;
		}
		String[] separated = timestr.split(":");
		
		int multi = 1;
		for (int i = separated.length-1; i >= 0; i--) {
			try {
			sec += (Integer.parseInt(separated[i]) * multi);
			} catch (Exception e) {
				Log.d("parseTimeString", "Error parsing "+timestr+", "+i+": "+separated[i]+", "+e);
			}
			multi *= 60;
		}
		
		return sec;
	}
	
	/**
	 * Lists of size 0 or 1 are left alone. Each position i is swapped with an index drawn from the
	 * whole list, and the list is changed in place.
	 */
	public static void shuffle(ArrayList<Integer> list) {
		if (list.size() > 1) {
			int k = 0;
			int j = 0;
			for (int i = 0; i < list.size(); i++) {
				k = list.get(i);
				j = Math.max(0, Math.min(list.size()-1, (int)(Math.random() * list.size())));
				list.set(i, list.get(j));
				list.set(j, k);
			}
			for (int i = 0; i < list.size(); i++) {
				Log.d("AppHelper.shuffle", "Random index: "+String.valueOf(list.get(i)));
			}
		}
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Builds the mount list from /proc/mounts lines that mention vfat or /mnt, taking the second
	 * space-separated token as the mount point.
	 */
	public static String[] getStorageDirectories()
	{
	    BufferedReader bufReader = null;
	    String[] dirs = null;
	    try {
	    	bufReader = new BufferedReader(new FileReader("/proc/mounts"));
	        ArrayList<String> list = new ArrayList<String>();
	        String line;
	        while ((line = bufReader.readLine()) != null) {
	            if (line.contains("vfat") || line.contains("/mnt"))
	            {
	                StringTokenizer tokens = new StringTokenizer(line, " ");
	                tokens.nextToken(); //device
	                String mount = tokens.nextToken(); //mount point
	                // The primary external storage mount is kept as soon as it is found. Other
	                // mounts are kept only if they are vold block devices and not secure, asec,
	                // obb, mapper or tmpfs mounts.
	                if (mount.equals(Environment.getExternalStorageDirectory().getPath()))
	                {
	                    list.add(mount);
	                    continue; //the default external storage directory is always added
	                }
	                else if (line.contains("/dev/block/vold")
	                            && !line.contains("/mnt/secure")
	                            && !line.contains("/mnt/asec")
	                            && !line.contains("/mnt/obb")
	                            && !line.contains("/dev/mapper")
	                            && !line.contains("tmpfs"))
	                {
	                    list.add(mount);
	                }
	            }
	        }
	        dirs = list.toArray(new String[0]);
	        
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    } finally {
	    	if (bufReader != null) {
	    		try {
					bufReader.close();
				} catch (IOException e) {
				}
	    	}
	    }
	    // The fallback paths are used only when reading the file failed. A readable file with no
	    // matching lines returns an empty array.
	    if (dirs == null) {
	    	dirs = new String []{"/mnt/sdcard", "/media", "/sdcard"};
	    }
	    return dirs;
	}

	/**
	 * Splits path on "/" and looks in each mount for an entry whose name appears in path and is
	 * also one of its path components. It then rebuilds the path as the mount plus the components
	 * from that point on. For example, "/mnt/sdcard/Music/a.mp3" and a mount "/storage/ext" that
	 * contains "Music" give "/storage/ext/Music/a.mp3". Every candidate that exists replaces path,
	 * so the last one found wins. If none exists, the input is returned unchanged.
	 */
	public static String findPath(String path) {
		
		ArrayList<String> pathParts = new ArrayList<String>();
		pathParts.addAll(Arrays.asList(path.split("/")));
		
		String tmpPath;
		String TAG = "findPath";
		
		String[] dirs = getStorageDirectories();
		Log.d(TAG, "Paths to check: " + dirs.length);
		if (dirs.length > 0) {
			for (String dir: dirs) {
				Log.d(TAG, "Checking mount: "+dir);
				File mount = new File(dir);
				String[] files = mount.list();
				if (files == null) {
					Log.d(TAG, "No files here: "+dir);
				} else {
					for (String f: files) {
						if (path.contains(f)) {
							Log.d(TAG, "Found possible match: "+dir+"/"+f);
							// now check if the full path exists
							int pp = pathParts.indexOf(f);
							if (pp >= 0) {
								tmpPath = dir;
								for (int i = pp; i < pathParts.size(); i++) {
									tmpPath += "/" + pathParts.get(i);
								}
								Log.d(TAG, "Assembled path: "+tmpPath);
								File t = new File(tmpPath);
								if (t.exists()) {
									path = tmpPath;
								}
							}
						}
					}
				}
			}
		} else {
			Log.d(TAG, "No external directories to check!!");
		}
		return path;
	}
	
	/**
	 * For a directory, it first recurses into the subdirectories, then adds the matching media
	 * files directly inside it. Results are full paths joined with "/". A path that is not a
	 * directory, including one that does not exist, is returned as the only entry.
	 */
	public static String [] getMediaFiles(String path) {
		File f = new File(path);
		ArrayList<String> files = new ArrayList<String>();
		Log.d("getMediaFiles", "path: "+path);
		if (f.isDirectory()) {
			Log.d("getMediaFiles", "isDir: "+path);
			String[] dir_list = f.list(directory_filter);
			if (dir_list != null) {
				for (String ff: dir_list) {
					Log.d("getMediaFiles", "adding dir: "+ff);
					files.addAll(Arrays.asList(getMediaFiles(path + "/" + ff)));
				}
			}
			String[] fileList = f.list(media_filter);
			if (fileList != null) {
				if (fileList.length > 0) {
					for (String ff: fileList) {
						Log.d("getMediaFiles", "adding file: "+path + "/" + ff);
						files.add(path + "/" + ff);
					}
				}
			}
		} else {
			// it's a file
			Log.d("getMediaFiles", "adding one file: "+path);
			files.add(path);
		}
		// Sorting merges the subdirectory results and local files into one lexicographic order by
		// full path.
		Collections.sort(files);
		Log.d("getMediaFiles", "num files: "+files.size());
		return files.toArray(new String[0]);
	}
	
}
