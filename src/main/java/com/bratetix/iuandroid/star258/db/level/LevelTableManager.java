/*
 * Manages LevelTable rows in the BBDBManager database through a lazily built singleton: existence
 * check, drop, single-row save, update and delete, a full read, and a lookup of one row by its
 * _rankid column. Each method catches DbException and falls back to false or null, so callers
 * never see the exception and must check the returned value.
 */
package com.bratetix.iuandroid.star258.db.level;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class LevelTableManager {

    private static DbManager mDB;

    private static LevelTableManager manager;

    private LevelTableManager() {

        mDB = BBDBManager.getInstance();

    }

    public static LevelTableManager getInstance() {
        // Both conditions trigger a rebuild, so a null database from BBDBManager is fetched again
        // on the next call.
        if (manager == null || mDB == null) {
            manager = new LevelTableManager();
        }
        return manager;
    }

    public boolean isExit() {
        boolean exit = false;
        try {
            exit = mDB.getTable(LevelTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return exit;
    }

    public boolean dropTable() {
        boolean flag = false;
        try {
            mDB.dropTable(LevelTable.class);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(LevelTable info) {
        boolean flag = false;
        try {
            mDB.save(info);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean update(LevelTable info) {
        boolean flag = false;
        try {
            mDB.update(info);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean delete(LevelTable info) {
        boolean flag = false;
        try {
            mDB.delete(info);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public List<LevelTable> findAll() {
        List<LevelTable> list = null;
        try {
            list = mDB.findAll(LevelTable.class);
        } catch (DbException e) {

        }
        return list;
    }

    /**
     * Builds a selector with _rankid = rankId and returns the first match; the result stays null
     * if the query throws. Example: rankId "5" reads the first LevelTable row whose _rankid column
     * equals "5".
     */
    public LevelTable findByRankId(String rankId) {
        LevelTable table = null;
        try {
            table = mDB.selector(LevelTable.class).where("_rankid", "=", rankId).findFirst();
        } catch (DbException e) {

        }
        return table;
    }
}
