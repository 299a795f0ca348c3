/*
 * Stores music items as rows of the single table tb_album_info, where the folder_name column
 * groups rows into named lists such as the favorites and the stations, and reads them back as
 * MusicItem objects. Membership checks and deletes match a row by title, creator, artist and
 * folder. Inserts run those three fields through text() as well, so what is written and what is
 * matched agree. All statements run on the application's shared database handle. Reading a folder
 * back rewrites the host of play and cover URLs for local-source items to the current local IP.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.utils.AppUtils;
import com.galsaza.utils.TrackRepository;

import java.util.ArrayList;
import java.util.List;
import org.teleal.cling.support.c.a.f.LocalSource;
import org.teleal.cling.support.c.a.f.SourceType;

/**
 * Album Dao
 */
public class AlbumDao {
    /**
     * Taken from the application instance at construction, so WAApplication.instance and its
     * database must exist before an AlbumDao is built.
     */
    SQLiteDatabase database;
    public AlbumDao(){
        database = WAApplication.instance.database;
    }

    /** 检查专辑是否已经在收藏列表内 */
    public boolean isFavorite(MusicItem item) {
        // Being a favorite only means a row in the favorites folder has the same title, creator
        // and artist; album and playUri are not compared.
        return containsSong(item, "@Favorite5_@_2_@_0Default");
    }
    /** 添加至我的收藏 */
    public boolean addFavorite(MusicItem item) {
       return addSong(item, "@Favorite5_@_2_@_0Default");
    }
    /** 将item 从我的收藏中删除 */
    public void removeFavorite(MusicItem item) {
        deleteSong(item, "@Favorite5_@_2_@_0Default");
    }


    /**
     * The station methods work like the favorite ones, but use their own folder name.
     */
    public boolean isTuneInStation(MusicItem item) {
        return containsSong(item, "@TuneInStation5_@_2_@_0Default");
    }

    public boolean addTuneInStation(MusicItem item) {
       return addSong(item, "@TuneInStation5_@_2_@_0Default");
    }

    public void removeTuneInStation(MusicItem item) {
        deleteSong(item, "@TuneInStation5_@_2_@_0Default");
    }




    /**
     * Any matching row gives true, so duplicate rows left by repeated adds still read as a single
     * yes; the cursor is closed before returning.
     */
    public boolean containsSong(MusicItem item, String folder) {
        Cursor c =database.rawQuery("select id from tb_album_info where  " +
                                        "title=? and creator=? and artist=?  and folder_name=? ",
                                new String[]{text(item.title), text(item.creator), text(item.artist), folder});
        boolean isFavorite = c.getCount()!=0;
        c.close();
        return isFavorite;
    }

    //添加音乐项至指定歌单
    public boolean addSong(MusicItem item, String folder){
        // No duplicate check is made, so adding an item already in the folder writes a second row.
        // The result is true whenever the call returns, because execSQL reports a failure by
        // throwing.
        insertSong(item, folder);
        return true;
    }
    /** 将item 从歌单中删除 */
    public void deleteSong(MusicItem item, String folder){
        // Every matching row is removed, so duplicates made by repeated adds go together; no match
        // leaves the table unchanged.
        database.execSQL("delete from tb_album_info where   title=? and creator=? and artist=?  and folder_name=?",
                new Object[] {text(item.title), text(item.creator), text(item.artist), folder});
    }

    /** Matched columns hold "" for a missing value: a null can be neither a query argument nor matched by "=?". */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Only title, creator and artist are normalised, because those are what later matches compare;
     * album, URIs, duration, source type and song id are stored as given, nulls included.
     */
    public void insertSong(MusicItem item, String folder){
        database.execSQL("insert into tb_album_info(" +
                        "playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name," +
                        "source_type, song_id) " +
                        "values(?,?,?,?,?,?,?,?,?,?) ",
                new Object[] {item.playUri, text(item.title), item.album, text(item.creator), text(item.artist),
                              item.albumArtUri, item.duration, folder, item.sourceType, item.songId});
    }


    /**  获取本地指定Table 内所有item*/
    public List<MusicItem> getSongsInFolder(String param)
    {
        // Looked up once per call and reused for every local row.
        String serverIP = AppUtils.getLocalIp(WAApplication.instance);

        List<MusicItem> songs =
                new ArrayList<MusicItem>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cs = database.rawQuery(
                "select playuri,title,album,creator,artist ,albumarturi " +
                        ",duration ,source_type ,song_id  from tb_album_info where folder_name=?",
                new String[]{param});
        while (cs.moveToNext())
        {
            MusicItem item = new MusicItem();
            item.playUri= cs.getString(cs.getColumnIndex("playuri"));
            item.creator= cs.getString(cs.getColumnIndex("creator"));
            item.artist = cs.getString(cs.getColumnIndex("artist"));
            item.albumArtUri = cs.getString(cs.getColumnIndex("albumarturi"));
            item.duration= cs.getLong(cs.getColumnIndex("duration"));
            item.album = cs.getString(cs.getColumnIndex("album"));
            item.title= cs.getString(cs.getColumnIndex("title"));
            item.sourceType = cs.getString(cs.getColumnIndex("source_type"));
            item.songId = cs.getLong(cs.getColumnIndex("song_id"));

            // 替换播放地址与封面地址中的 host
            if(LocalSource.isLocal(item.sourceType))
            {
                // Only local-source items are rewritten, so their stored URLs point at the current
                // local address; items from other sources keep their URLs as stored.
                String newUrl = TrackRepository.replaceHost(serverIP, item.playUri);
                String newAT = TrackRepository.replaceHost(serverIP, item.albumArtUri);

                item.playUri = newUrl;
                item.albumArtUri= newAT;
            }
            songs.add(item);

        }
        cs.close();
        return songs;
    }

    /**  获取本地指定Table 内item的数目*/
    public int countSongsInFolder(String folderName)
    {
        // Counts rows, so duplicate entries are each counted; a folder with no rows gives 0.
        Cursor cs = database.rawQuery(
                "select id from tb_album_info where folder_name=?",
                new String[]{folderName});
        int count= cs.getCount();
        cs.close();
        return count;
    }




    /**  重命名文件夹*/
    public void renameFolder(String oldName, String newName)
    {
        // Moves every row of the old folder in one statement; if newName already names a folder,
        // the two lists merge into one.
        database.execSQL("update tb_album_info set folder_name=? where folder_name=?",
                            new Object[]{newName, oldName});
    }


    /**
     * For each local-source row, collects the text after the last "audio-item-" in playuri, so a
     * playuri ending in "audio-item-42" yields "42". Rows with a null playuri or without the
     * marker are skipped. A database error is printed, and the ids gathered up to that point are
     * returned.
     */
    public List<String> getAudioItemIds() {
        List<String> items = new ArrayList<>();
        try {

            String deviceuri = SourceType.LOCAL;
            String[] params = new String[]{deviceuri};
            Cursor cs = database.rawQuery("select playuri from tb_album_info where source_type=?", params);
            while (cs.moveToNext()) {
                String playuri = cs.getString(cs.getColumnIndex("playuri"));
                String start = "audio-item-";
                int pos = playuri == null ? -1 : playuri.lastIndexOf(start);
                if (pos <= -1) continue;
                // Adding start.length() (11) skips past the marker itself.
                items.add(playuri.substring(pos + start.length()));
            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }
}
