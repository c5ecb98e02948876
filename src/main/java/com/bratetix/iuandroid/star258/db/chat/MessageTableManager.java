/*
 * Wraps the shared database from BBDBManager with operations on MessageTable rows, following the
 * same singleton and catch-and-return-false-or-null pattern as ConversationTableManager. The paged
 * findByRemoteAndSelf builds on the unpaged one: it loads the whole conversation, then walks it
 * from the end to cut out one page that comes before a given message id.
 */
package com.bratetix.iuandroid.star258.db.chat;

import com.bratetix.iuandroid.star258.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

public class MessageTableManager {

    private static DbManager mDB;
    private static MessageTableManager manager = null;

    private MessageTableManager() {
        mDB = BBDBManager.getInstance();
    }


    public static MessageTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new MessageTableManager();
        }
        return manager;
    }

    public boolean isExit() {
        boolean isExit = false;
        try {
            isExit = mDB.getTable(MessageTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return isExit;
    }

    public boolean dropTable() {
        boolean drop = false;
        try {
            mDB.dropTable(MessageTable.class);
            drop = true;
        } catch (DbException e) {

        }
        return drop;
    }

    public boolean insert(MessageTable city) {
        boolean isOK = false;
        try {
            mDB.save(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean insertWithId(MessageTable city) {
        boolean isOK = false;
        try {
            mDB.saveBindingId(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean update(MessageTable city) {
        boolean isOK = false;
        try {
            mDB.update(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }


    public boolean delete(MessageTable city) {
        boolean isOK = false;
        try {
            mDB.delete(city);
            isOK = true;
        } catch (DbException e) {

        }
        return isOK;
    }

    public List<MessageTable> findAll() {
        List<MessageTable> list = null;
        try {
            list = mDB.findAll(MessageTable.class);
        } catch (DbException e) {

        }
        return list;
    }

    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid) {
        List<MessageTable> list = null;
        try {
            list = mDB.selector(MessageTable.class).where("_remoteid", "=", remoteid).and("_selfid", "=", selfid).findAll();
        } catch (DbException e) {

        }
        return list;
    }

    /**
     * Example with rows stored as ids 1,2,3,4,5, num 2 and lastid 4: id 5 is skipped, id 4 turns
     * collecting on but is not kept, ids 3 and 2 are added at the front, giving [2,3]; with lastid
     * -1 the result is [4,5].
     */
    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid, int num, long lastid) {
        List<MessageTable> all = this.findByRemoteAndSelf(remoteid, selfid);
        // Null only when the conversation has no rows or the query failed; in other cases a list
        // comes back, empty when lastid is not found or num is zero or less.
        if (all == null || all.size() == 0) {
            return null;
        }
        List<MessageTable> list = new ArrayList<>();
        int count = all.size();
        int num2 = 0;
        boolean bdddd = false;
        // 从最新一条往前取，跳过 lastid 及其之后的消息；lastid 为负时从最新一条开始
        for (int i = count - 1; i >= 0; i--) {
            // Checked first, so the loop stops as soon as num rows are taken, without reading
            // further rows.
            if (num2 >= num) {
                break;
            }
            if (lastid < 0&&!bdddd) {
                bdddd = true;
            }
            MessageTable l = all.get(i);
            if (l.getId() == lastid) {
                bdddd = true;
                continue;
            }
            if (bdddd) {
                // Inserting at the front keeps the page in stored order even though the walk runs
                // backwards.
                list.add(0, l);
                num2++;
            }
        }
        return list;
    }

}
