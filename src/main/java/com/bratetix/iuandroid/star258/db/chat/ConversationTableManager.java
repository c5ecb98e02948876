/*
 * Wraps the shared database from BBDBManager with table-level and row-level operations on
 * ConversationTable rows. Callers get the single instance from getInstance and then call these
 * methods; every method catches DbException and reports failure as false or null instead of
 * throwing, so callers must check the return value.
 */
package com.bratetix.iuandroid.star258.db.chat;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class ConversationTableManager {

    /**
     * Static, so it is shared by every instance; getInstance builds a new manager whenever this is
     * null, fetching the database again.
     */
    private static DbManager mDB;
    private static ConversationTableManager manager = null;

    private ConversationTableManager() {
        mDB = BBDBManager.getInstance();
    }


    public static ConversationTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new ConversationTableManager();
        }
        return manager;
    }

    /**
     * False means either the table is absent or the check itself failed; the two cases cannot be
     * told apart.
     */
    public boolean isExit() {
        boolean isExit = false;
        try {
            isExit = mDB.getTable(ConversationTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return isExit;
    }

    public boolean dropTable() {
        boolean drop = false;
        try {
            mDB.dropTable(ConversationTable.class);
            drop = true;
        } catch (DbException e) {

        }
        return drop;
    }

    public boolean insert(ConversationTable city) {
        boolean isOK = false;
        try {
            mDB.save(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean insertWithId(ConversationTable city) {
        boolean isOK = false;
        try {
            mDB.saveBindingId(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean update(ConversationTable city) {
        boolean isOK = false;
        try {
            mDB.update(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean delete(ConversationTable city) {
        boolean isOK = false;
        try {
            mDB.delete(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }

    /**
     * Null can mean a failed query, so check before iterating.
     */
    public List<ConversationTable> findAll() {
        List<ConversationTable> list = null;
        try {
            list = mDB.findAll(ConversationTable.class);
        } catch (DbException e) {

        }
        return list;
    }

    /**
     * Returns the first row matching both ids, or null when none matches or the query fails.
     */
    public ConversationTable findByRemoteAndSelf(String remoteid,String selfid) {
        ConversationTable table = null;
        try {
            table = mDB.selector(ConversationTable.class).where("_remoteid","=",remoteid).and("_selfid","=",selfid).findFirst();
        } catch (DbException e) {

        }
        return table;
    }

    public List<ConversationTable> findBySelf(String selfid) {
        List<ConversationTable> list = null;
        try {
            // Rows are sorted on the _time column; a failed query yields null.
            list = mDB.selector(ConversationTable.class).where("_selfid","=",selfid).orderBy("_time",true).findAll();
        } catch (DbException e) {

        }
        return list;
    }



}
