/*
 * Gathers static helpers that the app uses in many places. They build store page links, start
 * email intents, and format or parse time strings. getStorageDirectories reads the system mount
 * table, and its result feeds getTemporaryFileLocation and findPath, while getMediaFiles walks
 * folders with the two filename filters. The playlist methods write and read a plain text file in
 * app-private storage, with one path per line.
 */
package com.velvalor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.velvalor.SoundData.SoundTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

public class AppHelper {

	/**
	 * app_ver is compared case-insensitively, and it must be non-null because it is the receiver
	 * of equalsIgnoreCase. Two marker values select the alternative store links, and any other
	 * value falls through to the default store. The middle branch uses site_code rather than
	 * appsite.
	 */
	public static String getAppSite(String app_ver, String appsite, String site_code)
	{
		if (app_ver.equalsIgnoreCase("Amazon"))
			return getAmazonSite(appsite);
		else if (app_ver.equalsIgnoreCase("BlackBerry"))
			return getBlackBerrySite(site_code);
		else
			return getGoogleSite(appsite);

	}
	
	/**
	 * Works the same way as the string overload, except that the first and last branches take the
	 * package name from the activity.
	 */
	public static String getAppSite(Activity act, String app_ver, String site_code)
	{
		if (app_ver.equalsIgnoreCase("Amazon"))
			return getAmazonSite(act);
		else if (app_ver.equalsIgnoreCase("BlackBerry"))
			return getBlackBerrySite(site_code);
		else
			return getGoogleSite(act);

	}

	public static String getAmazonSite(Context mContext)
	{
		String package_name = mContext.getPackageName();
		return "http://www.amazon.com/gp/mas/dl/android?p=" + package_name + "&showAll=1";
	}
	
	public static String getGoogleSite(Context mContext)
	{
		String package_name = mContext.getPackageName();
		return "https://play.google.com/store/apps/details?id=" + package_name;
	}
	
	public static String getAmazonSite(String site)
	{
		return "http://www.amazon.com/gp/mas/dl/android?p=" + site + "&showAll=1";
	}
	
	public static String getGoogleSite(String site)
	{
		return "https://play.google.com/store/apps/details?id=" + site;
	}
	
	public static String getBlackBerrySite(String site)
	{
		return "http://appworld.blackberry.com/webstore/content/" + site;
	}
	
	
	/**
	 * Converts DiPs (density pixels) to pixels
	 */
	public static int GetDipsFromPixel(Context context, float pixels)
	{
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	
	/**
	 * Get the name of the app 
	 * @param act Activity that uses R.string.app_name
	 * @return Name of app
	 */
	public static String getAppName(Activity act) {
		return act.getResources().getText(R.string.app_name).toString();
	}

	
	
	/**
	 * Convenience method for sending an email message
	 * @param act		Activity to represent context
	 * @param subject	Subject of message
	 * @param body		Body of message
	 */
	public static void sendEmail(Context act, String subject, String body)
	{
		// The message/rfc822 type narrows the chooser to mail-capable apps. When no app can handle
		// it, a toast is shown instead of letting the exception escape.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		try
		{
			act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(act, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a chooser limited to the apps that handle mailto links
	 */
	public static Intent createEmailOnlyChooserIntent(Context context, Intent source,
			CharSequence chooserTitle)
	{
		// The mailto probe intent is used only for the package query, and its recipient never
		// reaches the returned intents. For each matching app, the source intent is copied and
		// pinned to that app's package.
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null));
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, 0);
		for (ResolveInfo ri : activities)
		{
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		Intent chooserIntent;
		if (!intents.isEmpty())
		{
			// Stack.remove(0) takes the first app that was added as the chooser's main target, and
			// the rest go in as initial intents. With no matching app, the chooser wraps the
			// unpinned source intent.
			chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[intents.size()]));
		}
		else
		{
			chooserIntent = Intent.createChooser(source, chooserTitle);
		}
		return chooserIntent;
	}


