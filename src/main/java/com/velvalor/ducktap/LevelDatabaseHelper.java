/*
 * Stores per-level best results in the SQLite table level_scores, where each insert adds a row
 * holding a profile name, a level number, a best reaction and a best score. A single shared
 * instance keeps the context. Its instance methods each open a fresh writable database through
 * DatabaseHelper, run one insert, update, delete or query, and close again. The static methods
 * work on a database the caller supplies and leave it open. The column-index constants and
 * LEVEL_KEYS must stay in the same order, because the create statement, every projection and the
 * cursor getters all index by them.
 */
package com.velvalor.ducktap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LevelDatabaseHelper {
	
	/**
	 * Positions in LEVEL_KEYS and in every cursor built from that projection; changing one means
	 * changing the array to match.
	 */
	public static final int LEVEL_KEY_ROWID_COL = 0;
	public static final int LEVEL_KEY_PROFILE_NAME_COL = 1;	
	public static final int LEVEL_KEY_LEVEL_COL = 2;		
	public static final int LEVEL_KEY_BEST_REACTION_COL = 3;
	public static final int LEVEL_KEY_BEST_SCORE_COL = 4;	
	
	public static final String[] LEVEL_KEYS = { "_id"
										, "name"
										, "level"
										, "best_reaction"
										, "best_score"};	
	public static final String 
	LEVEL_DB_TABLE = "level_scores";
	
	private DatabaseHelper dbHelper;	
	private SQLiteDatabase database;

	/**
	 * Builds a table whose _id is assigned by SQLite and whose other four columns reject null.
	 */
	public final static String LEVEL_DATABASE_CREATE = 
		      "create table " + LEVEL_DB_TABLE + " ("
		    		+  LEVEL_KEYS[LEVEL_KEY_ROWID_COL] + " integer primary key autoincrement, " 
		    		+  LEVEL_KEYS[LEVEL_KEY_PROFILE_NAME_COL] + " text not null, "
		    		+  LEVEL_KEYS[LEVEL_KEY_LEVEL_COL] + " integer not null, "		    		
		    		+  LEVEL_KEYS[LEVEL_KEY_BEST_REACTION_COL] + " integer not null, "
		    		+  LEVEL_KEYS[LEVEL_KEY_BEST_SCORE_COL] + " integer not null );";	
				
	private  Context context = null;	
	
	private static LevelDatabaseHelper instance = null; 
	/**
	 * The context from the first call is kept for the life of the process; contexts passed on
	 * later calls are ignored.
	 */
	public static LevelDatabaseHelper getInstance(Context c) {
		if(instance == null) {
			instance = new LevelDatabaseHelper(c);
		}
		return instance;
	}

	//this is a singleton class, so our constructor is private
	private LevelDatabaseHelper(Context context) {
	     this.context = context;
	}

	// open the database 
	public void open() throws SQLException {
		// A new DatabaseHelper is made on each open, so dbHelper and database always refer to the
		// most recent connection.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}  

	// close the database
	public void close() {	    
		// Closing goes through dbHelper, which the database field came from; if open() was never
		// called, both are null and nothing happens.
		if((database != null)&& database.isOpen()) {
			dbHelper.close();
		}
	}

	/**
	 * Static so it can run on a database handed in by the caller without going through the
	 * singleton.
	 */
	public static void createDBs(SQLiteDatabase database) {
		database.execSQL(LevelDatabaseHelper.LEVEL_DATABASE_CREATE);
	}
		 
	public static void dropDBs(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + LevelDatabaseHelper.LEVEL_DB_TABLE);
	}
	
	/**
	 * Reads a numeric column only for the four listed indices; any other index, such as the name
	 * column 1, returns -1 without touching the cursor.
	 */
	public static long getScoreLong(Cursor cursor, int id) {
		long l = -1;
		switch(id){
			case LEVEL_KEY_BEST_REACTION_COL:
			case LEVEL_KEY_BEST_SCORE_COL:
			case LEVEL_KEY_LEVEL_COL:
			case LEVEL_KEY_ROWID_COL:
				l = cursor.getLong(id);
				break;
			default:
				break;
		}
		return l;
	}
	
	public static String getLevelName(Cursor cursor) {
		// The cursor must already sit on a row.
		return cursor.getString(LEVEL_KEY_PROFILE_NAME_COL);
	}	
	/**
	 * Returns the new row's _id, or -1 when opening or inserting fails; the exception is logged
	 * and the connection closed in both paths.
	 */
	public long addLevel(int level, ScorerData t) {
		ContentValues initialValues = levelContentValues(level, t);
		long ret = -1;  
		try {
			open();
			ret = database.insert(LEVEL_DB_TABLE, null, initialValues);
			close();
		} catch (Exception e) {
			Log.d("addScore", "Error: " + e); 
			close();
		}		
		return ret;
	}	
	
	/**
	 * Works on an already open database owned by the caller and does not close it; a failure gives
	 * -1.
	 */
	public static long addScore(SQLiteDatabase db, int level, ScorerData t) {
		ContentValues initialValues = levelContentValues(level, t);		
		long ret = -1 ;  
		try {
			ret = db.insert(LEVEL_DB_TABLE, null, initialValues);
		} catch (Exception e) {
			Log.d("addScoreStatic", "Error: " + e); 			
		}		
		return ret; 
	}
	
	public boolean updateScore(long rowID, int level, ScorerData t) {
		ContentValues updateValues = levelContentValues(level, t);
		
		boolean ret = false; 
		try {
			open();
			// The row id is joined into the where clause, so rowID 7 gives _id=7; true means at
			// least one row changed.
			ret = database.update(LEVEL_DB_TABLE, updateValues, LEVEL_KEYS[LEVEL_KEY_ROWID_COL] + "=" + rowID, null) > 0 ;
			close();
		} catch (Exception e) {
			Log.d("updateScore", "Error: " + e);
			close();
		}
		return ret;
	}		
	
	
	public Cursor fetchAllScores() {
		// Uses the database from an earlier open(); the returned cursor is the caller's to close.
		return database.query(LEVEL_DB_TABLE, LEVEL_KEYS, null, null, null, null, null);
	}	
	
	public static Cursor fetchAllScores(SQLiteDatabase db) {
		return db.query(LEVEL_DB_TABLE, LEVEL_KEYS, null, null, null, null, null);
	}	
	
	
	public boolean deleteScore(String name) {
		boolean ret = false; 		
	    try {
	    	open();
	    	// The name is bound through the ? placeholder, and String.valueOf turns a null name
	    	// into the text null, which matches only rows with that literal name. Every row for
	    	// the profile is removed, whatever its level.
	    	ret = database.delete(LEVEL_DB_TABLE, LEVEL_KEYS[LEVEL_KEY_PROFILE_NAME_COL] + "= ?", new String[] { String.valueOf(name) }) > 0 ; 
	    	close();
	    } catch (Exception e) {
	    	Log.d("deleteScore,s", "Error: " + e);
	    	close();
	    }
	    return ret;
	}	
	
	public boolean deleteScore(long row_id) {
		boolean ret = false; 		
	    try {
	    	open();
	    	ret = database.delete(LEVEL_DB_TABLE, LEVEL_KEYS[LEVEL_KEY_ROWID_COL] + "= " + row_id, null) > 0 ; 
	    	close();
	    } catch (Exception e) {
	    	Log.d("deleteScore,r", "Error: " + e);
	    	close();
	    }
	    return ret;
	}		
	
	public boolean scoreExists(String name) { 
		boolean ret = false; 		
	    try {
	    	open();
		    // A distinct query over all columns where only whether any row comes back matters; an
		    // exception leaves the result false and is not logged.
		    Cursor mCursor =
		    	database.query(true, LEVEL_DB_TABLE, LEVEL_KEYS, 
		    			LEVEL_KEYS[LEVEL_KEY_PROFILE_NAME_COL] + "= ?", new String[] { String.valueOf(name) },
		                null, null, null, null);
			ret = (mCursor.getCount() > 0);
			mCursor.close();
			close();
	    } catch (Exception e) {
	    	close();
	    }
	    return ret;
	}	
	
	public Cursor fetchScore(String name) throws SQLException {

		// Needs the database from an earlier open(). When no row matches, moveToFirst leaves the
		// cursor empty, so callers check the count or the move before reading.
		Cursor mCursor =
			database.query(LEVEL_DB_TABLE, LEVEL_KEYS, LEVEL_KEYS[LEVEL_KEY_PROFILE_NAME_COL] + "= ? ", new String[] { String.valueOf(name) },
		                   null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}		
	
    public Cursor fetchScore(long rowId) throws SQLException {

        Cursor mCursor =
            database.query(true, LEVEL_DB_TABLE, LEVEL_KEYS, 
            		LEVEL_KEYS[LEVEL_KEY_ROWID_COL] + "= " +  rowId, null,
                    null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    } 	
    

	/**
	 * _id is left out so SQLite assigns it, and t.id is never written.
	 */
	private static ContentValues levelContentValues(int level, ScorerData t) { 
		ContentValues ret = new ContentValues();
		ret.put(LEVEL_KEYS[LEVEL_KEY_LEVEL_COL], level);
		ret.put(LEVEL_KEYS[LEVEL_KEY_PROFILE_NAME_COL], t.name);
		ret.put(LEVEL_KEYS[LEVEL_KEY_BEST_REACTION_COL], t.best_reaction);
		ret.put(LEVEL_KEYS[LEVEL_KEY_BEST_SCORE_COL], t.best_score);		
		return ret;
	}	
	
}
