/*
 * Opens the game_db SQLite database. On first creation it builds the score tables and then the
 * level tables through their helper classes, and dropDBs removes them in the same order. onUpgrade
 * only writes a log message.
 */
package com.velvalor.ducktap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	  private static final String DATABASE_NAME = "game_db";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead
	   * of onCreate.
	   */
	  private static final int DATABASE_VERSION = 1;
	  
	  public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  // Method is called during creation of the database
	  public void createDBs(SQLiteDatabase database) {
		  ScoreDatabaseHelper.createDBs(database);
		  LevelDatabaseHelper.createDBs(database);
	  }
	  
	  // Executes a single create statement
	  public void createDB(SQLiteDatabase database, String DB_CREATE) {
			// The statement runs as given on the database passed in, and any SQL error is thrown
			// to the caller.
			database.execSQL(DB_CREATE);
	  }

	  // Drops all game tables
	  public void dropDBs(SQLiteDatabase database) {
		  ScoreDatabaseHelper.dropDBs(database);
		  LevelDatabaseHelper.dropDBs(database);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
	    createDBs(db);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(DatabaseHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	  }

	}
