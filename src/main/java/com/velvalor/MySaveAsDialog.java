/*
 * Lets the user pick a directory and type a file name, then passes the full path to a
 * ResponseListener. showDialog must be called before anything is listed: it sets currentRoot,
 * fills the list with that directory's subdirectories behind a parent-directory row, and shows the
 * dialog. Tapping a row records it in selectedPath, which the dialog and its CustomAdapter share.
 * Tapping the same directory again, or tapping the parent row, calls showDialog on that path. Done
 * joins currentRoot, the trimmed name and the optional extension, and hands the result to the
 * listener.
 */
package com.velvalor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MySaveAsDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Directory whose subdirectories are listed; each showDialog call rewrites it, and Done uses
	 * it as the target directory.
	 */
	private String currentRoot = "/";
	/**
	 * Path of the last tapped row; a second tap on the same directory compares equal and opens it.
	 */
	String selectedPath = "";
	ResponseListener responseListener;
	ListView file_list;
	InputMethodManager imm;
	EditText file_name_view;
	Context mContext;
	CustomAdapter list_adapter;
	static final String TAG = "MySaveAsDialog";
	/**
	 * Extension without a leading dot; when empty, the name is passed on without one.
	 */
	String ext = "";
	/**
	 * Accepts only directories, so files never appear in the list.
	 */
	FilenameFilter dir_filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			File sel = new File(dir, filename);
			return sel.isDirectory();
		}
	};

	public MySaveAsDialog(Context context) {
		super(context);
		initialize(context);
	}

	public MySaveAsDialog(Context context, int themeResId) {
		super(context, themeResId);
		initialize(context);
	}

	public MySaveAsDialog(Context context, String extension) {
		super(context);
		ext = extension;
		initialize(context);
	}

	protected MySaveAsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize(context);
	}

	@Override
	public Bundle onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	public void setExtension(String extension) {
		ext = extension;
	}

	@Override
	public void finalize() {

	}

	/**
	 * The saveasdialog layout must contain dir_list and fileNameView; the three buttons are wired
	 * only if found.
	 */
	private void initialize(Context context) {
		mContext = context;
		this.setContentView(R.layout.saveasdialog);
		file_list = (ListView) findViewById(R.id.dir_list);
		file_name_view = (EditText) findViewById(R.id.fileNameView);
		file_name_view.setSelectAllOnFocus(true);
		// Select-all-on-focus makes the first keystroke replace this placeholder.
		file_name_view.setText("Custom...");
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(this);
		}
		Button doneBtn = (Button) findViewById(R.id.done_btn);
		if (doneBtn != null) {
			doneBtn.setOnClickListener(this);
		}
		Button clearBtn = (Button) findViewById(R.id.clearTextBtn);
		if (clearBtn != null) {
			clearBtn.setOnClickListener(this);
		}
	}

	/**
	 * Hides the soft keyboard before closing; cancel() also reaches this override.
	 */
	@Override
	public void dismiss() {

		imm.hideSoftInputFromWindow(file_name_view.getApplicationWindowToken(), 0);

		super.dismiss();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * Every call rebuilds the list for the given path, so it serves both the first show and each
	 * navigation step; a null path starts at the external storage directory.
	 */
	public void showDialog(String path, ResponseListener rep) {
		responseListener = rep;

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
		try {
			// mkdirs creates a missing directory chain; a SecurityException is only logged and
			// listing continues.
			mPath.mkdirs();
		}
		catch (SecurityException se) {
			Log.e(TAG, "unable to write on the sd card " + se.toString());
		}

		// The title shows only the last name component, for example "docs" for /sdcard/docs.
		this.setTitle("Current Directory: " + mPath.getName());
		String fileList[] = null;

		/*
		 * If current directory exists
		 */
		if (mPath.exists()) {
			Log.d(TAG, "File exist: " + mPath.getAbsolutePath());
			// list returns null when the directory cannot be read; that becomes an empty list.
			String sortedFiles[] = mPath.list(dir_filter);
			if (sortedFiles == null) {
				sortedFiles = new String[0];
			}
			// Names are compared lower-cased, so "Music" sorts between "docs" and "pictures".
			Arrays.sort(sortedFiles, new Comparator<String>() {
				public int compare(String entry1, String entry2) {
					return entry1.toLowerCase(Locale.US).compareTo(entry2.toLowerCase(Locale.US));
				}
			});
			ArrayList<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(sortedFiles));
			String parent_path = mPath.getParent();
			// The parent row is added only when a parent exists, so "/" has none.
			if (parent_path != null) {
				list.add(0, ".. <parent directory>");
			}
			fileList = list.toArray(new String[0]);
		}
		else {
			// When the directory does not exist and no path was given, the storage directories
			// from AppHelper are listed instead.
			if (path == null) {
				fileList = AppHelper.getStorageDirectories();
			}
			else {
				fileList = new String[0];
			}
		}

		// A new adapter per call discards the old rows and the old highlighted view.
		list_adapter = new CustomAdapter(mContext, android.R.layout.simple_list_item_1, Arrays.asList(fileList), false);
		file_list.setAdapter(list_adapter);
		// The full-screen size is applied only on the first show, after show() creates the window;
		// later navigation only swaps the adapter.
		if (!this.isShowing()) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(this.getWindow().getAttributes());
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			this.show();
			this.getWindow().setAttributes(params);
			if (file_name_view != null) {
				imm.showSoftInput(file_name_view, InputMethodManager.SHOW_IMPLICIT);
				file_name_view.selectAll();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Ignores positions outside the current adapter, which showDialog replaces on navigation.
		if (position < 0 || position >= list_adapter.getCount()) {
			return;
		}

		view.setSelected(true);
		File mPath = new File(currentRoot);
		String mChosenFile = list_adapter.getItem(position);
		Log.d(TAG, "Clicked on path: " + mChosenFile);
		// The parent row's label is reduced to "..". Its path becomes the parent of currentRoot,
		// or currentRoot itself when there is no parent.
		if (mChosenFile.startsWith("..")) {
			mChosenFile = "..";
		}
		File file = new File(currentRoot + "/" + mChosenFile);
		String path = currentRoot + "/" + mChosenFile;
		if (mChosenFile.startsWith("..")) {
			path = mPath.getParent();
		}
		if (path == null) {
			if (mChosenFile.startsWith("..")) {
				path = mPath.getAbsolutePath();
			}
			else {
				path = mPath.getAbsolutePath() + "/" + mChosenFile;
			}
		}

		boolean samePathSelected = false;
		// A first tap only records the path; a second tap on the same directory matches, ignoring
		// case.
		if (path.equalsIgnoreCase(selectedPath) && file.isDirectory()) {
			samePathSelected = true;
		}
		selectedPath = path;
		// The parent row navigates at once, without a second tap.
		if (mChosenFile.startsWith("..")) {
			if (file.isDirectory()) {
				Log.d(TAG, "accessing: " + path);
				showDialog(path, responseListener);
			}
		}
		else if (file.isDirectory() && samePathSelected) {
			Log.d(TAG, "accessing: " + path);
			showDialog(path, responseListener);
		}
	}

	/**
	 * Builds the rows and handles taps on each row's name view, since getView makes this adapter
	 * that view's click listener.
	 */
	public class CustomAdapter extends ArrayAdapter<String> implements View.OnClickListener {

		public Context mContext;
		/**
		 * Last tapped name view, unhighlighted when another one is tapped.
		 */
		private View selectedView = null;
		boolean out_list_flag = false;

		public CustomAdapter(Context context, int textViewResourceId, List<String> objects, boolean out) {
			super(context, textViewResourceId, objects);
			mContext = context;
			out_list_flag = out;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Rows are inflated once and then recycled; the ViewHolder keeps the name view so
			// rebinding skips findViewById.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.file_list_items, parent, false);
				TextView item = (TextView) view.findViewById(R.id.list_item_name);
				item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.custom_file_selector));
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name = item;
				view.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			// The listener, text and highlight are set on every bind because a recycled view may
			// show a different row.
			holder.name.setOnClickListener(this);
			holder.name.setText(getItem(position));

			// Only the last path component counts: the row "docs" is highlighted while selectedPath
			// is "/sdcard/docs".
			if (selectedPath != null && selectedPath.endsWith("/" + holder.name.getText().toString())) {
				holder.name.setSelected(true);
			}
			else {
				holder.name.setSelected(false);
			}
			return view;
		}

		class ViewHolder {

			protected TextView name;

		}

		/**
		 * Same navigation as onItemClick, but the path is normalised before comparison and stored
		 * through AppHelper.findPath. The same-path test here does not require a directory, though
		 * navigation still does.
		 */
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
			if (mChosenFile.startsWith("..")) {
				mChosenFile = "..";
			}
			File file = new File(currentRoot + "/" + mChosenFile);
			String path = currentRoot + "/" + mChosenFile;
			if (mChosenFile.startsWith("..")) {
				path = mPath.getParent();
			}
			if (path == null) {
				if (mChosenFile.startsWith("..")) {
					path = mPath.getAbsolutePath();
				}
				else {
					path = mPath.getAbsolutePath() + "/" + mChosenFile;
				}
			}

			boolean samePathSelected = false;
			// With currentRoot "/sdcard/", tapping "docs" builds "/sdcard//docs", which becomes
			// "/sdcard/docs" here.
			path = path.replace("//", "/");
			if (path.equalsIgnoreCase(selectedPath)) {
				samePathSelected = true;
			}
			selectedPath = AppHelper.findPath(path);
			Log.d(TAG, "selectedPAth=" + selectedPath + ", path=" + path + ", equals=" + samePathSelected);
			if (mChosenFile.startsWith("..")) {
				if (file.isDirectory()) {
					showDialog(path, responseListener);
				}
			}
			else if (file.isDirectory() && samePathSelected) {
				showDialog(path, responseListener);
			}

		}

	}

	/**
	 * Clear, Done and Cancel share this handler and are told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.clearTextBtn) {
			file_name_view.setText("");
			file_name_view.requestFocus();
			imm.showSoftInput(file_name_view, InputMethodManager.SHOW_IMPLICIT);
		}
		if (id == R.id.done_btn) {
			File curdir = new File(currentRoot);
			// Done stays open while currentRoot is missing or not writable, so another directory
			// can be chosen.
			if (!curdir.exists() || !curdir.canWrite()) {
				Toast.makeText(mContext, "Cannot write to current directory, please choose another", Toast.LENGTH_LONG).show();
			}
			else {
				String fileName = "" + file_name_view.getText();
				fileName = fileName.trim();
				if (AppHelper.validName(fileName)) {
					// The extension is added only if absent: with ext "txt", "notes" becomes
					// "notes.txt" and "notes.txt" stays as is. The check is case-sensitive, so
					// "notes.TXT" becomes "notes.TXT.txt".
					if (ext.length() > 0 && !fileName.endsWith("." + ext)) {
						fileName += "." + ext;
					}
					// currentRoot may already end in "/", so the result can contain "//", as in
					// "/sdcard//notes.txt".
					responseListener.handleResponse(currentRoot + "/" + fileName);
					this.dismiss();
				}
				else {
					Toast.makeText(mContext, "Please enter a valid filename", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.cancel_btn) {
			// cancel() also calls dismiss, which hides the keyboard a second time.
			imm.hideSoftInputFromWindow(file_name_view.getApplicationWindowToken(), 0);
			this.cancel();
		}

	}
}
