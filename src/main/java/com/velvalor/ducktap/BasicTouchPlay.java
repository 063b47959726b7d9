/*
 * Runs a timed touch game on an Android Canvas: on each frame `run` updates the clock, adds ducks
 * and decoys when `canAddObject` allows it, then moves and draws them, plays queued notifications,
 * and draws the scoreboard and health bar. Touches go from `processMouseDown` (start, finish or
 * retry a level) and `processMouseMove` through `checkPointAgainstObjects` to `checkPoint`, which
 * records reaction times, hits and misses; `updateScore` turns pending misses into health damage.
 * Frame timestamps (`now`, `lastTime`, `injectTime`), `objectsInPlay`, `targetPoints` and the
 * per-round counters are shared by all of these. A level must be started through `startLevel`,
 * which sets `inPlay` and the clock, before frames add any objects. `gameData` carries the level
 * settings and score tracker across levels. `initHighestLevel` must run before scores or levels
 * can be saved.
 */
package com.velvalor.ducktap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the state for one play session; no method synchronizes, so every call is expected on the
 * same thread that calls `run`.
 */
public class BasicTouchPlay {
	
	private boolean debug = false;
	
	/**
	 * Shared by every instance and null until `initHighestLevel` runs; while it is null,
	 * `setHighestLevel` and `setHighScore` keep values in memory only.
	 */
	static SharedPreferences pref = null;
	/**
	 * Read once when the class loads; when `nextLevel` reaches this number, the game starts over
	 * at level 1.
	 */
	public static final int MAX_LEVEL = Level.getMaxLevel(); // max levels is the number of levels in Level
    private final static int TEST_LEVEL_START = 1;

    int initialHealth = 100; // full health; actual health is kept between 0 and this
    int actualHealth = initialHealth;
    /**
     * Sets the width of the red bar in `drawHealth`; in this class it only changes when health is
     * reset, so it stays at full width while the green bar shrinks.
     */
    int visibleHealth = initialHealth; // this is where the lighter 'red' health gap is
    /**
     * Multiplies every damage value passed to `hit`; `startLevel` recomputes it so that the full
     * health drains after about half the level's objects are missed.
     */
    private int level_damage = 1;
    /**
     * Early touches are counted: the first and second give a warning, and the third one (count 3)
     * fails the round.
     */
    private final static int MAX_INVALID_TOUCH = 3;
    /**
     * Milliseconds that each score message from `updateScore` stays in the notification queue.
     */
    private final static long SCORE_DISPLAY_TIME = 2000;
	/**
	 * Stops `countDown` from queuing the intro messages twice for one start; `startLevel` and
	 * `pause` clear it so the sequence can play again.
	 */
	private boolean countDown = false;
	/**
	 * Set after a move event hits a shape so the next move event is skipped; `processMouseMove`
	 * flips it back, and both down and up events clear it.
	 */
	public boolean ignoreMoves = false;
	private int hits = 0;
	/**
	 * Misses gather here until the next `updateScore`, which applies them as damage and zeroes
	 * them; hits are turned into healing when a level ends.
	 */
	private int misses = 0;

    public enum SCORE_TYPE {BONUS_SCORE, GOOD_SCORE, AVERAGE_SCORE, POOR_SCORE, NO_SCORE};

    public ArrayList<GameStateListener> listeners = new ArrayList<GameStateListener>();
	/**
	 * Adds each listener only once, but `gameInit` runs on every call, so registering a listener
	 * again replays its init.
	 */
	public void addGameStateListener(GameStateListener l) {
    	if (!listeners.contains(l))
    		listeners.add(l);
    	
    	l.gameInit(gameData, this);
    }
    
    public void removeGameStateListener(GameStateListener l) {
    	if (listeners.contains(l))
    		listeners.remove(l);
    }

    /**
     * Set by `run` on each frame; `drawSoundIcon` and `updateScore` draw onto it, so they need at
     * least one frame to have run.
     */
    Canvas canvas;
    Drawable mSoundOnIcon = null;
    Drawable mSoundOffIcon = null;
    /**
     * The bottom-right twelfth of the play area; mouse-down events inside it toggle sound instead
     * of starting or resuming play.
     */
    private Rect mSoundIconRect = null;
    Context mContext = null;
	
	public ArrayList<SoundChangeListener> slisteners = new ArrayList<SoundChangeListener>();
	public void addSoundChangeListener(SoundChangeListener l) {
    	if (!slisteners.contains(l))
    		slisteners.add(l);
    }
    
    public void removeSoundChangeListener(SoundChangeListener l) {
    	if (slisteners.contains(l))
    		slisteners.remove(l);
    }

    
    /**
     * Chooses the icon from the current mute state on each call and draws it onto the canvas
     * stored by `run`.
     */
    public void drawSoundIcon() {
		boolean soundsEnabled;
		
		soundsEnabled = !SoundPackage.isMute();
		
		if (soundsEnabled) {
			mSoundOnIcon.setBounds(mSoundIconRect);
			mSoundOnIcon.draw(canvas);
		} else {
			mSoundOffIcon.setBounds(mSoundIconRect);
			mSoundOffIcon.draw(canvas);
		}
		
	}
    
    /**
     * Does not change the mute state; it passes the current `SoundPackage.isMute()` value to each
     * sound listener.
     */
    private void toggleSound() {
		// Notify listeners of the current sound state
    	for (SoundChangeListener l : slisteners)
    		l.soundChanged(SoundPackage.isMute());
	}
    
	/**
	 * Entry point for each frame. While the game is running and not paused, it adds objects
	 * (`drawLevels`) before moving and drawing them, so a new object appears on the frame it is
	 * created; the scoreboard is drawn last in every state.
	 */
	public void run(Canvas canvas) {
		this.canvas = canvas;
		
		if (inPlay) {
			if (!paused) {
				lastTime = now;
				// `lastTime` takes the previous frame time first, so `moveObjects` moves objects
				// by exactly the time between the two frames.
				now = System.currentTimeMillis();
			}
			
			if (!paused) {
				// count the valid ducks currently on screen
				currentVisibleObjects = 0;
				// Only live ducks that have entered the screen and sit inside the frame count;
				// `canAddObject` compares this count with `numberOfAllowedObjectsToDisplay` in
				// continuous play.
				for (Shape s : objectsInPlay) {
					if (!s.isDecoy && s.isVisible() && s.hasEnteredView() && !s.isDestroyed() && isObjectInViewFrame(s)) {
						// `reason` still holds the result of the last frame's `canAddObject`, so
						// these logs only appear after it was blocked by the visible limit (55) or
						// by the level total (0).
						if (reason == 55 || reason == 0) {
							Log.d("currentVisible", "obj=" + s.id + ", at " + s.mPosition + ", isdecoy=" + s.isDecoy + ", isdrawn=" + s.isDrawn + ", destroy=" + s.isDestroyed());
							Log.d("currentVisible", "obj=" + s.id + ", v_x=" + s.v_x + ", v_y=" + s.v_y + ", movable=" + s.isMovable);
						}
						currentVisibleObjects++;
					}
				}
				
				drawLevels(canvas);
				drawNotification(canvas);
				
				if (!levelDone) {
					if (gameData.level.movingTargets)
						moveObjects(canvas);
					
					drawObjects(canvas);
					
					// The outlines are drawn once the notifications are done or objects already
					// exist, so they don't show during the intro messages.
					if (gameData.level.drawOutlineBeforePlay && (allowDisplay || !objectsInPlay.isEmpty()))
						drawCircleOutline(canvas);
					
					// Zero health ends the level; on a later frame `drawLevels` ends play once
					// both notification queues are empty.
					if (actualHealth <= 0)
						levelDone = true;
				}
			} else {
				drawSoundIcon();
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("Paused - Tap to resume", mid_point_x, mid_point_y - gameData.level.maxItemWidth - 5, textPaint);
				canvas.drawText("Level - " + gameData.level.currentLevel, mid_point_x, mid_point_y - gameData.level.maxItemWidth - 5 + Dimensions.getTextHeight(), textPaint);
			}
			
			// Leaves `lastTime` equal to `now` between frames; `unpause` measures `pauseDelay`
			// from this value.
			if (!paused)
				lastTime = now;
		} else {
			drawSoundIcon();
			
			if (!levelDone) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText("Level " + gameData.level.currentLevel + " - Tap to Start", mid_point_x, mid_point_y, textPaint);
				// Runs on every frame while the start screen is waiting for a tap, so the level
				// score stays cleared until play begins.
				gameData.scoreTracker.resetLevel();
			} else {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				// Health above zero tells completion apart from failure; the red colour is put
				// back afterwards so the other text keeps its usual colour.
				if (actualHealth > 0) {
					canvas.drawText("Level " + gameData.level.currentLevel + " Complete!", mid_point_x, mid_point_y, textPaint);
				} else {
					int oldColor = textPaint.getColor();
					textPaint.setColor(Color.RED);
					canvas.drawText("Level " + gameData.level.currentLevel + " Failed!  (Try again!)", mid_point_x, mid_point_y, textPaint);
					textPaint.setColor(oldColor);
				}
			}
		}
		
