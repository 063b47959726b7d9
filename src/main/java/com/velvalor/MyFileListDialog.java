/*
 * Runs a full-screen dialog that browses one storage directory at a time in an upper list and
 * builds an ordered playlist of media file paths in a lower expandable list. The shared state is
 * selectedFiles (the playlist), fileDetails (durations in seconds keyed by absolute path),
 * total_duration and outIndex (the lit playlist row). Picking the mode calls initialize, which
 * reloads the layout. showDialog must come after it, because it creates both adapters and fills
 * the lists. Playback goes through the dialog's own MyMediaPlayer, or through the registered
 * MyMediaControllers when controlPlay is set. Done passes selectedFiles to the ResponseListener.
 */
package com.velvalor;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalor.list_view.DragListener;
import com.velvalor.list_view.DragNDropListView;
import com.velvalor.list_view.DropListener;
import com.velvalor.list_view.RemoveListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyFileListDialog extends Dialog implements
		android.view.View.OnClickListener, MyMediaPlayer.CompleteListener {
	static final String TAG = "MyFileListDialog";

	/**
	 * Holds one file's length in whole seconds, as getDuration measures it; 0 when the length
	 * could not be read.
	 */
	class FileDetails {
		long duration_sec = 0;
	}

	/**
	 * EditMode shows the file browser and Add button and hides Prev/Next. The two player modes
	 * hide the browser. PlayerOnlyMode also hides Done and turns off drag, drop and swipe editing.
	 */
	public enum FileMode {
		EditMode, PlayerEditMode, PlayerOnlyMode
	}

	/**
	 * External playback target: when controlPlay is true, the play/pause, prev, next and
	 * completion paths call these instead of the built-in player.
	 */
	public interface MyMediaController {
		void play(int index);

		void pause();

		void next();

		void prev();
	}

	Context mContext;
	ResponseListener responseListener;
	private String currentRoot = "/";
	ListView file_list;
	InAdapter in_list_adapter;
	DragNDropListView out_list;
	OutAdapter out_list_adapter;
	TextView totalTime;
	MyMediaPlayer mediaPlayer;

	/**
	 * Offset between out_list positions and selectedFiles indices in the swipe callback; nothing
	 * shown changes it, so at 0 the two match.
	 */
	int numHeader = 0;
	/**
	 * controlPlay routes playback to the controllers; currentPlaying mirrors the play/pause button
	 * state when controllers play.
	 */
	boolean controlPlay = false, currentPlaying = false;
	ArrayList<MyMediaController> controllers = new ArrayList<MyMediaController>();

	/**
	 * Only stores the flag; the next play, prev, next or completion event reads it to choose
	 * between the built-in player and the controllers.
	 */
	public void setControlPlaying(boolean controlPlaying) {
		this.controlPlay = controlPlaying;
	}

	/**
	 * Swaps the play/pause button's background between the platform pause and play icons; the null
	 * check covers a layout without that button.
	 */
	public void setPlaying(boolean playing) {
		this.currentPlaying = playing;

		View btnView = findViewById(R.id.play_pause);
		if (btnView != null) {
			if (currentPlaying) {
				btnView.setBackgroundDrawable(getContext().getResources()
						.getDrawable(android.R.drawable.ic_media_pause));
			} else {
				btnView.setBackgroundDrawable(getContext().getResources()
						.getDrawable(android.R.drawable.ic_media_play));
			}
		}
	}

	long total_duration = 0;
	Handler handler = new Handler();

	/**
	 * Ignores null and controllers already registered, so each controller receives one call per
	 * event.
	 */
	public void addMyMediaController(MyMediaController c) {
		if (c != null && !controllers.contains(c)) {
			controllers.add(c);
		}
	}

	/**
	 * Stores the index and redraws the rows, so the highlight moves to it.
	 */
	public void setCurrentIndex(int index) {
		outIndex = index;
		out_list.invalidateViews();
	}

	/**
	 * All three constructors run initialize right away, so the layout, buttons and player exist
	 * before any mode setter or showDialog call.
	 */
	public MyFileListDialog(Context context) {
		super(context);
		initialize(context);
	}

	public MyFileListDialog(Context context, int pref) {
		super(context, pref);
		initialize(context);
	}

	protected MyFileListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize(context);
	}

	ArrayList<String> selectedFiles = new ArrayList<String>();
	HashMap<String, FileDetails> fileDetails = new HashMap<String, FileDetails>();
	String selectedPath = "";
	String outSelectedPath = "";
	boolean directoriesSelectable = true;
	private FileMode mode = FileMode.EditMode;
	int outIndex = -1;

	/**
	 * Each mode setter reruns initialize, which reloads the layout and stops the player. A
	 * showDialog call must follow to rebuild the adapters for the new views.
	 */
	public void setEditMode() {
		mode = FileMode.EditMode;
		initialize(mContext);
	}

	public void setPlayerEditMode() {
		mode = FileMode.PlayerEditMode;
		initialize(mContext);
	}

	public void setPlayerOnlyMode() {
		mode = FileMode.PlayerOnlyMode;
		initialize(mContext);
	}

	/**
	 * Used only by showDialog to list the browsed directory; a null argument keeps the earlier
	 * filter.
	 */
	FilenameFilter custom_filter = null;

	public void setFilenameFilter(FilenameFilter f) {
		if (f != null) {
			custom_filter = f;
		}
	}

	/**
	 * Re-applies the outIndex highlight whenever focus changes, so the lit row stays in step after
	 * the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		setOutSelected();
	}

	/**
	 * Stops playback whenever the dialog state is saved, so no track keeps playing once the dialog
	 * goes to the background.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		stopPlayer();
		return super.onSaveInstanceState();
	}

	@Override
	public void finalize() {
		stopPlayer();
	}

	/**
	 * Does nothing when outIndex is out of range, for example -1 before any row is chosen or past
	 * the end after removals.
	 */
	public void setOutSelected() {
		if (outIndex >= 0 && outIndex < selectedFiles.size()) {
			outSelectedPath = selectedFiles.get(outIndex);
			// getGroupView lights the row at outIndex, so redrawing the rows moves the highlight.
			out_list.invalidateViews();
			// Scrolls the expandable list so the lit group is in view.
			out_list.setSelectedGroup(outIndex);
		}
	}

	/**
	 * Reloads the whole content view, so every view field is looked up again and every button
	 * listener is attached again each time this runs.
	 */
	private void initialize(Context context) {
		this.mContext = context;

		this.setContentView(R.layout.multifiledialog);

		totalTime = (TextView) findViewById(R.id.totalTimeText);

		file_list = (ListView) findViewById(R.id.file_dialog_list);
		TextView fHeader = new TextView(context);
		fHeader.setBackgroundColor(Color.TRANSPARENT);

		// The header takes position 0 in file_list; InAdapter does its own click handling on the
		// row text, so header offsets do not enter its index math.
		fHeader.setText("Select files...");
		file_list.addHeaderView(fHeader);

		if (mode != FileMode.EditMode) {
			// remove select items from list
			if (file_list != null) {
				file_list.setVisibility(View.GONE);
			}
			// remove add files button
			View v = findViewById(R.id.add_to_list_btn);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		} else {
			if (file_list != null) {
				file_list.setVisibility(View.VISIBLE);
			}
			View v = findViewById(R.id.next);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
			v = findViewById(R.id.prev);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}

		// out_list holds the playlist; its adapter is set only in showDialog.
		out_list = (DragNDropListView) findViewById(R.id.out_list);
		out_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		View bt;
		bt = findViewById(R.id.cancel_btn);
		if (bt != null) {
			// In PlayerOnlyMode the cancel button is the only way out, so its label becomes "Done"
			// and the real Done button is hidden below.
			if (mode == FileMode.PlayerOnlyMode) {
				((Button) bt).setText("Done");
			}
			bt.setOnClickListener(this);
		}

		bt = findViewById(R.id.add_to_list_btn);
		if (bt != null) {
			bt.setOnClickListener(this);
		}

		bt = findViewById(R.id.done_btn);
		if (bt != null) {
			if (mode == FileMode.PlayerOnlyMode) {
				bt.setVisibility(View.GONE);
			} else {
				bt.setOnClickListener(this);
			}
		}

		bt = findViewById(R.id.next);
		if (bt != null) {
			bt.setOnClickListener(this);
		}

		bt = findViewById(R.id.prev);
		if (bt != null) {
			bt.setOnClickListener(this);
		}

		bt = findViewById(R.id.play_pause);
		if (bt != null) {
			bt.setOnClickListener(this);
		}
		// The player is created once and survives later initialize calls; on a re-run any current
		// track is stopped instead.
		if (mediaPlayer == null) {
			mediaPlayer = new MyMediaPlayer(mContext);
			mediaPlayer.addCompleteListener(this);
		} else {
			stopPlayer();
		}
	}

	/**
	 * Appends inList, then measures every entry of selectedFiles with getDuration, adds each
	 * length to total_duration and records it in fileDetails. Each getDuration prepares a
	 * MediaPlayer, so this blocks for as long as all files take to probe.
	 */
	public void initializeList(ArrayList<String> inList) {
		selectedFiles.addAll(inList);
		for (String f : selectedFiles) {
			FileDetails fd = new FileDetails();
			fd.duration_sec = getDuration(f);
			total_duration += fd.duration_sec;
			fileDetails.put(f, fd);
		}
	}

	/**
	 * dismiss, onStop and the state save all stop the player first, so playback ends however the
	 * dialog goes away.
	 */
	@Override
	public void dismiss() {
		stopPlayer();
		super.dismiss();
	}

	@Override
	protected void onStop() {
		stopPlayer();
		super.onStop();
	}

	/**
	 * Needs out_list_adapter, so it can only run after showDialog has created it.
	 */
	public void updateOutList() {
		out_list_adapter.notifyDataSetChanged();
		setTotalTime();
	}

	/**
	 * Player modes put the total into the window title and hide the text view; EditMode shows it
	 * in the text view, or hides it when the total is 0. The seconds are converted to milliseconds
	 * for AppHelper.getTimeString: 125 s gives 125000 ms with no suffix, while 45 s gives 45000 ms
	 * plus " secs".
	 */
	public void setTotalTime() {
		if (mode != FileMode.EditMode) {
			if (total_duration > 0) {
				if (total_duration >= 60) {
					setTitle("(" + selectedFiles.size() + ") Total time: "
							+ AppHelper.getTimeString(total_duration * 1000, 0));
				} else {
					setTitle("(" + selectedFiles.size() + ") Total time: "
							+ AppHelper.getTimeString(total_duration * 1000, 0) + " secs");
				}
			}
			if (totalTime != null) {
				totalTime.setVisibility(View.GONE);
			}
		} else {
			if (totalTime != null) {
				if (total_duration > 0) {
					totalTime.setVisibility(View.VISIBLE);
					if (total_duration >= 60) {
						totalTime.setText("(" + selectedFiles.size()
								+ ") Total time: "
								+ AppHelper.getTimeString(total_duration * 1000, 0));
					} else {
						totalTime.setText("(" + selectedFiles.size()
								+ ") Total time: "
								+ AppHelper.getTimeString(total_duration * 1000, 0) + " secs");
					}
				} else {
					totalTime.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fills both lists for one directory and shows the dialog if it is hidden. Navigation, Back
	 * and drops all call it again to refresh.
	 */
	public void showDialog(String path, ResponseListener rep,
			boolean directoriesSelectable) {
		responseListener = rep;
		this.directoriesSelectable = directoriesSelectable;

		// The starting root is the external storage directory with a trailing slash, or "/" when
		// none is reported. A non-null path then replaces it: "." means "/", and anything else
		// goes through AppHelper.findPath.
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			currentRoot = root.getAbsolutePath() + "/";
		} else {
			currentRoot = "/";
		}
		if (path != null) {
			if (path.equalsIgnoreCase(".")) {
				currentRoot = "/";
			} else {
				currentRoot = AppHelper.findPath(path);
			}
		}
		File mPath = new File(currentRoot);
		try {
			// Creates the directory if it is missing; a SecurityException is only logged and the
			// listing below copes with a missing directory.
			mPath.mkdirs();
		} catch (SecurityException e) {
			Log.e(TAG, "unable to write on the sd card " + e.toString());
		}
		if (directoriesSelectable) {
			setTitle("Select Files or Directories: " + mPath.getName());
		} else {
			setTitle("Select files: " + mPath.getName());
		}
		setTotalTime();
		String[] mFileList;
		if (mPath.exists()) {
			Log.d(TAG, "File exist: " + mPath.getAbsolutePath());
			if (custom_filter != null) {
				mFileList = mPath.list(custom_filter);
			} else {
				mFileList = mPath.list();
			}
			if (mFileList != null && mFileList.length > 1) {
				// Sorts names case-insensitively with a fixed locale: "b.mp3", "A.mp3", "c"
				// becomes "A.mp3", "b.mp3", "c".
				Arrays.sort(mFileList, new Comparator<String>() {
					@Override
					public int compare(final String entry1, final String entry2) {
						return entry1.toLowerCase(Locale.US).compareTo(
								entry2.toLowerCase(Locale.US));
					}
				});
			}
			ArrayList<String> list = new ArrayList<String>();
			if (mFileList != null) {
				list.addAll(Arrays.asList(mFileList));
			}
			String parent_path = mPath.getParent();
			if (parent_path != null) {
				// InAdapter.onClick detects this entry by its ".." prefix and turns it into
				// navigation to the parent.
				list.add(0, ".. <parent directory>");
			}
			mFileList = list.toArray(new String[] {});
		} else {
			// When the directory cannot be found and no path was given, the list falls back to
			// AppHelper.getStorageDirectories; with a path given it stays empty.
			if (path == null) {
				mFileList = AppHelper.getStorageDirectories();
			} else {
				mFileList = new String[] {};
			}
		}
		// A fresh adapter is built on every call; it wraps a fixed-size view of the array.
		in_list_adapter = new InAdapter(mContext,
				android.R.layout.simple_list_item_1, Arrays.asList(mFileList),
				false);

		file_list.setAdapter(in_list_adapter);
		if (mode != FileMode.EditMode) {
			file_list.setVisibility(View.GONE);
		} else {
			file_list.setVisibility(View.VISIBLE);
			file_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// Left and right bounds both equal the screen width less the EXPANDED_LIST_OFFSET
		// dimension as converted by AppHelper.GetDipsFromPixel.
		out_list.setIndicatorBounds(
				width
						- AppHelper.GetDipsFromPixel(
								mContext,
								mContext.getResources().getDimension(
										R.dimen.EXPANDED_LIST_OFFSET)),
				width
						- AppHelper.GetDipsFromPixel(
								mContext,
								mContext.getResources().getDimension(
										R.dimen.EXPANDED_LIST_OFFSET)));
		// Drag, drop and remove callbacks are attached only when the playlist may be edited.
		if (mode != FileMode.PlayerOnlyMode) {
			out_list.setDropListener(mDropListener);
			out_list.setRemoveListener(mRemoveListener);
			out_list.setDragListener(mDragListener);
		}
		// OutAdapter reads selectedFiles directly, so later changes to that list show up after
		// notifyDataSetChanged without a new adapter.
		out_list_adapter = new OutAdapter(mContext,
				android.R.layout.simple_list_item_1, selectedFiles, true);
		out_list.setAdapter(out_list_adapter);

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				out_list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Each dismissed row subtracts its duration and leaves the list. If the
						// positions arrive highest first, each removal leaves the lower positions
						// still naming the same rows.
						for (int position : reverseSortedPositions) {
							if (position >= numHeader) {
								Log.d(TAG,
										"Removing positions: "
												+ (position - numHeader)
												+ ", size: "
												+ out_list_adapter
														.getGroupCount());
								String s = (String) out_list_adapter
										.getGroup(position - numHeader);
								FileDetails fd = fileDetails.get(s);
								if (fd != null) {
									total_duration -= fd.duration_sec;
								}

								selectedFiles.remove(position - numHeader);
								// Keeps the lit row on the same file: removing index 1 while
								// outIndex is 3 makes it 2. Removing the lit row itself leaves
								// outIndex pointing at the row that moved into its place.
								if (position - numHeader < outIndex) {
									outIndex--;
								}
							}
						}
						updateOutList();
					}
				});
		if (mode != FileMode.PlayerOnlyMode) {
			out_list.setOnTouchListener(touchListener);
			// Setting this scroll listener is required to ensure that during
			// ListView scrolling,
			// we don't look for swipes.
			out_list.setOnScrollListener(touchListener.makeScrollListener());
		}
		// Copies the window attributes before show and applies the full-screen size after it;
		// later calls while showing only refresh the lists.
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
	 * Does nothing on the last entry. Otherwise it lights the next row, then either restarts the
	 * built-in player on that path or calls next on each controller, which track their own
	 * position.
	 */
	public void playNext() {
		if (outIndex < selectedFiles.size() - 1) {
			outIndex++;
			setOutSelected();
			if (!controlPlay) {
				stopPlayer();
				playFile(outSelectedPath);
			} else {
				for (MyMediaController controller : controllers) {
					controller.next();
				}
			}
		}
	}

	/**
	 * Adds every media file under the directory, depth first, in the order the filtered listing
	 * returns them. Each added file is probed for its length. The return value counts files from
	 * nested directories too, so a tree with two files in a subfolder and none at the top returns
	 * 2.
	 */
	public int addDirectory(File directory) {
		String[] songList = directory.list(media_filter);
		int count = 0;
		if (songList != null && songList.length > 0) {
			Log.d(TAG, "selecting directory: " + directory.getAbsolutePath());

			// The listing holds names only, so each is joined back onto the directory's absolute
			// path before use.
			for (String s : songList) {
				File file = new File(directory.getAbsolutePath() + "/" + s);
				if (file.exists()) {
					if (file.isFile()) {
						String fname = file.getAbsolutePath();
						getFileData(file);
						FileDetails fd = fileDetails.get(fname);
						if (fd != null) {
							total_duration += fd.duration_sec;
						}
						selectedFiles.add(fname);
						count++;
					} else if (file.isDirectory()) {
						count += addDirectory(file);
					}
				}
			}
		}
		return count;
	}

	/**
	 * Accepts all directories so addDirectory can descend into them; a file passes only when its
	 * name ends with one of Defaults.MEDIA_EXTENSIONS, compared case-sensitively.
	 */
	FilenameFilter media_filter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			File sel = new File(dir, filename);
			if (!sel.isDirectory()) {
				for (String ext : Defaults.MEDIA_EXTENSIONS) {
					if (filename.endsWith(ext)) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View view) {
		int viewId = view.getId();
		// Adds the entry last clicked in the browser. A readable directory is added in full when
		// directories are selectable. A plain file is appended with its measured length. The other
		// cases show a message and reshow a nearby directory, and a path that no longer exists
		// cancels the dialog.
		if (viewId == R.id.add_to_list_btn) {
			if (selectedPath != null && selectedPath.length() > 0) {
				Log.d(TAG, "Selecting path: " + selectedPath);
				String mChosenFile = selectedPath;
				File f = new File(mChosenFile);

				if (f.exists()) {
					if (f.isDirectory()) {
						if (!f.canRead()) {
							AppHelper.toast(mContext,
									"Can't access directory");
							showDialog(f.getParent(), responseListener,
									directoriesSelectable);
						} else if (directoriesSelectable) {
							// find media files in directory
							int count = addDirectory(f);
							if (count > 0) {
								updateOutList();
							} else {
								AppHelper
										.toast(mContext,
												"No files found in directory, not adding");
								showDialog(f.getParent(), responseListener,
										directoriesSelectable);
							}
						} else {
							AppHelper.toast(mContext,
									"Must select a valid file");
							showDialog(f.getAbsolutePath(), responseListener,
									directoriesSelectable);
						}
					} else {
						String fname = f.getAbsolutePath();
						getFileData(f);
						FileDetails fd = fileDetails.get(fname);
						if (fd != null) {
							total_duration += fd.duration_sec;
						}
						selectedFiles.add(fname);
						updateOutList();
					}
				} else {
					Log.d(TAG, "File does not exist: " + f.getAbsolutePath());
					AppHelper.toast(mContext,
							"Path to file invalid: " + f.getAbsolutePath());
					cancel();
				}
			}
		} else if (viewId == R.id.play_pause) {
			// With controllers, each one gets pause or play(outIndex) based on the state before
			// the toggle, and the button state then flips.
			if (controlPlay) {
				for (MyMediaController controller : controllers) {
					if (currentPlaying) {
						controller.pause();
					} else {
						controller.play(outIndex);
					}
				}
				setPlaying(!currentPlaying);
			} else if (mediaPlayer != null) {
				// The button icon is set from the state before toggling, so it matches the state
				// after the pause or resume below.
				boolean playing = mediaPlayer.isPlaying();
				setPlaying(!playing);
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pausePlayer();
				} else {
					mediaPlayer.playPlayer(false, MyMediaPlayer.PlayMode.FROM_START, 0);
				}
			} else if (outSelectedPath != null) {
				setPlaying(true);
				stopPlayer();
				playFile(outSelectedPath);
			}
		} else if (viewId == R.id.prev) {
			// Mirrors playNext backwards and stops at the first entry; outIndex -1 also makes this
			// a no-op.
			if (outIndex > 0) {
				outIndex--;
				setOutSelected();
				if (!controlPlay) {
					stopPlayer();
					playFile(outSelectedPath);
				} else {
					for (MyMediaController controller : controllers) {
						controller.prev();
					}
				}
			}
		} else if (viewId == R.id.next) {
			playNext();
		} else if (viewId == R.id.done_btn) {
			responseListener.handleResponse(selectedFiles);
			dismiss();
		} else if (viewId == R.id.cancel_btn) {
			cancel();
		}
	}

	/**
	 * Probes the file's length and stores it under its absolute path, replacing any earlier entry;
	 * callers add it to total_duration afterwards.
	 */
	private void getFileData(File file) {
		Log.d(TAG, "selecting file: " + file.getAbsolutePath());

		String fname = file.getAbsolutePath();

		FileDetails fd = new FileDetails();
		fd.duration_sec = getDuration(fname);
		fileDetails.put(fname, fd);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void playFile(String path) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// At zero volume, ADJUST_SAME with FLAG_SHOW_UI shows the volume panel without changing
		// the level, so the user can see why nothing is heard.
		if (audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME,
					AudioManager.FLAG_SHOW_UI);
		}
		mediaPlayer.playFile(path, MyMediaPlayer.PlayMode.FROM_START, 0);
		setPlaying(true);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void stopPlayer() {
		mediaPlayer.stopPlayer();
		setPlaying(false);
	}

	/**
	 * Prepares a throwaway MediaPlayer synchronously and returns its length in whole seconds by
	 * integer division, so 125400 ms gives 125. The result is 0 when the path does not exist or
	 * preparing throws. The player is released on every path.
	 */
	public long getDuration(String song_path) {
		MediaPlayer mp = new MediaPlayer();
		Uri uri = Uri.parse(song_path);
		long duration = 0;
		File f = new File(uri.getPath());
		if (f.exists()) {
			try {
				mp.setDataSource(mContext, uri);
				mp.prepare();
				duration = mp.getDuration() / 1000;
				mp.stop();
			} catch (Exception e) {
			}
		}
		mp.release();
		return duration;
	}

	/**
	 * Outside PlayerOnlyMode, Back moves the browser up one level and keeps the dialog open; at
	 * "/" it reshows the root.
	 */
	@Override
	public void onBackPressed() {
		if (mode == FileMode.PlayerOnlyMode) {
			cancel();
		} else {
			String path = "/";
			if (currentRoot != null && !currentRoot.equalsIgnoreCase("/")) {
				File mPath = new File(currentRoot);
				path = mPath.getParent();
				Log.d("onBackPressed", "path=" + path);
				path.equalsIgnoreCase("/");
			}
			showDialog(path, responseListener, directoriesSelectable);
		}
	}

	/**
	 * Called by MyMediaPlayer when a track ends. With controllers in charge only the button
	 * resets, because the controllers advance on their own.
	 */
	@Override
	public void completed() {
		// delay 100 ms before updating the ui and advancing to the next file
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setPlaying(false);
				if (!controlPlay) {
					playNext();
				}
			}
		}, 100);
	}

	/**
	 * Backs the directory browser. Clicks go to a listener on each row's text rather than a list
	 * item listener, so this onClick receives the TextView.
	 */
	public class InAdapter extends ArrayAdapter<String> implements
			View.OnClickListener {
		private View selectedView = null;
		public Context mContext;
		boolean out_list_flag = false;

		public InAdapter(Context context, int textViewResourceId,
				List<String> objects, boolean outList) {
			super(context, textViewResourceId, objects);
			mContext = context;
			out_list_flag = outList;
		}

		class ViewHolder {
			protected TextView name;
			protected TextView details;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Row layouts are reused through convertView, so the layout choice and the
				// ViewHolder tag are set only when a new row is inflated.
				if (out_list_flag) {
					view = inflater.inflate(R.layout.out_multi_file_list_items,
							parent, false);
				} else {
					view = inflater.inflate(R.layout.multi_file_list_items,
							parent, false);
				}

				TextView item = (TextView) view
						.findViewById(R.id.list_item_name);
				item.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.custom_file_selector));
				TextView subitem = (TextView) view
						.findViewById(R.id.sub_list_item_name);
				subitem.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.custom_file_selector));
				subitem.setVisibility(View.GONE);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name = item;
				viewHolder.details = subitem;
				view.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			// fill data
			if (!out_list_flag) {
				holder.name.setOnClickListener(this);

				holder.details.setVisibility(View.GONE);
			}
			holder.name.setText(getItem(position));
			holder.details.setVisibility(View.GONE);

			return view;
		}

		/**
		 * Single click on ".." opens the parent at once. Single click on a media file plays it
		 * immediately. A directory needs a second click on the same row to open it, and the first
		 * click only records it as selectedPath for the Add button.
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
			Log.d(TAG, "OnClicked on path: " + mChosenFile);

			if (mChosenFile.startsWith("..")) {
				mChosenFile = "..";
			}
			// From "/sdcard/" with "Music" this gives "/sdcard//Music" for both f and path.
			File f = new File(currentRoot + "/" + mChosenFile);
			String path = currentRoot + "/" + mChosenFile;

			if (mChosenFile.startsWith("..")) {
				path = mPath.getParent();
			}

			// getParent is null only at the filesystem root, so ".." there stays at the root
			// itself.
			if (path == null) {
				if (mChosenFile.startsWith("..")) {
					path = mPath.getAbsolutePath();
				} else {
					path = mPath.getAbsolutePath() + "/" + mChosenFile;
				}
			}
			// Compared before selectedPath is overwritten, so it tells whether this click repeats
			// the previous one.
			boolean samePathSelected = false;
			if (path.equalsIgnoreCase(selectedPath)) {
				samePathSelected = true;
			}
			selectedPath = AppHelper.findPath(path);

			if (mChosenFile.startsWith("..")) {
				if (f.isDirectory()) {
					Log.d(TAG, "accessing: " + path);
					showDialog(path, responseListener,
							directoriesSelectable);
				}
			} else {
				// A non-directory is never opened; it plays only when its name ends with a media
				// extension, and the method returns either way.
				if (!f.isDirectory()) {
					for (String ext : Defaults.MEDIA_EXTENSIONS) {
						if (mChosenFile.endsWith(ext)) {
							stopPlayer();
							playFile(f.getAbsolutePath());
							break;
						}
					}
					return;
				} else {
					if (samePathSelected) {
						// a second click on the same directory opens it
						Log.d(TAG, "directory: " + path);
						showDialog(path, responseListener,
								directoriesSelectable);
					}
				}
			}
		}
	}

	/**
	 * Forwards drops to the adapter only when out_list's adapter is an OutAdapter, then redraws
	 * the rows.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int[] from, int[] to) {
			ExpandableListAdapter adapter = out_list.getExpandableListAdapter();

			// check if adapter is OutAdapter
			if (adapter instanceof OutAdapter) {
				((OutAdapter) adapter).onDrop(from, to);
				out_list.invalidateViews();
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int[] which) {
			ExpandableListAdapter adapter = out_list.getExpandableListAdapter();

			// check if adapter is OutAdapter
			if (adapter instanceof OutAdapter) {
				((OutAdapter) adapter).onRemove(which);
				out_list.invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener() {

		// Tint for a row while it is dragged; the row's prior color is saved in
		// defaultBackgroundColor and put back in onStopDrag.
		int backgroundColor = 0xe0103010;
		int defaultBackgroundColor;

		public void onDrag(int x, int y, ExpandableListView listView) {
		}

		// Hides the original row and its move icon while the drag image follows the finger.
		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.move_icon_customizer_item);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.move_icon_customizer_item);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Shows selectedFiles as childless groups, one per file, lighting the outIndex row. It also
	 * applies the drag-drop and remove edits to selectedFiles and keeps outIndex on the same file
	 * after each edit.
	 */
	public class OutAdapter extends BaseExpandableListAdapter implements
			View.OnClickListener, DropListener, RemoveListener {
		public Context mContext;
		boolean out_list_flag = true;

		/**
		 * The objects list is not stored; the groups come from selectedFiles in the enclosing
		 * dialog.
		 */
		public OutAdapter(Context context, int textViewResourceId,
				List<String> objects, boolean outList) {
			mContext = context;
			out_list_flag = outList;
		}

		class ViewHolder {
			protected TextView name;
			protected TextView details;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return selectedFiles.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return selectedFiles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.out_multi_file_list_items,
						parent, false);

				TextView item = (TextView) view
						.findViewById(R.id.list_item_name);
				TextView subitem = (TextView) view
						.findViewById(R.id.sub_list_item_name);

				ImageView iv = (ImageView) view
						.findViewById(R.id.move_icon_customizer_item);
				// The move icon is hidden only on newly inflated rows; mode changes rebuild the
				// layout and adapter, so reused rows keep the right state.
				if (mode == FileMode.PlayerOnlyMode) {
					iv.setVisibility(View.GONE);
				}

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name = item;
				viewHolder.details = subitem;
				view.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			// fill data
			String f = "" + getGroup(position);
			if (position != outIndex) {
				holder.name.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.name.setBackgroundColor(Color.YELLOW);
			}
			Log.d("getGroupView", "file: " + f + ", position=" + position);
			File file = new File(f);
			// The position is stored as a string tag; onClick parses it back to find the entry.
			holder.name.setTag("" + position);
			if (file.exists()) {
				// Numbering is 1-based: position 0 shows "1. name". The click listener is set only
				// for existing files.
				holder.name.setText("" + (position + 1) + ". " + file.getName());
				holder.name.setOnClickListener(this);

				// Rows from lists whose lengths were never probed show a fallback text instead of
				// a time.
				if (fileDetails.containsKey(f)) {
					if (fileDetails.get(f).duration_sec >= 60) {
						holder.details.setText(AppHelper.getTimeString(
								fileDetails.get(f).duration_sec * 1000, 0));
					} else {
						holder.details.setText(AppHelper.getTimeString(
								fileDetails.get(f).duration_sec * 1000, 0)
								+ " secs");
					}
					holder.details.setVisibility(View.VISIBLE);
				} else {
					holder.details.setText("Can't determine length");
					holder.details.setVisibility(View.VISIBLE);
				}
			} else {
				holder.name.setText("" + (position + 1) + ". " + f);
				holder.details.setText("Invalid file - Can't determine length");
				holder.details.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public void onRemove(int[] which) {
			Log.d("onRemove", "trigger: " + which[0] + ", " + which[1]);
			// Only which[0] is removed, and its duration is taken off total_duration.
			if (which[0] >= 0 && which[0] <= selectedFiles.size()
					&& which[1] >= 0 && which[1] <= selectedFiles.size()) {
				// selectedFiles.remove returns the removed path, which is then used to look up its
				// duration.
				FileDetails fd = fileDetails.get(selectedFiles.remove(which[0]));
				if (fd != null) {
					total_duration -= fd.duration_sec;
				}
				// Shifts outIndex down when a row before it goes, so the highlight stays on the
				// same file.
				if (which[0] < outIndex) {
					outIndex--;
				}
				setTotalTime();
			}
		}

		@Override
		public void onDrop(int[] from, int[] to) {
			Log.d("onDrop", "from " + from[0] + " to " + to[0]);
			// Moves one entry by removing it and inserting it at to[0]. outIndex follows the moved
			// or shifted file: from 1 to 3 with outIndex 2 gives 1, and from 4 to 1 with outIndex
			// 2 gives 3. The dialog is then shown again for the current directory to refresh both
			// lists.
			if (out_list_flag && to[0] <= selectedFiles.size() && to[0] >= 0
					&& from[0] >= 0) {
				try {
					String tValue = selectedFiles.get(from[0]);
					String s = selectedFiles.get(to[0]);
					Log.d("onDrop", "remove " + tValue + " from " + from[0]);
					Log.d("onDrop", "add " + tValue + " to " + to[0]);
					selectedFiles.remove(from[0]);
					selectedFiles.add(to[0], tValue);
					if (outIndex == from[0]) {
						outIndex = to[0];
					} else if (from[0] < outIndex && to[0] >= outIndex) {
						outIndex--;
					} else if (from[0] > outIndex && to[0] <= outIndex) {
						outIndex++;
					}
					out_list_adapter.notifyDataSetChanged();
					showDialog(currentRoot, responseListener,
							directoriesSelectable);
				} catch (Exception e) {
					Log.e("onDrop", "exception encountered: " + e);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v != null) {
				// The tag holds the row position that getGroupView stored as a string.
				int pos = Integer.valueOf("" + v.getTag());
				if (pos >= 0 && pos < selectedFiles.size()) {
					Log.d("OutAdapter", "onclick, pos=" + pos);
					String mChosenFile = selectedFiles.get(pos);
					// Every click lights the row, whether or not it ends up playing.
					outIndex = pos;
					setOutSelected();

					Log.d("CustomOut", "OnClicked on path: " + mChosenFile);

					File f = new File(mChosenFile);
					String path = mChosenFile;

					boolean samePathSelected = false;
					if (path.equalsIgnoreCase(selectedPath)) {
						samePathSelected = true;
					}
					selectedPath = f.getAbsolutePath();

					// a second click on the same file plays it
					if (f.exists()) {
						if (!f.isDirectory()) {
							// The first click on an entry only makes it the lit outIndex and records
							// selectedPath. A second click on the same entry plays it locally or
							// asks each controller to play that index.
							if (samePathSelected) {
								if (!controlPlay) {
									for (String ext : Defaults.MEDIA_EXTENSIONS) {
										if (mChosenFile.endsWith(ext)) {
											stopPlayer();
											playFile(f.getAbsolutePath());
											break;
										}
									}
								} else {
									currentPlaying = true;
									for (MyMediaController controller : controllers) {
										controller.play(outIndex);
									}
								}
							}
						}
					}
				}
			}
		}

	}
}
