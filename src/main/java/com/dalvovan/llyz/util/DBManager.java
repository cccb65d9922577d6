/*
 * Keeps one SQLite helper for the application and reads and writes its tables. getInstance hands
 * out the shared helper. open must run before findAll or insert, because both use the db field
 * that it sets. onCreate makes the phone table the first time the file is created.
 */
package com.dalvovan.llyz.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: table phone(phone_number, updateDate), the saved phone numbers.
 */
public class DBManager extends SQLiteOpenHelper {

    private static DBManager instance;
    private final Context appContext;
    /**
     * Null until open runs; findAll and insert need it set.
     */
    private SQLiteDatabase db;

    private DBManager(Context context) {
        // Database file llyz.db at version 1; onUpgrade does nothing, so a higher version would
        // keep the old tables.
        super(context, "llyz.db", null, 1);
        appContext = context;
    }

    /** One store for the application. */
    public static synchronized DBManager getInstance(Context context) {
        // The helper always holds the application context rather than an activity, and a new
        // helper is made when the caller's application context differs from the stored one.
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new DBManager(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE phone (phone_number TEXT, updateDate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Reopens only when the database was never opened or has been closed, so repeated calls
        // reuse the connection.
        if (db == null || !db.isOpen())
            db = getWritableDatabase();
    }

    /** Rows of table, newest first; selection as in SQLiteDatabase.query (null: all). */
    public Cursor findAll(String table, String selection) {
        return db.query(table, null, selection, null, null, null, "updateDate DESC");
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(table, nullColumnHack, values);
    }
}
