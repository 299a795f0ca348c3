/*
 * Holds the page as a stack of Level objects. The top of the stack is the level on screen, its
 * items are the adapter's rows, and a row that is itself a Level opens one more level when tapped.
 * open pushes a level, shows whatever rows it already holds, then runs its load; the reply
 * replaces the rows through Level.show. Replies for a level that is no longer on top are kept in
 * its items until it is shown again. Catalogue rows open a level of tracks chosen by the kind of
 * the level they sit in, and track rows offer library edits once a member is signed in. All errors
 * and confirmations appear in the single message line.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.SearchHistoryDao;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.CatalogItem;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.Track;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import app.theme.ThemeColors;

/**
 * The Rhapsody page: the catalogue's lists, search by artist, track, album and playlist, the
 * albums, artists and playlists opened to their tracks, and, once signed in, the member's library
 * with its edits (playlists, library tracks, favourites). Each level is a list of rows; Back goes
 * up a level.
 */
public class RhapsodyFragment extends BaseContentFragment {

    /**
     * Items asked for per catalogue page. Every request here starts at offset 0; library tracks
     * and favourites ask for 50 instead.
     */
    private static final int PAGE = 20;

    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private EditText searchText;
    private ArrayAdapter<Object> adapter;
    /**
     * The bottom entry is the top-level menu pushed by initViews. Back pops until only that one is
     * left.
     */
    private final Stack<Level> levels = new Stack<>();

    /**
     * One level of the page: its rows, what kind of rows they are (the list it was asked for, or
     * a search type) and how to load them. A reply may come twice, cached first, then fresh: each
     * replaces the rows.
     */
    class Level {
        /**
         * Decides what a tap on one of this level's rows does (see openRow). Catalogue lists use
         * plural kinds, and search groups use the singular type names.
         */
        final String kind;
        final String title;
        /**
         * Playlist id, set only for playlisttracks levels. It picks the playlist out of the
         * library reply and is used for playlist edits.
         */
        String id;
        /** A search type's row, which shows how many results it holds. */
        boolean counted;
        List<Object> items = new ArrayList<>();
        /**
         * Fetches the rows. It is null for levels whose rows are filled in advance, such as a
         * playlist's tracks or a search group.
         */
        Runnable load;

        Level(String kind, String title) {
            this.kind = kind;
            this.title = title;
        }

        /**
         * Copies the list, then redraws only if this level is on screen; otherwise showLevel picks
         * the rows up when the level returns.
         */
        void show(List list) {
            items = new ArrayList<Object>(list);
            if (!levels.isEmpty() && levels.peek() == this) {
                adapter.clear();
                adapter.addAll(items);
            }
        }

        /**
         * Routes a list reply into this level's rows and sends errors to the message line.
         */
        RhapsodyCallbacks.ListCallback into() {
            return new RhapsodyCallbacks.ListCallback() {
                @Override
                public void onSuccess(List list) {
                    show(list);
                }

                @Override
                public void onFailure(Throwable e) {
                    failed(e);
                }
            };
        }

        @Override
        public String toString() {
            // The adapter draws a Level row with toString. A counted row passes its title and
            // current item count to rhapsody_results, so the count changes each time the row is
            // redrawn after a reply.
            return counted ? text(R.string.rhapsody_results, title, items.size()) : title;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_service_browse;
    }

