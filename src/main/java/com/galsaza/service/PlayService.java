/*
 * Builds queue-context XML from a track list and sends it to the active speaker's PlayQueue
 * service, or reads the speaker's CurrentQueue back into MusicItems. playList creates a named
 * queue and plays it once creation succeeds. deleteFromQueue browses the queue, cuts a range out
 * locally, and replaces the whole queue with what is left. context picks the XML form by source,
 * while tracksOf and trackOf parse queue XML and DIDL-Lite XML into tracks.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.TrackRepository;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.c.a.b.b.BrowsedQueue;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;
import org.teleal.cling.support.c.a.AppendTracksInQueueEx;
import org.teleal.cling.support.c.a.CreateQueue;
import org.teleal.cling.support.c.a.PlayQueueWithIndex;
import org.teleal.cling.support.c.a.ReplaceQueue;
import org.teleal.cling.support.queue.QueueContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.teleal.cling.support.c.a.a.BackupQueueContext;
import org.teleal.cling.support.c.a.e.ListInfo;

/**
 * Plays lists on the current speaker through its play-queue actions: a list becomes a queue that
 * plays from an index; tracks are put into the playing queue, taken out of it, and read back.
 * Queue positions are 1-based. Replies arrive on the UPnP stack's threads.
 */
public class PlayService {

    /** The name the speaker gives its playing queue. */
    static final String CURRENT_QUEUE = "CurrentQueue";

    /** Makes the tracks a queue named info.b on the current speaker and plays it from index (0-based). */
    public static void playList(TrackListHeader info, List<MusicItem> tracks, final int index, Object... extra) {
        final DeviceSession session = WAApplication.instance.getActiveSession();
        final Service queue = session == null ? null : session.service("PlayQueue");
        // When there is no speaker queue or the list is empty, nothing is sent and nobody is told.
        if (queue == null || tracks == null || tracks.isEmpty()) {
            return;
        }
        // The name is copied into a final local because the nested callbacks need it.
        final String name = info.name;
        // index must lie within tracks; otherwise get throws before any action is sent.
        TrackRepository.save(tracks.get(index));
        // Play is sent only from CreateQueue's success, so it never targets a queue that failed to
        // be created.
        session.execute(new CreateQueue(queue, context(info, tracks)) {
            @Override
            public void success(ActionInvocation invocation) {
                // The speaker counts from 1, so index 0 is sent as 1 and plays the first track.
                session.execute(new PlayQueueWithIndex(queue, name, new UnsignedIntegerFourBytes(index + 1)) {
                });
            }
        });
    }

    /** Puts a track into the playing queue, position places after the playing track (1 = next). */
    public static void addToQueue(TrackListHeader info, MusicItem item, int position, final ServiceCallback cb) {
        // queueOf has already reported a missing queue to cb, so nothing more is done here.
        Service queue = queueOf(cb);
        if (queue != null) {
            // The single item is wrapped in a one-track context under info's name and source.
            WAApplication.instance.getActiveSession().execute(new AppendTracksInQueueEx(queue, context(info, Collections.singletonList(item)), position, 1) {
                @Override
                public void success(ActionInvocation invocation) {
                    cb.onSuccess(invocation.getOutputMap());
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                    cb.onFailure(new Exception(message));
                }
            });
        }
    }

    /** Takes the tracks at positions start..end out of the playing queue. */
    public static void deleteFromQueue(final int start, final int end, final ServiceCallback cb) {
        final Service queue = queueOf(cb);
        if (queue == null) {
            return;
        }
        // Deletion is read, modify, write: the whole queue is fetched, trimmed here, and written
        // back as a whole.
        getCurrentPlaylist(new DeviceSession.PlaylistCallback() {
            @Override
            public void onSuccess(BrowsedQueue result) {
                // A copy, so clearing the sublist leaves the browsed result untouched.
                List<MusicItem> tracks = new ArrayList<>(result.tracks);
                // start is clamped to the range 1 to size+1 and made 0-based. For example, start 2
                // and end 4 on 5 tracks clear indices 1 to 3, leaving tracks 1 and 5.
                int from = Math.min(Math.max(start, 1) - 1, tracks.size());
                // An end past the list is cut to its size, and an end below start gives an empty
                // range instead of throwing.
                tracks.subList(from, Math.max(from, Math.min(end, tracks.size()))).clear();
                TrackListHeader info = new TrackListHeader();
                // What is left goes back under CurrentQueue with no source set, so context builds
                // the generic custom form.
                info.name = CURRENT_QUEUE;
                WAApplication.instance.getActiveSession().execute(new ReplaceQueue(queue, context(info, tracks)) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        cb.onSuccess(invocation.getOutputMap());
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                        cb.onFailure(new Exception(message));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                cb.onFailure(error);
            }
        });
    }

    /** Reads back the current speaker's playing queue. */
    public static void getCurrentPlaylist(final DeviceSession.PlaylistCallback cb) {
        // Unlike playList, this method reports a missing speaker through cb.
        DeviceSession session = WAApplication.instance.getActiveSession();
        if (session == null) {
            cb.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        session.call("PlayQueue", "BrowseQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                BrowsedQueue playlist = new BrowsedQueue();
                try {
                    // A missing QueueContext becomes the text "null", which fails to parse and is
                    // reported as a failure.
                    playlist.tracks = tracksOf(String.valueOf(result.get("QueueContext")));
                } catch (Exception e) {
                    cb.onFailure(e);
                    return;
                }
                cb.onSuccess(playlist);
            }

            @Override
            public void onFailure(Throwable error) {
                cb.onFailure(error);
            }
        }, "QueueName", CURRENT_QUEUE);
    }

