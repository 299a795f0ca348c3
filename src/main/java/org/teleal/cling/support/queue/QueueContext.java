/*
 * Every public builder here delegates to build, so each kind of source currently produces the same
 * PlayList document. build writes the list name, then a ListInfo block with source name, search
 * URL, track count, quality and last played index. After that it writes one numbered element per
 * track holding its URL, escaped DIDL-Lite metadata, id and source. String fields pass through
 * ContextText.orEmpty and XmlEscaper.escape, while numbers are appended as they are.
 */
package org.teleal.cling.support.queue;

import com.galsaza.model.MusicItem;

import org.teleal.cling.support.c.a.e.ListInfo;
import org.teleal.cling.support.c.a.f.TrackMetadata;
import org.teleal.cling.support.c.a.f.ContextText;

import java.util.List;

/**
 * Builds the queue context of a list of tracks (a &lt;PlayList&gt; document) for each kind of
 * source; they all carry the list information and the numbered tracks.
 */
public class QueueContext {

    public static String forTTPOD(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    public static String b(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    public static String forOtherCustom(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    public static String d(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    public static String forTFCard(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    public static String forTidal(ListInfo info, List<MusicItem> tracks) {
        return build(info, tracks);
    }

    private static String build(ListInfo info, List<MusicItem> tracks) {
        StringBuilder context = new StringBuilder("<?xml version=\"1.0\" ?><PlayList>");
        context.append("<ListName>").append(XmlEscaper.escape(ContextText.orEmpty(info.listName))).append("</ListName><ListInfo>");
        context.append("<SourceName>").append(XmlEscaper.escape(ContextText.orEmpty(info.sourceName))).append("</SourceName>");
        context.append("<SearchUrl>").append(XmlEscaper.escape(ContextText.orEmpty(info.searchUrl))).append("</SearchUrl>");
        // TrackNumber is taken from the list's size, not from info.trackNumber, so tracks must not
        // be null; a list of three writes 3.
        context.append("<TrackNumber>").append(tracks.size()).append("</TrackNumber>");
        context.append("<Quality>").append(info.quality).append("</Quality>");
        context.append("<LastPlayIndex>").append(info.lastPlayIndex).append("</LastPlayIndex></ListInfo><Tracks>");
        for (int index = 0; index < tracks.size(); index++) {
            MusicItem item = tracks.get(index);
            // Track elements are numbered from 1, so the first item is written as Track1 and the
            // third as Track3.
            context.append("<Track").append(index + 1).append(">");
            context.append("<URL>").append(XmlEscaper.escape(ContextText.orEmpty(item.playUri))).append("</URL>");
            // The whole DIDL document is escaped, so its markup becomes text inside Metadata; an
            // opening angle bracket turns into &lt;.
            context.append("<Metadata>").append(TrackMetadata.didl(item, true)).append("</Metadata>");
            // songId is appended as is, without the orEmpty and escaping pass used for the string
            // fields.
            context.append("<Id>").append(item.songId).append("</Id>");
            context.append("<Source>").append(XmlEscaper.escape(ContextText.orEmpty(item.sourceType))).append("</Source>");
            context.append("</Track").append(index + 1).append(">");
        }
        return context.append("</Tracks></PlayList>").toString();
    }

    public static class XmlEscaper {

        /** XML-escapes text. */
        public static String escape(String text) {
            // Ampersands are replaced first so the ampersands added by the later replacements are
            // not escaped again; a<b becomes a&lt;b, not a&amp;lt;b. Single quotes are left
            // unchanged, and a null text throws NullPointerException.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
