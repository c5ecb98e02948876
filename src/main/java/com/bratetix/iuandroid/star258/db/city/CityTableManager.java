/*
 * Wraps the database returned by BBDBManager with CityTable operations: check whether the table
 * exists, drop it, save, update or delete one row, and read all rows. Each method catches
 * DbException itself; the boolean ones report true only when the underlying call returned without
 * throwing.
 */
package com.bratetix.iuandroid.star258.db.city;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class CityTableManager {

    /**
     * Shared by all instances and reassigned in the private constructor, which getInstance runs
     * whenever manager or mDB is null.
     */
    private static DbManager mDB;

    private static CityTableManager manager;

    private CityTableManager() {

        mDB = BBDBManager.getInstance();

    }

    public static CityTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new CityTableManager();
        }
        return manager;
    }

    public boolean isExit() {
        // Starts false so a thrown DbException reads the same as a missing table.
        boolean exit = false;
        try {
            exit = mDB.getTable(CityTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return exit;
    }

    public boolean dropTable() {
        boolean flag = false;
        try {
            mDB.dropTable(CityTable.class);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(CityTable city) {
        boolean flag = false;
        try {
            mDB.save(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean update(CityTable city) {
        boolean flag = false;
        try {
            mDB.update(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean delete(CityTable city) {
        boolean flag = false;
        try {
            mDB.delete(city);
            flag = true;
        } catch (DbException e) {

        }
        return flag;
    }

    public List<CityTable> findAll() {
        // Null, not an empty list, signals that the read threw.
        List<CityTable> list = null;
        try {
            list = mDB.findAll(CityTable.class);
        } catch (DbException e) {

        }
        return list;
    }
}