    /**
     * A track of the phone's own media (its source type, the phone's media server) with its play
     * and art addresses on the phone's current address; other tracks are as they are.
     */
    public static MusicItem resolveMusicItem(String sourceType, String server, MusicItem item) {
        // TrackRepository rewrites the URLs of a one-item list, and its single result is returned.
        return TrackRepository.resolveUrls(Collections.singletonList(item)).get(0);
    }

    private static Service queueOf(ServiceCallback cb) {
        DeviceSession session = WAApplication.instance.getActiveSession();
        Service queue = session == null ? null : session.service("PlayQueue");
        if (queue == null) {
            // Reports the missing queue itself, so callers only check for null and stop.
            cb.onFailure(new IllegalStateException("no speaker queue"));
        }
        return queue;
    }

    /** The queue context of the tracks, in the form of their source. */
    static String context(TrackListHeader info, List<MusicItem> tracks) {
        // ListInfo carries the list's name, source, search URL and track count into the context
        // builders.
        ListInfo list = new ListInfo();
        list.listName = info.name;
        list.sourceName = info.source;
        list.searchUrl = info.searchUrl;
        list.trackNumber = tracks.size();
        // Source names are matched exactly and case-sensitively. "Tidal" and "Rhapsody" get backup
        // contexts; any other source, null included, gets the generic custom form.
        if ("Tidal".equals(info.source)) {
            return BackupQueueContext.getTidalBackupQueueContext(list, tracks);
        }
        return "Rhapsody".equals(info.source) ? BackupQueueContext.getBackupQueueContextRhapsody(list, tracks) : QueueContext.forOtherCustom(list, tracks);
    }

    /** The tracks of a queue context. */
    static List<MusicItem> tracksOf(String context) throws Exception {
        List<MusicItem> items = new ArrayList<>();
        // Only the first Tracks element is read; when there is none the result is an empty list.
        NodeList lists = parser().parse(new InputSource(new StringReader(context))).getElementsByTagName("Tracks");
        NodeList tracks = lists.getLength() == 0 ? null : lists.item(0).getChildNodes();
        for (int t = 0; tracks != null && t < tracks.getLength(); t++) {
            // Skips whitespace text and any other non-element children between the track elements.
            if (!(tracks.item(t) instanceof Element)) {
                continue;
            }
            Element track = (Element) tracks.item(t);
            MusicItem item = new MusicItem();
            item.playUri = text(track, "URL");
            item.sourceType = text(track, "Source");
            String id = text(track, "Id");
            // A non-numeric or missing Id becomes 0: "abc" gives 0, while "-5" gives -5. A numeric
            // Id too long for a long still throws.
            item.songId = id != null && id.matches("-?\\d+") ? Long.parseLong(id) : 0;
            // Metadata may hold DIDL-Lite as child elements or as escaped text; in the second case
            // trackOf parses the text again.
            Element metadata = (Element) track.getElementsByTagName("Metadata").item(0);
            Element didl = metadata == null ? null : (Element) metadata.getElementsByTagName("DIDL-Lite").item(0);
            items.add(didl != null ? fromDidl(didl, item) : trackOf(item, metadata == null ? "" : metadata.getTextContent()));
        }
        return items;
    }

    /** The track its DIDL-Lite metadata describes (none: the item with empty texts). */
    static MusicItem trackOf(MusicItem item, String didl) throws Exception {
        // Blank metadata is replaced by an empty DIDL-Lite root, so every text field comes out
        // empty and the duration is 0.
        return fromDidl(parser().parse(new InputSource(new StringReader(didl.trim().isEmpty() ? "<DIDL-Lite/>" : didl))).getDocumentElement(), item);
    }

    /** A parser that fetches no external entity or DTD: each reads as empty. */
    private static DocumentBuilder parser() throws Exception {
        // A new builder is made on each call, because DocumentBuilder is not thread-safe and
        // replies arrive on several threads.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder;
    }

    private static MusicItem fromDidl(Element didl, MusicItem item) {
        // Tags are matched by their prefixed names as written, because the default factory is not
        // namespace-aware.
        item.title = text(didl, "dc:title");
        item.album = text(didl, "upnp:album");
        item.artist = text(didl, "upnp:artist");
        item.creator = text(didl, "dc:creator");
        item.albumArtUri = text(didl, "upnp:albumArtURI");
        Node res = didl.getElementsByTagName("res").item(0);
        String duration = res == null ? "" : ((Element) res).getAttribute("duration");
        // Only a plain digit string counts as a duration; a clock-style value such as "0:03:25"
        // becomes 0.
        item.duration = duration.matches("\\d+") ? Long.parseLong(duration) : 0;
        return item;
    }

    private static String text(Element parent, String tag) {
        // Searches all descendants, not only direct children, and takes the first match; an absent
        // tag gives "" rather than null.
        Node node = parent.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent();
    }
}