		drawScoreboard(canvas);
	}
	
	/**
	 * Does nothing when no time has passed since the last frame, so `elapsed` is always positive;
	 * a 16 ms frame gives `elapsed` = 0.016 seconds.
	 */
	private void moveObjects(Canvas canvas) {
		if (lastTime < now) {
			// elapsed time in seconds since the last frame
			double elapsed = (now - lastTime) / 1000.0;
			for (Shape c : objectsInPlay)
				c.move(now, elapsed);
		}
	}
    
	public BasicTouchPlay(Resources res, Point topLeft, Point botRight) {
		this.topLeft = topLeft;
		// Shifts the caller's Point itself, since the reference is kept and no copy is made;
		// `width` is measured after the shift.
		this.topLeft.x+=10;
		this.botRight = botRight;

		mResources = res;
		
		mSoundOnIcon = res.getDrawable(android.R.drawable.ic_lock_silent_mode_off);
		mSoundOffIcon = res.getDrawable(android.R.drawable.ic_lock_silent_mode);
		width = botRight.x - topLeft.x;
		height = botRight.y - topLeft.y;	
		// `(int)width` is cast before the integer multiply: for 1200x720 the icon rect is (1100,
		// 660, 1200, 720).
		mSoundIconRect = new Rect((int)width*11/12, (int)height*11/12, (int)width, (int)height);
		
		
		mid_point_x = width/2;
		mid_point_y = height/2;
		
		// Static, so the text size set by the last instance created applies everywhere; 1200 px
		// wide gives about 34.3.
		Dimensions.TEXT_SIZE = width/35;
			
		
		//------Paint init------------	
		textPaint.setColor(Defaults.TEXT_COLOR);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(Dimensions.TEXT_SIZE);
		textPaint.setTypeface(Typeface.SERIF);
		textPaint.setFakeBoldText(true);

		infoPaint.setColor(Defaults.INFO_TEXT_COLOR);
		infoPaint.setAntiAlias(true);
		infoPaint.setTextAlign(Paint.Align.LEFT);
		infoPaint.setTextSize(Dimensions.TEXT_SIZE);
		infoPaint.setTypeface(Typeface.SERIF);
		infoPaint.setFakeBoldText(true);
		
		largeTextPaint.setColor(Defaults.TEXT_COLOR);
		largeTextPaint.setAntiAlias(true);
		largeTextPaint.setTextAlign(Paint.Align.CENTER);
		largeTextPaint.setTextSize(Dimensions.TEXT_SIZE*2);
		largeTextPaint.setTypeface(Typeface.SERIF);
		
		cPaint.setColor(Defaults.SHAPE_COLOR_APPEAR);
		cPaint.setAntiAlias(true);
		cOutlinePaint.setColor(Defaults.SHAPE_COLOR_OUTLINE);
		cOutlinePaint.setStyle(Paint.Style.STROKE);
		cOutlinePaint.setAntiAlias(true);
		
		midPoint = new Point(mid_point_x, mid_point_y);
		
		
		
		// The game area passed to `GameData` leaves a scoreboard band at both the top and the
		// bottom.
		Point newTopLeft = new Point(topLeft);
		newTopLeft.y += textPaint.getTextSize() * SCOREBOARD_HEIGHT;
		Point newBot = new Point(botRight);
		newBot.y -= textPaint.getTextSize() * SCOREBOARD_HEIGHT;
		
		// Continues the last game from `GameManager` if there is one, keeping its level and
		// scores; otherwise a new game starts at `TEST_LEVEL_START`.
		gameData = GameManager.getInstance().getLastGame();
		
		if (gameData == null) {
			
			
			gameData = new GameData(newTopLeft, newBot, Dimensions.circleSize);
			gameData.level.currentLevel = TEST_LEVEL_START;
			gameData.level.startLevel = TEST_LEVEL_START;
		}
		
	}
	
	/**
	 * Queues the intro messages one after another: each lasts 1000 ms, and the queue shows one
	 * message at a time, so they play in order for three or four seconds before any object may
	 * appear.
	 */
	public void countDown() {
		boolean firstInject = true;
		
		if (!instructionsShown) {
			instructionsShown = true;
			showingInstructions = true;
		}
		
		if (currentLevelObjectsPlayed < (gameData.level.totalObjectsToDisplay) && !countDown ) {
			// The first message clears the queue only while `showingInstructions` is false; once
			// it is set, the sequence is added after any pending messages.
			showNotification("Stop", 1000, midPoint, !showingInstructions, true);
			showNotification("Those", 1000, midPoint, false, true);
			if (gameData.level.orderMatters) {
				showNotification("Ducks", 1000, midPoint, false, true);
				showNotification("In Order!", 1000, midPoint, false, true);
			}
			else {
				showNotification("Ducks!", 1000, midPoint, false, true);
			}
			countDown = true;
			
			// `injectTime` is zero only after `reset`, so the first countdown of a level counts as
			// a played round in non-continuous mode and a countdown after a resume does not.
			if (injectTime != 0)
				firstInject = false;
						
			injectObject(firstInject);
		}
	}
	
	private float width;
	private float height;
	private float mid_point_x;
	private float mid_point_y;
	
	private Point midPoint;

	
	/**
	 * The earliest time in milliseconds at which `canAddObject` lets the next duck in; set ahead
	 * of `now` by `addObject` and `injectObject`.
	 */
	private long injectTime = 0;
	private long now = 0;
	private long lastTime = 0;
	/**
	 * Pause length in milliseconds, subtracted from reaction times; cleared whenever a shape
	 * leaves the screen.
	 */
	private long pauseDelay = 0;
	private int invalidTouchCount = 0;
	/**
	 * Recomputed on each frame by `drawNotification`; `canAddObject` blocks additions while it is
	 * false.
	 */
	private boolean allowDisplay = false;
	private boolean allowMove = false;
	
	/**
	 * Candidate spots for new objects, filled by the level's `generatePoints` when
	 * `randomPlacement` is set and cleared by `startOver` and `resetPlay`.
	 */
	private ArrayList<Point> targetPoints = new ArrayList<Point>();

	
	public GameData gameData = null;
	
	
	/**
	 * One queued message: `timeDisplayed` stays 0 until it reaches the front, and a null `msg`
	 * keeps the queue busy without drawing anything.
	 */
	class NotificationData {
		String msg;
		Point point;
		long timeDisplayed;
		long duration;
		
		boolean preventPlay;
	}
	
	private ArrayList<NotificationData> notificationQueue = new ArrayList<NotificationData>();	
	/**
	 * A second, separate queue (filled by `showNotification2`) that is timed and drawn alongside
	 * the first; both must be empty before `allowDisplay` turns on or a finished level ends.
	 */
	private ArrayList<NotificationData> notificationQueue2 = new ArrayList<NotificationData>();
	
	/**
	 * Static, so it is worked out once from the text height at class load time, and the
	 * constructor multiplies it by the text size.
	 */
	private static final float SCOREBOARD_HEIGHT = Dimensions.getTextHeight() * 4;
	
	/*!< The Paint object used when drawing the shapes */
	private final Paint cPaint = new Paint();
	private final Paint cOutlinePaint = new Paint();
	
	private final Paint textPaint = new Paint();
	private final Paint infoPaint = new Paint();
	private final Paint largeTextPaint = new Paint(); 

	/*!< One corner of the play area */
	private Point topLeft;
	/*!< The other corner of the play area */
	private Point botRight;
	
	/**
	 * Live shapes in insertion order; the drawing methods remove shapes that leave the screen
	 * while iterating over it.
	 */
	private ArrayList<Shape> objectsInPlay = new ArrayList<Shape>();

	private Resources mResources = null;
	
	public boolean instructionsShown = false;
	public boolean showingInstructions = false;
	
	public int currentVisibleObjects = 0;
	
	/**
	 * In continuous play this counts ducks created so far and supplies their ids; otherwise it
	 * counts rounds started through `injectObject`.
	 */
	public int currentLevelObjectsPlayed = 0;
    public long firstObjectDrawTime = 0;
    public long firstTouchTime = 0;
    public long lastObjectTouched = 0;
    public long lastFadeTime = 0;
    /**
     * Targets resolved (touched or missed) in the current round; in ordered play a shape may be
     * touched only when its id is not above this.
     */
    public int currentLowestObject = 0;

    public boolean gameReset = false;
	
	public int currentLevelMinTimeForScore = 500;
	public int currentLevelMinTimeForBonusScore = 300;
	public boolean levelDone = false;
	
	public boolean waitForAd = false;
	public boolean inPlay = false;
	public boolean paused = false;
	/**
	 * Code for the last decision made by `canAddObject`, kept only for logging.
	 */
	int reason;



	
	/**
	 * Tries to add objects on each frame; once the level is done and both queues are empty, it
	 * leaves play and finalizes the total score.
	 */
	public void drawLevels(Canvas canvas){
		addObjects();		
		if (levelDone && notificationQueue.isEmpty() && notificationQueue2.isEmpty()){
			inPlay = false; // ready for next level
			gameData.scoreTracker.finalizeTotal();
		}
	}
	
	/**
	 * In ordered play the outlines are numbered 1, 2, 3… by their place in `targetPoints`;
	 * otherwise each one shows `currentLevelObjectsPlayed`.
	 */
	public void drawCircleOutline(Canvas canvas) {
		// draw the white outline circles
		int i = 1;
		for (Point p : targetPoints) {
			if (gameData.level.orderMatters) {
				drawCircleOutline(canvas, p, i++);
			}
			else {
				drawCircleOutline(canvas, p, currentLevelObjectsPlayed);
			}
		}
		
	}
	
	public void drawCircleOutline(Canvas canvas, Point p, int id) {
		canvas.drawCircle(p.x, p.y, Dimensions.circleSize, cOutlinePaint);
		// Works on a copy so the target point in `targetPoints` is not moved; the label sits half
		// a circle size right of and below the centre.
		p = new Point(p);
		p.x += Dimensions.circleSize/2;
		p.y += Dimensions.circleSize/2;
		
		drawId(canvas, p, id);
			
	}
	
	public void drawId(Canvas canvas, Point p, int id) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(""+id, p.x, p.y, textPaint);
	}
	
