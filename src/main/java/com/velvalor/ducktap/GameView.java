package com.velvalor.ducktap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * SurfaceView whose game update and drawing run on GameThread; UI-thread touch callbacks only
 * enqueue input for that thread.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {

	class GameThread extends Thread {
		private static final int SPEED = 100;
		public static final int STATE_PAUSE = 2;
		public static final int STATE_RUNNING = 4;
		private int mCanvasWidth = 0;
		private int mCanvasHeight = 0;
		private boolean dDown;
		private boolean dLeft;
		private boolean dRight;
		private boolean dUp;
		private Rect tableCloth = new Rect();

		// Message for the Handler
		private Handler mHandler;

		// Current mode (pause/running) of the game thread
		private int mMode = STATE_RUNNING;

		// Flag for the current thread run state
		private volatile boolean mRun = false;

		private SurfaceHolder mSurfaceHolder;
		private long mLastTime;
		private float x;
		private float y;

		/**
		 * Constructs the game thread.
		 * 
		 * @param surfaceHolder
		 *            the surface on which the thread will draw.
		 * @param context
		 *            the context.
		 * @param handler
		 *            the message handler that will be used to deliver messages
		 *            to the UI thread.
		 */
		public GameThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
			// get handles to some important objects
			this.mSurfaceHolder = surfaceHolder;
			this.mHandler = handler;
			mContext = context;
			x = 10;
			y = 10;
		}

		/**
		 * Starts the game.
		 */
		public void doStart() {
			synchronized (mSurfaceHolder) {
				x = 10;
				y = 10;

				mLastTime = System.currentTimeMillis() + 100;
				setState(STATE_RUNNING);
			}
		}

		/**
		 * Pauses the physics update and animation.
		 */
		public void pause() {
			synchronized (mSurfaceHolder) {
				if (mMode == STATE_RUNNING)
					setState(STATE_PAUSE);
				if (basicTouch != null && basicTouch.inPlay)
					basicTouch.pause();
			}
		}

		@Override
		public void run() {
			while (mRun) {
				Canvas c = null;
				try {
					// lockCanvas can return null while the surface is not ready; the frame still
					// updates, doDraw skips drawing and the unlock below is skipped.
					c = mSurfaceHolder.lockCanvas(null);
					// Every UI-thread call that changes game state takes this same monitor, so a
					// frame's update and draw never see a half-applied change.
					synchronized (mSurfaceHolder) {
						if (mMode == STATE_RUNNING) {
							updateGame();
							processUserInputs();
						} else {
							// Input is drained even while paused, because a queued touch is what
							// resumes the game in mouseDown.
							processUserInputs();
						}
						doDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running.
		 * 
		 * @param b
		 *            true to run, false to shut down
		 */
		public void setRunning(boolean b)

		{
			mRun = b;
		}
		/**
		 * The message argument of the two-argument form is not used.
		 */
		public void setState(int mode) {
			synchronized (mSurfaceHolder) {
				setState(mode, null);
			}
		}

		/**
		 * Sets the game mode, i.e. whether we are running or paused.
		 * 
		 * @param mode
		 *            one of the STATE_* constants
		 */
		public void setState(int mode, CharSequence message) {
			synchronized (mSurfaceHolder) {
				mMode = mode;
			}
		}

		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
				// The background is fetched again on every size change, at the new width and
				// height.
				mBitmap = DrawableManager.getInstance().fetchBitmap(getResources(), R.drawable.bg1, width, height);

				// The play is built once, from the first surface size; later size changes do not
				// resize it.
				if (basicTouch == null) {
					basicTouch = new BasicTouchPlay(getResources(), new Point(0, 0), new Point(mCanvasWidth,
							mCanvasHeight));
				}

				// All view listeners are handed to the play on every size change. A listener added
				// to the view later reaches the play only at the next surface change.
				if (!listeners.isEmpty()) {
					for (GameStateListener l : listeners) {
						basicTouch.addGameStateListener(l);
					}
				}
				if (!slisteners.isEmpty()) {
					for (SoundChangeListener l : slisteners) {
						basicTouch.addSoundChangeListener(l);
					}
				}
				if (basicTouch != null)
					if (basicTouch.paused) {
					}

				tableCloth.top = 0;
				tableCloth.left = 0;
				tableCloth.bottom = height;
				tableCloth.right = width;

				// Also puts the position back at (10, 10) and the mode to running, so any size
				// change resumes a paused game.
				this.doStart();
			}
		}

		public void unpause() {
			// Move the real time clock up to now
			synchronized (mSurfaceHolder) {
				// Pausing stops updateGame, so mLastTime goes stale; moving it to 100 ms past now
				// keeps the paused time from counting as movement.
				mLastTime = System.currentTimeMillis() + 100;
			}
			setState(STATE_RUNNING);
		}

		/**
		 * Resets the game.
		 */
		public void reset() {
			synchronized (mSurfaceHolder) {
				if (basicTouch != null)
					basicTouch.resetPlay();
			}

		}

		public int getMaxLevels(Context c) {
			// Before the play exists, the default maximum is reported.
			return basicTouch != null ? basicTouch.getMaxLevel(c) : BasicTouchPlay.MAX_LEVEL;
		}

		public int getCurrentLevel() {
			// Level 1 is reported until the play exists.
			return basicTouch != null ? basicTouch.getCurrentLevel().currentLevel : 1;
		}

		public void chooseLevel(int level) {
			synchronized (mSurfaceHolder) {
				if (basicTouch != null) {
					Log.d("gameview", "chose level: " + level);

					basicTouch.setLevel(level);
				}
			}
		}

		/**
		 * Only the four D-pad keys are reported handled; updateGame reads the flags as held
		 * directions.
		 */
		boolean doKeyDown(int keyCode, KeyEvent msg) {
			synchronized (mSurfaceHolder) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					dRight = true;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					dLeft = true;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					dUp = true;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					dDown = true;
					handled = true;
				}
				return handled;
			}
		}

		boolean doKeyUp(int keyCode, KeyEvent msg) {
			synchronized (mSurfaceHolder) {
				boolean handled = false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					dRight = false;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					dLeft = false;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					dUp = false;
					handled = true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					dDown = false;
					handled = true;
				}
				return handled;
			}
		}

		/**
		 * Draws the background bitmap and then lets the play draw itself.
		 * 
		 * @param canvas
		 */
		private void doDraw(Canvas canvas) {
						
			if (canvas != null) {
				if (mBitmap != null) {
					canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				}
				if (basicTouch != null) {
					basicTouch.run(canvas);
				}

			}
		}

		/**
		 * Moves the position (x, y) based on the pressed direction keys and
		 * the passage of real time.
		 */
		private void updateGame() {
			long now = System.currentTimeMillis();

			// Do nothing if mLastTime is in the future.
			// This allows the game-start to delay the start of the physics
			// by 100ms or whatever.
			if (mLastTime > now)
				return;

			// Elapsed time in seconds times SPEED in units per second. For example, 50 ms with a
			// key held moves 0.05 * 100 = 5 units.
			double elapsed = (now - mLastTime) / 1000.0;
			mLastTime = now;

			if (dUp) {
				y -= SPEED * elapsed;
			}
			if (dDown) {
				y += SPEED * elapsed;
			}
			// Only the zero edge is clamped; holding opposite keys together cancels out.
			if (y < 0) {
				y = 0;
			}
			if (dLeft) {
				x -= SPEED * elapsed;
			}
			if (dRight) {
				x += SPEED * elapsed;
			}
			if (x < 0) {
				x = 0;
			}

		}

		public void startOver() {
			synchronized (mSurfaceHolder) {
				if (basicTouch != null)
					basicTouch.startOver();
			}
		}
	}

	/**
	 * One queued input: p is set for mouse types, c and code for key types.
	 */
	class QueueItem {
		public QueueItem(QueueItemType t, MouseInput pt) {
			type = t;
			p = pt;

		}

		public QueueItem(QueueItemType t, char cr, int cd) {
			type = t;
			c = cr;
			code = cd;

		}

		// MouseXY
		public MouseInput p;
		public QueueItemType type;

		public char c;
		public int code;
	}

	enum QueueItemType {
		MouseDown, MouseMove, MouseUp, ShiftMouseDown, KeyPressed, KeyReleased
	};

	// game state -- playing or deciding to play
	public static final int GAME_IN_PLAY = 1;
	public ArrayList<GameStateListener> listeners = new ArrayList<GameStateListener>();
	public ArrayList<SoundChangeListener> slisteners = new ArrayList<SoundChangeListener>();

	/** The thread that actually draws the animation */
	private GameThread thread;

	/**
	 * Filtering smooths the background bitmap when it is drawn scaled.
	 */
	Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	BasicTouchPlay basicTouch;

	private Context mContext;

	Bitmap mBitmap = null;

	String DEBUG_TAG = "GameView";

	private final Paint clothPaint = new Paint();

	private int mGameState = GAME_IN_PLAY;

	private final LinkedList<QueueItem> inputQueue = new LinkedList<QueueItem>();

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		setFocusable(true);

	}

	/**
	 * Duplicates, by equals, are ignored.
	 */
	public void addGameStateListener(GameStateListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeGameStateListener(GameStateListener l) {
		if (listeners.contains(l))
			listeners.remove(l);
	}

	public void addSoundChangeListener(SoundChangeListener l) {
		if (!slisteners.contains(l))
			slisteners.add(l);
	}

	public void removeSoundChangeListener(SoundChangeListener l) {
		if (slisteners.contains(l))
			slisteners.remove(l);
	}
	public GameThread getThread() {
		return thread;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return thread.doKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return thread.doKeyUp(keyCode, msg);
	}

	public void mouseUp(MouseInput mp) {
		// Moves and releases are ignored while paused; only mouseDown resumes play.
		if (thread != null && thread.mMode != GameThread.STATE_PAUSE && basicTouch != null) {
			basicTouch.processMouseUp(mp);
		}
	}

	public void mouseMove(MouseInput mp) {
		if (thread != null && thread.mMode != GameThread.STATE_PAUSE && basicTouch != null) {
			basicTouch.processMouseMove(mp);
		}
	}

	public boolean isPaused() {
		// With no thread, the game counts as paused.
		return (thread == null || thread.mMode == GameThread.STATE_PAUSE);
	}

	public void mouseDown(MouseInput mp) {
		if (thread != null) {
			// a touch resumes a paused game
			if (thread.mMode == GameThread.STATE_PAUSE) {
				thread.setState(GameThread.STATE_RUNNING);
			}
		}

		if (basicTouch != null) {
			basicTouch.processMouseDown(mp);
		}
	}

	/**
	 * Runs on the game thread while it holds mSurfaceHolder, so the lock order is holder then
	 * queue. The queue methods take only the queue lock. Items are handled first in, first out;
	 * key item types fall through the switch and are dropped.
	 */
	private void processUserInputs() {
		if (inputQueue.isEmpty())
			return;
		synchronized (inputQueue) {
			while (!inputQueue.isEmpty()) {
				QueueItem i = inputQueue.removeFirst();
				switch (i.type) {
				case MouseDown:
					Log.v("UserInput", "MouseDown: Pos: (" + i.p.mPoint.x + ", " + i.p.mPoint.y + ")");
					mouseDown(i.p);
					break;

				case MouseMove:
					mouseMove(i.p);
					break;
				case MouseUp:
					Log.v("UserInput", "MouseUp: Pos: (" + i.p.mPoint.x + ", " + i.p.mPoint.y + ")");
					mouseUp(i.p);
					break;
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			Log.d(getClass().getName(), "onWindowFocusChanged");
			if (thread != null)
				thread.pause(); // pause game when Activity pauses
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(DEBUG_TAG, "surfacechanged: w:" + width + "h: " + height);
		thread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(DEBUG_TAG, "surfacecreated!");

		clothPaint.setColor(Defaults.TABLE_COLOR);

		// A Thread cannot be started twice, so a new one is made when surfaceDestroyed has cleared
		// the old one.
		if (thread == null) {
			thread = new GameThread(holder, mContext, new Handler() {
				@Override
				public void handleMessage(Message m) {
				}
			});
			thread.setRunning(true);
			thread.start();
		}

		Log.d(getClass().getName(), "onSurfaceCreated");
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		Log.d(getClass().getName(), "onSurfaceDestroyed");
		// The play is paused before the thread stops so it does not keep running time while no
		// frames are drawn.
		if (basicTouch != null && basicTouch.inPlay) {
			basicTouch.pause();
			mBitmap = null;
		}

		boolean retry = true;
		thread.setRunning(false);
		// Interrupts are swallowed and the join retried, so this never returns while the thread
		// may still draw.
		while (retry) {
			try {
				thread.join();
				retry = false;
				thread = null;
				Log.d(DEBUG_TAG, "surfaceDestroyed!");
			} catch (InterruptedException e) {
			}
		}
	}

	public void queueMouseUp(MouseInput p) {
		synchronized (inputQueue) {
			inputQueue.addLast(new QueueItem(QueueItemType.MouseUp, p));
		}
	}

	public void queueMouseDown(MouseInput p) {
		synchronized (inputQueue) {
			inputQueue.addLast(new QueueItem(QueueItemType.MouseDown, p));
		}
	}

	public void queueMouseMove(MouseInput p) {
		synchronized (inputQueue) {
			inputQueue.addLast(new QueueItem(QueueItemType.MouseMove, p));
		}
	}

	/**
	 * Unlisted actions give an empty string.
	 */
	public static String actionToString(int action, float x, float y) {
		String s = "";
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			s = "Down: (" + x + "," + y + ")";
			break;
		case MotionEvent.ACTION_UP:
			s = "Up: (" + x + "," + y + ")";
			break;
		case MotionEvent.ACTION_CANCEL:
			s = "Cancel: (" + x + "," + y + ")";
			break;
		case MotionEvent.ACTION_OUTSIDE:
			s = "Outside: (" + x + "," + y + ")";
			break;
		case MotionEvent.ACTION_MOVE:
			s = "Move: (" + x + "," + y + ")";
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			s = "Pointer Down: (" + x + "," + y + ")";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			s = "Pointer Up: (" + x + "," + y + ")";
			break;

		}

		return s;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mGameState == GAME_IN_PLAY) {
			// Masking strips the pointer index bits so POINTER_DOWN matches whichever finger
			// caused it.
			int act = MotionEventCompat.getActionMasked(event);
			MotionEventCompat.getActionIndex(event);

			int numpoints = event.getPointerCount();

			// Each event queues one item per pointer. On a second finger's POINTER_DOWN, every
			// finger still down is queued as a MouseDown, not just the new one.
			for (int i = 0; i < numpoints; i++) {
				float xPos = MotionEventCompat.getX(event, i);
				float yPos = MotionEventCompat.getY(event, i);
				MouseInput mp;
				switch (act) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mp = new MouseInput(xPos, yPos, System.currentTimeMillis());

					queueMouseDown(mp);
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// releases are not queued
					break;
				case MotionEvent.ACTION_MOVE:
					mp = new MouseInput(xPos, yPos, System.currentTimeMillis());

					queueMouseMove(mp);
					break;

				default:
					Log.d(DEBUG_TAG, "other:" + act);
					break;
				}
			}
			return true;
		}
		// Every touch is reported consumed, whatever the game state.
		return true;
	}

}
