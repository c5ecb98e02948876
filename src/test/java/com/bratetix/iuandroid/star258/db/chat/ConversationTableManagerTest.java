/*
 * Checks ConversationTableManager against a freshly dropped table. The conversation helper inserts
 * an empty row to obtain an id, then fills every field and updates, as the app does. The tests
 * cover lookup by the pair of remote id and self id, listing one self id's conversations newest
 * first, writing every column on update (nulls included), and deleting one row.
 */
package com.bratetix.iuandroid.star258.db.chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationTableManagerTest {

    private ConversationTableManager mManager;

    @Before
    public void setUp() {
        mManager = ConversationTableManager.getInstance();
        // The manager is a singleton that keeps its table between tests, so each test starts by
        // dropping it.
        mManager.dropTable();
    }

    /**
     * Inserts an empty row and then fills it by update, as XmppService and ChatActivity do.
     */
    private ConversationTable conversation(String remoteid, String selfid, long time, String text) {
        ConversationTable table = new ConversationTable();
        // insertWithId writes the new row's id back into table; the update below relies on that id
        // to find the row.
        mManager.insertWithId(table);
        table.setRemoteid(remoteid);
        table.setRemotename("name" + remoteid);
        table.setSelfid(selfid);
        table.setTime(time);
        table.setText(text);
        table.setUnreadcount(1);
        mManager.update(table);
        return table;
    }

    @Test
    public void insertWithIdBindsTheRowIdAndUpdateWritesEveryColumn() {
        ConversationTable first = conversation("r1", "me", 100, "hello");
        ConversationTable second = conversation("r2", "me", 200, "hi");
        // Ids are positive and differ from row to row, which the update-by-id depends on.
        assertTrue(first.getId() > 0);
        assertNotEquals(first.getId(), second.getId());

        ConversationTable found = mManager.findByRemoteAndSelf("r1", "me");
        assertEquals(first.getId(), found.getId());
        assertEquals("namer1", found.getRemotename());
        assertEquals("hello", found.getText());
        assertEquals(100, found.getTime());
        assertEquals(1, found.getUnreadcount());

        // The unread count goes from 1 to 2 and text is set to null, so the update must also write
        // null columns.
        found.setUnreadcount(found.getUnreadcount() + 1);
        found.setType(1);
        found.setText(null);
        mManager.update(found);

        ConversationTable again = mManager.findByRemoteAndSelf("r1", "me");
        assertEquals(2, again.getUnreadcount());
        assertEquals(1, again.getType());
        assertNull(again.getText());
        assertEquals("hi", mManager.findByRemoteAndSelf("r2", "me").getText());
    }

    @Test
    public void findsByRemoteAndSelfAndListsOwnConversationsNewestFirst() {
        ConversationTable old = conversation("r1", "me", 100, "a");
        ConversationTable newest = conversation("r2", "me", 300, "b");
        ConversationTable middle = conversation("r3", "me", 200, "c");
        // The same remote id under another self id checks that lookups match both keys, not the
        // remote id alone.
        conversation("r1", "other", 400, "d");

        assertNull(mManager.findByRemoteAndSelf("r2", "other"));
        assertEquals("d", mManager.findByRemoteAndSelf("r1", "other").getText());

        // Times were inserted in the order 100, 300, 200, so the expected order 300, 200, 100
        // comes from time, not insertion order.
        List<ConversationTable> mine = mManager.findBySelf("me");
        assertEquals(3, mine.size());
        assertEquals(newest.getId(), mine.get(0).getId());
        assertEquals(middle.getId(), mine.get(1).getId());
        assertEquals(old.getId(), mine.get(2).getId());
    }

    @Test
    public void deleteRemovesOnlyThatConversation() {
        ConversationTable gone = conversation("r1", "me", 100, "a");
        conversation("r2", "me", 200, "b");

        assertTrue(mManager.delete(gone));

        assertNull(mManager.findByRemoteAndSelf("r1", "me"));
        assertEquals(1, mManager.findBySelf("me").size());
        // findAll counts every self id, so one row left means delete removed only r1 and kept r2.
        assertEquals(1, mManager.findAll().size());
    }
}