public void drawSquareOutline(Canvas canvas, Point p) {
		
		// `squareSize` acts as half the side: the square spans 2 × `squareSize` around p.
		canvas.drawRect(p.x - Dimensions.squareSize, p.y - Dimensions.squareSize, p.x + Dimensions.squareSize, p.y + Dimensions.squareSize, cOutlinePaint);
	}
	
	/** Determine if a duck (or a decoy) may be added now;
	 * the cause is left in reason
	 */
	public boolean canAddObject(boolean decoy) {
		// Returns early with a reason code; 1000 means decoys are not mixed into this level, so
		// decoy requests stop at once.
		boolean canAdd = false;
		reason = 1000;
		if (gameData.level.mixedObjects || !decoy) {
			reason = 5;
			// Continuous play stops at the level total or while enough live ducks are visible;
			// other modes stop only once rounds played go past the total.
			if (gameData.level.continuousPlay) {
				if (currentLevelObjectsPlayed >= gameData.level.totalObjectsToDisplay) {
					reason = 0;
					return canAdd;
				} else if (currentVisibleObjects >= gameData.level.numberOfAllowedObjectsToDisplay) {
					Log.d("canaddobject", "can't add 55: " + currentVisibleObjects + " vs " + gameData.level.numberOfAllowedObjectsToDisplay);
					reason = 55;
					return canAdd;
				}
			} else {
				if (currentLevelObjectsPlayed > gameData.level.totalObjectsToDisplay) {
					reason = 10;
					return canAdd;
				}
			}
			
			// Ducks wait for `injectTime`; decoys skip this gap, but the level must be running and
			// the notifications finished.
			if ((!decoy && now < injectTime)) {
				// Need to add gap between inserted ducks in burst mode
				reason = 1;
			} else if (!inPlay) {
				reason = 2;
			} else if (!allowDisplay)  {
				reason = 3;
			} else {
				
				
				if (gameData.level.continuousPlay) {
					// Inject only if we don't have enough duck objects to start
					reason = 9;
					
					// Counts ducks whose `isVisible` field is set, whether or not they are already
					// destroyed; with `numberOfObjectsToInject` 3, two such ducks let one more in
					// (reason 7), and three block it (8003).
					int nValidObjects = 0;
					Shape tmpShape = null;
					Iterator<Shape> sp = objectsInPlay.iterator();
					while(sp.hasNext()) {
						tmpShape = sp.next();
						if (tmpShape == null || tmpShape.isDecoy || !tmpShape.isVisible)
							continue;
						nValidObjects++;
					}
					// Decoys pass this check whatever the count is, so in continuous play a decoy
					// may follow each duck that gets in.
					if (nValidObjects >= gameData.level.numberOfObjectsToInject && !decoy) {
						reason = 8000 + nValidObjects;
						return canAdd;
					} else {
						reason = 7;
						canAdd = true;
					}
					
				}  else {
					reason = 77;
					
					// Before the first draw of a round, ducks are added until the round holds
					// `numberOfObjectsToInject` of them; after that only decoys can get in (a duck
					// ends with reason 77).
					if (firstObjectDrawTime == 0) {
						if (objectsInPlay.isEmpty()) {
							reason = 6;
							return true;
						}
						
						// Check that we have enough duck objects to even start
						int nValidObjects = 0;
						Shape tmpShape = null;
						Iterator<Shape> sp = objectsInPlay.iterator();
						while(sp.hasNext()) {
							tmpShape = sp.next();
							if (tmpShape != null && !tmpShape.isDecoy) {
								nValidObjects++;
							}					
							
						}
						
						if (nValidObjects < gameData.level.numberOfObjectsToInject) {
							reason = 7;
							return true;
						}
					}
					
					if (decoy) {
						// Decoys fill the round up to `numberOfAllowedObjectsToDisplay` shapes,
						// ducks included.
						if (objectsInPlay.size() < gameData.level.numberOfAllowedObjectsToDisplay) {
							reason = 97;
							canAdd = true;
						} else {
							reason = 96;
						}
					}
				}
			}
		}
		return canAdd;
	}
	
	/**
	 * The decoy check runs only after a duck was allowed on the same frame, so decoys come with
	 * ducks; the level's `preInject` and point regeneration also run only then.
	 */
	public void addObjects(){
		if (canAddObject(false)) { // Start with the ducks first
			gameData.level.preInject();
			if (gameData.level.randomPlacement)
				gameData.level.generatePoints(targetPoints);
			
			addObject(false);
			
			// then as more ducks are added, we can add decoys
			if (canAddObject(true))
				addObject(true);														
			
		} else {
			Log.d( "drawLevels","can't add object " + "reason="+reason+ ", currentLowest="+currentLowestObject);
		}
	}
	
	public void logDebug(String str) {
		Log.d("BasicTouchDebug", str);	
	}
	
	/**
	 * Creates one batch of shapes at free target points. Points already taken by a shape are
	 * removed from the candidates by an exact `compareTo` match.
	 */
	public void addObject(boolean addDecoy) {
		// This function is called a second time if we want to add decoy ducks (incorrect/unseen ducks)
		
		// Points already taken by an object are not offered again
		ArrayList<Point> validPoints = new ArrayList<Point>();
		validPoints.addAll(targetPoints);
		
		Iterator<Shape> it = objectsInPlay.iterator();
		
		int numValidObjects = 0;
		
		Shape s;
		while(it.hasNext()) {
			s = it.next();
			
			// Live ducks are counted so that a decoy pass with no duck on screen creates a duck
			// instead.
			if(!s.isDecoy && !s.isDestroyed()) 
				numValidObjects++;
			
			Iterator<Point> pp = validPoints.iterator();
			while (pp.hasNext()) {
				Point p = pp.next();
				if (p.compareTo(s.mPosition) == 0) {
					pp.remove();
					break;
				}
			}
		}
		
		if (!validPoints.isEmpty()) {
			
			// Non-continuous rounds add the full `numberOfObjectsToInject`; continuous play picks
			// 1 to n at random: with n = 3, `random*3` truncates to 0–2, giving 1–3.
			int nObj = gameData.level.numberOfObjectsToInject;
			if (gameData.level.continuousPlay) {
				if (addDecoy) {
					nObj = (int) (Math.random() * gameData.level.numberOfObjectsToInject) + 1;
				} else {
					nObj = (int) (Math.random() * gameData.level.numberOfObjectsToInject) + 1;
					Log.d("addObject", "Adding " + nObj + " objects, max: " + gameData.level.numberOfObjectsToInject);
					// A duck batch in continuous play pushes the next duck back by up to 500 ms.
					injectTime =  (long)(now + Math.random() * 500);
				}
			}
				
					
			for (int i = 0; i < nObj; i++) {
                // Stops with one free point still unused and schedules a retry up to 500 ms later.
                if (validPoints.size() <= 1) {
                    injectTime =  (long)(now + Math.random() * 500);
                    break;
                }

                // With 4 free points, `random*4` rounds to 0–4, and minus 1 gives −1 to 3; the
                // clamp sends −1 to index 0.
                int pointIndex = (int) Math.round(Math.random() * validPoints.size())-1;
                pointIndex = Math.max(pointIndex, 0);

                Point targetPoint = null;

                if (pointIndex >= 0 && pointIndex < validPoints.size()) {
                    targetPoint = validPoints.remove(pointIndex);
                }

                if (targetPoint != null) {
                    Shape character;
                    // Continuous ducks take their id from the running played count, which is
                    // raised here; other modes use the batch index, so ordered labels run `id+1` =
                    // 1, 2, 3….
                    if (addDecoy && numValidObjects > 0) {
                        character = gameData.level.getCharacter(mResources, targetPoint, 0, true);
                    } else {
                        int id = i;
                        if (gameData.level.continuousPlay) {
                            id = currentLevelObjectsPlayed;
                            currentLevelObjectsPlayed++;
                        }
                        character = gameData.level.getCharacter(mResources, targetPoint, id, false);
                    }
                    if (character != null)
                        objectsInPlay.add(character);
                }
                else {
                    Log.e("addObject", "Trouble getting targetPoint, pointIndex=" + pointIndex);
                }

			}
		} else {
			// With every point taken, the next attempt waits up to 500 ms.
			injectTime = (long)(now + Math.random() * 500);
			Log.d("addObject", "all valid points taken: "+objectsInPlay.size()+", tpts: "+targetPoints.size());
			
		}
	}
	
	private float health_x;
	private float health_y;
	
	public void resetHealth(int health) {
		visibleHealth = health;
		actualHealth = health;
	}
	
	/**
	 * Scales by `level_damage` and keeps the result between 0 and `initialHealth`; with
	 * `level_damage` 10, `hit(2)` takes 20 and `hit(-4)` heals 40.
	 */
	public void hit(int damage) {
		actualHealth -= level_damage*damage;
		actualHealth = Math.max(0, Math.min(initialHealth, actualHealth));
	}
	
	/**
	 * Draws a bar 500 px wide at full health at the height stored by `drawScoreboard`: a black
	 * border, red up to `visibleHealth`, then green up to `actualHealth` on top; health 60 of 100
	 * gives a green bar 300 px wide.
	 */
	private void drawHealth(Canvas c, Float x, Float y) {
		int fullWidth = 500;

		int gWidth = (int) ( ((1.0 * actualHealth/initialHealth) * fullWidth) );
		int rWidth = (int) (1.0 * visibleHealth/initialHealth * fullWidth);
		
		Rect greenRectangle = new Rect ( 5, (int)health_y, gWidth, (int) (health_y + Dimensions.getTextHeight()) );
	 	Rect redRectangle = new Rect ( 5, (int)health_y, rWidth, (int) (health_y + Dimensions.getTextHeight())  );
	 	Rect blackRectangle = new Rect ( 0, (int)health_y - 5, rWidth + 5, (int) (health_y + Dimensions.getTextHeight() + 5) );
	 	Paint bpaint = new Paint ();
	 	Paint gpaint = new Paint ();
	 	Paint rpaint = new Paint ();
	 	
	 	gpaint.setColor ( Color.GREEN );
	 	gpaint.setAntiAlias(true);
	 	
	 	rpaint.setColor( Color.RED );
	 	rpaint.setAntiAlias(true);
	 	
	 	bpaint.setColor( Color.BLACK );
	 	bpaint.setAntiAlias(true);
 
	 	c.drawRect(blackRectangle, bpaint);
	 	c.drawRect(redRectangle, rpaint);
 		c.drawRect ( greenRectangle, gpaint );	
	}
	
	/**
	 * Draws the score and best score at the bottom, the health message and bar at the top, and
	 * extra level and timing lines in debug mode.
	 */
	private void drawScoreboard(Canvas canvas) {
		
		float left_x = topLeft.x;
		float left_y = topLeft.y + Dimensions.TEXT_SIZE;
		float right_x = botRight.x;
		float right_y = topLeft.y + Dimensions.TEXT_SIZE;
		
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		float bot_y = botRight.y - Dimensions.getTextHeight();
		
		// Raises the shown best score as soon as the running total passes it, without writing it
		// to preferences.
		if (highestScore <= gameData.scoreTracker.totalScore)
			highestScore = gameData.scoreTracker.totalScore;
		canvas.drawText("Score: " + gameData.scoreTracker.totalScore +  "     Highest: " + highestScore, left_x, bot_y, textPaint);
		

		if (debug) {
			canvas.drawText("Level: " + gameData.level.currentLevel, left_x, left_y, textPaint);
			left_y += Dimensions.getTextHeight()/2;
			canvas.drawText("WxH: " + width + "x" + height, left_x, left_y, textPaint);
			left_y += Dimensions.getTextHeight()/2;
		} 
		else {
			// Health 45 falls in the band above 40 and shows "Hang in there"; zero or below shows
			// the final message.
			if (actualHealth > 70) {
				canvas.drawText("Full of Life", left_x, left_y, textPaint);
			} else if (actualHealth > 50) {
				canvas.drawText("Missed a few", left_x, left_y, textPaint);
			} else if (actualHealth > 40) {
				canvas.drawText("Hang in there", left_x, left_y, textPaint);
			} else if (actualHealth > 20) {
				canvas.drawText("Not doing so well", left_x, left_y, textPaint);
			} else if (actualHealth > 0) {
				canvas.drawText("The End is Near", left_x, left_y, textPaint);
			} else if (actualHealth <= 0) {
				canvas.drawText("The End is Here", left_x, left_y, textPaint);
			}
			left_y += Dimensions.getTextHeight()/2;
		}
		
		// Stored so that `updateScore` can redraw the bar in the same place between frames.
		health_x = left_x;
		health_y = left_y;	
	
		drawHealth(canvas, health_x, health_y);
		
		
		if (debug) {
			left_y = health_y + Dimensions.getTextHeight();
			
			String[] levelInfo = gameData.level.getInstructions();
			for (String s : levelInfo) {
				left_y += Dimensions.getTextHeight();
				canvas.drawText(s, left_x, left_y, infoPaint);
			}
			left_y += Dimensions.getTextHeight();
		}
		
		if (!inPlay && debug) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText("Best Reaction Time: " + AppHelper.getTimeString(gameData.scoreTracker.bestReactionTime, 3) , right_x, right_y, textPaint);
			right_y += Dimensions.getTextHeight();
			
			canvas.drawText("Avg Reaction Time: " + AppHelper.getTimeString(gameData.scoreTracker.totalAverageReactionTime, 3) , right_x, right_y, textPaint);
			right_y += Dimensions.getTextHeight();
			
			canvas.drawText("Level Best Time: " + AppHelper.getTimeString(gameData.scoreTracker.levelBestReactionTime, 3), right_x, right_y, textPaint);
			right_y += Dimensions.getTextHeight();
			canvas.drawText("Level Avg Time: " + AppHelper.getTimeString(gameData.scoreTracker.levelAverageReactionTime, 3), right_x, right_y, textPaint);

		}

	}
    
	/**
	 * Each frame in continuous play: drops shapes that left the screen (counting lost ducks as
	 * misses), fades decoys, draws shapes with spacing, and ends the level once every duck has
	 * been played and the screen is empty.
	 */
	private void handleContinuousPlay(Canvas canvas) {
		Iterator<Shape> it = objectsInPlay.iterator();
		long lastDraw = 0;
		boolean objectDrawn = false;
		int drawnValidObjects = 0;
		
		while(it.hasNext()) {
			Shape c = it.next();
			
			if (!c.isVisible()) {
				// completely off screen
				if(!c.isDecoy && !c.isDestroyed()) {
					// missed a green 
					objectMissed(1);
					updateScore(0, null, null, false);
					currentLowestObject++;
				}
				// Clearing `pauseDelay` here keeps an earlier pause from being taken off later
				// reaction times.
				it.remove();
				pauseDelay = 0;
				continue;
			}
			else if (c.hasEnteredView()) {
				if (!isObjectInViewFrame(c)) {
					// is off screen but partially visible
					if(!c.isDecoy && !c.isDestroyed()) {
						
						// missed a green 
						objectMissed(1);
						updateScore(0, null, null, false);
						currentLowestObject++;
					}
					it.remove();
					pauseDelay = 0;
					continue;
				}
			}
			
			
			// Decoys are never touched away, so each one starts a 1000 ms fade once it has been on
			// screen for more than 1000 ms.
			if (c.isDecoy && !c.isDestroyed()) {
				// decoys can't be touched so they must be faded out
				if (!c.fading && c.isDrawn) {
					double showDiff = now - c.firstDrawTime;
					
					if (showDiff > 1000 && !c.fading) {
						//start fading after 1 second
						c.startFade(1000);
					}									
				}
			}
			
			
			boolean draw = true;
			if (c.firstDrawTime == 0) {
				// duck hasn't been drawn
				draw = true;
				// Once a target has been resolved, an undrawn shape waits until 500 ms after the
				// `firstDrawTime` of the shape drawn before it on this frame; when none was drawn
				// before it, `lastDraw` is 0 and it is drawn.
				if (c.id <= currentLevelObjectsPlayed || c.isDecoy) {				
					if (currentLowestObject > 0) {
						// we want to wait a little bit between objects immediately after one has been touched
						if (now - lastDraw >= 500)
							draw = true;
						else
							draw = false; // not enough time has passed, don't draw object yet
					}
				}										
			}
			
			if (draw) {
				if (firstObjectDrawTime == 0) {
					//init first object draw duck datapoint
					firstObjectDrawTime = now;
				}
				objectDrawn = true;
				
				if (isObjectInViewFrame(c)) {
					if (!c.isDecoy && !c.isDestroyed())
						drawnValidObjects++;
					c.setEnteredView(true);
				}
					
				c.draw(canvas, cPaint);
				// After enough live ducks are drawn, the rest of the list is skipped for this
				// frame, including the label and fade steps of this shape.
				if (drawnValidObjects >= gameData.level.numberOfTargetPoints)
					break;
				
				if (!gameData.level.drawOutlineBeforePlay && gameData.level.orderMatters && !c.isDecoy) { 
					Point p = new Point(c.mPosition);
					p.x += (c.right - c.left) / 2;
					p.y = c.top + ((c.bottom - c.top) * 5 / 6);
					
					drawId(canvas, p, c.id+1);
				}
				
				lastDraw = c.firstDrawTime;
				
				
				// After the first resolved target, destroyed or stationary shapes with an id up to
				// the played count start fading over `displayTime`.
				if (currentLowestObject > 0 && !c.fading) {
					
					// wait until duck that we're tracking is visible
					if (c.id > currentLevelObjectsPlayed)
						continue;

					if (c.isDestroyed() || (!gameData.level.movingTargets && !c.fading)) {
						// fade destroyed or stationary targets
						c.startFade(gameData.level.displayTime);
						lastFadeTime = now;
					}
					
					
				}	
			}
		}
		
		// The level ends only after at least one shape was drawn, nothing is left, and the played
		// count has reached the total.
		if (firstObjectDrawTime > 0 && !objectDrawn && objectsInPlay.isEmpty()) {
			// done with level--increase level
			if (currentLevelObjectsPlayed >= gameData.level.totalObjectsToDisplay) {
				levelDone = true;
			}
			
			invalidTouchCount = 0; // not touch on early duck
		}
	}
	
	/**
	 * Tests only `mPosition` against the frame size, so a shape whose position is inside counts
	 * even if part of it hangs over the edge.
	 */
	private boolean isObjectInViewFrame(Shape c) {
		if (c.mPosition.x < 0 || c.mPosition.y < 0 || c.mPosition.x > width || c.mPosition.y > height)
			return false;
		else
			return true;
		
	}

	/**
	 * Non-continuous rounds: removes shapes that left the screen (ducks as misses), draws the rest
	 * with spacing and fades them, and starts the next round once the list is empty.
	 */
	private void drawObjects(Canvas canvas) {
		if (!gameData.level.continuousPlay) { 
			Iterator<Shape> it = objectsInPlay.iterator();
			long lastDraw = 0;
			boolean processedObjects = false;
			
			
			while (it.hasNext()) {
				processedObjects = true;
					
				Shape c = it.next();
				
				if (!c.isVisible()) {
					// completely off screen
					if(!c.isDecoy && !c.isDestroyed()) {
						// missed a green 
						objectMissed(1);
						updateScore(0, null, null, false);
						currentLowestObject++;
					}
					it.remove();
					pauseDelay = 0;
					continue;
				}
				else if (c.hasEnteredView()) {
					if (!isObjectInViewFrame(c)) {
						// is off screen but partially visible
						if(!c.isDecoy && !c.isDestroyed()) {
							
							// missed a green 
							objectMissed(1);
							updateScore(0, null, null, false);
							currentLowestObject++;
						}
						it.remove();
						pauseDelay = 0;
						continue;
					}
				}
				
				
				
				// While the resolved count equals the round size, this runs for each remaining
				// shape on every frame: unfaded decoys are destroyed, and each `updateScore` call
				// applies pending misses and replaces the queued message.
				if (currentLowestObject == gameData.level.numberOfObjectsToInject) {
					if (c.isDecoy && !c.fading) {
						c.destroy();
					}
						
					updateScore(0, null, null, false);
				}
				
				boolean draw = true;
				
				// The 500 ms spacing only applies after another shape has been drawn on this
				// frame.
				if (lastDraw != 0) {
					if (c.firstDrawTime == 0) {
						// duck hasn't been drawn
						draw = true;
						if (currentLowestObject > 0) {
							// we want to wait a little bit between objects immediately after one has been touched
							if (now - lastDraw >= 500)
								draw = true;
							else
								draw = false; // not enough time has passed, don't draw object yet
						}
					}
				}
				
				if (draw) {
					if (firstObjectDrawTime == 0) {
						//init first object draw duck datapoint
						firstObjectDrawTime = now;
					}
					
					if (isObjectInViewFrame(c))
						c.setEnteredView(true);
					c.draw(canvas, cPaint);
					
					if (!gameData.level.drawOutlineBeforePlay && gameData.level.orderMatters && !c.isDecoy) { 
						Point p = new Point(c.mPosition);
						p.x += (c.right - c.left) / 2;
						p.y = c.top + ((c.bottom - c.top) * 5 / 6);
						
						drawId(canvas, p, c.id+1);
					}
					
					lastDraw = c.firstDrawTime;
					
					// Stationary shapes fade: destroyed ones in 100 ms, others over `displayTime`,
					// or 1.5 times it in ordered play (2000 ms becomes 3000).
					if (!c.fading && !gameData.level.movingTargets) {
						// fade stationary targets; destroyed ones go quickly
						if (c.isDestroyed()) {
							c.startFade(100);
							continue;
						}
							
						if (gameData.level.orderMatters)
							c.startFade(gameData.level.displayTime*1.5);
						else
							c.startFade(gameData.level.displayTime);
						
					}
				}
			}
			
			// `processedObjects` is false only when the list was empty at the start of the loop;
			// then misses are applied and `injectObject(true)` starts the next round.
			if (firstObjectDrawTime > 0 && !processedObjects && objectsInPlay.isEmpty()) {
				updateScore(0, null, null, false);
				injectObject(true);
			}
		}
		else {
			handleContinuousPlay(canvas);
					
		}
	}
	
	/**
	 * `allowDisplay` turns on when both queues are empty, or at once in continuous play while
	 * objects are present, so new rounds wait for messages to finish.
	 */
	private void drawNotification(Canvas canvas) {
		allowDisplay = false;
		if (!objectsInPlay.isEmpty() && gameData.level.continuousPlay) 
			allowDisplay = true;
		
		processNotificationQueue(canvas, notificationQueue);	
		processNotificationQueue(canvas, notificationQueue2);	
		
		if (notificationQueue.isEmpty() && notificationQueue2.isEmpty())
			allowDisplay = true;
	}
	
	/**
	 * Starts the timer of each entry it reaches, removes expired ones, passes over entries with no
	 * text, and draws only the first entry with text; entries behind it wait, which makes queued
	 * messages play one after another.
	 */
	private void processNotificationQueue(Canvas canvas, ArrayList<NotificationData> nq) {
		Iterator<NotificationData> it = nq.iterator();		
		
		while(it.hasNext()) {
			NotificationData c = it.next();
			
			if (c.timeDisplayed == 0) {
				c.timeDisplayed = now;
			}
			
			long displayedTime = (now - c.timeDisplayed);
			
			if (displayedTime > c.duration) {				
				// we've displayed enough time, remove notification
				it.remove();
				continue;
			}
			
			if (c.msg == null)
				continue; // it's a dummy notification not to display but useful for pausing play
			
			// Compares references: only the shared `midPoint` object gets the large centred font;
			// a copy at the same spot uses normal text.
			if (c.point == midPoint) {
				largeTextPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(c.msg, c.point.x, c.point.y, largeTextPaint);
			}			
			else {
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(c.msg, c.point.x, c.point.y, textPaint);
			}
			break;
		}
	}
	
	/**
	 * With no point given, the message goes centred one text size below the top edge;
	 * `forceDisplay` drops every pending message so this one shows at once.
	 */
	public void showNotification(String msg, long duration, Point point, boolean forceDisplay, boolean preventPlay) {
		NotificationData d = new NotificationData();
		if (point != null)
			d.point = point;
		else
			d.point = new Point(mid_point_x, topLeft.y + Dimensions.TEXT_SIZE);
		d.timeDisplayed = 0;
		d.duration = duration;
		d.preventPlay = preventPlay;
		d.msg = msg;
		
		if (forceDisplay && !notificationQueue.isEmpty())
			notificationQueue.clear();
		notificationQueue.add(d);

	}
	
	/**
	 * Same as `showNotification`, but on the second queue, with the default spot one more text
	 * size plus 5 px lower.
	 */
	public void showNotification2(String msg, long duration, Point point, boolean forceDisplay, boolean preventPlay) {
		NotificationData d = new NotificationData();
		if (point != null)
			d.point = point;
		else
			d.point = new Point(mid_point_x, topLeft.y + Dimensions.TEXT_SIZE + Dimensions.TEXT_SIZE + 5);
		d.timeDisplayed = 0;
		d.duration = duration;
		d.preventPlay = preventPlay;
		d.msg = msg;
		
		if (forceDisplay && !notificationQueue2.isEmpty())
			notificationQueue2.clear();
		notificationQueue2.add(d);
	}
	
	
	/**
	 * Checks the touch against every shape that contains it and returns true if any does,
	 * including destroyed or undrawn shapes that are then passed over. A shape counts as resolved
	 * only when `touched()` leaves it destroyed.
	 */
	public boolean checkPoint(MouseInput mp) {
	
		boolean touchedSomething = false;
		for (Shape c : objectsInPlay) {
			if (c.containsPoint(mp.mPoint)) {
				touchedSomething = true;

				if (!gameData.level.orderMatters) {
				
					if (c.isDestroyed() || !c.isDrawn)
						continue;

                    c.touched();
                    if (c.isDestroyed()) {
						// Touched an object we're allowed to touch
						// Set to fade asap
						c.startFade(100);
                        currentLowestObject++;
                        invalidTouchCount = 0;
						
						if (firstTouchTime == 0)
							firstTouchTime = c.touchTime;
						
						if (!gameData.level.continuousPlay) {
							if (lastObjectTouched == 0) {	
								//first time
								
								if (!c.isDecoy) {
									// record the reaction time
									long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;	
									
									recordTouch(reactionTime);
									objectHit();
									updateScore(1, null, null, true);
								} else {
									gameData.scoreTracker.hitBomb();
									// A decoy counts as two misses, so the next `updateScore`
									// applies twice the damage.
									objectMissed(2);
									updateScore(0, null, null, true);
								}
										
							}
							else {
								if (!c.isDecoy) {
									long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;												
									
									recordTouch(reactionTime);
									objectHit();
									updateScore(1, null, null, true);

								} else {
									gameData.scoreTracker.hitBomb();
									objectMissed(2);
									updateScore(0, null, null, true);

								}
								
							}
							lastObjectTouched = c.touchTime;
						} else {
                            if (!c.isDecoy) {
                                long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;

                                recordTouch(reactionTime);
                                objectHit();
                                updateScore(1, null, null, true);
                            } else {
                                gameData.scoreTracker.hitBomb();
                                objectMissed(2);
                                updateScore(0, null, null, true);
                            }
						}
					}
						
				} else {
					if (c.isDestroyed() || !c.isDrawn)
						continue;
                    // In ordered play a shape whose id is above the resolved count only gets a
                    // warning; it stays live and can be touched later.
                    if (c.id > currentLowestObject) {
                        showNotification("Touch in correct order", 500, null, true, false);
                        
                        continue;
                    }
					// touched an object we're allowed to touch
					// set to fade immediately
					c.touched();
                    if (c.isDestroyed()) {
                        c.startFade(100);
                        invalidTouchCount = 0;

						if (firstTouchTime == 0)
							firstTouchTime = c.touchTime;

                        currentLowestObject++;

                        if (!gameData.level.continuousPlay) {
                            if (lastObjectTouched == 0) {
							//first time
							
								if (!c.isDecoy) {
									// record the reaction time
									long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;	
									
									recordTouch(reactionTime);
									objectHit();
									updateScore(1, null, null, true);
								} else {
									gameData.scoreTracker.hitBomb();
									objectMissed(2);
									updateScore(0, null, null, true);
								}
                            }
                            else {
                                if (!c.isDecoy) {
                                    long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;

									recordTouch(reactionTime);
									objectHit();
									updateScore(1, null, null, true);
                                } else {
									gameData.scoreTracker.hitBomb();
									objectMissed(2);
									updateScore(0, null, null, true);
								}
                            }
                            lastObjectTouched = c.touchTime;
                        } else {
                            if (!c.isDecoy) {
                                long reactionTime = c.touchTime - c.firstDrawTime - pauseDelay;

                                recordTouch(reactionTime);
                                objectHit();
                                updateScore(1, null, null, true);
                            } else {
                                gameData.scoreTracker.hitBomb();
                                objectMissed(2);
                                updateScore(0, null, null, true);
                            }
						}
                    }


				}
			}
		}
		
		return touchedSomething;
	}
	
	public void processMouseUp(MouseInput mp) {
		
		this.ignoreMoves = false;
	}
	/**
	 * Touches on shapes are checked on move events, not on mouse-down, and only while a level is
	 * running.
	 */
	public void processMouseMove(MouseInput mp) {
		if (!inPlay || levelDone)
			return;

		if (!ignoreMoves) {
			checkPointAgainstObjects(mp);
		} else {
			ignoreMoves = !ignoreMoves;
		}
	}	
	
	/**
	 * Outside play, a tap on the sound icon only reports the sound state, and any other tap starts
	 * the level or settles the finished one; while paused, it resumes play unless it is on the
	 * icon.
	 */
	public void processMouseDown(MouseInput mp) {

		ignoreMoves = false;
		
		if (!inPlay) {
			if (!mSoundIconRect.contains((int) mp.mPoint.x, (int) mp.mPoint.y)) {
				// Not in play: start the level or finish the one that is done
				if (!levelDone) {
					for (GameStateListener l : listeners) 
						l.levelStart(gameData, this);
					startLevel();
				} else {
					Log.d("processmousedown", "health: " + actualHealth);
					
					
					if (actualHealth > 0) {
						for (GameStateListener l : listeners) 
							l.levelEnd(gameData, this);
						
						// Saves the best score shown so far before the level changes.
						setHighScore(highestScore);
						// Hits heal: hit with a negative value raises health. With 9 hits and
						// level_damage 10 that is +40, capped at initialHealth.
						hit( -(hits/2) );
						hits = 0;
						misses = 0;
						nextLevel();
					}
					else {
						for (GameStateListener l : listeners) 
							l.gameEnd(gameData, this);
						setHighScore(highestScore);
						redoLevel();
					}
				}
				return;
			}
			else {
				toggleSound();
				return;
			}
		}
		
		if (paused) {
			if (mSoundIconRect.contains((int) mp.mPoint.x, (int) mp.mPoint.y))
				toggleSound();
			else
				unpause();
			return;
		}
		
		
		if (!levelDone) {

			allowMove = true;
		}
		
	}
	
	/**
	 * A touch that hits a shape before the round's first draw counts as early. The first and
	 * second early touches give a warning and push the next injection back; the third scores the
	 * round as zero and moves to the next round, or ends the level if there are none left.
	 */
	private void checkPointAgainstObjects(MouseInput mp) {
		boolean touchedSomething = checkPoint(mp);
		
		//if ignoreMoves is false, then we allow movement to subsequent Shapes
		if (touchedSomething)
			ignoreMoves = true;
		
		if (touchedSomething && currentLevelObjectsPlayed <= gameData.level.totalObjectsToDisplay && firstObjectDrawTime == 0) {
			//touched early, throw up warning 
			invalidTouchCount++;
			if (invalidTouchCount < MAX_INVALID_TOUCH) {
				Log.d("mousedown", "invalid touches");
				injectObject(false);
				
				showNotification("Pressed too early - wait for it", 1000, midPoint, true, true);
			} else {
				// Too many early touches, end level as failure
				// check if we've already incremented currentLevelObjectsPlayed
				
				if (currentLevelObjectsPlayed < gameData.level.totalObjectsToDisplay) {
					updateScore(0, null, "Too many early touches", false);
					injectObject(true);
				} else {
					if (!levelDone) {
						updateScore(0, null, "Too many early touches", false);
					}
					
					levelDone = true;
				}
				
			}
		} 
		else if (!touchedSomething)  {
			//missed touch
			if ( objectsInPlay.isEmpty() && firstObjectDrawTime == 0) {
				invalidTouchCount = 0;
			}
		}
	}
	
	/**
	 * Replays the current level with score, health and multiplier set back to their starting
	 * values.
	 */
	private void redoLevel() {
		resetPlay();
	}
	
	private void recordTouch(long timeDiff) {
		// Records only the reaction time; the points come from `updateScore`.
		gameData.scoreTracker.addScore(0, timeDiff);
		
		Log.d("BasicTouchPlay", "recordTouch: " + "score " + timeDiff);
	}

	/**
	 * Multiplies points by the level multiplier (1 point at multiplier 3 gives 3), adds them to
	 * the score, applies gathered misses as damage (2 misses with `level_damage` 10 cost 20),
	 * redraws the bar and queues the text, clearing pending messages.
	 */
	private void updateScore(long scoreIncrement, Point mPoint, String text, boolean hit) {
		
		scoreIncrement = scoreIncrement * gameData.level.level_multiplier;
		
		//Show any text if touch was within the score ranges
		String s = "";
	
		// With no text the queued message is an empty string, which still holds the queue for
		// `SCORE_DISPLAY_TIME`.
		if (text == null) {
			//initialize text
			s = "";
		}
		else if (scoreIncrement > 0) {
			s = text + " +" + scoreIncrement;
		} else {
			//not enough touch time, but add to text if provided
			s = text + " " + scoreIncrement;
		}

		
		gameData.scoreTracker.addScore(scoreIncrement);
		
		hit(misses);
		
		misses = 0;
		drawHealth(canvas, health_x, health_y);
		
		showNotification(s, SCORE_DISPLAY_TIME, mPoint, true, false);
	}

	private long highestScore = 0;
	
	/**
	 * Clearing the queues drops any intro that is still playing, and clearing `countDown` lets
	 * `unpause` queue the intro again.
	 */
	public void pause() {
		for (GameStateListener l : listeners)
			l.gamePause(gameData, this);
		
		countDown = false;
		paused = true; // game is paused
		notificationQueue.clear();
		notificationQueue2.clear();
	}

	public void unpause() {
		for (GameStateListener l : listeners)
			l.gameUnpause(gameData, this);
		
		paused = false;
		// Pause length is measured from the last frame, and only when objects are on screen; with
		// none left, no time is taken off.
		if (!objectsInPlay.isEmpty())
			pauseDelay = System.currentTimeMillis() - lastTime;
		else
			pauseDelay = 0;
		countDown();
		// The first frame after the pause moves objects from now, not from the last frame before it.
		now = System.currentTimeMillis();
		allowMove = false;
		
	}
	
	/**
	 * With `incrementPlay`, a non-continuous round is counted and its per-round counters are
	 * reset, or the level is marked done once the total is reached. The next duck is scheduled 1–2
	 * s ahead (0–1 s in continuous play): at `now` 10000 that is 11000–12000.
	 */
	public void injectObject(boolean incrementPlay) {
		if (incrementPlay) {
			if (currentLevelObjectsPlayed < gameData.level.totalObjectsToDisplay) {
				// Continuous play counts ducks in `addObject`, not here.
				if (!gameData.level.continuousPlay)
					currentLevelObjectsPlayed++;
			} else {
				levelDone = true;
			}
			
			invalidTouchCount = 0;
			
			if (!gameData.level.continuousPlay) {
				firstObjectDrawTime = 0;
				lastObjectTouched = 0;
				lastFadeTime = 0;
				currentLowestObject = 0;
			}
			
		}
		
		if (!gameData.level.continuousPlay)
			injectTime = (long) (now + 1000 + Math.random() * 1000);
		else
			injectTime = (long) (now + Math.random() * 1000);
	}
	
	/**
	 * Starts a new game at level 1 with every score cleared and health full; listeners hear
	 * `gameStart` before the reset.
	 */
	public void startOver() {
		for (GameStateListener l : listeners)
			l.gameStart(gameData, this);
		
		visibleHealth = initialHealth;
		actualHealth = initialHealth; // start new game at level 1

		firstObjectDrawTime = 0;
		firstTouchTime = 0;

		reset();		
		
		gameData.level.currentLevel = 1;		
		gameData.level.startLevel = gameData.level.currentLevel;

		gameData.scoreTracker.resetAll();
		invalidTouchCount = 0;
		
		targetPoints.clear();
		
		

	}
	
	/**
	 * Keeps the current level but sets the multiplier to 1, clears scores and health, and makes
	 * this level the start level; listeners hear `gameStart` after the reset.
	 */
	public void resetPlay() {
		gameData.level.level_multiplier = 1;
		visibleHealth = initialHealth;
		actualHealth = initialHealth;

		firstObjectDrawTime = 0;
		firstTouchTime = 0;

		reset();		
		
		gameData.scoreTracker.levelScore = 0;
		gameData.scoreTracker.lastTotalScore = 0;
		gameData.scoreTracker.totalScore = 0;
		
		invalidTouchCount = 0;
		
		targetPoints.clear();
		gameData.level.startLevel = gameData.level.currentLevel;
		
		for (GameStateListener l : listeners)
			l.gameStart(gameData, this);
		
		
	}
	
	/**
	 * Clears the per-level state and leaves play, so the next tap shows the start screen again;
	 * only the first notification queue is cleared.
	 */
	public void reset() {
		hits = 0;
		misses = 0;
		instructionsShown = false;
		gameData.scoreTracker.resetLevel();
		if (!notificationQueue.isEmpty())
			notificationQueue.clear();
		inPlay = false;
		levelDone = false;
		firstObjectDrawTime = 0;
		firstTouchTime = 0;
		lastObjectTouched = 0;
		objectsInPlay.clear();
		currentLevelObjectsPlayed = 0;
		lastTime = 0;
		injectTime = 0;
		now = 0;
		lastFadeTime = 0;
		currentLowestObject = 0;
	}
	
	/**
	 * Raises the level and its score multiplier and saves the new highest level; when the raise
	 * reaches `MAX_LEVEL`, the game starts over at 1 and that level is not played.
	 */
	public void nextLevel() {
				gameData.level.level_multiplier++;
				gameData.level.currentLevel++;
				setHighestLevel(gameData.level.currentLevel);
				reset();
				
		if (gameData.level.currentLevel == MAX_LEVEL) {
			startOver();
		}
	}

	/**
	 * Loads the level settings and derives damage per miss: non-continuous with 5 rounds of 4
	 * gives 5×4/2 = 10, so 100/10 = 10 per miss. The integer divide happens first.
	 */
	public void startLevel() {
		
		countDown = false;
		gameData.level.initializeLevel(gameData.level.currentLevel);
		
		if (gameData.level.continuousPlay)
			level_damage = (int) (1.0*initialHealth/(gameData.level.totalObjectsToDisplay/2));
		else
			level_damage = (int) (1.0*initialHealth/(gameData.level.totalObjectsToDisplay*gameData.level.numberOfObjectsToInject/2));
		
		currentLevelMinTimeForScore = 500;
		currentLevelMinTimeForBonusScore = 300;
		
		// Ordered play gets longer timing thresholds (800/600 ms instead of 500/300 ms).
		if (gameData.level.orderMatters) {
			currentLevelMinTimeForScore = 800;
			currentLevelMinTimeForBonusScore = 600;
		}
			
		// `inPlay` and the clock must be set before `countDown` so that `injectObject` schedules
		// from the current time.
		inPlay = true;
		lastTime = System.currentTimeMillis();
		now = lastTime;
		//fire off a countdown
		countDown();
	}

	/**
	 * Stores the level only if it is at least the saved value (default 1); `commit` writes before
	 * returning.
	 */
	public void setHighestLevel(int level) {
		if (pref == null)
			return;
		
		int max_level = pref.getInt("HIGHEST_LEVEL", 1); //default: only 1 level available


		if (max_level <= level) {
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt("HIGHEST_LEVEL", level);
			ed.commit();
		}

	}
    /**
     * Replaces the level object and then resets play so the new settings start clean.
     */
    public void setLevel(Level l) {
    	gameData.level = l;
    	resetPlay();

    }
    
    public void setLevel(int l) {
    	// Levels above the maximum are clamped to it before play is reset.
    	gameData.level.currentLevel = Math.min(l, Level.getMaxLevel());
    	resetPlay();
    }
    
    public Level getCurrentLevel() {
    	return gameData.level;
    }
    
	private void objectHit() {
		hits++;
	}
	
	private void objectMissed(int num_missed) {
		// Misses only gather here; health drops when `updateScore` runs next.
		gameData.scoreTracker.missed();
		misses += num_missed;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Keeps the larger score in memory, saves it if it is at least the stored value (default 1),
	 * and loads the stored value when nothing is held yet: stored 500 with score 0 gives 500.
	 */
	public void setHighScore(long score) {
		if (score > highestScore)
			highestScore  = score;
		
		if (pref == null)
			return;
		
		long high_s = pref.getLong("HIGHEST_SCORE", 1);
		
		if (high_s <= score) {
			high_s = score;
			SharedPreferences.Editor ed = pref.edit();
			ed.putLong("HIGHEST_SCORE", score);
			ed.commit();
		}
		
		if (highestScore == 0)
			highestScore = high_s;
		
	}
	
	/**
	 * Sets the shared preferences for every instance; until it runs, no score or level is saved.
	 */
	public static void initHighestLevel(Context c) {

		pref = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
	}
	
	/**
	 * Reads the highest unlocked level from fresh default preferences, independent of `pref`,
	 * returning 1 when nothing is stored.
	 */
	public int getMaxLevel(Context c) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
		return pref.getInt("HIGHEST_LEVEL", 1);
	}
	
}
