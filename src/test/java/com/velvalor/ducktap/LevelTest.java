/*
 * Checks how Level and BasicTouchPlay set up each level number and how a Character answers taps.
 * The tests cover level types by number, the settings at high levels, ducks and bombs, target
 * point layouts, entry edges of moving levels, and tap reactions per level. setUp initializes
 * Dimensions from an activity, which the characters need, and clears the stored game. level(n)
 * builds a Level spanning (0, 0) to (700, 500) for number n, and tapped makes a duck on it and
 * taps it.
 */
package com.velvalor.ducktap;

import static com.velvalor.ducktap.Level.MovingFormat.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velvalor.ducktap.Level.LevelTypeEnum;
import com.velvalor.ducktap.Level.MovingFormat;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	Resources res;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Dimensions.initialize(a);
		res = a.getResources();
		GameManager.getInstance().storeGame(null);
	}

	static Level level(int n) {
		Level l = new Level(new Point(0, 0), new Point(700, 500), 80);
		l.initializeLevel(n);
		return l;
	}

	/**
	 * A null format keeps the level's own; the character is a duck with id 1 at (0, 100), tapped
	 * taps times.
	 */
	Character tapped(int n, MovingFormat f, int taps) {
		Level l = level(n);
		if (f != null)
			l.movingFormat = f;
		Character c = l.getCharacter(res, new Point(0, 100), 1, false);
		for (int i = 0; i < taps; i++)
			c.touched();
		return c;
	}

	@Test
	public void startLevelPlaysTheSixLevelTypesInTurn() {
		BasicTouchPlay p = new BasicTouchPlay(res, new Point(0, 0), new Point(710, 500));
		// Level type is (n - 1) % 6, so levels 1 to 6 play the six types in order and level 7
		// wraps back to type 0.
		for (int n = 1; n <= 7; n++) {
			p.setLevel(n);
			p.startLevel();
			Level l = p.getCurrentLevel();
			int type = (n - 1) % 6;
			String m = "level " + n;
			assertTrue(p.inPlay);
			assertEquals(m, LevelTypeEnum.values()[type], l.currentLevelType);
			assertEquals(m, type >= 2, l.continuousPlay);
			assertEquals(m, n == 2, l.orderMatters);
			assertEquals(m, type >= 2 && type <= 4, l.movingTargets);
			assertEquals(m, n == 3, l.movingFormat == LEFT_TO_RIGHT || l.movingFormat == RIGHT_TO_LEFT);
			assertEquals(m, n == 4, l.movingFormat == TOP_TO_BOT || l.movingFormat == BOT_TO_TOP);
			// Level 2 needs 800 ms for a score, others 500; types 2 and up show 25 objects for
			// 1200 ms, others 5 for 2400; level 7 shows for 2970 ms with 2 hit points.
			assertEquals(m, n == 2 ? 800 : 500, p.currentLevelMinTimeForScore);
			assertEquals(m, type >= 2 ? 25 : 5, l.totalObjectsToDisplay);
			assertEquals(m, n == 7 ? 2970 : type >= 2 ? 1200 : 2400, l.displayTime);
			assertEquals(m, n == 7 ? 2 : 1, l.hitPoint);
			p.hit(1);
			// One hit takes health from 100 to 92 at levels 1 to 6 but only to 94 at level 7.
			assertEquals(m, n == 7 ? 94 : 92, p.actualHealth);
		}
		assertEquals(6, p.getCurrentLevel().numberOfObjectsToInject);
		assertEquals(9, p.getCurrentLevel().numberOfAllowedObjectsToDisplay);
	}

	@Test
	public void highLevelsCapTargetPointsAndHitPoints() {
		// Expected values for levels 195 to 199, indexed by n - 195; each of these levels has 4
		// hit points.
		int[] points = {10, 6, 12, 12, 38};
		int[] allowed = {37, 37, 37, 37, 57};
		for (int n = 195; n <= 199; n++) {
			Level l = level(n);
			assertEquals("level " + n, points[n - 195], l.numberOfTargetPoints);
			assertEquals("level " + n, allowed[n - 195], l.numberOfAllowedObjectsToDisplay);
			assertEquals(4, l.hitPoint);
		}
		// Level 194 is an order level with one hit point, no continuous play and difficulty 4.2.
		Level order = level(194);
		assertEquals(LevelTypeEnum.ORDER_LEVEL, order.currentLevelType);
		assertEquals(1, order.hitPoint);
		assertFalse(order.continuousPlay);
		assertEquals(4.2f, order.difficultyFactor, 1e-4);
	}

	@Test
	public void getCharacterMakesOneHitBombsAndLevelStrongDucks() {
		// A level 7 duck needs 2 taps and has three hit frames; a bomb goes on one tap and has
		// two.
		Level l = level(7);
		Character duck = l.getCharacter(res, new Point(50, 60), 3, false);
		Character bomb = l.getCharacter(res, new Point(50, 60), 0, true);
		assertFalse(duck.isDecoy);
		assertTrue(bomb.isDecoy);
		assertEquals(3, duck.id);
		assertEquals("QUACK", ReflectionHelpers.getField(duck, "mTouchedSoundKey"));
		assertEquals("BOMB", ReflectionHelpers.getField(bomb, "mTouchedSoundKey"));
		assertEquals(3, duck.hitBitmap.size());
		assertEquals(2, bomb.hitBitmap.size());
		assertFalse(duck.isMovable);
		bomb.touched();
		assertTrue(bomb.isDestroyed());
		duck.touched();
		assertFalse(duck.isDestroyed());
		duck.touched();
		assertTrue(duck.isDestroyed());

		// Level 9 forced left to right; one move call with 1.0 carries the drawn mover from x 0 to
		// 247.
		Character mover = tapped(9, LEFT_TO_RIGHT, 0);
		assertTrue(mover.isMovable);
		assertEquals(LEFT_TO_RIGHT, mover.movingFormat);
		mover.isDrawn = true;
		mover.move(0, 1.0);
		assertEquals(247, mover.mPosition.x);

		// Level 11 has no format of its own, yet every character, duck or bomb, gets a moving
		// format.
		Level all = level(11);
		assertEquals(NONE, all.movingFormat);
		for (int i = 0; i < 10; i++) {
			Character c = all.getCharacter(res, new Point(300, 200), i, i % 2 == 0);
			assertTrue(c.isMovable);
			assertTrue(c.movingFormat != NONE);
		}
	}

	@Test
	public void aLivingDuckShowsAHitFrameNotTheDestroyedOne() {
		// A level 43 duck tapped twice survives; an anonymous Canvas catches the bitmap drawn,
		// which must be hit frame 1.
		Character duck = tapped(43, null, 2);
		Bitmap[] drawn = new Bitmap[1];
		duck.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, float x, float y, Paint p) {
				drawn[0] = b;
			}
		}, new Paint());
		assertFalse(duck.isDestroyed());
		assertSame(duck.hitBitmap.get(1), drawn[0]);
	}

	@Test
	public void aSizedCharacterIsHitOnlyWhereItIsDrawn() {
		// A 40x40 character at (100, 100) covers (120, 120) but not (90, 90).
		Character c = new Character(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 40, 40, new Point(100, 100));
		assertTrue(c.containsPoint(new Point(120, 120)));
		assertFalse(c.containsPoint(new Point(90, 90)));
	}

	@Test
	public void outlinesLeaveTheTargetPointsWhereTheyAre() {
		Point p = new Point(100, 100);
		// drawCircleOutline must not change the Point it is given.
		new BasicTouchPlay(res, new Point(0, 0), new Point(710, 500)).drawCircleOutline(new Canvas(), p, 1);
		assertEquals("(100, 100)", p.toString());
	}

	@Test
	public void generatePointsUsesFixedLayoutsOrDistinctGridCells() {
		Level l = new Level(new Point(0, 0), new Point(700, 500), 80);
		// With currentLevel 2, generatePoints sets the order type and picks 7 distinct points from
		// the 35 cells in ALL_POSSIBLE_POINTS.
		l.currentLevel = 2;
		ArrayList<Point> pts = new ArrayList<Point>();
		l.generatePoints(pts);
		assertEquals(LevelTypeEnum.ORDER_LEVEL, l.currentLevelType);
		assertEquals(35, Level.ALL_POSSIBLE_POINTS.size());
		assertEquals(7, new TreeSet<Point>(pts).size());
		assertTrue(new TreeSet<Point>(Level.ALL_POSSIBLE_POINTS).containsAll(pts));

		l.setLevel(LevelTypeEnum.BASE_LEVEL);
		l.currentLevel = 199;
		l.generatePoints(pts);
		assertEquals(35, new TreeSet<Point>(pts).size());

		// Without random placement, counts 1 to 6 use fixed layouts whose x values average 350; a
		// count of 7 falls back to a single point.
		l.randomPlacement = false;
		for (int n = 1; n <= 7; n++) {
			l.numberOfTargetPoints = n;
			l.generatePoints(pts);
			int sumX = 0;
			for (Point p : pts)
				sumX += p.x;
			assertEquals(n <= 6 ? n : 1, new TreeSet<Point>(pts).size());
			assertEquals(n <= 6 ? n : 1, pts.size());
			assertEquals(350 * pts.size(), sumX);
		}
	}

	@Test
	public void movingLevelsStartEveryCellBeyondItsEntryEdge() {
		Level l = level(3);
		for (MovingFormat f : new MovingFormat[] {LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOT, BOT_TO_TOP}) {
			// After changing format, every cell lies at or past the entry edge: x <= 0 entering
			// from the left, x >= 630 from the right, y <= 0 from the top, y >= 450 from the
			// bottom.
			l.changeMovingFormat(f);
			assertEquals(f, l.movingFormat);
			assertFalse(Level.ALL_POSSIBLE_POINTS.isEmpty());
			for (Point p : Level.ALL_POSSIBLE_POINTS)
				assertTrue(f + " " + p, f == LEFT_TO_RIGHT ? p.x <= 0 : f == RIGHT_TO_LEFT ? p.x >= 630
						: f == TOP_TO_BOT ? p.y <= 0 : p.y >= 450);
		}
		// A level without moving targets ignores the change and keeps all 35 cells.
		Level still = level(1);
		still.changeMovingFormat(LEFT_TO_RIGHT);
		assertEquals(NONE, still.movingFormat);
		assertEquals(35, Level.ALL_POSSIBLE_POINTS.size());
	}

	@Test
	public void tapReactionsFollowTheLevelSettingVariant() {
		// One tap flips a level 7 duck once and a level 43 duck not at all.
		assertEquals(0, tapped(43, null, 1).flipCount);
		assertEquals(1, tapped(7, null, 1).flipCount);

		// Level 51 moving right, tapped twice, ends at v_x -150 with one flip.
		Character c = tapped(51, LEFT_TO_RIGHT, 2);
		assertEquals(-150, c.v_x, 0);
		assertEquals(1, c.flipCount);

		// At level 15 one tap sets speed 150 along whatever format the character then has, so only
		// the sum of the absolute velocities is fixed.
		c = tapped(15, LEFT_TO_RIGHT, 1);
		MovingFormat f = c.movingFormat;
		assertEquals(f == LEFT_TO_RIGHT ? 150 : f == RIGHT_TO_LEFT ? -150 : 0, c.v_x, 0);
		assertEquals(f == TOP_TO_BOT ? 150 : f == BOT_TO_TOP ? -150 : 0, c.v_y, 0);
		assertEquals(150, Math.abs(c.v_x) + Math.abs(c.v_y), 0);

		assertEquals(253.5, tapped(21, LEFT_TO_RIGHT, 2).v_x, 0.01);
		assertEquals(-292.5, tapped(27, LEFT_TO_RIGHT, 2).v_x, 0.01);
		assertEquals(225, tapped(33, LEFT_TO_RIGHT, 1).v_x, 0.01);
		// At level 33 a second tap turns 225 into -337.5, reversed and 1.5 times as fast.
		assertEquals(-337.5, tapped(33, LEFT_TO_RIGHT, 2).v_x, 0.01);

		// A level 34 character starts vertical; a tap turns it horizontal at 120, downward into
		// rightward and upward into leftward.
		c = tapped(34, null, 0);
		boolean down = c.movingFormat == TOP_TO_BOT;
		c.touched();
		assertEquals(0, c.v_y, 0);
		assertEquals(down ? 120 : -120, c.v_x, 0.01);
		assertEquals(down ? LEFT_TO_RIGHT : RIGHT_TO_LEFT, c.movingFormat);

		// At level 39 two taps turn a rightward character downward at 165.
		c = tapped(39, LEFT_TO_RIGHT, 2);
		assertEquals(TOP_TO_BOT, c.movingFormat);
		assertEquals(0, c.v_x, 0);
		assertEquals(165, c.v_y, 0.01);
	}
}
