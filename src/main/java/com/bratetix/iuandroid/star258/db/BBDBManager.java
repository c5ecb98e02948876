package com.bratetix.iuandroid.star258.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bratetix.iuandroid.star258.config.DIR;

import java.io.File;

import lib.database.DbManager;

/**
 * Holds the app's one database, the file bb.db in DIR.DB, opened on first use.
 */
public class BBDBManager {

    private static final String DB_NAME = "bb.db";

    private static DbManager mDbManager;

    /**
     * Returns null when the database cannot be opened; the next call tries again.
     */
    public static synchronized DbManager getInstance() {
        // Synchronized, so first calls that run at the same time open the file only once.
        if (mDbManager == null) {
            try {
                File dir = new File(DIR.DB);
                // If the folder cannot be made, the open below fails and null is returned.
                dir.mkdirs();
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(dir, DB_NAME), null);
                mDbManager = new DbManager(database);
            } catch (SQLiteException e) {
            }
        }
        return mDbManager;
    }
}
