/*
 * Tests the two score stores the game keeps in SQLite: the overall score table behind
 * ScoreDatabaseHelper and the per-level table behind LevelDatabaseHelper. Each helper is a cached
 * singleton, so the @Before method clears both caches so that every test starts from a new helper.
 * Adding, checking, updating and deleting rows work without open(), but cursor reads are done
 * between open() and close(). The second test also writes to both tables through one
 * DatabaseHelper connection, showing that they live in the same database.
 */
package com.velvalor.ducktap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScoreTablesTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshHelpers() {
		// The static "instance" field would otherwise keep a helper built for an earlier test's
		// application.
		ReflectionHelpers.setStaticField(ScoreDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LevelDatabaseHelper.class, "instance", null);
	}

	@Test
	public void scoresAreAddedFoundUpdatedAndDeleted() {
		ScoreDatabaseHelper scores = ScoreDatabaseHelper.getInstance(app);
		// Closing first shows that the add, exists and update calls below work without an open
		// connection.
		scores.close();
		// The table starts empty, so row ids start at 1 and count up with each insert.
		assertEquals(1, scores.addScore(new ScorerData("ann", 900, 250)));
		assertEquals(2, scores.addScore(new ScorerData("ann", 500, 300)));
		long bob = scores.addScore(new ScorerData("bob", 100, 400));
		// A row with a null name is rejected and reported as -1 instead of an id.
		assertEquals(-1, scores.addScore(new ScorerData(null, 1, 1)));
		assertTrue(scores.scoreExists("bob"));
		assertFalse(scores.scoreExists("cy"));
		assertTrue(scores.updateScore(bob, new ScorerData("bob", 700, 200)));
		assertFalse(scores.updateScore(99, new ScorerData("bob", 1, 1)));

		scores.open();
		Cursor c = scores.fetchScore("bob");
		assertEquals("bob", ScoreDatabaseHelper.getScoreName(c));
		assertEquals(700, ScoreDatabaseHelper.getScoreLong(c, ScoreDatabaseHelper.SCORE_KEY_BEST_SCORE_COL));
		assertEquals(200, ScoreDatabaseHelper.getScoreLong(c, ScoreDatabaseHelper.SCORE_KEY_BEST_REACTION_COL));
		// The test expects -1 when reading the name column as a number.
		assertEquals(-1, ScoreDatabaseHelper.getScoreLong(c, ScoreDatabaseHelper.SCORE_KEY_PROFILE_NAME_COL));
		c.close();
		c = scores.fetchScore(bob);
		assertEquals(bob, ScoreDatabaseHelper.getScoreLong(c, ScoreDatabaseHelper.SCORE_KEY_ROWID_COL));
		c.close();
		assertEquals(0, scores.fetchScore("cy").getCount());
		scores.close();

		assertTrue(scores.deleteScore("ann"));
		assertFalse(scores.scoreExists("ann"));
		assertFalse(scores.deleteScore("ann"));
		assertTrue(scores.deleteScore(bob));
		assertFalse(scores.deleteScore(bob));
	}

	@Test
	public void levelRowsKeepTheirLevelAndShareTheGameDatabase() {
		LevelDatabaseHelper levels = LevelDatabaseHelper.getInstance(app);
		long first = levels.addLevel(3, new ScorerData("ann", 800, 210));
		levels.addLevel(4, new ScorerData("ann", 600, 220));
		assertEquals(-1, levels.addLevel(5, new ScorerData(null, 1, 1)));
		assertTrue(levels.updateScore(first, 7, new ScorerData("bob", 900, 190)));
		assertFalse(levels.updateScore(99, 1, new ScorerData("bob", 1, 1)));
		assertTrue(levels.scoreExists("bob"));

		levels.open();
		Cursor c = levels.fetchScore("bob");
		assertEquals("bob", LevelDatabaseHelper.getLevelName(c));
		assertEquals(7, LevelDatabaseHelper.getScoreLong(c, LevelDatabaseHelper.LEVEL_KEY_LEVEL_COL));
		assertEquals(900, LevelDatabaseHelper.getScoreLong(c, LevelDatabaseHelper.LEVEL_KEY_BEST_SCORE_COL));
		assertEquals(190, LevelDatabaseHelper.getScoreLong(c, LevelDatabaseHelper.LEVEL_KEY_BEST_REACTION_COL));
		assertEquals(-1, LevelDatabaseHelper.getScoreLong(c, LevelDatabaseHelper.LEVEL_KEY_PROFILE_NAME_COL));
		c.close();
		levels.close();

		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		assertTrue(LevelDatabaseHelper.addScore(db, 2, new ScorerData("cy", 1, 1)) > 0);
		assertTrue(ScoreDatabaseHelper.addScore(db, new ScorerData("cy", 1, 1)) > 0);
		// Three level rows exist: ann's level 4 row, the first row updated to bob at level 7, and
		// cy. The null insert added nothing.
		assertEquals(3, LevelDatabaseHelper.fetchAllScores(db).getCount());
		// Only cy was added to the score table in this test.
		assertEquals(1, ScoreDatabaseHelper.fetchAllScores(db).getCount());
		db.close();

		assertTrue(levels.deleteScore("ann"));
		assertFalse(levels.scoreExists("ann"));
		assertTrue(levels.deleteScore(first));
		assertFalse(levels.deleteScore(first));
	}
}
