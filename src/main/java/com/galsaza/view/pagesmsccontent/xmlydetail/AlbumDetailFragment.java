/*
 * Shows one album's tracks in a list under a header holding the album cover and play and preset
 * buttons, loading tracks page by page through XimalayaApi. loadTracks sends one request at a
 * time, guarded by the loading flag. loadCallback turns each reply into MusicItem objects, appends
 * them to the shared tracks list and hands the whole list to the adapter. Then syncPlayState
 * matches the device's current track against that list to choose the play button's icon. setAlbum
 * must be called before the view is set up and the activity created, because both read album
 * directly. In alarm mode, choosing a track passes it to the host alarm screen instead of playing
 * it.
 */
package com.galsaza.view.pagesmsccontent.xmlydetail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.ximalaya.adapter.AnchorTrackMoreAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmTrackList;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MusicItem;
import com.galsaza.model.PlayParams;
import com.galsaza.model.PlayStatus;
import com.galsaza.model.alarm.AlarmItem;
import com.galsaza.model.menu.Event;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.ximalaya.AnchorTrack;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.image.BitmapBinder;
import com.galsaza.view.pagesmsccontent.image.PlaceholderViewHelper;
import com.galsaza.view.pagesmsccontent.xmly.BaseDetailFragment;
import com.galsaza.view.pagesmsccontent.xmly.detail.TrackListFragment;
import app.theme.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;

/**
 * Track-list page for one album. The list, pull-to-refresh layout, more menu and alarmMode flag
 * come from BaseDetailFragment.
 */
public class AlbumDetailFragment extends BaseDetailFragment {
	View headerView;
	private ImageView headerImage;
	Handler handler = new Handler();
	
	/**
	 * Set in loadTracks and cleared in both callback branches, so only one page request is in
	 * flight at a time.
	 */
	private boolean loading = false;
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	
	private AlbumItem album = null;
	/**
	 * Holds the tracks of every page loaded so far; appendTracks adds to it and always passes the
	 * whole list to the adapter.
	 */
	private List<MusicItem> tracks = new ArrayList<MusicItem>();
	/**
	 * True when the last reply gave at least one playable track; load-more only moves to the next
	 * page while this holds.
	 */
	private boolean hasMore = false;
	/**
	 * One-based page number, sent to getAlbumTracks and built into the playlist and preset URLs.
	 */
	private int page = 1;
	AnchorTrackMoreAdapter adapter = null;
	private Resources resources = null;
	
	private Button presetButton, playButton;
	
	/**
	 * Filled in by onScroll; lastVisibleItem is an exclusive end (first plus visible count), and
	 * both count the header row.
	 */
	private int firstVisibleItem, lastVisibleItem;
	
	public void setAlbum(AlbumItem album) {
		this.album = album;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_xmly_anchor_detail;
	}
	
	@Override
	public boolean isCacheable() {
        return true;
    }
	
	private void reset() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Starts the first page load, then fetches the cover for the header image.
		super.onActivityCreated(savedInstanceState);
		showTipView(true);
		
