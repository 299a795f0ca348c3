package org.teleal.cling.support.c.a.f;

import com.galsaza.model.MusicItem;

import org.teleal.cling.support.queue.QueueContext;

/**
 * A track's DIDL-Lite metadata, as a queue context carries it.
 */
public class TrackMetadata {

    /** The DIDL-Lite document of the track; escaped, it can stand as the text of an element. */
    public static String didl(MusicItem item, boolean escaped) {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + item.songId + "\">"
                + "<dc:title>" + text(item.title) + "</dc:title>"
                + "<upnp:album>" + text(item.album) + "</upnp:album>"
                + "<upnp:artist>" + text(item.artist) + "</upnp:artist>"
                + "<dc:creator>" + text(item.creator) + "</dc:creator>"
                + "<upnp:albumArtURI>" + text(item.albumArtUri) + "</upnp:albumArtURI>"
                + "<res duration=\"" + item.duration + "\">" + text(item.playUri) + "</res>"
                + "</item></DIDL-Lite>";
        return escaped ? QueueContext.XmlEscaper.escape(didl) : didl;
    }

    private static String text(String value) {
        return QueueContext.XmlEscaper.escape(ContextText.orEmpty(value));
    }
}
