package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Replacement of the LitePal library written for this project: holds the SQLite store in which
 * {@link org.litepal.crud.DataSupport} keeps its rows. The application calls
 * {@link #initialize(Context)} once; tables are made on first use, one per entity class.
 */
public final class LitePal {

    /** File name of the store inside the app's database directory. */
    public static final String DATABASE_NAME = "community.db";

    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    /** Sets up the store for the given application; a second call reopens it for the new one. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on demand by DataSupport.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The open, writable store; fails when {@link #initialize(Context)} has not run. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

}