    /**
     * initViews needs the adapter and title view set here, so this must run before it.
     */
    @Override
    public void initPageView(View view) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.vtitle);
        messageView = (TextView) view.findViewById(R.id.vmessage);
        searchText = (EditText) view.findViewById(R.id.vsearch_text);
        adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(ThemeColors.textPrimaryColor);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.vlist)).setAdapter(adapter);
    }

    @Override
    public void initViews() {
        // The seven rows take their titles from R.array.rhapsody_top by position, so that array
        // needs at least seven entries in this order.
        Level top = new Level("top", text(R.string.rhapsody_title));
        String[] names = getResources().getStringArray(R.array.rhapsody_top);
        top.items.add(list("posts", names[0], l -> RhapsodyApi.getPosts(0, PAGE, l.into())));
        top.items.add(list("artists", names[1], l -> RhapsodyApi.getArtists(0, PAGE, l.into())));
        top.items.add(list("albums", names[2], l -> RhapsodyApi.getAlbums(0, PAGE, l.into())));
        top.items.add(list("playlists", names[3], l -> RhapsodyApi.getPlaylists(0, PAGE, l.into())));
        top.items.add(list("stations", names[4], l -> RhapsodyApi.getStations(0, PAGE, l.into())));
        top.items.add(list("genres", names[5], l -> RhapsodyApi.getGenres(l.into())));
        // The library row has no loader. openRow sends it to openLibrary, which fills its rows or
        // asks the user to sign in first.
        top.items.add(new Level("library", names[6]));
        levels.push(top);
        showLevel();
    }

    private interface Loader {
        void load(Level level);
    }

    /** A row that opens a level whose rows loader fetches. */
    private Level list(String kind, String title, final Loader loader) {
        final Level level = new Level(kind, title);
        level.load = () -> loader.load(level);
        return level;
    }

    @Override
    public void bindListeners() {
        ((ListView) rootView.findViewById(R.id.vlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's meaning depends on the level it was tapped in, so both are passed.
                openRow(levels.peek(), levels.peek().items.get(position));
            }
        });
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the bottom level, Back leaves the page instead of popping the last level.
                if (levels.size() <= 1) {
                    FragmentHelper.goBack(getActivity());
                } else {
                    levels.pop();
                    showLevel();
                }
            }
        });
        rootView.findViewById(R.id.vsearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchText.getText().toString().trim());
            }
        });
    }

    @Override
    public void refreshTheme() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        titleView.setTextColor(ThemeColors.textPrimaryColor);
        messageView.setTextColor(ThemeColors.textGrayColor);
    }

    private void openRow(Level level, Object row) {
        if (row instanceof Level) {
            Level next = (Level) row;
            // The library row goes to openLibrary rather than open, so sign-in can be checked
            // first.
            if (next.kind.equals("library")) {
                openLibrary(next);
                return;
            }
            open(next);
            return;
        }
        final CatalogItem item = (CatalogItem) row;
        String kind = level.kind;
        // Plural kinds come from catalogue or library lists and singular kinds from search groups;
        // both open the same track levels.
        if (kind.equals("artists") || kind.equals("artist")) {
            open(list("tracks", item.name, l -> RhapsodyApi.getArtistTopTracks(item.id, 0, PAGE, l.into())));
        } else if (kind.equals("albums") || kind.equals("album")) {
            // An album's tracks arrive inside its detail reply rather than as a list.
            open(list("tracks", item.name, l -> RhapsodyApi.getAlbumDetail(item.id, new RhapsodyCallbacks.ItemIdCallback() {
                @Override
                public void onSuccess(Object album, String id) {
                    l.show(((Album) album).tracks);
                }

                @Override
                public void onFailure(Throwable e, String id) {
                    failed(e);
                }
            })));
        } else if (kind.equals("playlists") || kind.equals("playlist")) {
            // A playlist row already carries its tracks, so its level opens without a request.
            Level tracks = new Level("tracks", item.name);
            tracks.items.addAll(((Playlist) item).tracks);
            open(tracks);
        } else if (kind.equals("myplaylists")) {
            // All the member's playlists are fetched, and only the one whose id matches l.id is
            // shown.
            Level tracks = list("playlisttracks", item.name, l -> RhapsodyApi.getAllPlaylistsInLibrary(uid(), new RhapsodyCallbacks.ListCallback() {
                @Override
                public void onSuccess(List list) {
                    for (Object p : list) {
                        if (((Playlist) p).id.equals(l.id)) {
                            l.show(((Playlist) p).tracks);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    failed(e);
                }
            }, false));
            // Set before open, because open runs the loader at once and the loader matches on this
            // id.
            tracks.id = item.id;
            open(tracks);
        } else if (kind.equals("genres")) {
            open(list("posts", item.name, l -> RhapsodyApi.getEditorialPostsByGenre(item.id, PAGE, l.into())));
        } else if (item instanceof Track) {
            trackOptions(level, (Track) item);
        }
    }

    /**
     * Shows the level's current rows first, then starts its load, whose reply replaces them.
     */
    private void open(Level level) {
        levels.push(level);
        showLevel();
        if (level.load != null) {
            level.load.run();
        }
    }

    private void showLevel() {
        Level level = levels.peek();
        titleView.setText(level.title);
        // Clears any message left from the previous level.
        showMessage(null);
        adapter.clear();
        adapter.addAll(level.items);
    }

    /** Searches the four types at once; each reply fills its row, which opens the results. */
    private void search(final String q) {
        // An empty query only shows a hint; nothing is saved or searched.
        if (q.isEmpty()) {
            showMessage(text(R.string.service_empty_query));
            return;
        }
        new SearchHistoryDao().saveHistory(new SearchHistoryItem(q, "Rhapsody"));
        // The results level holds one counted Level per type, in the order of types, which must
        // match R.array.rhapsody_search_types.
        final Level results = new Level("search", q);
        String[] titles = getResources().getStringArray(R.array.rhapsody_search_types);
        final String[] types = {"artist", "track", "album", "playlist"};
        for (int i = 0; i < types.length; i++) {
            Level group = new Level(types[i], titles[i]);
            group.counted = true;
            results.items.add(group);
        }
        // Opened before the requests are sent, so the four rows appear at once with zero counts.
        open(results);
        for (final String type : types) {
            RhapsodyApi.search(PAGE, q, type, new RhapsodyCallbacks.SearchCallback() {
                @Override
                public void onSuccess(List list, String type, String q) {
                    // The reply's type locates its row; e.g. a reply for "album" fills row 2.
                    Level group = (Level) results.items.get(Arrays.asList(types).indexOf(type));
                    group.items = new ArrayList<Object>(list);
                    // Showing the same rows again redraws their titles, whose counts come from
                    // toString.
                    results.show(results.items);
                }

                @Override
                public void onFailure(Throwable e, String type) {
                    failed(e);
                }
            });
        }
    }

    private String uid() {
        return AccountManager.getInstance().getUid(RhapsodyApi.providerName);
    }

    /** The member's library, after signing in if nobody is. */
    private void openLibrary(final Level library) {
        // A null uid means nobody is signed in.
        if (uid() == null) {
            signIn(library);
            return;
        }
        final String uid = uid();
        String[] names = getResources().getStringArray(R.array.rhapsody_library);
        // Rebuilt on each opening, so the level never gains duplicate rows and always uses the
        // current uid.
        library.items.clear();
        library.items.add(list("mytracks", names[0], l -> RhapsodyApi.getAllTracksInLibrary(uid, 0, 50, l.into(), true)));
        library.items.add(list("albums", names[1], l -> RhapsodyApi.getAllAlbumsInLibrary(uid, l.into(), true)));
        library.items.add(list("artists", names[2], l -> RhapsodyApi.getAllArtistsInLibrary(uid, l.into())));
        library.items.add(list("myplaylists", names[3], l -> RhapsodyApi.getAllPlaylistsInLibrary(uid, l.into(), true)));
        library.items.add(list("favorites", names[4], l -> RhapsodyApi.getMemberFavoriteTracks(uid, 0, 50, l.into(), true)));
        library.items.add(list("stations", names[5], l -> RhapsodyApi.getAllProgrammedStationsInLibrary(uid, l.into())));
        // This row is an action, not a list. Tapping it pushes its level and the load runs at
        // once, popping back to the library before the name dialog opens.
        library.items.add(list("newplaylist", names[6], l -> {
            levels.pop();
            showLevel();
            newPlaylist();
        }));
        // Sign-out clears the token, then pops the sign-out level and the library, returning to
        // the top menu.
        library.items.add(list("signout", names[7], l -> {
            AccountManager.getInstance().setAuthToken(uid, RhapsodyApi.providerName, null);
            levels.pop();
            levels.pop();
            showLevel();
        }));
        open(library);
    }

    /**
     * Posts a password grant with the entered name and password. On a successful reply the library
     * is opened.
     */
    private void signIn(final Level library) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText user = new EditText(getActivity());
        user.setHint(R.string.rhapsody_username);
        final EditText password = new EditText(getActivity());
        password.setHint(R.string.rhapsody_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(user);
        form.addView(password);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.rhapsody_sign_in).setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.rhapsody_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = user.getText().toString().trim();
                        List<HttpClient2.Param> form = new ArrayList<>();
                        form.add(new HttpClient2.Param("grant_type", "password"));
                        form.add(new HttpClient2.Param("username", name));
                        form.add(new HttpClient2.Param("password", password.getText().toString()));
                        HttpClient2.postForm(RhapsodyUrls.signInUrl(), new Reply() {
                            @Override
                            void done(JSONObject reply) {
                                // Stores the reply's access_token under the entered name; a reply
                                // without one stores "" (the optString default).
                                AccountManager.getInstance().setAuthToken(name, RhapsodyApi.providerName, reply.optString("access_token"));
                                openLibrary(library);
                            }
                        }, form);
                    }
                }).show();
    }

    private void newPlaylist() {
        final EditText name = new EditText(getActivity());
        name.setHint(R.string.rhapsody_playlist_name);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.rhapsody_new_playlist).setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success only the done message is shown; the rows on screen are not
                        // reloaded.
                        RhapsodyApi.createPlaylistAndAddToLibrary(uid(), name.getText().toString().trim(), new RhapsodyCallbacks.ItemCallback() {
                            @Override
                            public void onSuccess(Object playlist) {
                                showMessage(text(R.string.rhapsody_done));
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                failed(e);
                            }
                        });
                    }
                }).show();
    }

    /** A track's edits in the member's library; removing from a playlist only on its page. */
    private void trackOptions(final Level level, final Track track) {
        // Every edit needs a member, so without one only the sign-in hint is shown.
        if (uid() == null) {
            showMessage(text(R.string.rhapsody_sign_in));
            return;
        }
        String[] options = getResources().getStringArray(R.array.rhapsody_track_options);
        // The last option appears only on a playlist's tracks page, where level.id holds the
        // playlist. E.g. with six options, index 5 is offered only there.
        int count = level.kind.equals("playlisttracks") ? options.length : options.length - 1;
        final String uid = uid();
        new AlertDialog.Builder(getActivity()).setTitle(track.name)
                .setItems(Arrays.copyOf(options, count), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow R.array.rhapsody_track_options: 0 to 3 are library and
                        // favourites edits, 4 adds the track to a chosen playlist, and any later
                        // index is the playlist-page option.
                        if (which == 0) {
                            RhapsodyApi.addItemToLibrary(uid, track.id, new Edit());
                        } else if (which == 1) {
                            RhapsodyApi.removeItemFromLibrary(uid, track.id, new Edit());
                        } else if (which == 2) {
                            RhapsodyApi.addTrackToFavorites(uid, getActivity(), track.id, new Edit());
                        } else if (which == 3) {
                            RhapsodyApi.removeFromFavorites(uid, track.id, new Edit());
                        } else if (which == 4) {
                            choosePlaylist(track);
                        } else {
                            // Collects every other track on the page, compared by identity, and
                            // sends them to addTracksToPlaylist with the page's playlist id.
                            List<Track> rest = new ArrayList<>();
                            for (Object t : level.items) {
                                if (t != track) {
                                    rest.add((Track) t);
                                }
                            }
                            RhapsodyApi.addTracksToPlaylist(uid, rest, level.id, new Edit());
                        }
                    }
                }).show();
    }

    private void choosePlaylist(final Track track) {
        // The playlists are fetched fresh each time, and a dialog index maps straight back to the
        // same list.
        RhapsodyApi.getAllPlaylistsInLibrary(uid(), new RhapsodyCallbacks.ListCallback() {
            @Override
            public void onSuccess(final List list) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.rhapsody_choose_playlist)
                        .setItems(names(list), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RhapsodyApi.addPlaylistTrack(uid(), track.id, ((Playlist) list.get(which)).id, new Edit());
                            }
                        }).show();
            }

            @Override
            public void onFailure(Throwable e) {
                failed(e);
            }
        }, false);
    }

    /**
     * Dialog labels come from each item's toString.
     */
    private static String[] names(List list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(list.get(i));
        }
        return names;
    }

    /** An edit's reply: on success the page's rows are loaded again. */
    private class Edit extends Reply {
        /**
         * Reloads whatever level is on screen when the reply arrives, which may differ from the
         * level where the edit started.
         */
        @Override
        void done(JSONObject reply) {
            showMessage(text(R.string.rhapsody_done));
            Level level = levels.peek();
            if (level.load != null) {
                level.load.run();
            }
        }
    }

    /** A reply to a request sent with HttpClient2: refused (status 400 and up) or done. */
    private abstract class Reply extends EmptyCallback {
        abstract void done(JSONObject reply);

        @Override
        public void onSuccess(Object o) {
            // HttpResponse2 carries a status and a body; any other object is treated as a body
            // with no status.
            String body = o instanceof HttpResponse2 ? ((HttpResponse2) o).body : String.valueOf(o);
            JSONObject reply;
            try {
                // A non-JSON body gives an empty object, so done and the refusal text still work.
                reply = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            } catch (JSONException e) {
                reply = new JSONObject();
            }
            // E.g. status 401 with a "message" field shows that message; without the field, the
            // raw body is shown.
            if (o instanceof HttpResponse2 && ((HttpResponse2) o).code >= 400) {
                showMessage(text(R.string.rhapsody_refused, reply.optString("message", body)));
            } else {
                done(reply);
            }
        }

        @Override
        public void onFailure(Exception e) {
            failed(e);
        }
    }

    private void failed(Throwable e) {
        showMessage(text(R.string.service_failed, e.getMessage()));
    }

    private void showMessage(String text) {
        messageView.setText(text);
        // null hides the line, and any text shows it.
        messageView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** A text of the app's, also for replies that arrive after the page has gone. */
    private static String text(int res, Object... args) {
        return WAApplication.instance.getString(res, args);
    }
}
