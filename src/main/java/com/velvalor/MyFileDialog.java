/*
 * Shows a folder's sub-folders and media files in a full-screen dialog and lets the user pick a
 * file, or a folder when allowed. showDialog builds the rows for currentRoot and is called again
 * by the row adapter to move between folders, so currentRoot, selectedPath and the listener carry
 * over from folder to folder. The adapter's row click works out the tapped path, stores it in
 * selectedPath and opens folders. The Select button then checks selectedPath and passes it to the
 * ResponseListener before dismissing. Rows hold names relative to currentRoot, with the parent row
 * first when the folder has a parent.
 */
package com.velvalor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Music file browser: lists the sub-folders and media files of a folder under a parent row. A tap
 * selects a row, a second tap on a folder opens it, and the parent row opens at once. Select
 * passes the selected file, or folder when folders are selectable, to the ResponseListener.
 */
public class MyFileDialog extends Dialog implements View.OnClickListener {
	static final String TAG = "MyFileDialog";

	/**
	 * The folder on screen.
	 */
	private String currentRoot = "/";
	/**
	 * The last tapped path, empty until the first tap. Select hands this on.
	 */
	String selectedPath = "";
	ResponseListener responseListener;
	boolean directoriesSelectable = false;
	ListView file_list;
	CustomAdapter list_adapter;
	Activity mContext;

	public MyFileDialog(Activity context) {
		super(context);
		mContext = context;
		setContentView(R.layout.filedialog);
		file_list = (ListView) findViewById(R.id.file_dialog_list);

		Button selectBtn = (Button) findViewById(R.id.select_btn);
		selectBtn.setOnClickListener(this);

		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Also used for navigation: each folder opened is shown through this call.
	 */
	public void showDialog(String path, ResponseListener rep, boolean directoriesSelectable) {
		responseListener = rep;
		this.directoriesSelectable = directoriesSelectable;

		// The starting folder is the external storage root with a trailing slash, or "/" when
		// there is none; a non-null path replaces it with AppHelper.findPath(path).
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			currentRoot = root.getAbsolutePath() + "/";
		}
		else {
			currentRoot = "/";
		}
		if (path != null) {
			currentRoot = AppHelper.findPath(path);
		}
		File mPath = new File(currentRoot);
		if (directoriesSelectable) {
			setTitle("Select File or Directory: " + mPath.getName());
		}
		else {
			setTitle("Select File: " + mPath.getName());
		}

		String[] fileList;
		if (mPath.exists()) {
			Log.d(TAG, "File exist: " + mPath.getAbsolutePath());
			// media_filter passes folders and the media files.
			String sortedFiles[] = mPath.list(AppHelper.media_filter);
			if (sortedFiles == null) {
				sortedFiles = new String[0];
			}
			// Names are compared in lower case under US locale rules, so "b.mp3" and "A" sort as
			// "A", "b.mp3" whatever the device language.
			Arrays.sort(sortedFiles, new Comparator<String>() {
				public int compare(String entry1, String entry2) {
					return entry1.toLowerCase(Locale.US).compareTo(entry2.toLowerCase(Locale.US));
				}
			});
			ArrayList<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(sortedFiles));
			// The parent row is added only when the folder has a parent; the row click recognises
			// it by its ".." prefix.
			if (mPath.getParent() != null) {
				list.add(0, ".. <parent directory>");
			}
			fileList = list.toArray(new String[0]);
		}
		else {
			// When the folder does not exist and no path was given, the rows are the storage
			// folders from AppHelper; a given path that does not exist shows an empty list.
			if (path == null) {
				fileList = AppHelper.getStorageDirectories();
			}
			else {
				fileList = new String[0];
			}
		}

		// A new adapter on each call, so the previous folder's rows and its highlighted view are
		// dropped.
		list_adapter = new CustomAdapter(mContext, android.R.layout.simple_list_item_1, Arrays.asList(fileList));
		file_list.setAdapter(list_adapter);