		loadTracks();
		// The cover is asked for at full screen width and two fifths of it in height, e.g. 1080 by
		// 432, matching the header height set in setupViews.
		ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth*2/5);
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_banner)
				.setErrorResId(R.drawable.global_banner)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setSize(size).build();
		// A loaded bitmap is bound to the header image; on failure the banner drawable is set as a
		// placeholder.
		GlideMgtUtil.loadBitmap(getContext(), album.coverUrl, config, new BitmapLoadingListener() {
			@Override
			public void onSuccess(Bitmap bmp) {
				BitmapBinder.setBitmap(headerImage, bmp);
			}
			
			@Override
			public void onError() {
				PlaceholderViewHelper.setPlaceholder(headerImage, getActivity(), R.drawable.global_banner);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		reset();
	}
	
	private AnchorTrackMoreAdapter createAdapter() {
		AnchorTrackMoreAdapter adapter = new AnchorTrackMoreAdapter(getActivity());
		// The per-row more button is hidden in alarm mode, so onMoreClick is reached only outside
		// it.
		adapter.setMoreHidden(alarmMode);
		
		adapter.setOnTrackClickListener(new AnchorTrackMoreAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(int position, List<MusicItem> dataList) {
				playTrack(position);
			}
		});
		
		adapter.setOnMoreClickListener(new AnchorTrackMoreAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position, List<MusicItem> dataList) {
				// The menu data must be set before the menu is built and shown, so the chosen row
				// is the one the menu acts on.
				setMoreMenuData(dataList, position);
				
				initMoreMenu();
				showAddToQueue(true);
				initMoreMenuItems();
				showFavorite(false);
				showDelete(false);
				
				showMoreMenu(listView);
				
			}
		});
		
		return adapter;
	}
	
	private AnchorTrackMoreAdapter getAdapter() {
		return this.adapter;
	}
	
	@Override
	public void setupViews() {
		this.resources = WAApplication.instance.getResources();
		
		// The header is inflated on its own and added to the list, which shifts every list
		// position by one. loadVisibleIcons allows for this.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
		header.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth*2/5));
		this.headerImage = (ImageView) header.findViewById(R.id.vcontent_header_img);
		
		// headerView is looked up in rootView, while the preset and play buttons come from the
		// inflated list header.
		this.headerView = rootView.findViewById(R.id.vheader);
		this.presetButton = (Button) header.findViewById(R.id.vpreset);
		this.playButton = (Button) header.findViewById(R.id.vplay);
		
		this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
		this.backButton = (Button) rootView.findViewById(R.id.vback);
		this.moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(rootView);
		
		// Reads album.title, so setAlbum must already have been called with a titled album.
		this.titleView.setText(album.title.toUpperCase());
		setEmptyText(rootView, ResourceUtils.getString("Nothing"));
		initEmptyView(rootView);
		
		adapter = createAdapter();
		// The header is added before setAdapter so it is part of the list from the start.
		listView.addHeaderView(header);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);
		showEmptyView(false);
	}
	
	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackListFragment trackist = new TrackListFragment();
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, trackist, true);
				FragmentHelper.attachFragment(getActivity(), AlbumDetailFragment.this);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button pops this page off the fragment back stack.
				FragmentHelper.popBackStack2(getActivity());
			}
		});
		
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout view) {
				// A pull-to-refresh completes at once and does not request tracks again.
				view.refreshCompleted();
				reset();
				adapter.setScrolling(false);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout view) {
				// The page number moves on only when the last reply had tracks and nothing is
				// loading. Example: page 1 gives 50 tracks, so page 2 is asked for; if page 2
				// gives none, hasMore turns false and a later load-more asks for page 2 again.
				// loadTracks returns early while a request is in flight.
				if (hasMore && !loading) {
					page++;
				}
				
				loadTracks();
			}
		});
		
		this.presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(); 
			}
		});
		
		this.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
	}
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter is marked as scrolling while the list moves. Icons for the rows on
			// screen are then loaded once scrolling stops.
			adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Row icons are loaded only once the list comes to rest, for the rows that were last
			// reported visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadVisibleIcons(firstVisibleItem, lastVisibleItem);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			AlbumDetailFragment.this.firstVisibleItem = firstVisibleItem;
			AlbumDetailFragment.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		}
	};
	
	// Positions are shifted by one because of the list header view.
	private void loadVisibleIcons(int first, int last) {
		List<MusicItem> tracks = adapter.getItems();
		int i = 0;
		
		for (int index = first - 1; index < last - 1; index++) {
			View child = listView.getChildAt(i);
			i++;
			if (child == null) {
				continue;
			}
			ImageView imageView = (ImageView)child.findViewById(R.id.vicon);
			if (imageView == null) {
				continue;
			}
			
			Resources res = WAApplication.instance.getResources();
			int size = res.getDimensionPixelSize(R.dimen.width_80);
			ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(adapter.getPlaceholderResId())
					.setErrorResId(adapter.getPlaceholderResId())
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setSize(overrideSize).build();
			GlideMgtUtil.loadStringRes(getContext(), imageView, tracks.get(index).albumArtUri, config, null);
		}
	}
	
	/**
	 * Does nothing until the adapter holds tracks. It then builds PlayParams for the current page
	 * at 50 tracks per page, passes the whole loaded list, and hands them to presetTracks.
	 */
	private void startDownload() {
		if (adapter != null) {
			List<MusicItem> trackList = adapter.getItems();
			if (trackList != null && trackList.size() > 0) {
				PlayParams playParams = new PlayParams();

                String url = String.format("http://3rd.ximalaya.com/albums/%s/tracks?i_am=%s&per_page=%s&is_asc=true&page=%s&uni=xxx",
                        album.id, "YOUR_XIMALAYA_APP_ID", 50, page);

                playParams.activity = getActivity();
                playParams.rootView = rootView;
                playParams.id = 0;
                playParams.url = url;
                playParams.title = album.title;
                playParams.page = page;
                playParams.type = 1 ;
                playParams.coverUrl = album.coverUrl;
                playParams.tracks = trackList;
                // The key is the album title followed by a suffix from PlayParams.timestamp().
                playParams.key = album.title+PlayParams.timestamp();
                playParams.source = "Ximalaya";
                playParams.isLocal = false;

                presetTracks(playParams);
			}
		}
	}
	
	/**
	 * Runs on the handler; it shows the device's real state only if a track of this album is
	 * current, and otherwise shows STOPPED.
	 */
	private void syncPlayState() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DeviceInfo deviceInfo = WAApplication.instance.deviceInfo;
					
					if (deviceInfo != null) {
						PlayStatus status = deviceInfo.playStatus;
						
						if (isCurrentAlbumPlaying()) {
							String state = status.getPlayState();
							updatePlayButton(state);
						} else {
							updatePlayButton("STOPPED");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Scans the loaded tracks for one whose title, album and artist all equal the device's current
	 * track. With no device info or an empty list, the answer is false.
	 */
	private boolean isCurrentAlbumPlaying() {
		DeviceInfo deviceInfo = WAApplication.instance.deviceInfo;
		
		if (deviceInfo != null) {
			PlayStatus status = deviceInfo.playStatus;
			List<MusicItem> tracks = adapter.getItems();
			
			if(tracks != null && tracks.size() > 0) {
				for(int i=0; i<tracks.size(); i++) {
					MusicItem item = tracks.get(i);
					if (status.currentTrack.title.equals(item.title) 
							&& status.currentTrack.album.equals(item.album)
							&& status.currentTrack.artist.equals(item.artist)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * In alarm mode the first track is chosen. Otherwise, if this album is playing, STOPPED and
	 * PAUSED_PLAYBACK call play and become PLAYING, and PLAYING calls pause and becomes
	 * PAUSED_PLAYBACK. The new state is written to the shared PlayStatus so the button changes
	 * before the device reports. If the album is not playing, playback starts from track 0.
	 */
	private void togglePlayback() {
		DeviceInfo deviceInfo = WAApplication.instance.deviceInfo;
		
		if (deviceInfo != null) {
			if(alarmMode) {
				playTrack(0);
			} else {				
				PlayStatus status = deviceInfo.playStatus;
				
				if (isCurrentAlbumPlaying()) {
					String playState = status.getPlayState();
					
					if (playState.equals("STOPPED")) {
						WAApplication.instance.getPlayerControl().play();				
						playState = "PLAYING";
					} else if (playState.equals("PLAYING")) {
						WAApplication.instance.getPlayerControl().pause();				
						playState = "PAUSED_PLAYBACK";
					} else if (playState.equals("PAUSED_PLAYBACK")) {
						WAApplication.instance.getPlayerControl().play();
						playState = "PLAYING";
					}
					
					// Any other state string is written back unchanged.
					status.setPlayState(playState);
					updatePlayButton(playState);
				} else {
					playTrack(0);
				}
			}
		}
	}
	
	/**
	 * Builds a TrackListHeader naming the album, with the search URL for the current page, and
	 * either plays the loaded list from position or, in alarm mode, passes it to the alarm screen.
	 */
	private void playTrack(int position) {
		AnchorTrackMoreAdapter adapter = getAdapter();
		
		if (adapter != null) {
			List<MusicItem> items = adapter.getItems();
			
			if(items != null && items.size() > 0) {
				TrackListHeader item = new TrackListHeader();
				item.name = album.title;
				item.source = "Ximalaya";
				item.searchUrl = String.format("http://3rd.ximalaya.com/albums/%s/tracks?i_am=%s&per_page=%s&is_asc=true&page=%s&uni=xxx",
						album.id, "YOUR_XIMALAYA_APP_ID", 50, page);
				item.searched = false;
				
				if(alarmMode) {
					// In alarm mode startIndex gets the 1-based position, so position 0 becomes
					// "1". The name becomes "track title - album title".
					item.startIndex = "" + (position + 1);
					item.name = items.get(position).title + " - " + album.title;
					openAlarmSelect(item, items);
				} else {
					PlayService.playList(item, items, position);
					showPlayView();
				}
			}
		}
	}
	
	/**
	 * Wraps the header and tracks in an AlarmItem named after the header; the cast throws
	 * ClassCastException unless the host activity is an AlarmMusicSelectActivity.
	 */
	private void openAlarmSelect(TrackListHeader item, List<MusicItem> items) {
		AlarmTrackList alarmTrackList = new AlarmTrackList(item, items);
		AlarmItem alarmItem = new AlarmItem("Ximalaya", alarmTrackList);
		alarmItem.setName(item.name);
		((AlarmMusicSelectActivity)getActivity()).onAlarmItemSelected(alarmItem);
	}
	
	/**
	 * Does nothing in alarm mode. STOPPED and PAUSED_PLAYBACK both show the pause drawable,
	 * PLAYING shows the play drawable, and any other string leaves the button as it is.
	 */
	private void updatePlayButton(final String status) {
		if(!alarmMode) {
			if(handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (status.equals("STOPPED")) {
							playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
						} else if (status.equals("PLAYING")) {
							playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
						} else if (status.equals("PAUSED_PLAYBACK")) {
							playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void updateButtons() {
		// The preset button shows only when neither link-device mode nor alarm mode is on.
		if (!AppConfig.linkDeviceMode && !alarmMode) {
			presetButton.setVisibility(View.VISIBLE);
		} else {
			presetButton.setVisibility(View.GONE);
		}
		cancelLoad();
	}
	
	private void cancelLoad() {
	}
	
	private void loadTracks() {
		if(!loading) {
			loading = true;
			reset();
			WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("ximalaya_Loading____"));
			// Asks for 50 tracks of the current page; the reply arrives in loadCallback.
			XimalayaApi.getAlbumTracks(album.id, page, 50, loadCallback);
		}
	}
	
	/**
	 * Converts the reply, dropping entries without a play URL. Example: 50 entries, 3 of them
	 * without a URL, append 47 tracks and leave hasMore true. When nothing has been loaded at all,
	 * both buttons are disabled and the empty view shows.
	 */
	private void appendTracks(List<AlbumItem> albums) {
		List<MusicItem> array = new ArrayList<MusicItem>();
		if (albums != null) {
			for(int i=0; i<albums.size(); i++) {
				AlbumItem item = albums.get(i);
				MusicItem music = toMusicItem(item);
				if(music != null) {
					array.add(music);
				}
			}
		}
		
		if(array == null || array.size() == 0) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		
		if(array != null && array.size() > 0) {
			tracks.addAll(array);
		}
		
		AnchorTrackMoreAdapter adapter = getAdapter();
		List<MusicItem> items = tracks;
		if (items == null || (items != null && items.size() <= 0)) {
			playButton.setEnabled(false);
			presetButton.setEnabled(false);
			showEmptyView(true);
		} 
		
		if (adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The parameter shadows the album field. Title, artist, cover and play URL come from the
	 * entry, while item.album takes the field's title, so every track names the album shown here.
	 * Duration and file size are set to 0.
	 */
	private MusicItem toMusicItem(AlbumItem album) {
		if(album.playUrl == null) {
			return null;
		}
		
		AnchorTrack item = new AnchorTrack();
		item.songId = album.id;
		item.title = album.title;
		item.creator = album.artist;
		item.artist = album.artist;
		item.duration = 0;
		item.album = this.album.title;
		item.fileSize = 0;
		item.source = "Ximalaya";
		item.sourceType = 0;
		item.albumArtUri = album.coverUrl;
		item.playUri = album.playUrl;
		item.lyric = album.lyric;
        item.publishTime = album.publishTime;

		return item;
	}
	
	/**
	 * On success the flag is cleared first, so a load-more can start again, before the tracks are
	 * appended and the play button is synced.
	 */
	XimalayaApi.AlbumTracksCallback loadCallback = new XimalayaApi.AlbumTracksCallback() {
		@Override
		public void onAlbums(List<AlbumItem> albums) {
			loading = false;
			dismissLoading();
			appendTracks(albums);
			finishLoadMore();
			syncPlayState();
		}

		@Override
		public void onError(Throwable e) {
			e.printStackTrace();
			loading = false;
			// A failed page stops further load-more page advances until a later page succeeds.
			hasMore = false;
			
			dismissLoading();
			try {
				AnchorTrackMoreAdapter adapter = getAdapter();
				if (adapter == null) {
					return;
				}
				
				if (tracks == null || (tracks != null && tracks.size() <= 0)) {
					showTipView(true);
				}
				
				adapter.setItems(tracks);
				adapter.notifyDataSetChanged();
			} finally {
				finishLoadMore();
			}
		}
		
	};
	
	private void refreshAdapter() {
		AnchorTrackMoreAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if (data instanceof Event) {
			Event e = (Event)data;
			
			// When a fragment-hide event arrives, the rows are redrawn and the play button is
			// resynced on the handler.
			if (e.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
						syncPlayState();
					}
				});
			}
		}
	}
}
