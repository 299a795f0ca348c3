/*
 * Serves as the shared base for Tidal track-list pages, adding pull-to-refresh setup, a Tidal
 * option menu and three track actions to BaseContentFragment. initPageView keeps typed references
 * to the base class's list and grid when they are pull-to-refresh views, and every onResume
 * configures them. loadOptions builds optionItems by position, and onAddToQueue reads item 5 of
 * that list to decide whether queueing is offered. The track actions read the track picked in
 * optionsPopup. onAddToQueue fetches the device queue, removes any existing copy of the track and
 * inserts it again. addTrackToPlaylist and onTidalFavorite send requests through TidalActionSender
 * and share one callback. The asynchronous replies reach the UI through mainHandler.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.ResourceUtils;
import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.TidalActionSender;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MusicItem;
import com.galsaza.model.OptionItem;
import com.galsaza.model.account.event.StatusEvent;
import com.galsaza.model.account.event.StatusType;
import com.galsaza.service.PlayService;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.AppUtils;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import app.theme.AppConfig;

import java.util.Map;
import java.util.Observable;
import org.teleal.cling.support.c.a.b.b.BrowsedQueue;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;
import org.teleal.cling.support.c.a.f.LocalSource;

public class TidalSongsFragment extends BaseContentFragment {

    private static ConfirmDialog progressDialog = null;

    public static boolean needReload = false;
    /**
     * Each is set by initPageView only when the matching base view is a pull-to-refresh type;
     * setupPullToRefresh skips any that is null.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    protected PTRScrollView scrollView;
    /**
     * Bound to the thread that creates the fragment. It carries addTrackTimeout and the UI work
     * posted from the playlist and queue callbacks.
     */
    private Handler mainHandler = new Handler();
    /**
     * Hides the overlay if the add request gets no reply within 15 s. It is a single final
     * instance so that addTrackCallback can remove exactly the Runnable that was posted.
     */
    private final Runnable addTrackTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * Callback for addTrackToPlaylist. Both branches post to mainHandler, so UI work runs on the
     * thread that created the fragment. Either branch cancels the 15-second cap set in
     * addTrackToPlaylist and hides the loading overlay.
     */
    private TidalActionSender.TidalActionCallback addTrackCallback = new TidalActionSender.TidalActionCallback() {
        @Override
        public void onSuccess(String result) {
            if (TidalSongsFragment.this.mainHandler != null) {
                TidalSongsFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TidalSongsFragment.this.mainHandler.removeCallbacks(addTrackTimeout);
                        WAApplication.instance.showLoading(TidalSongsFragment.this.getActivity(), false, null);
                        WAApplication.instance.showToast(TidalSongsFragment.this.getActivity(), true, ResourceUtils.getString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onFailure(final Throwable t) {
            if (TidalSongsFragment.this.mainHandler != null) {
                TidalSongsFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TidalSongsFragment.this.mainHandler.removeCallbacks(addTrackTimeout);
                        WAApplication.instance.showLoading(TidalSongsFragment.this.getActivity(), false, null);
                        WAApplication.instance.showToast(TidalSongsFragment.this.getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                    }
                });
            }
        }

    };

    @Override
    public void initPageView(View page) {

        super.initPageView(page);
        // An instanceof test is false for null, so a base view that is missing or of a plain type
        // leaves the typed field null.
        if (super.listView instanceof PTRListView) listView = (PTRListView) super.listView;
        if (super.gridView instanceof PTRGridView) gridView = (PTRGridView) super.gridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the settings are reapplied after the views are recreated.
        this.setupPullToRefresh();
    }


    @Override
    public void onAddToQueue() {
        // optionItems must already hold at least six entries, as loadOptions builds them; item 5
        // being hidden turns the whole action off.
        if (!optionItems.get(5).visible) {
            return;
        }
        MusicItem _subitem = optionsPopup.musicItems.get(optionsPopup.selectedIndex);

        String musicSource = null;
        // Only items from the local source are resolved, keyed by this phone's device UDN; items
        // from other sources are queued as they are.
        if (_subitem.sourceType.equals(LocalSource.TYPE)) {
            musicSource = AppUtils.getDeviceUdn(WAApplication.instance);
        }

        if (musicSource != null) {
            _subitem = PlayService.resolveMusicItem(_subitem.sourceType, musicSource, _subitem);
        }

        final DeviceInfo device = WAApplication.instance.currentDevice;
        // Queueing is offered only while the current device plays a network or local song list;
        // otherwise the "unable to append" toast is shown and nothing is sent.
        if (device != null && (device.playStatus.getPlayMedium().contains("SONGLIST-NETWORK") || device.playStatus.getPlayMedium().contains("SONGLIST-LOCAL"))) {

            final MusicItem _nextItem = _subitem;

            MusicItem _currentItem = WAApplication.instance.currentDevice.playStatus.currentTrack;

            // If the track is the one playing now (same title, playUri and album), only a toast is
            // shown. The popup is not dismissed in that case.
            if (_currentItem.title.equals(_nextItem.title) && _currentItem.playUri.equals(_nextItem.playUri)
                    && _currentItem.album.equals(_nextItem.album)) {
                WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_The_music_is_playing"));
            } else {
                WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("tidal_Please_wait"));

                final MusicItem _nextItem2 = _subitem;

                // The queue is fetched asynchronously and the popup is dismissed right after the
                // request starts, not when the reply arrives.
                PlayService.getCurrentPlaylist(new DeviceSession.PlaylistCallback() {
                    @Override
                    public void onSuccess(BrowsedQueue result) {
                        // queueTracks is rebuilt from the device result. Entries missing both
                        // artist and album get "<unknown>" in both fields, and the match below
                        // compares against those values.
                        if (queueTracks != null)
                            queueTracks.clear();

                        // Example: a queue entry with empty artist and album is stored as
                        // "<unknown>"/"<unknown>". It then matches the chosen track only if the
                        // title and playUri are equal and the track's own album or artist is
                        // "<unknown>".
                        for (int i = 0; i < result.tracks.size(); i++) {
                            MusicItem _item = result.tracks.get(i);
                            if (TextUtils.isEmpty(_item.artist) && TextUtils.isEmpty(_item.album)) {
                                _item.artist = "<unknown>";
                                _item.album = "<unknown>";
                            }
                            queueTracks.add(_item);
                        }
                        // An empty queue counts as a failure, so even a new track is not added
                        // when the device reports no entries.
                        if (queueTracks == null || queueTracks.size() <= 0) {
                            TidalSongsFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                                }
                            });
                            return;
                        }

                        // 1-based position of the item in the current queue
                        int index = 1;
                        boolean bExist = false;
                        // Example: for the queue [A, B, C] and a track matching B, the loop breaks
                        // with index 2. With no match, index ends at 4, but it is used only when
                        // bExist is true.
                        for (MusicItem mItem : queueTracks) {
                            if (mItem.title.equals(_nextItem2.title) && mItem.playUri.equals(_nextItem2.playUri)
                                    && (mItem.album.equals(_nextItem2.album) || mItem.artist.equals(_nextItem2.artist))) {
                                bExist = true;
                                break;
                            }
                            index++;
                        }
                        if (!bExist) {
                            // The same header values are built again in the delete branch; a
                            // change here has to be mirrored there.
                            TrackListHeader queueItem = new TrackListHeader();
                            queueItem.name = "CurrentQueue";
                            queueItem.source = "";
                            queueItem.searchUrl = "";
                            queueItem.searched = false;
                            queueItem.queueAction = "2";

                            // Unlike the queue-fetch failure paths, these callbacks update the
                            // overlay and toast directly rather than through mainHandler.
                            PlayService.addToQueue(queueItem, _nextItem2, 1, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map map) {
                                    String msg = ResourceUtils.getString("tidal_Next_To_Play") + " " + _nextItem2.title;
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, msg);
                                }

                                @Override
                                public void onFailure(final Throwable t) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                                }
                            });
                        } else {
                            // move an existing entry: remove it first, then insert it again
                            PlayService.deleteFromQueue(index, index, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map map) {
                                    // The track is added back only after the delete succeeds. If
                                    // the delete fails, the queue is left as it was and the
                                    // failure toast is shown.
                                    TrackListHeader queueItem2 = new TrackListHeader();
                                    queueItem2.name = "CurrentQueue";
                                    queueItem2.source = "";
                                    queueItem2.searchUrl = "";
                                    queueItem2.searched = false;
                                    queueItem2.queueAction = "2";

                                    PlayService.addToQueue(queueItem2, _nextItem2, 1, new ServiceCallback() {
                                        @Override
                                        public void onSuccess(Map innerMap) {
                                            String msg = ResourceUtils.getString("tidal_Next_To_Play") + " " + _nextItem2.title;
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, msg);
                                        }

                                        @Override
                                        public void onFailure(final Throwable t) {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(final Throwable t) {
                                    TidalSongsFragment.this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        TidalSongsFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Added_failed"));
                            }
                        });
                    }
                });
                this.optionsPopup.dismiss();
            }
        } else {
            WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("txt_msg_unable_append"));
        }
    }

    @Override
    public void loadOptions() {
        // If the string array is missing, the method returns before clearing, so any earlier menu
        // is kept.
        optionTitles = ResourceUtils.getStringArray("tidal_songs_options");
        if (optionTitles == null)
            return;
        // The list is rebuilt so that the entry at position i always comes from title i, which is
        // the position onAddToQueue reads.
        if (optionItems != null) {
            optionItems.clear();
        }
        for (int i = 0; i < optionTitles.length; i++) {
            OptionItem o = new OptionItem();
            o.title = ResourceUtils.getString(optionTitles[i]);
            // Cases 0, 8 and 9 are shown but disabled, and 3, 4 and 5 are shown and enabled. Any
            // index without a case, such as 1, 2 or anything above 9, is hidden with id -1. For
            // example, ten titles give ten entries, two of them hidden.
            switch (i) {
                case 0:
                    o.enabled = false;
                    o.visible = true;
                    o.id = 0;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option0;
                    break;
                case 3:
                    o.enabled = true;
                    o.visible = true;
                    o.id = 3;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option1;
                    break;
                case 4:
                    o.enabled = true;
                    o.visible = true;
                    o.id = 4;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option2;
                    break;
                case 5:
                    o.enabled = true;
                    o.visible = true;
                    o.id = 5;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option3;
                    break;
                case 6:
                    o.enabled = true;
                    o.visible = true;
                    // When options are limited and the user is not logged in, this item stays
                    // visible but disabled; the same rule applies to case 7.
                    if (AppConfig.limitOptions && !loggedIn) {
                        o.enabled = false;
                    }
                    o.id = 6;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option4;
                    break;
                case 7:
                    o.enabled = true;
                    o.visible = true;
                    if (AppConfig.limitOptions && !loggedIn) {
                        o.enabled = false;
                    }
                    o.id = 7;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option5;
                    break;
                case 8:
                    o.enabled = false;
                    o.visible = true;
                    o.id = 8;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option7_an;
                    break;
                case 9:
                    o.enabled = false;
                    o.visible = true;
                    o.id = 9;
                    o.iconRes = cn.oeaudio.oeplayer.R.drawable.icon_option6_an;
                    break;
                default:
                    o.enabled = false;
                    o.visible = false;
                    o.id = -1;
                    o.iconRes = 0;
                    break;
            }
            optionItems.add(o);

        }
    }

    @Override
    public void addTrackToPlaylist() {
        // The overlay and its 15-second cap are set before the request is sent; addTrackCallback
        // removes the cap when a reply comes.
        super.addTrackToPlaylist();
        WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("tidal_Add____"));
        mainHandler.postDelayed(addTrackTimeout, 15000L);
        MusicItem _item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);

        // The account held by DeviceActionManager supplies the speaker's IP and the field id, so
        // an account must already be stored when this runs.
        String deviceIp = DeviceActionManager.getInstance().getAccount().deviceIp;
        String filedid = DeviceActionManager.getInstance().getAccount().fieldId;
        // String concatenation gives the track id in text form for the request.
        String tidalId = "" + _item.trackId;

        // The item is added under "tracks", keyed by "trackId". The result is handled by the
        // shared addTrackCallback.
        TidalActionSender.addItem(deviceIp, "tracks", "trackId", tidalId, filedid, addTrackCallback);
    }

    /** Adds the chosen track to the account's favourites, through the speaker that holds it. */
    @Override
    public void onTidalFavorite() {
        MusicItem _item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
        DeviceActionManager.Account account = DeviceActionManager.getInstance().getAccount();
        // No overlay or timeout is set here. Because the shared addTrackCallback is used, replies
        // still show the "added" or "add failed" toast and hide any overlay that is showing.
        TidalActionSender.addItem(account.deviceIp, "favorites", "trackId", _item.trackId, account.fieldId, addTrackCallback);
    }


    /**
     * Both pull directions are enabled on each view that is present. The label colour and size are
     * set only on the end loading layout (includeStart false, includeEnd true).
     */
    private void setupPullToRefresh() {


        // 初始化PTRGridView
        if (gridView != null) {
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
                    WAApplication.instance.getResources().getColorStateList(cn.oeaudio.oeplayer.R.color.percent_40_white));
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);

        }

        // 初始化PTRListView
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
                    WAApplication.instance.getResources().getColorStateList(cn.oeaudio.oeplayer.R.color.percent_40_white));
            // The 14 text size is applied to the list view only; the grid keeps its default size.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        // 初始化PTRScrollView
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }

    }


    @Override
    public void update(Observable observable, Object data) {
        // Every observable update goes to the base class first, and only Tidal login-status events
        // are examined here.
        super.update(observable, data);
        if (data instanceof StatusEvent) {
            StatusEvent event = (StatusEvent) data;
            if (event.getType() == StatusType.Type_Tidal_Login_Status) {
                event.isLogOut();
            }
        }
    }

    @Override
    protected void onCancel(View view) {
        // The cancel label is set before the base handling runs, and a null popup is skipped.
        if (optionsPopup != null) {
            optionsPopup.setCancelText(ResourceUtils.getString("tidal_Cancel"));
        }
        super.onCancel(view);
    }

}