		// When moving between folders the dialog is already showing, so only the first call sets
		// the full-screen size, and it is applied after show().
		if (!isShowing()) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			show();
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Each row's TextView uses this adapter as its click listener; selectedView holds the last
	 * tapped row so its highlight can be cleared on the next tap.
	 */
	public class CustomAdapter extends ArrayAdapter<String> implements View.OnClickListener {
		public Context mContext;
		private View selectedView = null;

		public CustomAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.file_list_items, parent, false);
				TextView item = (TextView) view.findViewById(R.id.list_item_name);
				item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.custom_file_selector));
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name = item;
				view.setTag(viewHolder);
			}

			// Recycled rows keep their holder, so only the click listener, text and selected state
			// are set here.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.name.setOnClickListener(this);
			holder.name.setText(getItem(position));
			// A row shows as selected when selectedPath ends with "/" plus its text, e.g.
			// "/sdcard/Music/a.mp3" marks the row "a.mp3".
			holder.name.setSelected(selectedPath.endsWith("/" + holder.name.getText()));
			return view;
		}

		class ViewHolder {
			protected TextView name;
		}

		@Override
		public void onClick(View v) {
			TextView view = (TextView) v;
			if (selectedView != null) {
				selectedView.setSelected(false);
			}
			v.setSelected(true);
			selectedView = v;
			File mPath = new File(currentRoot);
			String mChosenFile = view.getText().toString();
			Log.d(TAG, "Clicked on path: " + mChosenFile);
			// The parent row's full label is cut down to "..", so file becomes currentRoot +
			// "/..".
			if (mChosenFile.startsWith("..")) {
				mChosenFile = "..";
			}
			File file = new File(currentRoot + "/" + mChosenFile);
			// With currentRoot "/sdcard/Music/" and row "a.mp3" this gives "/sdcard/Music//a.mp3",
			// which the replace below turns into "/sdcard/Music/a.mp3".
			String path = currentRoot + "/" + mChosenFile;
			if (mChosenFile.startsWith("..")) {
				path = mPath.getParent();
			}
			// At the filesystem root there is no parent, so the parent row stays here.
			if (path == null) {
				if (mChosenFile.startsWith("..")) {
					path = mPath.getAbsolutePath();
				}
				else {
					path = mPath.getAbsolutePath() + "/" + mChosenFile;
				}
			}
			path = path.replace("//", "/");
			// This compares against the previous tap, case-insensitively, before selectedPath is
			// overwritten with this one.
			boolean samePathSelected = path.equalsIgnoreCase(selectedPath);
			selectedPath = AppHelper.findPath(path);

			// The parent row opens on its first tap, as long as currentRoot + "/.." is a
			// directory.
			if (mChosenFile.startsWith("..")) {
				if (file.isDirectory()) {
					showDialog(path, responseListener, directoriesSelectable);
				}
			}
			else if (file.isDirectory() && samePathSelected) {
				// a second tap on the same folder opens it
				Log.d(TAG, "accessing: " + path);
				showDialog(path, responseListener, directoriesSelectable);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.select_btn) {
			// Select does nothing until a row has been tapped.
			if (selectedPath.length() > 0) {
				// The tapped path is checked again here; a missing path or a folder that cannot be
				// selected only shows a toast and leaves the dialog open.
				File f = new File(selectedPath);
				if (!f.exists()) {
					AppHelper.toast(mContext, "Path to file invalid: " + selectedPath);
				}
				else if (f.isDirectory() && !directoriesSelectable) {
					AppHelper.toast(mContext, "Must select a valid file");
				}
				else {
					Log.d(TAG, "Selecting path: " + selectedPath);
					responseListener.handleResponse(selectedPath);
					dismiss();
				}
			}
		}
		else if (id == R.id.cancel_btn) {
			// Cancel closes the dialog without calling the listener.
			cancel();
		}
	}
}
