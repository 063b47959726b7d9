/*
 * Stores overall best results in the SQLite table game_scores, where each insert adds a row
 * holding a profile name, a best reaction and a best score. A single shared instance keeps the
 * context. Its instance methods each open a fresh writable database through DatabaseHelper, run
 * one statement and close again. The static methods act on a database the caller already holds and
 * leave it open. The column-index constants and SCORE_KEYS must stay aligned, since the create
 * statement, every projection and the cursor getters index by them.
 */
package com.velvalor.ducktap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ScoreDatabaseHelper {
	
	/**
	 * Indexes into SCORE_KEYS and into cursors built from that projection; the array order must
	 * match these values.
	 */
	public static final int SCORE_KEY_ROWID_COL = 0;
	public static final int SCORE_KEY_PROFILE_NAME_COL = 1;	
	public static final int SCORE_KEY_BEST_REACTION_COL = 2;
	public static final int SCORE_KEY_BEST_SCORE_COL = 3;	
	
	public static final String[] SCORE_KEYS = { "_id"
										, "name"
										, "best_reaction"
										, "best_score"};	
	public static final String 
	SCORE_DB_TABLE = "game_scores";
	
	private DatabaseHelper dbHelper;	
	private SQLiteDatabase database;

	/**
	 * Builds a table whose _id is assigned by SQLite and whose other three columns reject null.
	 */
	public final static String SCORE_DATABASE_CREATE = 
		      "create table " + SCORE_DB_TABLE + " ("
		    		+  SCORE_KEYS[SCORE_KEY_ROWID_COL] + " integer primary key autoincrement, " 
		    		+  SCORE_KEYS[SCORE_KEY_PROFILE_NAME_COL] + " text not null, "
		    		+  SCORE_KEYS[SCORE_KEY_BEST_REACTION_COL] + " integer not null, "
		    		+  SCORE_KEYS[SCORE_KEY_BEST_SCORE_COL] + " integer not null );";	
		
	private  Context context = null;	
	
	private static ScoreDatabaseHelper instance = null; 
	/**
	 * Only the context from the first call is stored; contexts passed on later calls are ignored.
	 */
	public static ScoreDatabaseHelper getInstance(Context c) {
		if(instance == null) {
			instance = new ScoreDatabaseHelper(c);
		}
		return instance;
	}

	//this is a singleton class, so our constructor is private
	private ScoreDatabaseHelper(Context context) {
	     this.context = context;
	}

	// open the database 
	public void open() throws SQLException {
		// Each open builds a new DatabaseHelper, so the fields always point at the latest
		// connection.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}  

	// close the database
	public void close() {	    
		// Closing goes through dbHelper, which the database field came from; before any open()
		// both are null and this does nothing.
		if((database != null)&& database.isOpen()) {
			dbHelper.close();
		}
	}

	public static void createDBs(SQLiteDatabase database) {
		database.execSQL(ScoreDatabaseHelper.SCORE_DATABASE_CREATE);
	}
		 
	public static void dropDBs(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + ScoreDatabaseHelper.SCORE_DB_TABLE);
	}
	
	/**
	 * Only the three numeric indices are read; any other index, such as the name column 1, returns
	 * -1 without touching the cursor.
	 */
	public static long getScoreLong(Cursor cursor, int id) {
		long l = -1;
		switch(id){
			case SCORE_KEY_BEST_REACTION_COL:
			case SCORE_KEY_BEST_SCORE_COL:
			case SCORE_KEY_ROWID_COL:
				l = cursor.getLong(id);
				break;
			default:
				break;
		}
		return l;
	}
	
	public static String getScoreName(Cursor cursor) {
		// The cursor must already be positioned on a row.
		return cursor.getString(SCORE_KEY_PROFILE_NAME_COL);
	}	
	/**
	 * Returns the new row's _id, or -1 if opening or inserting throws; the error is logged and the
	 * connection closed.
	 */
	public long addScore(ScorerData t) {
		ContentValues initialValues = scoreContentValues(t);
		long ret = -1;  
		try {
			open();
			ret = database.insert(SCORE_DB_TABLE, null, initialValues);
			close();
		} catch (Exception e) {
			Log.d("addScore", "Error: " + e); 
			close();
		}		
		return ret;
	}	
	
	/**
	 * For a database the caller opened and will close; any failure yields -1.
	 */
	public static long addScore(SQLiteDatabase db, ScorerData t) {
		ContentValues initialValues = scoreContentValues(t);		
		long ret = -1 ;  
		try {
			ret = db.insert(SCORE_DB_TABLE, null, initialValues);
		} catch (Exception e) {
			Log.d("addScoreStatic", "Error: " + e); 			
		}		
		return ret; 
	}
	
	public boolean updateScore(long rowID, ScorerData t) {
		ContentValues updateValues = scoreContentValues(t);
		
		boolean ret = false; 
		try {
			open();
			// The row id is concatenated into the where clause, so rowID 12 gives _id=12; true
			// means at least one row was updated.
			ret = database.update(SCORE_DB_TABLE, updateValues, SCORE_KEYS[SCORE_KEY_ROWID_COL] + "=" + rowID, null) > 0 ;
			close();
		} catch (Exception e) {
			Log.d("updateScore", "Error: " + e);
			close();
		}
		return ret;
	}		
	
	
	public Cursor fetchAllScores() {
		// Depends on the database left by an earlier open(); the caller closes the returned
		// cursor.
		return database.query(SCORE_DB_TABLE, SCORE_KEYS, null, null, null, null, null);
	}	
	
	public static Cursor fetchAllScores(SQLiteDatabase db) {
		return db.query(SCORE_DB_TABLE, SCORE_KEYS, null, null, null, null, null);
	}	
	
	
	public boolean deleteScore(String name) {
		boolean ret = false; 		
	    try {
	    	open();
	    	// The name is bound through the placeholder, and a null name becomes the text null
	    	// through String.valueOf, which matches only rows with that literal name. All rows for
	    	// the profile are removed.
	    	ret = database.delete(SCORE_DB_TABLE, SCORE_KEYS[SCORE_KEY_PROFILE_NAME_COL] + "= ?", new String[] { String.valueOf(name) }) > 0 ; 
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
	    	ret = database.delete(SCORE_DB_TABLE, SCORE_KEYS[SCORE_KEY_ROWID_COL] + "= " + row_id, null) > 0 ; 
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
		    // A distinct query where only a nonzero row count matters; an exception yields false
		    // and is not logged.
		    Cursor mCursor =
		    	database.query(true, SCORE_DB_TABLE, SCORE_KEYS, 
		    			SCORE_KEYS[SCORE_KEY_PROFILE_NAME_COL] + "= ?", new String[] { String.valueOf(name) },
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

		// Requires an earlier open(). When nothing matches, the cursor stays empty after
		// moveToFirst, so check it before reading columns.
		Cursor mCursor =
			database.query(SCORE_DB_TABLE, SCORE_KEYS, SCORE_KEYS[SCORE_KEY_PROFILE_NAME_COL] + "= ? ", new String[] { String.valueOf(name) },
		                   null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}		
	
    public Cursor fetchScore(long rowId) throws SQLException {

        Cursor mCursor =
            database.query(true, SCORE_DB_TABLE, SCORE_KEYS, 
            		SCORE_KEYS[SCORE_KEY_ROWID_COL] + "= " +  rowId, null,
                    null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    } 	
    

	/**
	 * No _id is put, so SQLite assigns one, and t.id is not stored.
	 */
	private static ContentValues scoreContentValues(ScorerData t) { 
		ContentValues ret = new ContentValues();
		ret.put(SCORE_KEYS[SCORE_KEY_PROFILE_NAME_COL], t.name);
		ret.put(SCORE_KEYS[SCORE_KEY_BEST_REACTION_COL], t.best_reaction);
		ret.put(SCORE_KEYS[SCORE_KEY_BEST_SCORE_COL], t.best_score);		
		return ret;
	}	
	
}