	public static void sendEmailFile(Context act, String subject, String body, File file)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// The wildcard type lets any attachment through, and a null file simply sends no stream
		// extra. startActivity is not guarded here, unlike sendEmail.
		i.setType("*/*");
		if (file != null)
			i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.putExtra(android.content.Intent.EXTRA_TEXT, body);
		act.startActivity(createEmailOnlyChooserIntent(act, i, "Send via email"));
	}

	/*********************
	 ** Storage Methods **
	 *********************/	
	public static String getTemporaryFileLocation(String name)
	{
		String[] dirs = getStorageDirectories();
		
    	try 
    	{ 
    		// The first discovered mount wins, so with ["/mnt/sdcard"] and "x.wav" the result is
    		// "/mnt/sdcard/x.wav". An empty array, which getStorageDirectories returns when the
    		// mount table is read but nothing matches, falls back to the external storage root
    		// when it is mounted, and otherwise to null.
    		if (dirs != null && dirs.length > 0)
    			return dirs[0] + "/" + name;  // Use first directory as approach
    		else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
	    	    File externalRootDir = Environment.getExternalStorageDirectory();		// Get the external storage root directory
	    	    File temporaryOutputFile = new File(externalRootDir, name);			// Join it with the desired file name
	    	    return temporaryOutputFile.getAbsolutePath();
	        }
    	}
    	catch (Exception e)
    	{
    		Log.e("getTempStorage", "can't find the correct directory");
    	}
    	
    	return null;
	}

	
	public static int getVolume(AudioManager audio_manager, int stream)
	{ 
		int vol = audio_manager.getStreamVolume(stream);
		// A muted stream gets an ADJUST_SAME request with FLAG_SHOW_UI, which brings up the volume
		// panel without changing the level; the original value, 0, is still returned.
		if (vol == 0)
		{
			audio_manager.adjustStreamVolume(stream, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
		
		return vol;
	}
	
	
	/**
	 * Convert number of seconds to time string
	 * @param seconds	Number of seconds
	 * @return			Time string
	 */
	public static String getTimeString(int seconds)
	{
		boolean lessThanZero = false;
		// The sign is stripped so the arithmetic works on a magnitude, and it is put back as a
		// leading "-" at the end.
		if (seconds < 0)
		{
			lessThanZero = true;
			seconds *= -1;
		}
		
		// Hours, minutes and seconds are split out by integer division. For 3725, hours is 1, min
		// is 62 - 60 = 2 and sec is 5, giving "1:02:05". For 65 the result is "1:05" and for -5 it
		// is "-0:05"; minutes are padded only when hours are present.
		int hours = seconds / 3600;
		int min = seconds / 60 - hours * 60;
		int sec = seconds - hours * 3600 - min * 60;
		
		DecimalFormat dec = new DecimalFormat("00");
		
		String retStr = "";
		if (hours > 0)
		{
			retStr += hours + ":";
			retStr += dec.format(min) + ":";
		}
		else
		{
			retStr += min + ":";
		}
			
		retStr += dec.format(sec);

		if (lessThanZero)
			retStr = "-" + retStr;
		
		return retStr;
	}

	
	/**
	 * Convert number of milliseconds to time string
	 * @param milliseconds	Number of milliseconds
	 * @return				Time string
	 */
	public static String getTimeString(long milliseconds)
	{
		boolean lessThanZero = false;
		if (milliseconds < 0)
		{
			lessThanZero = true;
			milliseconds *= -1;
		}
		
		// Millis is the remainder after whole seconds. 65123 gives seconds 65, min 1, sec 5 and
		// millis 123, so the result is "1:05.123". Unlike the int overload, a zero minute is left
		// out, so 5123 becomes "05.123".
		int seconds = (int)(milliseconds / 1000);
		
		int hours = seconds / 3600;
		int min = seconds / 60 - hours * 60;
		int sec = seconds - hours * 3600 - min * 60;
		int millis  = (int) (milliseconds - hours * 3600 * 1000 - min * 60 * 1000 - sec * 1000);
		
		DecimalFormat dec = new DecimalFormat("00");
		DecimalFormat dec2 = new DecimalFormat("000");
		
		String retStr = "";
		if (hours > 0)
		{
			retStr += hours + ":";
			retStr += dec.format(min) + ":";
		}
		else if (min > 0)
		{
			retStr += min + ":";
		}
			
		retStr += dec.format(sec) + "." + dec2.format(millis);

		if (lessThanZero)
			retStr = "-" + retStr;
		
		return retStr;
	}

	
	
	public static String getTimeString(long milliseconds, int num_decimals)
	{
		boolean lessThanZero = false;
		if (milliseconds < 0)
		{
			lessThanZero = true;
			milliseconds *= -1;
		}
		
		// Uses the same split as the overload above; only the fraction differs.
		int seconds = (int)(milliseconds / 1000);
		
		int hours = seconds / 3600;
		int min = seconds / 60 - hours * 60;
		int sec = seconds - hours * 3600 - min * 60;
		int millis  = (int) (milliseconds - hours * 3600 * 1000 - min * 60 * 1000 - sec * 1000);
		
		DecimalFormat dec = new DecimalFormat("00");
	    // The pattern has num_decimals zero digits and shows that many leading digits of the
	    // milliseconds. With 0 the fraction is left out entirely.
	    String nDec = "";
	    for (int i=0; i<num_decimals; i++) nDec += "0";
		DecimalFormat dec2 = new DecimalFormat(nDec);
		
		String retStr = "";
		if (hours > 0)
		{
			retStr += hours + ":";
			retStr += dec.format(min) + ":";
		}
		else if (min > 0)
		{
			retStr += min + ":";
		}
			
		retStr += dec.format(sec);
		// Millis is scaled by 10^(num_decimals-3) and then truncated. 123 ms gives 1.23 → "1" with
		// one decimal and 12.3 → "12" with two, while 7 ms with two decimals becomes 0.7 → 0 →
		// "00".
		if (num_decimals > 0)
			retStr += "." + dec2.format((long) (millis * Math.pow(10, num_decimals - 3)));

		if (lessThanZero)
			retStr = "-" + retStr;
		
		return retStr;
	}
	
	
	/**
	 * Parse a time string and return number of seconds
	 * @param timestr		Time string
	 * @return				Number of seconds
	 */
	public static int parseTimeString(String timestr)
	{
		int seconds = 0;

    	// Both a null reference and the literal text "null" yield 0.
    	if ((timestr != null) && !timestr.equals("null"))
    	{	
	    	String[] separated = timestr.split(":");
	    	int increment = 1;
	    	// Fields are read from the right, and the weight is multiplied by 60 at each step, so
	    	// "1:02:05" gives 5 + 2*60 + 1*3600 = 3725. A field that fails to parse is logged and
	    	// adds nothing, but the weight still advances.
	    	for (int i=separated.length-1; i>=0; i--)
	    	{
	    		try {
					seconds += Integer.parseInt(separated[i]) * increment;
				}
				catch (Exception e) {
					Log.d("parseTimeString", "Error parsing " + timestr + ", " + i + ": " + separated[i] + ", " + e);	
				}
				
	    		increment *= 60;
	    	}
    	}
    	
    	return seconds;
	}

	
	
	
	public static void shuffle(ArrayList<Integer> list)
	{
		// Lists with zero or one element are left untouched.
		if (list.size() > 1)
		{
			int i, j, k;
			// The list is shuffled in place: each position i swaps with an index drawn at random
			// over the whole list.
			for (i=0; i<list.size(); i++)
			{
				k = list.get(i);
				j = (int) (Math.random() * list.size());
				j = Math.max(0, Math.min(list.size()-1, j));
				list.set(i, list.get(j)); 
				list.set(j, k); 
			}
			
			for (i=0; i<list.size(); i++)
			{
				// Logs the resulting order only; nothing is changed here.
				Log.d("AppHelper.shuffle", "Random index: " + String.valueOf(list.get(i)));
			}
		}
	}
	
	
	public static void toast(Context context, String text)
	{
		Toast.makeText( context, text, Toast.LENGTH_SHORT ).show();
	}

	
	
	/**
	 * Directories always pass, so callers can descend into them. Files pass when their lower-cased
	 * name ends with one of Defaults.MEDIA_EXTENSIONS.
	 */
	public static final FilenameFilter media_filter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            File sel = new File(dir, filename);
            
            if (sel.isDirectory())
            	return true;
            else
            {
            	for (String ext: Defaults.MEDIA_EXTENSIONS)
            	{
            		if (filename.toLowerCase().endsWith(ext))
		            	return true;
            	}
            }
            
            return false;
        }
        
	};

	/**
	 * Accepts only entries that are directories, which getMediaFiles uses to pick the folders it
	 * recurses into.
	 */
	public static final FilenameFilter directory_filter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            File sel = new File(dir, filename);
            
            return sel.isDirectory();
        }
        
	};

	
	public static String[] getStorageDirectories()
	{
		BufferedReader bufReader = null;
	    try
	    {
	    	String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	        List<String> list = new ArrayList<String>();
	        // Each /proc/mounts line is read as space-separated fields: first the device, then the
	        // mount point.
	        bufReader = new BufferedReader(new FileReader("/proc/mounts"));
	        String line;
	        while ((line = bufReader.readLine()) != null)
	        {
	            // A line is kept only if it mentions vfat or /mnt. It must then either be the
	            // primary external storage mount, or be a vold block device that is not one of the
	            // excluded secure, asec, obb, device-mapper or tmpfs mounts.
	            if (line.contains("vfat") || line.contains("/mnt"))
	            {
	                StringTokenizer tokens = new StringTokenizer(line, " ");
	                tokens.nextToken(); //device
	                String mountpoint = tokens.nextToken(); //mount point
	                if (mountpoint.equals(externalStoragePath))
	                {
	                    list.add(mountpoint);

	                }
	                else if (line.contains("/dev/block/vold"))
	                {
	                    if (!line.contains("/mnt/secure")
	                            && !line.contains("/mnt/asec")
	                            && !line.contains("/mnt/obb")
	                            && !line.contains("/dev/mapper")
	                            && !line.contains("tmpfs"))
	                    {
	                        list.add(mountpoint);
	                    }
	                }
	            }
	        }
	        
	        // A successful read with no match returns an empty array, not the fixed list below.
	        return list.toArray(new String[0]);
	    }
	    catch (FileNotFoundException f)
	    {
	        // Fall back to the default directories
	    }
	    catch (IOException e)
	    {
	        // Fall back to the default directories
	    }
	    finally
	    {
	        if (bufReader != null)
	        {
	            try
	            {
	                bufReader.close();
	            } catch (IOException e)
	            { }
	            
	        }
	    }
	    
	    // This fixed list is returned only when the mount table cannot be opened or read.
	    return new String[] {
	            "/mnt/sdcard",
	            "/media",
	            "/sdcard"
	    };
	}
	
	
	public static String findPath(String path)
	{
		// The path's segments, split on "/", are used below to rebuild the path under another
		// mount.
		ArrayList<String> pathParts = new ArrayList<String>();
		pathParts.addAll(Arrays.asList(path.split("/")));
		
		final String TAG = "findPath";
		String[] dirs = getStorageDirectories();
		Log.d(TAG, "Paths to check: " + dirs.length);
		
		if (dirs.length > 0) 
		{
			for (int i=0, len=dirs.length; i<len; i++)
			{
				Log.d(TAG, "Checking mount: " + dirs[i]);
				File mount = new File(dirs[i]);
				String[] files = mount.list();
				if (files != null)
				{
					for (int j=0, len2=files.length; j<len2; j++)
					{
						// Each top-level entry of a mount that occurs inside the path, and is also
						// a whole segment of it, anchors a rebuilt path. That path is the mount
						// followed by the segments from the entry's first occurrence onward. For
						// example, "/storage/old/Music/a.mp3" on a mount "/mnt/sdcard" that holds
						// "Music" becomes "/mnt/sdcard/Music/a.mp3".
						if (path.contains(files[j]))
						{
							Log.d(TAG, "Found possible match: " + dirs[i] + "/" + files[j]);
							
							int pp = pathParts.indexOf(files[j]);
							if (pp >= 0) 
							{
								String tmpPath = dirs[i];
								for (int k=pp; k<pathParts.size(); k++)
								{	
									tmpPath += "/" + pathParts.get(k);
								}
								Log.d(TAG, "Assembled path: " + tmpPath);
								File t = new File(tmpPath);
								// A candidate replaces the path only if it exists. Later mounts
								// and entries are matched against the replaced path, and the last
								// existing candidate wins. When none exists, the input comes back
								// unchanged.
								if (t.exists())
									path = tmpPath;
							}
							
						}
					}
				}
				else
				{
					Log.d(TAG, "No files here: " + dirs[i]);
				}
			}
		}
		else 
		{
			Log.d(TAG, "No external directories to check!!");
		}
		
		return path;
	}
	
    public static String[] getMediaFiles(String path) {
    	
    	File f = new File(path);
    	ArrayList<String> files = new ArrayList<String>();
    	
		Log.d("getMediaFiles", "path: " + path);
    	
    	// Anything that is not a directory, including a path that does not exist, comes back as a
    	// one-element array holding that path.
    	if (f.isDirectory()) 
    	{
    		Log.d("getMediaFiles", "isDir: " + path);
    		
    		String[] dir_list = f.list(directory_filter);
    		if (dir_list != null)
    		{
	            for (String dir : dir_list)
	            {
	        		Log.d("getMediaFiles", "adding dir: " + dir);
	        		// Subfolders are walked first, so their files precede this folder's own files
	        		// until the sort below.
	        		files.addAll( Arrays.asList( getMediaFiles(path + "/" + dir) ));
	            }
    		}
            
            String[] fileList = f.list(media_filter);
            if (fileList != null && fileList.length > 0)
            {
	            for (String file : fileList)
	            {
	        		// media_filter also lets folders through; those were walked above.
	        		if (new File(f, file).isFile())
	        		{
		        		Log.d("getMediaFiles", "adding file: " + path + "/" + file);
		        		files.add(path + "/" + file);
	        		}
	            }
            }
    	}
    	else
    	{
    		Log.d("getMediaFiles", "adding one file: " + path);
    		files.add( path );
    	}
    	
    	// The whole collected list is sorted by plain string order at every level of the
    	// recursion, so the final result is fully sorted by path.
    	Collections.sort(files);
    	
    	Log.d("getMediaFiles", "num files: " + files.size());
		return files.toArray(new String[0]);
    }

    
    
    public static boolean validName(String itemname) {
		// Rejects null, blank or whitespace-only names, the "Custom..." label in any letter case,
		// and any name containing a comma or a parenthesis.
		return (itemname != null && itemname.trim().length() > 0 && 
				!itemname.equalsIgnoreCase("Custom...")
				&& !itemname.contains(",") && !itemname.contains("(") && !itemname.contains(")"));
	}
    
    
	public static ArrayList<SoundData> readPlayListSoundData(Context context, String pl)
	{
		ArrayList<SoundData> sounds = new ArrayList<SoundData>(); 
		
    	BufferedInputStream bis = null;
    	try
    	{
			Log.d("readPlayList", "Trying to read: " + pl);
			// Reads the named file from app-private storage. If it cannot be opened, the outer
			// catch logs the error and an empty list is returned.
			FileInputStream fis = context.openFileInput(pl);
			bis =  new BufferedInputStream(fis);
			
	        try 
    		{
	            BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
	            String line;
	            SoundData d;
	            File f;
	            while ((line = reader.readLine()) != null) {
	              line = line.trim();
					
					// Each trimmed line is taken as a path. Only files that exist become entries,
					// each named after its file name and typed as Theme_Song; missing ones are
					// logged and skipped.
					f = new File(line);
					if (f.exists())
					{
	                	d = new SoundData(f.getName(), f.getAbsolutePath(), SoundTypes.Theme_Song);
	                	sounds.add(d);
					}
					else
					{
						Log.w("readPlayList", "Can't find file: " + line);
					}
	            }
	            //Close the input stream
	            bis.close();
    		}
    		catch (Exception e3)
    		{
    			// A read error partway through keeps the entries already collected.
    			Log.e("readPlayList", "Exception3: " + e3);
    		}
    	}
    	catch (Exception e)
    	{
    		Log.e("readPlayList", "Error reading custom files: " + e);
    	}
    	finally
    	{
    		if (bis != null)
    		{
    			try {
					bis.close();
				}
				catch (Exception e2) 
				{
					
				}
    		}
    	}
    	
    	return sounds;
	}
	
	
	public static ArrayList<String> readPlayListString(Context context, String pl)
	{
		ArrayList<String> sounds = new ArrayList<String>(); 
		
    	BufferedInputStream bis = null;
    	try
    	{
			Log.d("readPlayList", "Trying to read: " + pl);
			// Uses the same file format and error handling as readPlayListSoundData, but it
			// returns the trimmed path strings of files that exist.
			FileInputStream fis = context.openFileInput(pl);
			bis =  new BufferedInputStream(fis);
			
	        try 
    		{
	            BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
	            String line;
	            File f;
	            while ((line = reader.readLine()) != null) {
	              line = line.trim();
					
					f = new File(line);
					if (f.exists())
					{
						sounds.add(line);	            	
					}
					else
					{
						Log.d("readPlayList", "Can't find file: " + line);
					}
	            }
	            //Close the input stream
	            bis.close();
    		}
    		catch (Exception e3)
    		{
    			Log.d("readPlayList", "Exception3: " + e3);
    		}
    	}
    	catch (Exception e)
    	{
    		Log.e("readPlayList", "Error reading custom files: " + e);
    	}
    	finally
    	{
    		if (bis != null)
    		{
    			try {
					bis.close();
				}
				catch (Exception e2) 
				{
					
				}
    		}
    	}
    	
    	return sounds;
	}
	
	
	public static boolean writePlayList(Context context, String filename, ArrayList<String> file_list) 
	{
		boolean status = false;
		
    	FileOutputStream fos; 
    	BufferedOutputStream bos = null;
    	
    	try 
    	{
    		Log.d("writePlayList", "Trying to save playlist: " + filename);
    		// MODE_PRIVATE replaces any earlier file of that name. Each path is written as one
    		// line, in the platform default charset, which matches the line-by-line readers above.
    		fos = context.openFileOutput( filename, Context.MODE_PRIVATE);
    		bos = new BufferedOutputStream(fos);
	    	
	    	for (String s: file_list)
	    	{
	    		try {
		    		s += "\n";
		    		Log.d("writePlayList", "file: " + s);
	    			bos.write(s.getBytes());
	    			// Becomes true once any line is written, and a later failed line does not reset
	    			// it; a failed close does. An empty list returns false and leaves an empty file.
	    			status = true;
	    		}
	    		catch (Exception e)
	    		{
	    			Log.e("writePlayList", "Error encountered: " + e);
	    		}
	    	}
	    	
	    	// Closing flushes the buffered bytes; if that fails, the outer catch sets the result
	    	// to false.
	    	bos.close();
    	} 
    	catch (Exception e)
    	{
    		Log.e("writePlayList", "Error saving custom files: " + e);
    		status = false;
    	}
		
    	return status;
	}
	
}
