/*
 * Keeps one list view that shows either the folder names or the tracks of openFolder. refresh
 * rebuilds both lists from the stores, and the adapter's count follows whichever list is in use.
 * The two built-in folders are special keys placed at the head of the folder list; folderTitle
 * maps them to display titles, and RECENT reads the play history (TrackRepository) instead of
 * AlbumDao. Creating, renaming and deleting playlists go through MusicFolderAction, while track
 * membership goes through AlbumDao. The setters take effect when called before the view is
 * created, because onCreateView ends with refresh, which reads addMode and openFolder.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.TrackRepository;
import com.skin.ResourceUtils;

import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeColors;
import cn.oeaudio.oeplayer.R;

/**
 * My music: the favourites, the recently played tracks and the user's playlists (newest first),
 * each with its track count; a tap lists a folder's tracks, a tap on a track plays the folder from
 * it on the current speaker. "+" creates a playlist, a long tap renames or deletes one. In add mode
 * (from a track's options) a tap adds the track to the folder.
 */
public class PlaylistFragment extends Fragment {

    /**
     * Folder key for the favourites. Its tracks come from AlbumDao like any playlist's, but it is
     * never offered for rename or delete.
     */
    public static final String FAVORITES = "@Favorite5_@_2_@_0Default";
    /** Stands for the recently played list among the folder names; no playlist is named so. */
    static final String RECENT = "@LastPlayed5_@_2_@_0Default";

    /**
     * In add mode a tap on a folder adds itemToAdd to it instead of opening it, and RECENT is left
     * out of the folder rows.
     */
    private boolean addMode = false;
    private MusicItem itemToAdd = null;
    private boolean openedFromOptions = false;
    /** The folder whose tracks are listed, or null while the folders are. */
    private String openFolder = null;

    /**
     * Rows of the folder view; each index matches the list position.
     */
    private final List<String> folders = new ArrayList<String>();
    /**
     * Rows of an open folder. The whole list is passed to PlayService, so playback continues past
     * the tapped track.
     */
    private final List<MusicItem> tracks = new ArrayList<MusicItem>();
    private TextView titleView;
    private View newButton;
    private RowAdapter adapter;

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setItemToAdd(MusicItem item) {
        this.itemToAdd = item;
    }

    /** When set, the page closes once the track is added. */
    public void setOpenedFromOptions(boolean fromOptions) {
        this.openedFromOptions = fromOptions;
    }

