/*
 * Shows a full-screen list of the audio titles found in the device's external media store, plays a
 * preview when a title is tapped, and hands the chosen file path to a ResponseListener when Select
 * is pressed. One static player is shared by every dialog instance, and each lifecycle hook stops
 * it so a preview never outlives the visible dialog. showDialog first queries the store, then on
 * the first row tries to match the stored path against a storage mount whose copy of the path
 * exists. Every path is rebuilt against that mount before it is kept in the title-to-path map.
 */
package com.velvalor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MediaDialog extends Dialog implements AdapterView.OnItemClickListener, android.view.View.OnClickListener
{
	static final String TAG = "MyFileDialog";

	ListView file_list;
	/**
	 * Shared across instances: a new dialog reuses the existing player instead of creating
	 * another.
	 */
	static MyMediaPlayer mediaPlayer;
	static int newestDialog = 0;
	/**
	 * Each construction bumps the static counter, so the first dialog gets 1, the next 2, and only
	 * the latest equals newestDialog.
	 */
	int dialogNumber = ++newestDialog;
	/**
	 * Empty means nothing chosen yet; the Select button ignores clicks until a row sets it.
	 */
	String selectedPath = "";
	/**
	 * Maps each song title to its adjusted file path; the list shows only the keys.
	 */
	HashMap<String, String> files = new HashMap<String, String>();
	Activity mContext;
	ResponseListener responseListener;
	boolean directoriesSelectable = false;

	public MediaDialog(Activity context) {
		super(context);
		initialize(context);
	}

	public MediaDialog(Activity context, int pref) {
		super(context, pref);
		initialize(context);
	}

	protected MediaDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize(context);
	}

	/**
	 * Losing focus, for example to another window, stops the preview before the default handling
	 * runs.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
		if (!hasFocus) {
			mediaPlayer.stopPlayer();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public Bundle onSaveInstanceState() {
		mediaPlayer.stopPlayer();
		return super.onSaveInstanceState();
	}

	@Override
	public void finalize() {
		// Only the newest dialog's finalizer stops the shared player, so an old one cannot cut off
		// a newer dialog's preview.
		if (dialogNumber == newestDialog)
			mediaPlayer.stopPlayer();
	}
	
	private void initialize(Activity context) {
		mContext = context;
		setContentView(R.layout.mediadialog);
		file_list = (ListView) findViewById(R.id.file_dialog_list);

		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);

		Button selectBtn = (Button) findViewById(R.id.select_btn);
		selectBtn.setOnClickListener(this);

		// Later dialogs stop any preview still playing and point the shared player at their own
		// activity.
		if(mediaPlayer == null)
			mediaPlayer = new MyMediaPlayer(mContext);
		else {
			mediaPlayer.stopPlayer();
			mediaPlayer.mContext = context;
		}
	}

	@Override
	public void dismiss() {
		mediaPlayer.stopPlayer();
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		mediaPlayer.stopPlayer();
		super.onStop();
	}

	/**
	 * Must run after construction, because it needs the list view and player that initialize sets
	 * up.
	 */
	public void showDialog(ResponseListener rep) {
		mediaPlayer.stopPlayer();
		responseListener = rep;

		setTitle("Select a Song");

        String[] proj = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.SIZE };
        Cursor musiccursor = mContext.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                           proj, null, null, null);
        // An empty result skips the loop, leaving the map empty so the "No music files" toast
        // appears below.
        if (musiccursor.getCount() > 0) 
        {
        	musiccursor.moveToFirst();
            boolean firstPass = true;
            
            while (musiccursor.isAfterLast() == false ) 
            {
                String path = musiccursor.getString(musiccursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Mount matching runs on only one row per dialog: externalRootFound is an instance
                // field that stays true, so later calls reuse the first result.
                if(firstPass && !externalRootFound) {
	                ArrayList<String> pathParts = new ArrayList<String>();
	                pathParts.addAll(Arrays.asList(path.split("/")));
	
	                Log.d(TAG, "Checking path: " + path);
					// Let's see if we match anything in the mount points
	                String mounts[] = AppHelper.getStorageDirectories();
	                Log.d(TAG, "Paths to check: " + mounts.length);

				    if(mounts.length > 0) {
					    // We got results so loop over them
					    for(int i = 0, len = mounts.length; (i < len) && !externalRootFound; i++) {
							Log.d(TAG, "Checking mount: " + mounts[i]);
					    	File dir = new File(mounts[i]);
						    	String dirFiles[] = dir.list();
						    	
							if(dirFiles != null) {
						        for(int j = 0, len2 = dirFiles.length; (j < len2) && !externalRootFound; j++) {
							        
			                    	// The substring test is only a cheap filter; indexOf below
			                    	// requires the entry to be a whole path component.
			                    	if(path.contains(dirFiles[j])) {
			                    		Log.d(TAG, "Found possible match: " + mounts[i] + "/" + dirFiles[j]);
		                    			// Example: path "/mnt/sdcard/Music/a.mp3" splits to ["",
		                    			// "mnt", "sdcard", "Music", "a.mp3"]; entry "Music" gives
		                    			// pp = 3, and mount "/storage/x" yields
		                    			// "/storage/x/Music/a.mp3".
		                    			int pp = pathParts.indexOf(dirFiles[j]);
		                    			if(pp >= 0) {
		                    				
		    		    	            	// Build a test path to make sure it works
		    		    	                String tmpPath = mounts[i];
		    		    	                for(int k = pp; k < pathParts.size(); k++) {
												tmpPath += "/" + pathParts.get(k);
		    		    	                }
		    		    	                Log.d(TAG, "Assembled path: " + tmpPath);
		    		    	                File file = new File(tmpPath);
		    		    	                if(file.exists()) {
				                    			pathPrefixIndex = pp;
				                    			externalPathRoot = mounts[i];
				                    			externalRootFound = true;
		    		    	                }
		                    			}
			        				}
						        }
							}
							else {
								Log.d(TAG, "No directories here: " + mounts[i]);
							}
					    }
				    } else {
                    	// With no mounts, root "" and index 0 make adjustPath rebuild each
                    	// absolute path unchanged, since empty leading parts are skipped.
                    	pathPrefixIndex = 0;
                    	externalPathRoot = "";
                    	externalRootFound = true;
				    }
		            firstPass = false;
                }
                
                path = adjustPath(path);
                
                String songName = musiccursor.getString(musiccursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                // Titles are map keys, so a later row with the same title replaces the earlier
                // path.
                files.put(songName, path);
                musiccursor.moveToNext();
            }
        }
        
		String[] mFileList;
		if (files.size() > 0) {
			mFileList = files.keySet().toArray(new String[] {});
		} else {
			AppHelper.toast(mContext, "No music files");
			mFileList = new String[] {};
		}
		// String natural order, so the listing is sorted case-sensitively.
		Arrays.sort(mFileList);
		list_adapter = new CustomAdapter(mContext, android.R.layout.simple_list_item_1, Arrays.asList(mFileList));
		file_list.setAdapter(list_adapter);

		
		// The full-screen size is copied from the current attributes and applied only after
		// show(), and a dialog already on screen just gets its list refreshed.
		if (!isShowing()) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			show();
			getWindow().setAttributes(lp);
		}
	}
	
	int pathPrefixIndex = 0;
	String externalPathRoot = "";
	boolean externalRootFound = false;
	/**
	 * Example: with root "/storage/x" and index 3, "/mnt/sdcard/Music/a.mp3" becomes
	 * "/storage/x/Music/a.mp3". Empty components from doubled or leading slashes are dropped.
	 */
	private String adjustPath(String path) {
        if(pathPrefixIndex >= 0) {
        	String tmpPath = externalPathRoot;
        	// Break the path into components
            ArrayList<String> pathParts = new ArrayList<String>();
            pathParts.addAll(Arrays.asList(path.split("/")));

            for(int k = pathPrefixIndex; k < pathParts.size(); k++) {
            	String aPart = pathParts.get(k);
            	if(aPart.trim().length() > 0) {
	                Log.d(TAG, "Path " + k + "=" + aPart);
	                tmpPath += "/";
	                tmpPath += aPart;
            	}
            }
            Log.d(TAG, "Adjusted path: " + tmpPath);
            
            // Let's make sure it exists..
            File f = new File(tmpPath);
            // If the rebuilt file is missing, the media store's own path is returned unchanged.
            if(f.exists()) {
            	return tmpPath;
            }

        }    	
        return path;
	}

	CustomAdapter list_adapter;

	/**
	 * Rows handle their own clicks and track one highlighted view, so the dialog's selection and
	 * the row highlight stay in step.
	 */
	public class CustomAdapter extends ArrayAdapter<String> implements View.OnClickListener
    {
        public Context mContext;
     
        public CustomAdapter(Context context,
                             int textViewResourceId,
                             List<String> objects) {
             super(context, textViewResourceId, objects);
             mContext = context;
        }
     
        private View selectedView = null;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             View view = convertView;
             if(convertView == null)
             {
                  LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  view = inflater.inflate(R.layout.file_list_items, parent, false); 
                  TextView name = (TextView) view.findViewById(R.id.list_item_name);
                  name.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.custom_file_selector));
                  ViewHolder viewHolder = new ViewHolder();
                  viewHolder.name = name;
                  view.setTag(viewHolder);
             }
             ViewHolder holder = (ViewHolder) view.getTag();
             // The listener is set on every bind, because recycled rows may come from a holder
             // created for another position.
             holder.name.setOnClickListener(this);
             holder.name.setText(this.getItem(position));
             
             // Recycled rows keep their old state, so selection is set both ways. A row counts as
             // selected when its title maps to selectedPath.
             if(selectedPath.equals(files.get(holder.name.getText().toString()))) {
            	 holder.name.setSelected(true);
             } else {
            	 holder.name.setSelected(false);
             }
             
             return view;
        }

        @Override
	    public void onClick(View v) {
			TextView view = (TextView)v;
			if(selectedView != null) {
				selectedView.setSelected(false);
			}
			v.setSelected(true);
			selectedView = v;

			mediaPlayer.stopPlayer();
			selectedPath = files.get(view.getText());
			// Hardware volume keys now control the music stream while this dialog has focus.
			// ADJUST_SAME with FLAG_SHOW_UI only shows the volume panel without changing the
			// level.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			mediaPlayer.playFile(selectedPath, MyMediaPlayer.PlayMode.FROM_START, 0);
 
        }
        
         class ViewHolder{
             protected TextView name;
        }
    }

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Guards against positions outside the adapter before looking up the path.
		if (position >= 0 && position < list_adapter.getCount()) {
			view.setSelected(true);
			mediaPlayer.stopPlayer();
			selectedPath = files.get(list_adapter.getItem(position));
			Log.d(TAG, "Clicked on path: " + selectedPath);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			        AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			mediaPlayer.playFile(selectedPath, MyMediaPlayer.PlayMode.FROM_START, 0);
		}
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.select_btn) {
			// Only a chosen path is reported; the dialog then closes through dismiss(), which also
			// stops the preview.
			if (selectedPath.length() > 0) {
				Log.d(TAG, "Selecting path: " + selectedPath);
				responseListener.handleResponse(selectedPath);
				dismiss();
			}
		} else if (id == R.id.cancel_btn) {
			cancel();
		}
	}

}
