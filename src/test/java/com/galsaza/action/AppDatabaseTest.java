/*
 * Checks three stores against the app's database under Robolectric. SearchHistoryDao keeps one
 * entry per key and type, lists entries newest first, and removes or clears them.
 * MusicFolderAction lists user folders newest first and leaves out a built-in one. FirstStartStore
 * reports a first start until it is set otherwise. Each test builds its objects directly and reads
 * back only what it wrote.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.SearchHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The stores keep and read back through the schema WAApplication creates. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Builds a history entry with just the three fields the DAO's listing and de-duplication are
     * checked on.
     */
    private static SearchHistoryItem search(String key, long date, String type) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.key = key;
        item.date = date;
        item.type = type;
        return item;
    }

    @Test
    public void searchHistoryIsKeptPerTypeNewestFirst() {
        // Saving jazz under album at date 1 and again at date 3 leaves one album entry dated 3.
        // The album list therefore holds two entries, jazz (3) then rock (2), and the artist entry
        // with the same key stays separate.
        SearchHistoryDao dao = new SearchHistoryDao();
        dao.saveHistory(search("jazz", 1, "album"));
        dao.saveHistory(search("rock", 2, "album"));
        dao.saveHistory(search("jazz", 3, "album"));
        dao.saveHistory(search("jazz", 4, "artist"));

        List<SearchHistoryItem> albums = dao.getSearchHistory("album");
        assertEquals(2, albums.size());
        assertEquals("jazz", albums.get(0).key);
        assertEquals(3, albums.get(0).date);

        // Removal matches on key and type, not date: the date 0 here differs from the stored 3,
        // yet the entry goes and rock comes first.
        dao.removeHistory(search("jazz", 0, "album"));
        assertEquals("rock", dao.getSearchHistory("album").get(0).key);
        // Clearing one type leaves the artist entry untouched.
        dao.clearHistoryByType("album");
        assertTrue(dao.getSearchHistory("album").isEmpty());
        assertEquals(1, dao.getSearchHistory("artist").size());
    }

    @Test
    public void foldersListNewestFirstWithoutTheBuiltInOnes() {
        MusicFolderAction folders = new MusicFolderAction();
        // A built-in folder exists from the start, but getFolderNames leaves it out, so the list
        // is empty until folders are added.
        assertTrue(folders.folderExists("@Favorite5_@_2_@_0Default"));
        assertTrue(folders.getFolderNames().isEmpty());

        folders.addFolder("Road");
        folders.addFolder("Party");
        folders.addFolder("Sleep");
        assertEquals(Arrays.asList("Sleep", "Party", "Road"), folders.getFolderNames());
        // Of the three folders added, only the two newest are returned as recent.
        assertEquals(Arrays.asList("Sleep", "Party"), folders.getRecentFolderNames());
        folders.removeFolder("Party");
        assertFalse(folders.folderExists("Party"));
    }

    @Test
    public void firstStartIsRememberedOnce() {
        // True on a fresh application; once set to false it reads back false.
        assertTrue(FirstStartStore.isFirstStart());
        FirstStartStore.setFirstStart(false);
        assertFalse(FirstStartStore.isFirstStart());
    }
}
