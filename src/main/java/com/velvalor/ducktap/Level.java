/*
 * Holds one game level's settings and turns a level number into spawn rules, target positions and
 * ready-to-draw characters. initializeLevel maps the level number onto a six-step cycle of level
 * types. From that it derives object counts, hit points, display time and movement. generatePoints
 * runs initializeLevel first if it has not run, then fills a caller's list either from fixed
 * layouts around the area's midpoint or from random distinct cells of the static grid that
 * generatePossiblePoints builds. getCharacter builds a duck or a decoy bomb at one of those
 * points, and ducks get a tap behavior chosen by how many six-level cycles have passed.
 */
package com.velvalor.ducktap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class Level implements Serializable{
    private static final long serialVersionUID = -447374871591090166L;

    private static final boolean TEST_FLAG = false;

    /**
     * Direction a target travels; initializeLevel starts every level at NONE and only the moving
     * level types replace it.
     */
    public enum MovingFormat {
        NONE, LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOT, BOT_TO_TOP
    }

    public enum ComplexMoveFormat {
        NONE, SINE_WAVE, ZIG_ZAG
    }

    /**
     * Level types in cycle order: getLevelType picks one from the level number modulo LAST_LEVEL,
     * so the first six constants repeat in this order, and LEVEL_DIVIDER, whose ordinal is the
     * cycle length, is never returned.
     */
    public enum LevelTypeEnum {
        BASE_LEVEL, ORDER_LEVEL, MOVING_HORIZONTAL, MOVING_VERTICAL, MOVING_RANDOM_ALL, STATIC_CONTINUOS_PLAY, LEVEL_DIVIDER
    }

    /**
     * Highest level number reported by getMaxLevel; nothing in this class clamps currentLevel to
     * it.
     */
    public static final int MAX_LEVEL = 199;

    /**
     * Length of the level-type cycle, 6: levels 1, 7, 13 share a type, and each full cycle raises
     * levelSetting by one, e.g. level 13 gives (13-1)/6 = 2.
     */
    public static final int LAST_LEVEL = LevelTypeEnum.LEVEL_DIVIDER.ordinal();

    /**
     * Number of tap behaviors getTapListener cycles through; levelSetting 7 wraps back to the
     * first.
     */
    public static final int MAX_LEVEL_VARIATION = 7; // for recycling movement variations

    /**
     * Ordinals 2 and 4, used to clamp the pick in getRandomMovingLevel.
     */
    private static final int FIRST_MOVING_LEVEL = LevelTypeEnum.MOVING_HORIZONTAL.ordinal();
    private static final int LAST_MOVING_LEVEL = LevelTypeEnum.MOVING_RANDOM_ALL.ordinal();

    /**
     * Base object count; initializeLevel adds 1 plus the cycle count, so level 1 gets 5 objects
     * and level 7 gets 6.
     */
    private static final int LEVEL_MIN_OBJECTS = 4;

    private static final float WIDTH_DISPLAY_PCT = 0.9f;
    private static final float HEIGHT_DISPLAY_PCT = 1.0f;

    /**
     * Level number; initializeLevel overwrites it and derives the settings below from it.
     */
    public int currentLevel = 1;
    /**
     * 1 plus 0.1 per completed cycle; passed to every character.
     */
    public float difficultyFactor = 1.0f;
    public LevelTypeEnum currentLevelType = LevelTypeEnum.BASE_LEVEL;

    public int level_multiplier = 1;
    /**
     * Completed six-level cycles, (currentLevel-1)/6; drives hit points, difficulty, display time,
     * speed and the tap behavior.
     */
    private int levelSetting = 1;

    /**
     * Objects per round, equal to the object count computed in initializeLevel.
     */
    public int numberOfObjectsToInject = 3;
    /**
     * How many objects may be on screen together: the full object count on rapid-fire levels,
     * otherwise the count plus half again for decoys.
     */
    public int numberOfAllowedObjectsToDisplay = 1;
    /**
     * Positions generatePoints produces before decoy extras; capped at 10, 6 or 12 in continuous
     * play.
     */
    public int numberOfTargetPoints = 1;
    public boolean drawOutlineBeforePlay = true;
    /**
     * Chooses random grid cells in generatePoints instead of the fixed layouts.
     */
    public boolean randomPlacement = false;
    public boolean orderMatters = false;
    /**
     * Adds decoys: half again as many positions and on-screen slots.
     */
    public boolean mixedObjects = false;
    public boolean continuousPlay = false;

    /**
     * Whether characters built by getCharacter move.
     */
    public boolean movingTargets = false;
    public MovingFormat movingFormat = MovingFormat.NONE;
    /**
     * Base speed per axis; initializeMovingParameters replaces both by direction and levelSetting.
     */
    private float v_x = 150;
    private float v_y = 0;

    /**
     * Milliseconds; recomputed by initializeLevel from the object count and levelSetting.
     */
    public long displayTime = 1200;
    public float scoreGoal = 0;
    public float timeGoal = 0.f;
    /**
     * Taps a duck takes; 1 to 4 by cycle, forced to 1 on ORDER_LEVEL.
     */
    public int hitPoint = 1;

    public String instructions = null;

    /**
     * Total objects over the level: 5, or five times the object count in continuous play.
     */
    public int totalObjectsToDisplay = 1;

    /**
     * False until initializeLevel completes; generatePoints uses it to initialize lazily and
     * setLevel clears it to force a rerun.
     */
    private boolean init = false;

    /**
     * Candidate spawn cells, static and so shared by every Level instance; generatePossiblePoints
     * clears and refills it, so calls from two instances overwrite each other, and as a static
     * field it is not written when a Level is serialized.
     */
    public static final ArrayList<Point> ALL_POSSIBLE_POINTS = new ArrayList<Point>();

    public int startLevel = 1;

    /**
     * Corners of the play area; width and height are their differences.
     */
    public Point topLeft, botRight;
    public float width, height;
    public float mid_point_x, mid_point_y;
    public float maxItemWidth, maxItemHeight;

    /**
     * Sizes a grid cell to at least maxSize and at least a seventh of the width and a fifth of the
     * height, so a positive area never yields more than 7 columns or 5 rows. Example: a 700x500
     * area with maxSize 80 gives 100x100 cells, a 7x5 grid.
     */
    public Level(Point topLeft, Point botRight, float maxSize) {
        this.topLeft = topLeft;
        this.botRight = botRight;

        width = botRight.x - topLeft.x;
        height = botRight.y - topLeft.y;
        // Midpoints are half the width and height measured from zero, not offset by topLeft; the
        // fixed layouts in generatePoints use them as they are.
        mid_point_x = (botRight.x - topLeft.x)/2;
        mid_point_y = (botRight.y - topLeft.y)/2;

        maxItemWidth = Math.max(maxSize, width/7.0f);
        maxItemHeight = Math.max(maxSize, height/5.0f);

        Log.d("level", "window size=" + width + "x" + height);
        Log.d("level", "item size=" + maxItemWidth + "x" + maxItemHeight);
        Log.d("level", "topLeft=" + topLeft + ", botRight" + botRight);
    }

    /**
     * Changes the direction only while targets move, yet always rebuilds the grid, because the
     * grid's shape depends on the current direction.
     */
    public void changeMovingFormat(MovingFormat movingFormat) {
        if(movingTargets) {
            this.movingFormat = movingFormat;
        }
        generatePossiblePoints();
    }

    /**
     * Fills the shared grid with each cell's top-left corner, column by column. For a moving
     * direction it shifts cells two cells outward, drops those on the far side, then moves
     * near-edge points off screen, so targets start at or beyond the edge they travel from.
     */
    public void generatePossiblePoints() {
        // Integer truncation: a 700-wide area with 100-wide cells gives 7 columns, and a partial
        // cell at the end is dropped.
        int numPossibleX = (int)(width/maxItemWidth);
        int numPossibleY = (int)(height/maxItemHeight);

        // Clearing first makes each call replace the candidates rather than extend them.
        ALL_POSSIBLE_POINTS.clear();
        for(int i = 0;i < numPossibleX;i++) {
            float x = topLeft.x + i * maxItemWidth;
            if(movingTargets) {
                if(movingFormat == MovingFormat.LEFT_TO_RIGHT) {
                    // leave an empty column to move from
                    x -= maxItemWidth*2;
                    // Trace for a 700x500 area at 0,0 with 100 cells: columns shift to -200, -100,
                    // 0, 100 up to 400, and 400 is dropped for passing the midpoint 350.
                    if(x > botRight.x/2)
                        continue;
                } else if(movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                    // Shifted columns run 200 to 800; only 400 and beyond, the right half, remain.
                    x += maxItemWidth*2;
                    if(x < botRight.x/2)
                        continue;
                }
            }
            for(int j = 0;j < numPossibleY;j++) {
                float y = topLeft.y + j * maxItemHeight;
                if(movingTargets) {
                    if(movingFormat == MovingFormat.TOP_TO_BOT) {
                        // leave an empty row to move from
                        y -= maxItemHeight*2;
                        // Only rows up to two cells below the top survive; in a 500-high area at 0
                        // the shifted rows -200 to 200 all pass.
                        if(y > topLeft.y + maxItemHeight*2)
                            continue;
                    } else if(movingFormat == MovingFormat.BOT_TO_TOP) {
                        y += maxItemHeight*2;
                        // Shifted rows 200 to 600 in a 500-high area keep only 300 through 600.
                        if(y < botRight.y - maxItemHeight*2)
                            continue;
                    }
                }

                Point p = new Point(x, y);
                // Points past the first tenth of the width are mirrored to negative x; in the
                // trace above 100, 200 and 300 become -100, -200 and -300.
                if(movingFormat == MovingFormat.LEFT_TO_RIGHT) {
                    if(p.x > 0.1*width) {
                        p.x = -p.x;
                    }
                } else if(movingFormat == MovingFormat.TOP_TO_BOT) {
                    if(p.y > 0.1*height) {
                        p.y = -p.y;
                    }
                } else if(movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                    // Points short of nine tenths of the width move one full width right: 400
                    // becomes 1100 in a 700-wide area, while 700 and 800 stay.
                    if(p.x < 0.9*width) {
                        p.x = (int)width + p.x;
                    }
                } else if(movingFormat == MovingFormat.BOT_TO_TOP) {
                    // Same for bottom-to-top: in a 500-high area rows 300 and 400 become 800 and
                    // 900, while 500 and 600 stay.
                    if(p.y < 0.9*height) {
                        p.y = (int)height + p.y;
                    }
                }
                ALL_POSSIBLE_POINTS.add(p);
            }
        }
        // An empty grid comes from an area smaller than one cell in an axis or every cell being
        // skipped; it is logged, and random placement then yields no points.
        if(ALL_POSSIBLE_POINTS.size() == 0) {
            Log.e("level", "px=" + numPossibleX + ", py=" + numPossibleY);
            Log.e("level", "width=" + width + ", height=" + height + ", maxitem=" + maxItemWidth + "x" + maxItemHeight);
            Log.e("level", "num possible points=" + ALL_POSSIBLE_POINTS.size());
        }
    }




    /**
     * Fills targetPoints in place with this round's spawn positions; a null list is ignored and
     * nothing is initialized.
     */
    public void generatePoints(ArrayList<Point> targetPoints) {
        if(targetPoints == null)
            return;

        if(!init) {
            initializeLevel(currentLevel);
        }

        // initializeLevel always sets randomPlacement to true, so these layouts apply only if the
        // public field is cleared afterwards. Any count above 6 or below 1 gets the single
        // centered point.
        if(!randomPlacement) {
            switch(numberOfTargetPoints) {
                case 1:
                    targetPoints.clear();
                    targetPoints.add(new Point(mid_point_x,mid_point_y));
                    break;
                case 2:
                    targetPoints.clear();
                    // Points at one and three quarters of the width: a 700-wide area has mid 350,
                    // giving x = 175 and 525.
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y));
                    break;
                case 3:
                    targetPoints.clear();
                    targetPoints.add(new Point(mid_point_x,mid_point_y));
                    // Neighbours sit one cell width plus 5 units either side of the centre.
                    targetPoints.add(new Point(mid_point_x - maxItemWidth - 5, mid_point_y));
                    targetPoints.add(new Point(mid_point_x + maxItemWidth + 5, mid_point_y));
                    break;
                case 4:
                    targetPoints.clear();
                    // A 2x2 block in the quarter columns, one row maxItemWidth above the centre
                    // and one maxItemWidth plus 5 below.
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    break;
                // The 2x2 block plus the centre; case 6 instead adds centre-column points in both
                // rows.
                case 5:
                    targetPoints.clear();
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    targetPoints.add(new Point(mid_point_x,mid_point_y));
                    break;
                case 6:
                    targetPoints.clear();
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x - mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    targetPoints.add(new Point(mid_point_x + mid_point_x/2, mid_point_y + maxItemWidth + 5));
                    targetPoints.add(new Point(mid_point_x,mid_point_y - maxItemWidth));
                    targetPoints.add(new Point(mid_point_x,mid_point_y + maxItemWidth + 5));
                    break;
                default:
                    targetPoints.clear();
                    targetPoints.add(new Point(mid_point_x,mid_point_y));
                    break;
            }
        } else {
            // Rebuilds the shared grid so the picks follow the current area and direction.
            generatePossiblePoints();

            targetPoints.clear();

            ArrayList<Integer> picks = new ArrayList<Integer>();
            int numPoints = numberOfTargetPoints;
            if(mixedObjects) {
                // Decoys need extra slots: half again, rounded down, so 5 target points ask for 7
                // positions.
                numPoints += numPoints/2;
            }
            // pick distinct random indices
            while(picks.size() < numPoints && picks.size() <  ALL_POSSIBLE_POINTS.size()) {
                // Uniform index from 0 to size-1; repeats are rejected, and the size bound on the
                // loop ends it once every cell is taken, so a small grid yields fewer points than
                // asked and an empty one yields none.
                int p = (int)(Math.random() * ALL_POSSIBLE_POINTS.size());
                if(!picks.contains(p)) {
                    picks.add(p);
                }
            }

            for(int i : picks) {
                // Copies the point so changes to a target leave the shared grid unchanged.
                Point p = new Point(ALL_POSSIBLE_POINTS.get(i));
                targetPoints.add(p);
            }
        }
    }

    public void setLevel(LevelTypeEnum setting) {
        currentLevelType = setting;
        // The next generatePoints call runs initializeLevel, which replaces this type with the
        // one derived from currentLevel.
        init = false;
    }

    /**
     * Level 1 is BASE_LEVEL, 2 ORDER_LEVEL, 3 MOVING_HORIZONTAL, 6 STATIC_CONTINUOS_PLAY, and 7
     * starts again at BASE_LEVEL. Adding LAST_LEVEL first keeps level 0 at index 5; from level -6
     * down the sum goes negative, and the negative remainder falls back to BASE_LEVEL.
     */
    private LevelTypeEnum getLevelType(int level) {
        int levelmod = (LAST_LEVEL + level - 1) % LAST_LEVEL;

        return  (levelmod >= 0  &&  levelmod < LAST_LEVEL)
                ? LevelTypeEnum.values()[levelmod]
                : LevelTypeEnum.BASE_LEVEL;
    }

    /**
     * The expression is 1 + r*4 with r in [0,1), so pick is 1 to 4. Raising 1 to 2 makes
     * MOVING_HORIZONTAL come up half the time, MOVING_VERTICAL and MOVING_RANDOM_ALL a quarter
     * each, and after the clamps the range check cannot fail.
     */
    public LevelTypeEnum getRandomMovingLevel() {
        // rand from LevelTypeEnum.MOVING_HORIZONTAL to LevelTypeEnum.MOVING_RANDOM_ALL
        int pick = (int) (LevelTypeEnum.MOVING_HORIZONTAL.ordinal() + Math.random() * LAST_MOVING_LEVEL - 1);
        LevelTypeEnum levelType = LevelTypeEnum.MOVING_HORIZONTAL;

        pick = Math.min(pick, LAST_MOVING_LEVEL);
        pick = Math.max(pick, FIRST_MOVING_LEVEL);

        LevelTypeEnum[] values = LevelTypeEnum.values();

        if(pick < FIRST_MOVING_LEVEL || pick >= values.length) {
            levelType = LevelTypeEnum.MOVING_HORIZONTAL;
        } else {
            levelType = values[pick];
        }
        return levelType;
    }

    /**
     * Picks a direction other than NONE: pick is 1 to 5 and 5 is clamped to 4, so LEFT_TO_RIGHT,
     * RIGHT_TO_LEFT and TOP_TO_BOT each come up a fifth of the time and BOT_TO_TOP two fifths.
     */
    public MovingFormat getRandomMovingFormat() {
        MovingFormat movingFormat = MovingFormat.LEFT_TO_RIGHT;
        MovingFormat[] values = MovingFormat.values();
        int pick = (int) (1 + Math.random() * values.length);
        pick = Math.max(Math.min(pick, values.length-1), 1);

        if(pick < 1 || pick >= values.length) {
            movingFormat = MovingFormat.LEFT_TO_RIGHT;
        } else {
            movingFormat = values[pick];
        }
        return movingFormat;
    }




    /**
     * Resets every per-level setting and derives the rest from the level number. The type and
     * continuousPlay must be final before initializeMovingParameters and the count block run.
     * Example level 13: BASE_LEVEL, levelSetting 2, 7 objects, 3 hit points, difficultyFactor 1.2.
     */
    public void initializeLevel(int level) {
        currentLevel = level;
        currentLevelType = getLevelType(level);

        boolean doAll = false;

        totalObjectsToDisplay = 5;


        drawOutlineBeforePlay = false;

        orderMatters = false;

        mixedObjects = true;

        continuousPlay = false;

        movingTargets = false;
        // Starting from NONE lets initializeMovingParameters switch movement off for types that
        // choose no direction.
        movingFormat = MovingFormat.NONE;

        randomPlacement = true;

        // One more object per completed cycle on top of 5: levels 1-6 get 5, levels 7-12 get 6.
        int numObjects = ((currentLevel-1) / (LAST_LEVEL )) + 1 +
                LEVEL_MIN_OBJECTS;
        numberOfTargetPoints = numObjects;
        numberOfObjectsToInject = numObjects;

        levelSetting = (currentLevel-1) / (LAST_LEVEL );
        // Level 13 gives 3 hit points; level 19 and later are capped at 4.
        hitPoint = Math.min(Math.max(levelSetting + 1, 1), 4);
        difficultyFactor = 1 + levelSetting*0.1f;

        // continuous play for all but base and order levels
        if( currentLevelType == LevelTypeEnum.BASE_LEVEL || currentLevelType == LevelTypeEnum.ORDER_LEVEL) {
            ;
        } else {
            continuousPlay = true;
        }

        if( currentLevelType == LevelTypeEnum.ORDER_LEVEL && !doAll) {
            hitPoint = 1;
            orderMatters = true;
            continuousPlay = false;
        }

        Log.d("initializeLevel2", "Leveltype=" + currentLevelType );

        if(doAll) {
            movingTargets = true;
            currentLevelType = LevelTypeEnum.MOVING_RANDOM_ALL;
        }

        // For MOVING_RANDOM_ALL this leaves movingTargets on with format NONE, and getCharacter
        // then gives each character its own random direction.
        initializeMovingParameters();

        if(continuousPlay) {
            // Rapid-fire levels spawn five rounds' worth: level 3, with 5 objects, shows 25 in
            // total.
            totalObjectsToDisplay = numObjects * 5;
            // Taken before the caps below, so the on-screen limit keeps the full object count even
            // when target points are capped.
            numberOfAllowedObjectsToDisplay = numberOfTargetPoints;

            // Example: level 34 is MOVING_VERTICAL with 10 objects and keeps 6 target points while
            // still allowing 10 on screen.
            if(currentLevelType == LevelTypeEnum.MOVING_HORIZONTAL ) {
                if(numberOfTargetPoints > 10)
                    numberOfTargetPoints = 10;
            } else if(currentLevelType == LevelTypeEnum.MOVING_VERTICAL) {
                if(numberOfTargetPoints > 6)
                    numberOfTargetPoints = 6;
            }else  {
                if(numberOfTargetPoints > 12)
                    numberOfTargetPoints = 12;
            }

            displayTime = 1200;
            // Ten percent longer per cycle: levelSetting 2 gives 1200 + 240 = 1440 ms, and the
            // compound assignment narrows the double back to long.
            displayTime += levelSetting*0.1*displayTime;

        } else {
            // 300 ms more per object beyond the first, then 10% per cycle: level 13 gives 1200 +
            // 6*300 = 3000, then 3000 + 600 = 3600.
            displayTime = (long) (1200 + (numberOfObjectsToInject-1) * 0.25 * 1200);
            displayTime += levelSetting*0.1*displayTime;

            // mixedObjects is always true here, so 7 objects allow 7 + 3 = 10 on screen.
            if(mixedObjects) {
                numberOfAllowedObjectsToDisplay = numberOfObjectsToInject + numberOfObjectsToInject/2;
            } else {
                numberOfAllowedObjectsToDisplay = numberOfObjectsToInject;
            }
        }

        // With one object at a time there is no order to enforce.
        if(numberOfAllowedObjectsToDisplay == 1) {
            orderMatters = false;
        }
        if(mixedObjects)
            drawOutlineBeforePlay = false;
        if(orderMatters)
            drawOutlineBeforePlay = false;

        // Marks the settings as current so generatePoints does not rerun this.
        init = true;
    }

    /**
     * Sets speed from the direction: 150 plus 15 for each four cycles started, so levelSetting 0
     * to 3 gives 165 and 4 to 7 gives 180, negative for right-to-left and bottom-to-top. Other
     * types keep their current format; with NONE, movement is switched off except on
     * MOVING_RANDOM_ALL.
     */
    private void initializeMovingParameters() {
        // moving
        if( currentLevelType == LevelTypeEnum.MOVING_HORIZONTAL ) {
            // An even coin flip: values above 50 out of 0-100.
            if( (Math.random()*100) > 50 ) {
                movingFormat = MovingFormat.LEFT_TO_RIGHT;
            } else {
                movingFormat = MovingFormat.RIGHT_TO_LEFT;
            }
        } else if( currentLevelType == LevelTypeEnum.MOVING_VERTICAL ) {
            if( (Math.random()*100) > 50 ) {
                movingFormat = MovingFormat.BOT_TO_TOP;
            } else {
                movingFormat = MovingFormat.TOP_TO_BOT;
            }
        }

        // Set before the direction check so the last branch can turn it back off.
        movingTargets = true;

        if(movingFormat == MovingFormat.LEFT_TO_RIGHT) {
            v_x = 150;
            v_x +=  ((levelSetting/4)+1)*0.1f * 150;
            v_y = 0;
        } else if(movingFormat == MovingFormat.TOP_TO_BOT) {
            v_y = 150;
            v_y +=  ((levelSetting/4)+1)*0.1f * 150;
            v_x = 0;
        } else if(movingFormat == MovingFormat.RIGHT_TO_LEFT) {
            v_y = 0;
            v_x = -150;
            v_x -=  ((levelSetting/4)+1)*0.1f * 150;
        } else if(movingFormat == MovingFormat.BOT_TO_TOP) {
            v_y = -150;
            v_y -=  ((levelSetting/4)+1)*0.1f * 150;
            v_x = 0;
        } else {
            if(currentLevelType != LevelTypeEnum.MOVING_RANDOM_ALL)
                movingTargets = false;
        }
    }




    /**
     * Builds a first line with the on-screen count and display time, and a second line naming each
     * active rule, left out when no rule applies.
     */
    public String[] getInstructions() {
        String line1 = "Num simultaneous objects: " + numberOfAllowedObjectsToDisplay + " displayTime=" + displayTime;
        String line2 = "";

        line2 += (orderMatters)?"Order Matters! ":"";
        line2 += (mixedObjects)?"Watch for Decoys! ":"";
        line2 += (continuousPlay)?"Rapid fire! ":"";
        line2 += (movingTargets)?"Moving objects! ":"";

        return line2.length() > 0 ? new String[]{line1, line2} : new String[]{line1};
    }

    public static int getMaxLevel() {
        return MAX_LEVEL;
    }


    /**
     * Re-rolls direction and speed on horizontal and vertical levels only; a new direction reaches
     * characters built by getCharacter after the call.
     */
    public void preInject() {
        // moving
        if( currentLevelType == LevelTypeEnum.MOVING_HORIZONTAL || currentLevelType == LevelTypeEnum.MOVING_VERTICAL) {
            initializeMovingParameters();
        }
    }

    /**
     * Returns the drawable character based on the parameters
     */
    public Character getCharacter(Resources resources, Point targetPoint, int id, boolean isDecoy) {
        // Both kinds use square bitmaps of circleSize with radius half of it, and the point is
        // copied so the character does not share the caller's Point. Only ducks get a tap
        // listener, hit bitmap and hit points.
        Character character;

        int w = (int) Dimensions.circleSize;
        int h = (int) Dimensions.circleSize;
        int r = w/2;

        if(isDecoy) {
            Bitmap bombBitmap = DrawableManager.getInstance().fetchBitmap(resources, R.drawable.bomb, w, h);
            Bitmap explosionBitmap = DrawableManager.getInstance().fetchBitmap(resources, R.drawable.explosion, w, h);
            character = new Character(bombBitmap, r, new Point(targetPoint));
            character.setBitmapDestroyed(explosionBitmap);
            character.setTouchedSound("BOMB");
            character.isDecoy = true;
        } else {
            Bitmap duckBitmap = DrawableManager.getInstance().fetchBitmap(resources, R.drawable.duck, w, h);
            Bitmap hitBitmap = DrawableManager.getInstance().fetchBitmap(resources, R.drawable.duckclear, w, h);
            Bitmap destroyedBitmap = DrawableManager.getInstance().fetchBitmap(resources, R.drawable.ducktouchedclear, w, h);
            character = new Character(duckBitmap, r, new Point(targetPoint));
            character.addTapListener(getTapListener());
            character.setBitmapDestroyed(destroyedBitmap);
            character.setBitmapHit(hitBitmap);
            character.setHitPoint(hitPoint);
            character.setTouchedSound("QUACK");
        }

        character.id = id;
        character.setScreenSize(width, height);
        character.setDifficultyFactor(difficultyFactor);
        // On MOVING_RANDOM_ALL each character gets its own random direction; otherwise all share
        // the level's current format.
        character.isMovable = movingTargets;
        if(character.isMovable) {
            if(currentLevelType == LevelTypeEnum.MOVING_RANDOM_ALL) {
                character.setMovingFormat(getRandomMovingFormat());
            } else {
                character.setMovingFormat(movingFormat);
            }
        }
        return character;
    }

    /**
     * Chooses tap behavior by levelSetting % 7 + 1: levels 1-6 give 1, levels 7-12 give 2, up to
     * 37-42 giving 7, and 43 starts again at 1. A negative levelSetting can give 0 or less, which
     * lands in default. Every variant flips a static shape that is not destroyed; they differ for
     * moving ones.
     */
    private TapListener getTapListener() {
        TapListener tapListener;

        Log.d("getTapListener", "level: " + levelSetting);

        switch(levelSetting % Level.MAX_LEVEL_VARIATION + 1) {
            case 1:
                // No listener for the first cycle and each seventh one after it.
                tapListener = null;
                break;
            case 2:
                // Only while flipCount is 0: a static shape flips, a moving one turns back along
                // its axis with its speed sign reversed.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(s.flipCount == 0 && !s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(s.flipCount == 0 && !s.isDestroyed()) {
                                if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                        s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                    s.flipHorizontal();
                                    s.v_x = -s.v_x;
                                } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                        s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                    s.flipVertical();
                                    s.v_y = -s.v_y;
                                } else {
                                    Log.d("tapped", "nothing");
                                }
                            }
                        }
                    }
                };
                break;
            case 3:
                // Random new direction on every tap; the three draws are independent, so
                // BOT_TO_TOP comes up 25% of the time, TOP_TO_BOT 37.5%, RIGHT_TO_LEFT 28.125% and
                // LEFT_TO_RIGHT 9.375%. reinitMovingParameters gets 150 for both axes, and
                // vertical runs set difficulty factor 0.9.
                tapListener = new TapListener(){
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(Math.random() < .25) {
                                    s.movingFormat = MovingFormat.BOT_TO_TOP;
                                } else if(Math.random() < .5) {
                                    s.movingFormat = MovingFormat.TOP_TO_BOT;
                                } else if(Math.random() < .75) {
                                    s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                } else {
                                    s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                }
                                s.reinitMovingParameters(150, 150);
                                if(s.movingFormat == MovingFormat.BOT_TO_TOP
                                        || s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                    s.setDifficultyFactor(0.9f);
                                }
                            }
                        }
                    }
                };

                break;
            case 4:
                // Reverses on every tap with no flipCount limit, speeding up each time: horizontal
                // by 1.3, so 165 becomes -214.5, and vertical by 1.1.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                        s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                    s.flipHorizontal();
                                    s.v_x = -s.v_x*1.3f;
                                } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                        s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                    s.flipVertical();
                                    s.v_y = -s.v_y*1.1f;
                                }
                            }
                        }
                    }
                };
                break;
            case 5:
                // The speed change depends on flipCount as read after the flip call: 0 speeds up
                // in the same direction, 1 reverses, 2 or more changes speed again. Horizontal
                // factors are 1.1, -1.3 and 1.5; vertical ones 0.9, -1.0 and -1.1.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {

                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                        s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                    s.flipHorizontal();
                                    if(s.flipCount == 0) {
                                        s.v_x = s.v_x*1.1f;
                                    } else if(s.flipCount == 1) {
                                        s.v_x = -s.v_x*1.3f;
                                    } else {
                                        s.v_x = s.v_x*1.5f;
                                    }
                                } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                        s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                    s.flipVertical();
                                    if(s.flipCount == 0) {
                                        s.v_y = s.v_y*0.9f;
                                    } else if(s.flipCount == 1) {
                                        s.v_y = -s.v_y * 1.f;
                                    } else {
                                        s.v_y = -s.v_y*1.1f;
                                    }
                                }
                            }
                        }
                    }
                };
                break;
            case 6:
                // First tap while flipCount is 0: a horizontal mover flips and speeds up 1.5x
                // without reversing; a vertical one turns 90 degrees, its vertical speed becomes
                // horizontal at 80%, and the sign picks the format. Example: v_y 165, v_x 0
                // becomes v_x 132, v_y 0, LEFT_TO_RIGHT.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(s.flipCount == 0) {
                                    if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                            s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                        s.flipHorizontal();
                                        s.v_x = s.v_x*1.5f;
                                    } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                            s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.v_x = s.v_x * 0.8f;

                                        // update moving format
                                        if(s.v_x > 0)
                                            s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                        else
                                            s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                    } else {
                                        Log.d("tapped", "nothing");
                                    }
                                } else {
                                    // Later taps add to flipCount: horizontal movers reverse at
                                    // 1.5x, vertical ones turn sideways at unchanged speed.
                                    if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                            s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                        s.flipHorizontal();
                                        s.v_x = -s.v_x*1.5f;
                                        s.flipCount++;
                                    } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                            s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.flipCount++;

                                        // update moving format
                                        if(s.v_x > 0)
                                            s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                        else
                                            s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                    } else {
                                        Log.d("tapped", "nothing");
                                    }
                                }
                            }
                        }
                    }
                };
                break;
            case 7:
                // First tap turns the mover 90 degrees by swapping its speeds and adds to
                // flipCount: a horizontal v_x of -165 becomes v_y -165, so it heads BOT_TO_TOP.
                // Later taps only scale speed, 1.5x across and 1.1x up or down, keeping the
                // direction.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(s.flipCount == 0) {
                                    if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                            s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.flipCount++;

                                        // update moving format
                                        if(s.v_y > 0)
                                            s.movingFormat = MovingFormat.TOP_TO_BOT;
                                        else
                                            s.movingFormat = MovingFormat.BOT_TO_TOP;
                                    } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                            s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.flipCount++;

                                        // update moving format
                                        if(s.v_x > 0)
                                            s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                        else
                                            s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                    } else {
                                        Log.d("tapped", "nothing");
                                    }
                                } else {
                                    s.v_x *= 1.5f;
                                    s.v_y *= 1.1f;
                                }
                            }
                        }
                    }
                };
                break;
            default:
                // Same handling as case 6.
                tapListener = new TapListener() {
                    @Override
                    public void tapped(Shape s) {
                        if(!s.isMovable) {
                            if(!s.isDestroyed()) {
                                s.flipHorizontal();
                            }
                        } else {
                            if(!s.isDestroyed()) {
                                if(s.flipCount == 0) {
                                    if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                            s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                        s.flipHorizontal();
                                        s.v_x = s.v_x*1.5f;
                                    } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                            s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.v_x = s.v_x * 0.8f;

                                        // update moving format
                                        if(s.v_x > 0)
                                            s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                        else
                                            s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                    } else {
                                        Log.d("tapped", "nothing");
                                    }
                                } else {
                                    if(s.movingFormat == MovingFormat.LEFT_TO_RIGHT ||
                                            s.movingFormat == MovingFormat.RIGHT_TO_LEFT) {
                                        s.flipHorizontal();
                                        s.v_x = -s.v_x*1.5f;
                                        s.flipCount++;
                                    } else if(s.movingFormat == MovingFormat.BOT_TO_TOP||
                                            s.movingFormat == MovingFormat.TOP_TO_BOT) {
                                        s.rotate(90);

                                        // swap direction
                                        float tmp_v = s.v_y;
                                        s.v_y = s.v_x;
                                        s.v_x = tmp_v;
                                        s.flipCount++;

                                        // update moving format
                                        if(s.v_x > 0)
                                            s.movingFormat = MovingFormat.LEFT_TO_RIGHT;
                                        else
                                            s.movingFormat = MovingFormat.RIGHT_TO_LEFT;
                                    } else {
                                        Log.d("tapped", "nothing");
                                    }
                                }
                            }
                        }
                    }
                };
                break;
        }

        return tapListener;
    }




}
