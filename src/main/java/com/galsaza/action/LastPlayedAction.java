/*
 * Records played tracks in the tb_last_played table of the application's shared SQLite database
 * and reads them back as MusicItem objects. Rows are matched by m_id, the last path segment of the
 * play URI as computed by mId. So savePlayed inserts a track once and afterwards only moves its
 * first_played_time to the current time, the column every ordered read sorts by. Reads of
 * local-source rows swap the stored host for the app's current local IP. The static loadAll and
 * restoreAll copy the table out and back in with ids and times intact.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.utils.AppUtils;
import com.galsaza.utils.TrackRepository;

import java.util.ArrayList;
import java.util.List;
import org.teleal.cling.support.c.a.f.LocalSource;
import org.teleal.cling.support.c.a.f.SourceType;

public class LastPlayedAction {
    /**
     * Shared handle taken from WAApplication.instance in the constructor; the application instance
     * and its database must exist before a LastPlayedAction is built.
     */
    SQLiteDatabase database;
    
    public LastPlayedAction() {
        database = WAApplication.instance.database;
    }
    
    /**
     * Returns at most 100 rows, newest first_played_time first, as new MusicItems; songId and
     * firstPlayedTime are not read here.
     */
    public List<MusicItem> getLastPlayed() {
        // The app's current local address, read once and used for every local row below.
        String host = AppUtils.getLocalIp(WAApplication.instance);
        
        List<MusicItem> list = new ArrayList<MusicItem>();
        String sql = "select playuri,title,album,creator,artist "
                + ",albumarturi ,duration ,source_type " 
                + " from tb_last_played " + " order by first_played_time desc "
                + " limit 100";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            MusicItem item = new MusicItem();
            item.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            item.creator = cursor.getString(cursor.getColumnIndex("creator"));
            item.artist = cursor.getString(cursor.getColumnIndex("artist"));
            item.albumArtUri = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            item.album = cursor.getString(cursor.getColumnIndex("album"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.sourceType = cursor.getString(cursor
                    .getColumnIndex("source_type"));
            
            // Local tracks get the host in playUri and albumArtUri replaced with that address, so
            // the returned URIs carry the current one; other sources keep their stored URIs.
            if(LocalSource.isLocal(item.sourceType)){
                item.playUri = TrackRepository.replaceHost(host, item.playUri);
                item.albumArtUri = TrackRepository.replaceHost(host, item.albumArtUri);
            }
            list.add(item);
            
            
        }
        cursor.close();
        return list;
    }
    
    /**
     * Sets first_played_time of every row sharing the item's m_id to now; with no matching row
     * nothing changes.
     */
    public void updatePlayedTime(MusicItem item) {
        long now = System.currentTimeMillis();
        database.execSQL(
                "update tb_last_played set first_played_time=? where m_id=?",
                new Object[] {
                        now, mId(item) 
                        });

    }
    
    /**
     * The existence check and the insert run under this object's lock. A first save inserts the
     * item with folder_name empty and now as first_played_time; a repeat save only updates that
     * time. Either way MenuManager.notifyLocMusicBars is called afterwards.
     */
    public synchronized void savePlayed(MusicItem item) {
        long now = System.currentTimeMillis();
        if (!isPlayed(item)) {
            Logger.log("lastplayedAction playUri = " + item.playUri);
            database.execSQL(
                    "insert into tb_last_played(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[] {
                            item.playUri, 
                            mId(item), 
                            item.title,
                            item.album, 
                            item.creator, 
                            item.artist, 
                            item.albumArtUri,
                            item.duration, 
                            "", 
                            item.sourceType,
                            now
                            });
        } else {
        	updatePlayedTime(item);
        }
        MenuManager.getInstance().notifyLocMusicBars();
    }
    
    /**
     * Deletes every row whose m_id matches, so tracks whose URIs end in the same segment are
     * removed together.
     */
    public void removePlayed(MusicItem item) {
        String sql = "delete from tb_last_played where m_id=?";
        database.execSQL(sql, new String[] {
        		mId(item)
        		});
    }
    
    /**
     * Returns the row with the smallest first_played_time; on an empty table the loop never runs
     * and a new, unfilled MusicItem comes back, never null.
     */
    public MusicItem getEarliestPlayed() {
        String host = AppUtils.getLocalIp(WAApplication.instance);
        
        MusicItem item = new MusicItem();
        String sql = "select playuri, title, album, creator, artist "
                + ", albumarturi, duration, source_type " 
                + " from tb_last_played " + " order by first_played_time asc "
                + " limit 1";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            item.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            item.creator = cursor.getString(cursor.getColumnIndex("creator"));
            item.artist = cursor.getString(cursor.getColumnIndex("artist"));
            item.albumArtUri = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            item.album = cursor.getString(cursor.getColumnIndex("album"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.sourceType = cursor.getString(cursor
                    .getColumnIndex("source_type"));
            
            if(LocalSource.isLocal(item.sourceType)){
                item.playUri = TrackRepository.replaceHost(host, item.playUri);
                item.albumArtUri = TrackRepository.replaceHost(host, item.albumArtUri);
            }
        }
        cursor.close();
        return item;
    }
    
    /** A track's key: the last part of its address, which stays when the phone's server moves. */
    private static String mId(MusicItem item) {
        // For a/b/song.mp3 this gives song.mp3; a URI without a slash is kept whole, one ending in
        // a slash gives an empty key, and a null playUri also gives an empty key.
        return item.playUri == null ? "" : item.playUri.substring(item.playUri.lastIndexOf("/") + 1);
    }

    /**
     * True when any row has the same m_id, whatever the rest of the URI.
     */
    public boolean isPlayed(MusicItem item) {
        String sql = "select id from tb_last_played where m_id=?";
        Cursor cursor = database.rawQuery(sql, new String[] {mId(item)});
        boolean b = cursor.getCount() == 0 ? false : true;
        cursor.close();
        return b;
    }
    
    public int countPlayed() {
        // The limit caps the count: a table of 150 rows reports 100.
        String sql = "select id from tb_last_played limit 100";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        int i = cursor.getCount();
        cursor.close();
        return i;
    }
    public List<String> getAudioItemIds(int max){
        List<String> idList = new ArrayList<String>();
        try{
            // Only rows whose source_type equals SourceType.LOCAL are read. With max above 0 the
            // newest max rows are taken; with 0 or less all local rows come back in no set order.
            String sql = "select  playuri from tb_last_played where source_type=?" + ((max>0)? (" order by first_played_time desc limit " + max):"");
            Cursor cursor = database.rawQuery(sql, new String[]{SourceType.LOCAL});
            final String prefix = "audio-item-";
            while (cursor.moveToNext()) {
                String trackUri = cursor.getString(cursor.getColumnIndex("playuri"));
                // The id is the text after the last audio-item- in playuri: a URI ending in
                // audio-item-42 yields 42, and null URIs or ones without that text are skipped.
                int i = trackUri == null ? -1 : trackUri.lastIndexOf(prefix);
                if(i>-1)
                    idList.add(trackUri.substring(i+prefix.length()));
            }
            cursor.close();
        }catch (Exception e){
            // Any exception is printed and the ids gathered so far are returned.
            e.printStackTrace();
        }
        return idList;
    }
    
    public List<String> getAllAudioItemIds(){
        // Caps the result at the 100 most recent local rows.
        int max = 100;
        return getAudioItemIds(max);
    }
    
    /**
     * Reads every row in table order, including id (into songId) and first_played_time, so that
     * restoreAll can write them back unchanged.
     */
    public static List<MusicItem> loadAll(SQLiteDatabase db){
        List<MusicItem> list = new ArrayList<MusicItem>();
        String sql = "select id,playuri,title,album,creator,artist "
                + ",albumarturi ,duration ,source_type,first_played_time " 
                + " from tb_last_played ";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            MusicItem item = new MusicItem();
            item.songId = cursor.getLong(cursor.getColumnIndex("id"));
            item.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.album = cursor.getString(cursor.getColumnIndex("album"));
            item.creator = cursor.getString(cursor.getColumnIndex("creator"));
            item.artist = cursor.getString(cursor.getColumnIndex("artist"));
            item.albumArtUri = cursor.getString(cursor
                    .getColumnIndex("albumarturi"));
            item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            item.sourceType = cursor.getString(cursor
                    .getColumnIndex("source_type"));
            item.firstPlayedTime = cursor.getLong(cursor
                    .getColumnIndex("first_played_time"));
            list.add(item);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Writes each item back with its songId as id and its firstPlayedTime, recomputing m_id from
     * playUri; a null or empty list does nothing. It takes exactly the fields loadAll fills.
     */
    public static synchronized void restoreAll(SQLiteDatabase db, List<MusicItem> list){
        if(list == null || list.size() == 0)
            return;
        for(int i=0; i < list.size(); i++){
            MusicItem item = list.get(i);
            db.execSQL(
                    "insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[] {
                            item.songId,
                            item.playUri, 
                            mId(item), 
                            item.title,
                            item.album, 
                            item.creator, 
                            item.artist, 
                            item.albumArtUri,
                            item.duration, 
                            "", 
                            item.sourceType,
                            item.firstPlayedTime
                            });
        }
    }
}