    /** Opens the page on one folder's tracks, e.g. FAVORITES. */
    public void setFolder(String folder) {
        this.openFolder = folder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_mymusic_playlist, container, false);
        titleView = (TextView) root.findViewById(R.id.vtitle);
        newButton = root.findViewById(R.id.vmore);
        ListView listView = (ListView) root.findViewById(R.id.vlist);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);

        root.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open folder and returns to the folder rows. In add mode, or
                // with no folder open, it leaves the page.
                if (openFolder != null && !addMode) {
                    openFolder = null;
                    refresh();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askName(null);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (openFolder != null) {
                    // E.g. tapping the third favourite plays the favourites list from position 2,
                    // titled with the localized Favorites name. The source type is taken from the
                    // tapped track.
                    TrackListHeader info = new TrackListHeader();
                    info.name = folderTitle(openFolder);
                    info.source = tracks.get(position).sourceType;
                    PlayService.playList(info, tracks, position);
                    refresh();
                } else if (addMode) {
                    addTo(folders.get(position));
                } else {
                    openFolder = folders.get(position);
                    refresh();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only folder rows respond to a long tap. A track row gives null, and returning
                // false leaves the tap unhandled.
                String folder = openFolder == null ? folders.get(position) : null;
                // The built-in folders cannot be renamed or deleted.
                if (folder == null || folder.equals(FAVORITES) || folder.equals(RECENT)) {
                    return false;
                }
                showFolderMenu(folder);
                return true;
            }
        });
        refresh();
        return root;
    }

    /** Reloads the folders, or the open folder's tracks, from the database. */
    public void refresh() {
        folders.clear();
        tracks.clear();
        // Folder view order: FAVORITES first, then RECENT outside add mode, then the saved
        // playlists in the order getFolderNames returns them.
        if (openFolder == null) {
            folders.add(FAVORITES);
            if (!addMode) {
                folders.add(RECENT);
            }
            folders.addAll(new MusicFolderAction().getFolderNames());
            titleView.setText(ResourceUtils.getString(addMode ? "mymusic_Add_to_playlist" : "mymusic_My_Music"));
        } else {
            // RECENT is read from the play history; any other key is looked up as a folder name in
            // AlbumDao.
            tracks.addAll(RECENT.equals(openFolder) ? TrackRepository.loadAll() : new AlbumDao().getSongsInFolder(openFolder));
            titleView.setText(folderTitle(openFolder));
        }
        // The "+" button is offered only in the folder view.
        newButton.setVisibility(openFolder == null ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private String folderTitle(String folder) {
        if (FAVORITES.equals(folder)) {
            return ResourceUtils.getString("favorite_Favorites");
        }
        return RECENT.equals(folder) ? ResourceUtils.getString("mymusic_Recently_Played") : folder;
    }

    /**
     * Called once per visible row from getView, so each row costs one count query.
     */
    private int countTracks(String folder) {
        return RECENT.equals(folder) ? TrackRepository.count() : new AlbumDao().countSongsInFolder(folder);
    }

    private void addTo(String folder) {
        AlbumDao dao = new AlbumDao();
        // A track already in the folder is not added twice; the failure toast reports it instead.
        if (dao.containsSong(itemToAdd, folder)) {
            toast("content_Added_failed");
        } else {
            dao.addSong(itemToAdd, folder);
            toast("content_Added_successfully");
        }
        // When opened from a track's options, the page closes after one add. Otherwise it stays
        // open and the counts are refreshed.
        if (openedFromOptions) {
            getFragmentManager().popBackStack();
        } else {
            refresh();
        }
    }

    private void showFolderMenu(final String folder) {
        String[] actions = {ResourceUtils.getString("mymusic_Rename"), ResourceUtils.getString("mymusic_Delete")};
        new AlertDialog.Builder(getActivity()).setTitle(folder).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Rename and 1 is Delete, matching the actions array.
                if (which == 0) {
                    askName(folder);
                } else {
                    MusicFolderAction action = new MusicFolderAction();
                    // Deleting removes both the folder and its album info record.
                    action.removeFolder(folder);
                    action.removeAlbumInfo(folder);
                    refresh();
                }
            }
        }).show();
    }

    /** Asks a playlist name: a new playlist when oldName is null, else the new name of oldName. */
    private void askName(final String oldName) {
        final EditText input = new EditText(getActivity());
        // For a new playlist oldName is null, so the field starts empty.
        input.setText(oldName);
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(oldName == null ? "mymusic_New_playlist" : "mymusic_Rename"))
                .setView(input)
                .setNegativeButton(ResourceUtils.getString("mymusic_Cancel"), null)
                .setPositiveButton(ResourceUtils.getString("mymusic_Confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePlaylist(oldName, input.getText().toString().trim());
                    }
                }).show();
    }

    /** Creates or renames a playlist; an empty or taken name is refused. */
    void savePlaylist(String oldName, String name) {
        MusicFolderAction action = new MusicFolderAction();
        // askName trims the input, so a name of only blanks counts as empty.
        if (name.length() == 0) {
            toast("mymusic_The_name_can_t_be_empty");
        } else if (action.folderExists(name) || RECENT.equals(name)) {
            toast("mymusic_The_playlist_already_exists");
        } else {
            if (oldName == null) {
                action.addFolder(name);
            } else {
                action.renameFolder(oldName, name);
            }
            refresh();
        }
    }

    private void toast(String key) {
        WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString(key));
    }

    private class RowAdapter extends ArrayAdapter<String> {
        RowAdapter() {
            // No backing list is given to the adapter. getCount and getView read folders or tracks
            // directly, so notifyDataSetChanged after refresh is enough.
            super(getActivity(), android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            return openFolder == null ? folders.size() : tracks.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each bind resets the colour and text.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setTextColor(ThemeColors.textPrimaryColor);
            if (openFolder == null) {
                String folder = folders.get(position);
                row.setText(folderTitle(folder) + " (" + countTracks(folder) + ")");
            } else {
                MusicItem item = tracks.get(position);
                // E.g. title "Song" with artist "X" shows "Song - X"; an empty artist shows just
                // the title.
                row.setText(item.title + (TextUtils.isEmpty(item.artist) ? "" : " - " + item.artist));
            }
            return row;
        }
    }
}
