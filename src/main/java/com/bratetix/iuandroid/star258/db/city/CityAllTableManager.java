/*
 * Gives the app a single access point for CityAllTable rows stored through the shared DbManager
 * from BBDBManager: a table existence check, drop, save, update, delete and a full read. Every
 * call catches DbException, so a failure reaches the caller only as false or null, never as an
 * exception.
 */
package com.bratetix.iuandroid.star258.db.city;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class CityAllTableManager {

    /**
     * Static and overwritten by every constructor call, so it always holds whatever BBDBManager
     * returned most recently.
     */
    private static DbManager mDB;

    private static CityAllTableManager manager;

    private CityAllTableManager() {

        mDB = BBDBManager.getInstance();

    }

    public static CityAllTableManager getInstance() {
        // Rebuilding when mDB is null lets a later call fetch the database again if the first
        // fetch gave null.
        if (manager == null || mDB == null) {
            manager = new CityAllTableManager();
        }
        return manager;
    }

    public boolean isExit() {
        boolean exit = false;
        try {
            exit = mDB.getTable(CityAllTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return exit;
    }

    public boolean dropTable() {
        boolean flag = false;
        try {
            mDB.dropTable(CityAllTable.class);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(CityAllTable city) {
        boolean flag = false;
        try {
            mDB.save(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean update(CityAllTable city) {
        boolean flag = false;
        try {
            mDB.update(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean delete(CityAllTable city) {
        boolean flag = false;
        try {
            mDB.delete(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public List<CityAllTable> findAll() {
        // Left null when findAll throws, so callers must null-check before iterating.
        List<CityAllTable> list = null;
        try {
            list = mDB.findAll(CityAllTable.class);
        } catch (DbException e) {

        }
        return list;
    }
}
