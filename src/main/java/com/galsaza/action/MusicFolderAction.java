/*
 * Keeps folder names in tb_music_folder, and deletes album rows from tb_album_info, through the
 * application's shared SQLite database. The folder name is the key for lookups and deletes, while
 * the id column orders the listings with the highest id first. Renaming chains removeFolder,
 * addFolder and AlbumDao.renameFolder inside one transaction.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderAction {
    SQLiteDatabase database;
    
    public MusicFolderAction() {
        database = WAApplication.instance.database;
    }
    
    /**
     * No duplicate check is made here; folderExists answers that question for callers.
     */
    public void addFolder(String name) {
        String sql = "insert into tb_music_folder(folder_name)values(?)";
        database.execSQL(sql, new Object[] {name });
    }
    
    public void removeFolder(String folderName) {
        String sql = "delete from tb_music_folder where folder_name=?";
        database.execSQL(sql, new Object [] {folderName});
    }
    
    public void removeAlbumInfo(String folderName) {
        String sql = "delete from tb_album_info where folder_name=?";
        database.execSQL(sql, new Object[] { folderName });
    }
    
    /**
     * Renames the folder and moves its tracks to the new name, all or nothing.
     */
    public void renameFolder(String oldName, String newName) {
        // If any step throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // whole rename back. On success the folder is re-added as a new row under the new name.
        database.beginTransaction();
        try {
            removeFolder(oldName);
            addFolder(newName);
            new AlbumDao().renameFolder(oldName, newName);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    public boolean folderExists(String folderName) {
        String sql = "select id from tb_music_folder where folder_name=?";
        Cursor cursor = database.rawQuery(sql, new String[] {folderName });
        boolean b = cursor.getCount() == 0 ? false : true;
        cursor.close();
        return b;
    }
    
    public List<String> getFolderNames() {
        List<String> list = new ArrayList<String>();
        String sql = "select folder_name from tb_music_folder"
                + " where folder_name!=? and folder_name!=?"
                + " order by id desc ";
        // The two fixed names passed here are always left out of the result.
        Cursor cursor = database.rawQuery(sql, new String[] {"@Favorite5_@_2_@_0Default",
                "@TuneInStation5_@_2_@_0Default"});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("folder_name")));
        }
        cursor.close();
        return list;
    }
    
    public List<String> getRecentFolderNames() {
        // Same filter as getFolderNames, but returns only the two rows with the highest ids.
        List<String> list = new ArrayList<String>();
        String sql = "select folder_name "
                + " from tb_music_folder where folder_name!=? and folder_name!=? "
                + " order by id desc limit 2";
        Cursor cursor = database.rawQuery(sql, new String[] {"@Favorite5_@_2_@_0Default",
                "@TuneInStation5_@_2_@_0Default"});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("folder_name")));
        }
        cursor.close();
        return list;
    }
}
