/*
 * Handles ProvinceTable storage on the BBDBManager database through a lazily created singleton,
 * offering an existence check, drop, single-row save, update and delete, and a full read. Errors
 * from the database layer are caught inside each method and turned into a false or null result.
 */
package com.bratetix.iuandroid.star258.db.city;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class ProvinceTableManager {

    private static DbManager mDB;

    private static ProvinceTableManager manager;

    private ProvinceTableManager() {

        mDB = BBDBManager.getInstance();

    }

    public static ProvinceTableManager getInstance() {
        // The instance is replaced whenever mDB is null, so a null from BBDBManager.getInstance()
        // makes each call build a new manager and ask again.
        if (manager == null || mDB == null) {
            manager = new ProvinceTableManager();
        }
        return manager;
    }

    public boolean isExit() {
        boolean exit = false;
        try {
            exit = mDB.getTable(ProvinceTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return exit;
    }

    public boolean dropTable() {
        boolean flag = false;
        try {
            mDB.dropTable(ProvinceTable.class);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    /**
     * True means save returned without throwing DbException; false covers every caught failure.
     */
    public boolean insert(ProvinceTable city) {
        boolean flag = false;
        try {
            mDB.save(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean update(ProvinceTable city) {
        boolean flag = false;
        try {
            mDB.update(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean delete(ProvinceTable city) {
        boolean flag = false;
        try {
            mDB.delete(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public List<ProvinceTable> findAll() {
        List<ProvinceTable> list = null;
        try {
            list = mDB.findAll(ProvinceTable.class);
        } catch (DbException e) {

        }
        return list;
    }
}
