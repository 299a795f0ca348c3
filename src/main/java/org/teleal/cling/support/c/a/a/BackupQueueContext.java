/*
 * Turns a ListInfo and an optional MusicItem list into one queue-context XML string. The radio and
 * Rhapsody builders write the XML inline in a StringBuffer, passing most string fields through
 * ContextText.orEmpty and QueueContext.XmlEscaper.escape. The other methods log and return
 * whatever the matching QueueContext builder produces. Every method is static and the class holds
 * no fields, so calls can come in any order.
 */
package org.teleal.cling.support.c.a.a;

import android.util.Log;

import com.galsaza.model.MusicItem;

import java.util.List;

import org.teleal.cling.support.c.a.e.ListInfo;
import org.teleal.cling.support.c.a.f.TrackMetadata;
import org.teleal.cling.support.c.a.f.ContextText;
import org.teleal.cling.support.queue.QueueContext;

/**
 * Builds the queue context XML used when backing up play queues.
 */
public class BackupQueueContext {

    public BackupQueueContext() {
    }

    /**
     * Radio backup context. Radio is fixed at 0 and the tracks element stays empty. ListName and
     * SrcParent both come from info.listName. Every string field passes through ContextText.orEmpty and
     * then QueueContext.XmlEscaper.escape, while numeric fields are appended raw.
     */
    public static String getBackupQueueContextForRadio(ListInfo info) {
        Log.i("IHEART_NEW", "getBackupQueueContextForRadio");
        StringBuffer backupContext = new StringBuffer();

        // The XML declaration and PlayList root open the document; each closing tag below must
        // stay paired with its opener for the result to be well-formed.
        backupContext.append("<?xml version=\"1.0\" ?>");
        backupContext.append("<PlayList>");
        // info must not be null: this first field access would throw NullPointerException.
        backupContext.append("<ListName>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.listName)) + "</ListName>");
        backupContext.append("<ListInfo>");
        backupContext.append("<Radio>0</Radio>");
        backupContext.append("<SourceName>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.sourceName)) + "</SourceName>");
        backupContext.append("<SrcParent>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.listName)) + "</SrcParent>");
        backupContext.append("<StationID>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.stationId)) + "</StationID>");
        // trackNumber, quality, currentPage and totalPages are joined by string concatenation, so
        // a trackNumber of 3 is written as <TrackNumber>3</TrackNumber>.
        backupContext.append("<TrackNumber>" + info.trackNumber + "</TrackNumber>");
        backupContext.append("<SearchUrl>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.searchUrl)) + "</SearchUrl>");
        // A null info.loginUsername becomes "" so the Login_username element is always written.
        backupContext.append("<Login_username>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.loginUsername == null ? "" : info.loginUsername)) + "</Login_username>");
        backupContext.append("<Quality>" + info.quality + "</Quality>");
        backupContext.append("<CurrentPage>" + info.currentPage + "</CurrentPage>");
        backupContext.append("<TotalPages>" + info.totalPages + "</TotalPages>");

        backupContext.append("</ListInfo>");
        backupContext.append("<Tracks/>");
        backupContext.append("</PlayList>");

        return backupContext.toString();
    }

    /**
     * These methods log and then delegate to QueueContext. Each method picks a different
     * QueueContext builder.
     */
    public static String getTTPODBackupQueueContext(ListInfo info, List<MusicItem> musicList) {
        Log.i("IHEART_NEW", "getTTPODBackupQueueContext");
        return QueueContext.forTTPOD(info, musicList);
    }

    public static String getTFCardBackupQueueContext(ListInfo info, List<MusicItem> musicList) {
        Log.i("IHEART_NEW", "getTFCardBackupQueueContext");
        return QueueContext.forTFCard(info, musicList);
    }

    public static String getOtherCustomBackupQueueContext(ListInfo info, List<MusicItem> musicList) {
        Log.i("IHEART_NEW", "getOtherCustomBackupQueueContext");
        return QueueContext.forOtherCustom(info, musicList);
    }

    public static String d(ListInfo info, List<MusicItem> musicList) {
        Log.i("IHEART_NEW", "getOtherCustomBackupQueueContext");
        return QueueContext.d(info, musicList);
    }

    /**
     * Unlike the other delegating methods, this writes no log line before returning
     * QueueContext.b's result.
     */
    public static String e(ListInfo info, List<MusicItem> musicList) {
        return QueueContext.b(info, musicList);
    }

    public static String getTidalBackupQueueContext(ListInfo info, List<MusicItem> musicList) {
        Log.i("IHEART_NEW", "getTidalBackupQueueContext");
        return QueueContext.forTidal(info, musicList);
    }

    /**
     * Rhapsody backup context: like the radio form but without Radio, SrcParent or StationID. It
     * adds UpdateTime, LastPlayIndex and a SwitchPageMode fixed at 0, and writes one element per
     * track.
     */
    public static String getBackupQueueContextRhapsody(ListInfo info, List<MusicItem> musicList) {
        Log.i("RHAPSODY", "getBackupQueueContextRhapsody");
        StringBuffer backupContext = new StringBuffer();
        backupContext.append("<?xml version=\"1.0\" ?>");
        backupContext.append("<PlayList>");
        backupContext.append("<ListName>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.listName)) + "</ListName>");
        backupContext.append("<ListInfo>");
        backupContext.append("<SourceName>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.sourceName)) + "</SourceName>");
        backupContext.append("<SearchUrl>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.searchUrl)) + "</SearchUrl>");

        backupContext.append("<Login_username>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(info.loginUsername == null ? "" : info.loginUsername)) + "</Login_username>");
        backupContext.append("<TrackNumber>" + info.trackNumber + "</TrackNumber>");
        backupContext.append("<Quality>" + info.quality + "</Quality>");
        // updateTime and lastPlayIndex, like the other numeric fields here, are concatenated as
        // they are.
        backupContext.append("<UpdateTime>" + info.updateTime + "</UpdateTime>");
        backupContext.append("<LastPlayIndex>" + info.lastPlayIndex + "</LastPlayIndex>");
        backupContext.append("<SwitchPageMode>0</SwitchPageMode>");
        backupContext.append("<CurrentPage>" + info.currentPage + "</CurrentPage>");
        backupContext.append("<TotalPages>" + info.totalPages + "</TotalPages>");
        backupContext.append("</ListInfo>");

        // A null or empty musicList leaves out the Tracks element entirely, whereas the radio
        // builder always writes an empty Tracks element.
        if (musicList != null && musicList.size() > 0) {
            backupContext.append("<Tracks>");
            for (int index = 0; index < musicList.size(); index++) {
                MusicItem musicItem = musicList.get(index);
                // Each track is built in its own buffer and appended once it is complete.
                StringBuffer metadata = new StringBuffer();
                // Track element names are numbered from 1: the item at index 0 becomes Track1, and
                // index 2 becomes Track3.
                metadata.append("<Track" + (index + 1) + ">");
                // musicItem must not be null; playUri gets the same null-to-empty and escape pass
                // as the list fields.
                metadata.append("<URL>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(musicItem.playUri)) + "</URL>");

                metadata.append("<Metadata>");
                try {
                    // The text from TrackMetadata.didl is appended without an XmlEscaper pass,
                    // unlike the fields around it; false is passed as the second argument.
                    metadata.append(TrackMetadata.didl(musicItem, false));
                } catch (Exception ex) {
                    // Any exception while building metadata is printed and swallowed, leaving an
                    // empty Metadata element, so the track and the rest of the list are still
                    // written.
                    ex.printStackTrace();
                    metadata.append("");
                }
                metadata.append("</Metadata>");

                // musicItem.songId is appended raw, without the ContextText.orEmpty and QueueContext.XmlEscaper.escape
                // pass used for string fields.
                metadata.append("<Id>" + musicItem.songId + "</Id>");
                // sourceType gets the same null-to-empty and escape pass as the other string
                // fields.
                metadata.append("<Source>" + QueueContext.XmlEscaper.escape(ContextText.orEmpty(musicItem.sourceType)) + "</Source>");

                metadata.append("</Track" + (index + 1) + ">");
                backupContext.append(metadata.toString());

            }
            backupContext.append("</Tracks>");
        }
        // The root is closed whether or not a Tracks section was written.
        backupContext.append("</PlayList>");

        return backupContext.toString();
    }
}
