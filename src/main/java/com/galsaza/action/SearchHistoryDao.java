/*
 * Keeps search history in the SQLite table tb_search_history, where each row holds a key, a date
 * and a type, and rows are matched by the key and type pair. saveHistory first calls exists and
 * then either inserts a row or refreshes the date through updateSearchDate, so writes made through
 * it keep one row per pair. getSearchHistory returns one type's entries with the newest date
 * first.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    /**
     * Captured once when the DAO is built, so later changes to WAApplication.instance.database are
     * not seen.
     */
    SQLiteDatabase database = WAApplication.instance.database;

    public List<SearchHistoryItem> getSearchHistory(String type) {
        List<SearchHistoryItem> ret = new ArrayList<SearchHistoryItem>();

        // Returns an empty list when the type has no rows.
        Cursor cursor = database.rawQuery("select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc", new String[]{type});
        while (cursor.moveToNext()) {
            SearchHistoryItem item = new SearchHistoryItem();
            item.key = cursor.getString(cursor.getColumnIndex("search_key"));
            item.date = cursor.getLong(cursor.getColumnIndex("search_date"));
            item.type = cursor.getString(cursor.getColumnIndex("search_type"));

            ret.add(item);
        }
        cursor.close();
        return ret;
    }

    public boolean exists(SearchHistoryItem item) {
        boolean exists = false;
        Cursor cursor = database.rawQuery("select id from tb_search_history where search_key=? and search_type=?", new String[]{item.key, item.type});
        // Any matching row counts, whatever its date.
        if (cursor.getCount() != 0) {
            exists = true;
        }
        cursor.close();


        return exists;
    }

    public void saveHistory(SearchHistoryItem item) {
        // For a pair that already exists, only the date is updated, so re-running a search moves
        // it to the top of getSearchHistory.
        if (!exists(item)) {
            database.execSQL("insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)", new Object[]{item.key, item.date, item.type});
        } else {
            updateSearchDate(item);
        }
    }

    public void removeHistory(SearchHistoryItem item) {
        database.execSQL("delete from tb_search_history where search_key=? and search_type=?", new Object[]{item.key, item.type});
    }

    public void updateSearchDate(SearchHistoryItem item) {
        // Updates every row with this key and type, and does nothing if none exist.
        database.execSQL("update tb_search_history set  search_date=? where search_key=? and search_type=?",
                new Object[]{item.date, item.key, item.type});
    }

    public void clearHistoryByType(String type) {
        database.execSQL("delete from tb_search_history where search_type=?", new Object[]{type});
    }

}
