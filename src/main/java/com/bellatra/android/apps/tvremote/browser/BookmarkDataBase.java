/*
 * Stores browser bookmarks (title, URL, icon bytes) in one SQLite table, and reads or removes
 * them. Each public method opens the database through the helper, runs one statement or query, and
 * closes the database before returning, so no connection is held between calls. The helper creates
 * the table the first time the database file is opened.
 */
package com.bellatra.android.apps.tvremote.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BookmarkDataBase {
    private SQLiteOpenHelper mOpenHelper;
    static final String sDatabaseName = "browser.db";
    private static final int DATABASE_VERSION = 1;
    public BookmarkDataBase(Context context)
    {
        mOpenHelper=new DatabaseHelper(context);
    }
    
    /**
     * Binds the three values in order to the placeholders. There is no check for an existing URL,
     * so the same address can be stored more than once.
     */
    public void insert(AddrInfo addr_info){
        SQLiteDatabase db=mOpenHelper.getWritableDatabase();
        String sql="insert into bookmarks(title,url,favicon) values (?,?,?)";
        Object[] bindArgs=new Object[3];
        bindArgs[0]=addr_info.getmAddrText();
        bindArgs[1]=addr_info.getmAddrUrl();
        bindArgs[2]=addr_info.getmAddrIcon();
        db.execSQL(sql,bindArgs);
        db.close();
    }
    
    public ArrayList<AddrInfo> getAllAddrs(){
        SQLiteDatabase db=mOpenHelper.getWritableDatabase();
        ArrayList<AddrInfo> AddrList=new ArrayList<AddrInfo>();
        Cursor cursor=db.query("bookmarks",new String[]{"title","url","favicon"},null, null,null, null,null);
        // On an empty table, moveToFirst leaves the cursor past the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            AddrInfo addr_info=new AddrInfo();
            // Column indices follow the projection order above: 0 is title, 1 is url, 2 is
            // favicon.
            addr_info.setmAddrText(cursor.getString(0));
            addr_info.setmAddrUrl(cursor.getString(1));
            addr_info.setmAddrIcon(cursor.getBlob(2));
            AddrList.add(addr_info);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return AddrList;
    }
    
    public void delete(String url){
        SQLiteDatabase db=mOpenHelper.getWritableDatabase();
        // Removes every row whose url matches exactly, including any duplicates left by insert.
        db.delete("bookmarks","url=?",new String[]{url});
        db.close();
    }
    
    static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, sDatabaseName, null,DATABASE_VERSION);
            mContext=context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE bookmarks ("
                    + "title TEXT,"
                    + "url TEXT,"
                    + "favicon BOLB DEFAULT NULL"
                    +");");                    
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
        }

    }
}
