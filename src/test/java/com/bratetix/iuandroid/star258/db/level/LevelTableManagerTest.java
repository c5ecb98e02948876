/*
 * Checks LevelTableManager's table lifecycle and its lookup by rank id. Each test drops the table
 * first. The first test shows that isExit is false until the first insert, and false again after
 * dropTable. The second test stores three levels and reads one back field by field.
 */
package com.bratetix.iuandroid.star258.db.level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelTableManagerTest {

    private LevelTableManager mManager;

    @Before
    public void setUp() {
        mManager = LevelTableManager.getInstance();
        mManager.dropTable();
    }

    /**
     * Name and image path are derived from the level, so level "2" gets "name2" and "level/2.png",
     * which the lookup test compares.
     */
    private static LevelTable level(String rankid, String level, String min, String max) {
        LevelTable table = new LevelTable();
        table.setRankid(rankid);
        table.setLevel(level);
        table.setMin(min);
        table.setMax(max);
        table.setName("name" + level);
        table.setImg("level/" + level + ".png");
        table.setType("1");
        return table;
    }

    @Test
    public void tableExistsFromFirstInsertUntilDropped() {
        assertFalse(mManager.isExit());
        // With no table, the lookup gives null rather than throwing.
        assertNull(mManager.findByRankId("1"));

        // The first insert creates the table, which turns isExit true.
        assertTrue(mManager.insert(level("1", "1", "0", "100")));
        assertTrue(mManager.isExit());

        assertTrue(mManager.dropTable());
        assertFalse(mManager.isExit());
        assertNull(mManager.findByRankId("1"));
    }

    @Test
    public void findByRankIdReturnsTheStoredRowOfThatRank() {
        mManager.insert(level("1", "1", "0", "100"));
        mManager.insert(level("2", "2", "100", "500"));
        mManager.insert(level("3", "3", "500", "2000"));

        LevelTable found = mManager.findByRankId("2");
        assertEquals("2", found.getLevel());
        assertEquals("100", found.getMin());
        assertEquals("500", found.getMax());
        assertEquals("name2", found.getName());
        assertEquals("level/2.png", found.getImg());

        // A rank id that is not stored gives null.
        assertNull(mManager.findByRankId("9"));
    }
}
