/*
 * Checks MessageTableManager against a freshly dropped table. Ten messages for "me" are
 * interleaved with ten for "other" under the same remote, so one conversation's ids are not
 * consecutive. Paging reads backwards from the newest message or from a given id, and returns each
 * page oldest first. The second test round-trips the read and success flags and checks that update
 * and delete touch only the one row.
 */
package com.bratetix.iuandroid.star258.db.chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageTableManagerTest {

    private MessageTableManager mManager;

    @Before
    public void setUp() {
        mManager = MessageTableManager.getInstance();
        mManager.dropTable();
    }

    private MessageTable message(String remoteid, String selfid, String text) {
        MessageTable table = new MessageTable();
        table.setRemoteid(remoteid);
        table.setSelfid(selfid);
        table.setText(text);
        table.setTime(System.currentTimeMillis());
        // Each insert must report success and write its id into table; the paging tests read those
        // ids back.
        assertTrue(mManager.insertWithId(table));
        return table;
    }

    private static List<String> texts(List<MessageTable> list) {
        List<String> texts = new ArrayList<>();
        for (MessageTable table : list) {
            texts.add(table.getText());
        }
        return texts;
    }

    @Test
    public void pagesBackwardsFromTheNewestOrFromLastId() {
        // On an empty table the paged lookup gives null, not an empty list.
        assertNull(mManager.findByRemoteAndSelf("r", "me", 3, -1));

        List<MessageTable> sent = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            sent.add(message("r", "me", "m" + i));
            message("r", "other", "x" + i);
        }

        assertEquals(10, mManager.findByRemoteAndSelf("r", "me").size());
        // A lastid of -1 means starting from the newest message, so the last three, m8 to m10,
        // come back in ascending order.
        assertEquals(Arrays.asList("m8", "m9", "m10"), texts(mManager.findByRemoteAndSelf("r", "me", 3, -1)));
        // Index 7 is m8; the page holds the three messages just before it, m5 to m7.
        long lastid = sent.get(7).getId();
        assertEquals(Arrays.asList("m5", "m6", "m7"), texts(mManager.findByRemoteAndSelf("r", "me", 3, lastid)));
        // Before m3 only two messages remain, so a short page of m1 and m2 is returned instead of
        // three.
        assertEquals(Arrays.asList("m1", "m2"), texts(mManager.findByRemoteAndSelf("r", "me", 3, sent.get(2).getId())));
        assertTrue(mManager.findByRemoteAndSelf("r", "me", 3, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void booleansRoundTripAndUpdateAndDeleteHitOnlyThatMessage() {
        MessageTable read = message("r", "me", "read");
        MessageTable kept = message("r", "me", "kept");
        MessageTable gone = message("r", "me", "gone");

        List<MessageTable> stored = mManager.findByRemoteAndSelf("r", "me");
        // A new message is stored as unread and successful, since the helper sets neither flag.
        assertFalse(stored.get(0).isread());
        assertTrue(stored.get(0).isSuccess());

        read.setIsread(true);
        read.setSuccess(false);
        assertTrue(mManager.update(read));
        assertTrue(mManager.delete(gone));

        stored = mManager.findByRemoteAndSelf("r", "me");
        // The deleted message is gone and the others keep ascending order.
        assertEquals(Arrays.asList("read", "kept"), texts(stored));
        assertTrue(stored.get(0).isread());
        assertFalse(stored.get(0).isSuccess());
        assertFalse(stored.get(1).isread());
        assertTrue(stored.get(1).isSuccess());
        assertEquals(kept.getId(), stored.get(1).getId());
    }
}
