/*
 * Stores one token per device MAC address in a local SQLite table, reached through a single shared
 * instance from getInstance. Each of insert, query and delete opens the database through the
 * helper, runs one parameterized statement and closes it again. The helper creates the table on
 * first use and rebuilds it empty when the schema version changes.
 */
package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class EPGAccountDatabase {

	static final String LOG_TAG = "EPGAccountDatabase";

	static final String TABLE_NAME = "accounts";
	static final String COL_MAC = "macaddr";
	static final String COL_TOKEN = "token";
	private static EPGAccountDatabase mInstance = null;
	/**
	 * Creates the instance on the first call that passes a non-null context; until then, a null
	 * context makes this return null.
	 */
	public static EPGAccountDatabase getInstance(Context context) {
        if (mInstance == null) {
            if (null != context)
                mInstance = new EPGAccountDatabase(context);
        } 
        return mInstance;
	}
	/**
	 * The database file name.
	 */
	static final String sDatabaseName = "epgaccount.db";

	/** The database schema version */
	private static final int DATABASE_VERSION = 2; 

	private SQLiteOpenHelper mOpenHelper;

	private EPGAccountDatabase(Context context) {
		mOpenHelper = new DatabaseHelper(context);

	}

	
	/**
	 * Because macaddr is the primary key, inserting a MAC that is already stored makes execSQL
	 * throw instead of replacing the token.
	 */
	public void insert(String macAddress, String token) {
		Log.w(LOG_TAG, "-------------------------------token inserted");
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sqlCommand = "insert into accounts (macaddr,token) values (?,?)";
		Object[] bindArgs = { macAddress, token };
		db.execSQL(sqlCommand, bindArgs);
		db.close();
	}

	/**
	 * Returns a two-element list holding the MAC and then the token, matching the table's column
	 * order, or null when no row matches.
	 */
	public ArrayList<String> query(String macAddress) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String command = "SELECT * FROM accounts WHERE macaddr = ?";
		Cursor corsor = db.rawQuery(command, new String[] { macAddress });
		corsor.moveToFirst();
		ArrayList<String> tokenArray = null;
		if (corsor.isFirst()) {
			tokenArray = new ArrayList<String>();
			tokenArray.add(corsor.getString(0));
			tokenArray.add(corsor.getString(1));

			corsor.close();
			db.close();
		} else {
			corsor.close();
			db.close();
		}
		return tokenArray;
	}
	
	
	public boolean delete(String mac){
		Log.e(LOG_TAG, "did delete account of mac "+mac);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String command = "DELETE FROM accounts WHERE macaddr = ?";
		Object[] binArgs = { mac };
		db.execSQL(command, binArgs);
		db.close();
		// Returns true even when no row matched the MAC.
		return true;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {

		private Context mContext;
		
		public DatabaseHelper(Context context) {
			super(context, sDatabaseName, null, DATABASE_VERSION);
			mContext = context;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
				String command = "CREATE TABLE accounts(" +
						"macaddr TEXT primary key," +
						"token TEXT" +
						");";
				db.execSQL(command);
		}

		/**
		 * Drops and recreates the table, so every stored token is lost when the version changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(LOG_TAG, "---------------------------onUpgrade");
			String command = "DROP TABLE accounts";
			db.execSQL(command);
			
			command = "CREATE TABLE accounts(" +
					"macaddr TEXT primary key," +
					"token TEXT" +
					");";
			db.execSQL(command);

		}
	}
}
