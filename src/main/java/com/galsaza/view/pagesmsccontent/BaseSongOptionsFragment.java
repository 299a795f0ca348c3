/*
 * Builds the option list for a song's popup menu and carries out the option the user picks. When
 * isReady holds, onCreate creates the AlbumDao, fills optionItems from one of four tables chosen
 * by getOptionMode, and creates the OptionsPopup. showOptionsPopup refreshes a few items in mode
 * 0, shows the popup and attaches a click listener for the current mode. The default-mode actions
 * all read the track at optionsPopup.selectedIndex in optionsPopup.musicItems, so setTrackList
 * must run before the popup is shown. In the other modes, clicks only reach onSubOptionSelected or
 * onNapsterActionN hooks, which subclasses override.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.oeaudio.oeplayer.R;
import app.theme.AppConfig;
import com.skin.ResourceUtils;
import com.galsaza.action.AlbumDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MusicItem;
import com.galsaza.model.OptionItem;
import com.galsaza.model.tidal.TidalArtistQuery;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.service.DeviceSession;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.AppUtils;
import com.galsaza.view.popup.OptionsPopup;
import com.galsaza.view.pagesmsccontent.mymusic.PlaylistFragment;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalAlbumsFragment;
import com.galsaza.view.pagesmsccontent.tidal.pages.TidalArtistsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.teleal.cling.support.c.a.b.b.BrowsedQueue;
import org.teleal.cling.support.c.a.b.f.TrackListHeader;
import org.teleal.cling.support.c.a.f.LocalSource;

/**
 * Subclasses must supply isReady and may override getOptionMode and the empty hook methods. Every
 * public operation does nothing while isReady is false.
 */
public abstract class BaseSongOptionsFragment extends BaseContentFragment2 {
	protected AlbumDao actionManager;
	/**
	 * Entries are resource keys, not display text: each one is resolved through
	 * ResourceUtils.getString to become an item title.
	 */
	public String[] optionTitles;//歌曲的选项
	public boolean showCheckboxes = false;


	/**
	 * 是否可以编辑
	 */
	public void setCanEdit(boolean canEdit) {
		// canEdit is only read when loadOptions or setOption6Enabled/setOption7Enabled run, so
		// changing it later does not alter items that are already built.
		this.canEdit = canEdit;
	}

	public boolean canEdit = false;

	/**
	 * 使用的favorite tag
	 */
	public void setFavoriteTag(String tag) {
		// A null tag makes removeFromFavorite fall back to the built-in tag string.
		this.favoriteTag = tag;
	}

	private String favoriteTag = null;

	/**
	 * Cleared and refilled from the device queue each time playNext fetches the current playlist.
	 */
	protected List<MusicItem> queueTracks = new java.util.ArrayList<MusicItem>();
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment. Failure callbacks in playNext use it for their UI work.
	 */
	Handler mainHandler = new Handler();

	/**
	 * Stays null unless isReady was true in onCreate. Every method that touches it first checks
	 * isReady.
	 */
	protected OptionsPopup optionsPopup = null;//歌曲的option弹窗
	/**
	 * Setters and playNext index this list by position. The builders below give each known item an
	 * id equal to its position, so get(6) is the item with id 6.
	 */
	public List<OptionItem> optionItems = new ArrayList<OptionItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If isReady is false here, actionManager and optionsPopup are never created.
		if (isReady()) {
			this.actionManager = new AlbumDao();
			loadOptions();
			optionsPopup = new OptionsPopup(getActivity());
		}
	}

	/**
	 * 0 selects the default table. 1, 2 and 4 select the other loaders, and any other value also
	 * falls back to the default table.
	 */
	protected int getOptionMode() {
		return 0;
	}

	/**
	 * Each call clears and rebuilds optionItems, so any visibility set earlier through the setters
	 * is lost.
	 */
	public void loadOptions() {
		if (isReady()) {
			int mode = getOptionMode();
			if (mode == 1) {
				loadNapsterOptions();
			} else if (mode == 2) {
				loadDeezerOptions();
			} else if (mode == 4) {
				loadIHeartRadioOptions();
			} else {
				// If the array lookup returns null, optionItems is left untouched rather than
				// cleared.
				optionTitles = ResourceUtils.getStringArray("song_options");
				if (optionTitles != null) {
					if (null != optionItems) {
						optionItems.clear();
					}
					for (int i = 0; i < optionTitles.length; i++) {
						OptionItem item = new OptionItem();
						item.title = ResourceUtils.getString(optionTitles[i]);
						// Ids match positions only for 0 and 3 to 9. Positions 1, 2 and anything
						// past 9 get id -1 and stay hidden and disabled, so a ten-entry array
						// yields eight usable items.
						switch (i) {
							case 0:
								// The remove entry starts hidden; updateAddState shows it only
								// when the selected track is a favorite.
								item.visible = false;
								item.enabled = true;
								item.id = 0;
								item.iconRes = R.drawable.icon_option0;
								break;
							case 3:
								item.visible = true;
								item.enabled = true;
								item.id = 3;
								item.iconRes = R.drawable.icon_option1;
								break;
							case 4:
								item.visible = true;
								item.enabled = true;
								item.id = 4;
								item.iconRes = R.drawable.icon_option2;
								break;
							case 5:
								item.visible = true;
								item.enabled = true;
								item.id = 5;
								item.iconRes = R.drawable.icon_option3;
								break;
							case 6://跳转到artists列表
								item.visible = true;
								item.enabled = true;
								// Under restrictBrowseOptions, the artist and album jumps stay
								// hidden unless canEdit was set before loading.
								if (AppConfig.restrictBrowseOptions && !canEdit)
									item.visible = false;
								item.id = 6;
								item.iconRes = R.drawable.icon_option4;
								break;
							case 7://跳转到albums列表
								item.visible = true;
								item.enabled = true;
								if (AppConfig.restrictBrowseOptions && !canEdit)
									item.visible = false;
								item.id = 7;
								item.iconRes = R.drawable.icon_option5;
								break;
							// Items 8 and 9 start hidden. A subclass must show them with
							// setItemVisible and override onOption8/onOption9 to give them an
							// action.
							case 8:
								item.visible = false;
								item.enabled = true;
								item.id = 8;
								item.iconRes = R.drawable.icon_option7_an;
								break;
							case 9:
								item.visible = false;
								item.enabled = true;
								item.id = 9;
								item.iconRes = R.drawable.icon_option6_an;
								break;
							default:
								item.visible = false;
								item.enabled = false;
								item.id = -1;
								item.iconRes = 0;
								break;
						}
						optionItems.add(item);
					}
				}
			}
		}
	}

	/**
	 * Every item in this table starts hidden, so the subclass decides what appears, for example
	 * with setItemsVisible. Ids equal positions 0 to 14, and any extra entry gets id -1.
	 */
	private void loadNapsterOptions() {
		optionTitles = ResourceUtils.getStringArray("napster_song_options_array");
		if (optionTitles != null) {
			if (null != optionItems) {
				optionItems.clear();
			}
			for (int i = 0; i < optionTitles.length; i++) {
				OptionItem item = new OptionItem();
				item.title = ResourceUtils.getString(optionTitles[i]);
				switch (i) {
					case 0:
						item.visible = false;
						item.enabled = true;
						item.id = 0;
						item.iconRes = R.drawable.icon_option_save_playlist;
						break;
					case 1:
						item.visible = false;
						item.enabled = true;
						item.id = 1;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 2:
						item.visible = false;
						item.enabled = true;
						item.id = 2;
						item.iconRes = R.drawable.icon_option2;
						break;
					case 3:
						item.visible = false;
						item.enabled = true;
						item.id = 3;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 4:
						item.visible = false;
						item.enabled = true;
						item.id = 4;
						item.iconRes = R.drawable.icon_option_12;
						break;
					case 5:
						item.visible = false;
						item.enabled = true;
						item.id = 5;
						item.iconRes = R.drawable.icon_option_12;
						break;
					case 6:
						item.visible = false;
						item.enabled = true;
						item.id = 6;
						item.iconRes = R.drawable.icon_option3;
						break;
					case 7:
						item.visible = false;
						item.enabled = true;
						item.id = 7;
						item.iconRes = R.drawable.icon_option1;
						break;
					case 8:
						item.visible = false;
						item.enabled = true;
						item.id = 8;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 9:
						item.visible = false;
						item.enabled = true;
						item.id = 9;
						item.iconRes = R.drawable.icon_option5_an;
						break;
					case 10:
						item.visible = false;
						item.enabled = true;
						item.id = 10;
						item.iconRes = R.drawable.icon_option_play_track_radio;
						break;
					case 11:
						item.visible = false;
						item.enabled = true;
						item.id = 11;
						item.iconRes = R.drawable.icon_option_play_track_radio;
						break;
					case 12:
						item.visible = false;
						item.enabled = true;
						item.id = 12;
						item.iconRes = R.drawable.icon_option_play_track_radio;
						break;
					case 13:
						item.visible = false;
						item.enabled = true;
						item.id = 13;
						item.iconRes = R.drawable.icon_option8;
						break;
					case 14:
						item.visible = false;
						item.enabled = true;
						item.id = 14;
						item.iconRes = R.drawable.icon_option0;
						break;
					default:
						item.visible = false;
						item.enabled = false;
						item.id = -1;
						item.iconRes = 0;
						break;
				}
				optionItems.add(item);
			}
		}
	}

	/**
	 * Same pattern as the other tables, with ids 0 to 7 that all start hidden. Clicks on these
	 * items reach onSubOptionSelected through ExtendedOptionListener.
	 */
	private void loadDeezerOptions() {
		optionTitles = ResourceUtils.getStringArray("deezer_song_options_array");
		if (optionTitles != null) {
			if (null != optionItems) {
				optionItems.clear();
			}
			for (int i = 0; i < optionTitles.length; i++) {
				OptionItem item = new OptionItem();
				item.title = ResourceUtils.getString(optionTitles[i]);
				switch (i) {
					case 0:
						item.visible = false;
						item.enabled = true;
						item.id = 0;
						item.iconRes = R.drawable.icon_option1;
						break;
					case 1:
						item.visible = false;
						item.enabled = true;
						item.id = 1;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 2:
						item.visible = false;
						item.enabled = true;
						item.id = 2;
						item.iconRes = R.drawable.icon_option2;
						break;
					case 3:
						item.visible = false;
						item.enabled = true;
						item.id = 3;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 4:
						item.visible = false;
						item.enabled = true;
						item.id = 4;
						item.iconRes = R.drawable.icon_option0;
						break;
					case 5:
						item.visible = false;
						item.enabled = true;
						item.id = 5;
						item.iconRes = R.drawable.icon_option3;
						break;
					case 6:
						item.visible = false;
						item.enabled = true;
						item.id = 6;
						item.iconRes = R.drawable.icon_option4;
						break;
					case 7:
						item.visible = false;
						item.enabled = true;
						item.id = 7;
						item.iconRes = R.drawable.icon_option5_an;
						break;
					default:
						item.visible = false;
						item.enabled = false;
						item.id = -1;
						item.iconRes = 0;
						break;
				}
				optionItems.add(item);
			}
		}
	}

	/**
	 * Ids 0 to 2, all starting hidden. In mode 4, BasicOptionListener forwards a click on them to
	 * onSubOptionSelected.
	 */
	private void loadIHeartRadioOptions() {
		optionTitles = ResourceUtils.getStringArray("iheartradio_song_options_array");
		if (optionTitles != null) {
			if (null != optionItems) {
				optionItems.clear();
			}
			for (int i = 0; i < optionTitles.length; i++) {
				OptionItem item = new OptionItem();
				item.title = ResourceUtils.getString(optionTitles[i]);
				switch (i) {
					case 0:
						item.visible = false;
						item.enabled = true;
						item.id = 0;
						item.iconRes = R.drawable.icon_option7_an;
						break;
					case 1:
						item.visible = false;
						item.enabled = true;
						item.id = 1;
						item.iconRes = R.drawable.icon_option1;
						break;
					case 2:
						item.visible = false;
						item.enabled = true;
						item.id = 2;
						item.iconRes = R.drawable.icon_option6_an;
						break;
					default:
						item.visible = false;
						item.enabled = false;
						item.id = -1;
						item.iconRes = 0;
						break;
				}
				optionItems.add(item);
			}
		}
	}

	/**
	 * Gives the popup the track list and selected index. playNext, the favorite actions and the
	 * browse actions all read the selected track back from the popup.
	 */
	protected void setTrackList(List<MusicItem> tracks, int index) {
		if (isReady()) {
			optionsPopup.setTrackList(tracks, index);
		}
	}

	public abstract boolean isReady();

	/**
	 * The refresh, the item hand-off and the listener wiring all happen on every call, so a
	 * subclass only needs to update optionItems or the track list before calling.
	 */
	protected void showOptionsPopup(View parent) {
		if (isReady()) {
			int mode = getOptionMode();
			// Only mode 0 refreshes items 0, 3 and 5; in other modes they keep their last state.
			if (mode == 0) {
				updatePlayNextState();
				updateAddState();
			}

			// Handed over after the refresh so the popup shows the current visible and enabled
			// flags.
			optionsPopup.setOptionItems(optionItems);
			optionsPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			optionsPopup.setOnDismissListener(new OptionsPopup.OnDismissListener() {
				@Override
				public void onDismissed() {
					onPopupDismissed();
				}
			});

			// Mode 1 maps ids to onNapsterActionN, mode 2 and mode 4 map them to
			// onSubOptionSelected, and every other mode uses the anonymous listener below.
			if (mode == 1) {
				optionsPopup.setOnOptionClickListener(new NapsterOptionListener());
			} else if (mode == 2) {
				optionsPopup.setOnOptionClickListener(new ExtendedOptionListener());
			} else if (mode == 4) {
				optionsPopup.setOnOptionClickListener(new BasicOptionListener());
			} else {
				optionsPopup.setOnOptionClickListener(new OptionsPopup.OnOptionClickListener() {
					@Override
					public void onOptionClick(int index, List<OptionItem> items) {
						// Dispatch goes by the item's id, not its position. Items with id -1, or
						// ids 1 and 2 in this table, reach the default branch and do nothing.
						OptionItem option = items.get(index);
						switch (option.id) {
							case 0:

								removeFromFavorite();
								break;

							case 3:
								addToFavorite();
								break;
							case 4:
								openPlaylistFragment();
								break;
							case 5://play next
								playNext();
								break;
							case 6://跳转到artists列表
								openArtists();
								break;
							case 7://跳转到albums列表
								openAlbums();
								break;
							case 8:
								onOption8();
								break;
							case 9:
								onOption9();
								break;
							default:
								break;
						}
					}
				});
			}
		}
	}

	/**
	 * Receives the clicked item's id: 0 to 7 in mode 2 and 0 to 2 in mode 4. Ids outside those
	 * ranges are ignored before this is called.
	 */
	protected void onSubOptionSelected(int subOption) {
	}

	/**
	 * callbacks from options popup
	 */
	class BasicOptionListener implements OptionsPopup.OnOptionClickListener {

		/**
		 * Forwards ids 0 to 2 unchanged to onSubOptionSelected; any other id is dropped.
		 */
		@Override
		public void onOptionClick(int index, List<OptionItem> items) {
			OptionItem option = items.get(index);
			switch (option.id) {
				case 0:
					onSubOptionSelected(0);
					break;
				case 1:
					onSubOptionSelected(1);
					break;
				case 2:
					onSubOptionSelected(2);
					break;
				default:
					break;
			}
		}
	}

	;

	/**
	 * Forwards ids 0 to 7 unchanged to onSubOptionSelected; any other id is dropped.
	 */
	class ExtendedOptionListener implements OptionsPopup.OnOptionClickListener {
		@Override
		public void onOptionClick(int index, List<OptionItem> items) {
			OptionItem option = items.get(index);

			switch (option.id) {
				case 0:
					onSubOptionSelected(0);
					break;
				case 1:
					onSubOptionSelected(1);
					break;
				case 2:
					onSubOptionSelected(2);
					break;
				case 3:
					onSubOptionSelected(3);
					break;
				case 4:
					onSubOptionSelected(4);
					break;
				case 5:
					onSubOptionSelected(5);
					break;
				case 6:
					onSubOptionSelected(6);
					break;
				case 7:
					onSubOptionSelected(7);
					break;

				default:
					break;
			}
		}
	}

	;

	/**
	 * Calls the onNapsterActionN hook whose number equals the clicked id, for ids 0 to 14.
	 */
	class NapsterOptionListener implements OptionsPopup.OnOptionClickListener {
		@Override
		public void onOptionClick(int index, List<OptionItem> items) {
			OptionItem option = items.get(index);
			switch (option.id) {
				case 0:
					onNapsterAction0();
					break;
				case 1:
					onNapsterAction1();
					break;
				case 2:
					onNapsterAction2();
					break;
				case 3:
					onNapsterAction3();
					break;
				case 4:

					onNapsterAction4();
					break;
				case 5:

					onNapsterAction5();
					break;
				case 6:

					onNapsterAction6();
					break;
				case 7:

					onNapsterAction7();
					break;

				case 8:

					onNapsterAction8();
					break;
				case 9:

					onNapsterAction9();
					break;
				case 10:

					onNapsterAction10();
					break;
				case 11:

					onNapsterAction11();
					break;
				case 12:
					onNapsterAction12();
					break;
				case 13:
					onNapsterAction13();
					break;
				case 14:
					onNapsterAction14();
					break;
				default:
					break;
			}
		}
	}

	;

	/**
	 * Runs from the dismiss listener attached in showOptionsPopup; the base version does nothing.
	 */
	public void onPopupDismissed() {
	}

	/** After a list starts playing: shows the speaker now playing, the main screen's middle page. */
	protected void showPlayView() {
		// Has no effect when the host activity is not a MusicContentPagersActivity.
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).selectMiddlePage(true);
		}
	}

	/**
	 * Despite the name, this changes visibility, not the enabled flag. Under restrictBrowseOptions
	 * without canEdit it always hides the item. It throws if optionItems has fewer than seven
	 * entries.
	 */
	public void setOption6Enabled(boolean nenabled) {
		if (isReady()) {
			if (AppConfig.restrictBrowseOptions && !canEdit)
				nenabled = false;
			if (true == nenabled) {
				optionItems.get(6).visible = true;
			} else {
				optionItems.get(6).visible = false;
			}
		}
	}

	/**
	 * Also sets visibility, not the enabled flag, and it has no restrictBrowseOptions check.
	 */
	public void setOption4Enabled(boolean nenabled) {
		if (isReady()) {
			optionItems.get(4).visible = nenabled;
		}
	}

	public void setOption7Enabled(boolean nenabled) {
		if (isReady()) {
			if (AppConfig.restrictBrowseOptions && !canEdit)
				nenabled = false;
			if (true == nenabled) {
				optionItems.get(7).visible = true;
			} else {
				optionItems.get(7).visible = false;
			}
		}
	}

	/**
	 * In mode 0, showOptionsPopup runs updateAddState, which overwrites item 0's visibility unless
	 * hideAddFavoriteOption is set.
	 */
	public void setOption0Visible(boolean visible) {
		if (isReady()) {
			if (true == visible) {
				optionItems.get(0).visible = true;
			} else {
				optionItems.get(0).visible = false;
			}
		}

	}

	/**
	 * Item 3 is hidden when AppConfig.hideAddFavoriteOption is set or when the selected track is
	 * already a favorite; item 0 (remove) shows only for a favorite. This reads the popup's track list and selected index, so both must be
	 * set first.
	 */
	public void updateAddState() {
		if (isReady()) {
			if (AppConfig.hideAddFavoriteOption) {
				optionItems.get(3).visible = false;
			} else {
				// When hideAddFavoriteOption is set, only item 3 is changed and item 0 keeps
				// whatever visibility it had.
				boolean isFav = actionManager.isFavorite(optionsPopup.musicItems.get(optionsPopup.selectedIndex));
				optionItems.get(0).visible = isFav;
				if (true == isFav) {
					optionItems.get(3).visible = false;
				} else {
					optionItems.get(3).visible = true;
				}
			}
		}

	}

	/**
	 * Only acts for tracks whose sourceType is "Tidal". For any other track nothing happens and
	 * the popup stays open.
	 */
	protected void openArtists() {
		if (isReady()) {
			MusicItem item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
			if (item.sourceType.equals("Tidal")) {
				TidalArtistsFragment newFrag = new TidalArtistsFragment();
				TidalArtistQuery query = new TidalArtistQuery();
				// The query carries the track's artist name and id into the new fragment before it
				// is added to R.id.vfrag with addFragment's flag set to true.
				query.artist = item.artist;
				query.artistId = item.artistId;
				newFrag.load(query, "artists");
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFrag, true);
				FragmentHelper.attachFragment(getActivity(), this);
				optionsPopup.dismiss();
			}
		}
	}

	/**
	 * Only acts for tracks whose sourceType is "Tidal"; the album fragment is loaded from a
	 * TidalContentItem built out of the selected MusicItem.
	 */
	protected void openAlbums() {
		if (isReady()) {
			MusicItem item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
			if (item.sourceType.equals("Tidal")) {
				TidalAlbumsFragment newFrag = new TidalAlbumsFragment();
				TidalContentItem tc = TidalContentItem.fromMusicItem(item);
				newFrag.load(tc, "albums", false, true);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFrag, true);
				FragmentHelper.attachFragment(getActivity(), this);
				optionsPopup.dismiss();
			}
		}
	}

	/**
	 * "Tidal" tracks go to the onTidalRemoveFavorite hook, and other tracks are deleted through
	 * AlbumDao. The popup is dismissed in both cases.
	 */
	public void removeFromFavorite() {
		if (isReady()) {
			MusicItem item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
			if (item.sourceType.equals("Tidal")) {
				onTidalRemoveFavorite();
			} else {
				if (this.favoriteTag == null)
					actionManager.deleteSong(item, "@Favorite5_@_2_@_0Default");
				else
					actionManager.deleteSong(item, favoriteTag);
			}
			optionsPopup.dismiss();
		}
	}

	/**
	 * Empty hook for removing a favorite from the "Tidal" source.
	 */
	public void onTidalRemoveFavorite() {

	}

	/**
	 * Non-"Tidal" tracks are inserted under the built-in tag only when isFavorite is false, so a
	 * repeat add shows the failed message instead of inserting again. favoriteTag is not used
	 * here.
	 */
	public void addToFavorite() {
		if (isReady()) {
			MusicItem item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
			if (item.sourceType.equals("Tidal")) {
				onTidalFavorite();
			} else {
				if (!actionManager.isFavorite(item)) {
					actionManager.insertSong(item, "@Favorite5_@_2_@_0Default");
					WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_successfully"));
				} else {
					WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
				}
			}
			optionsPopup.dismiss();
		}
	}

	/**
	 * Empty hook for adding a favorite from the "Tidal" source.
	 */
	public void onTidalFavorite() {

	}

	/**
	 * Called when the default-mode item with id 8 is clicked; the base version does nothing.
	 */
	public void onOption8() {
	}

	/**
	 * Called when the default-mode item with id 9 is clicked; the base version does nothing.
	 */
	public void onOption9() {
	}

	/**
	 * "Tidal" tracks open TabTidalMgtActivity with the track in the "ADD_TO_PLAYLIST" extra. Other
	 * tracks push a PlaylistFragment in add mode onto the back stack.
	 */
	public void openPlaylistFragment() {

		if (isReady()) {
			MusicItem item = optionsPopup.musicItems.get(optionsPopup.selectedIndex);
			if (item.sourceType.equals("Tidal")) {
				Intent it = new Intent(getActivity(), TabTidalMgtActivity.class);
				it.putExtra("ADD_TO_PLAYLIST", item);
				startActivity(it);
			} else {
				FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
				PlaylistFragment frag = new PlaylistFragment();
				frag.setAddMode(true);
				frag.setItemToAdd(item);
				frag.setOpenedFromOptions(true);
				trans.add(R.id.vfrag, frag);
				trans.addToBackStack(null);
				// commitAllowingStateLoss lets the transaction commit even after the activity has
				// saved its state, at the cost of that change possibly not being restored.
				trans.commitAllowingStateLoss();
				FragmentHelper.attachFragment(getActivity(), this);
			}
			optionsPopup.dismiss();
		}
	}

	/**
	 * Runs only while item 5 is enabled, a flag that updatePlayNextState sets. It removes any copy
	 * of the selected track from the device queue and then adds the track again with a fixed
	 * request. When the track is already playing, or the device is not playing a song list, it
	 * shows a message and leaves the popup open.
	 */
	public void playNext() {
		if (isReady()) {
			if (true == optionItems.get(5).enabled) {
				MusicItem targetToPlay = optionsPopup.musicItems.get(optionsPopup.selectedIndex);

				String udn = null;
				// Only tracks from the local source get a device UDN, so only they are passed
				// through PlayService.resolveMusicItem.
				if (targetToPlay.sourceType.equals(LocalSource.TYPE)) {
					udn = AppUtils.getDeviceUdn(WAApplication.instance);
				}
				if (udn != null) {
					targetToPlay = PlayService.resolveMusicItem(targetToPlay.sourceType, udn, targetToPlay);
				}
				// first check current playing is the same
				final DeviceInfo device = WAApplication.instance.currentDevice;
				// This is the same play-medium test updatePlayNextState uses: a network or local
				// song list must be playing.
				if (null != device && ((device.playStatus.getPlayMedium().contains("SONGLIST-NETWORK")) || device.playStatus.getPlayMedium().contains("SONGLIST-LOCAL"))) {
					MusicItem curItem = WAApplication.instance.currentDevice.playStatus.currentTrack;
					// The track counts as already playing when title, album and artist all match,
					// so a different edition with the same three fields also counts.
					if (curItem.title.equals(targetToPlay.title)
							&& curItem.album.equals(targetToPlay.album)
							&& curItem.artist.equals(targetToPlay.artist)
							) {
						WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_The_music_is_playing"));
						return;
					} else {
						// Every completion path below hides this loading indicator again.
						WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("content_Please_wait"));
						final MusicItem selected = targetToPlay;

						PlayService.getCurrentPlaylist(new DeviceSession.PlaylistCallback() {
							@Override
							public void onSuccess(BrowsedQueue result) {
								if (null != queueTracks) {
									queueTracks.clear();
								}
								for (int i = 0; i < result.tracks.size(); i++) {
									MusicItem item = result.tracks.get(i);

									// A queue entry with neither creator nor artist gets
									// "<unknown>" in both fields before the match loop compares
									// them.
									if (TextUtils.isEmpty(item.creator) && TextUtils.isEmpty(item.artist)) {
										item.creator = "<unknown>";
										item.artist = "<unknown>";
									}

									queueTracks.add(item);
								}

								// An empty queue matches nothing, so the track is inserted.
								if (queueTracks != null) {
									// 1-based position of the selected track in the queue
									int idx = 1;
									boolean contains = false;
									for (MusicItem item : queueTracks) {
										// A match needs the same title and album plus the same
										// artist or creator. For example, with a queue of A, B, C
										// and the selected track matching B, the loop stops with
										// idx 2.
										if (item.title.equals(selected.title)
												&& item.album.equals(selected.album)
												&& (item.artist.equals(selected.artist) || item.creator.equals(selected.creator)
										)
												) {
											contains = true;
											break;
										}
										idx++;
									}
									// When the track is not in the queue, it is added directly
									// with the same request and arguments the replace branch uses.
									if (contains == false) {
										TrackListHeader req = new TrackListHeader();
										req.name = "CurrentQueue";
										req.source = "";
										req.searchUrl = "";
										req.searched = false;
										req.queueAction = "2";
										PlayService.addToQueue(req, selected, 1, new ServiceCallback() {
											@Override
											public void onSuccess(Map result) {
												WAApplication.instance.showLoading(getActivity(), false, null);
												WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Next_To_Play") + " " + selected.title);

											}

											@Override
											public void onFailure(Throwable error) {
												WAApplication.instance.showLoading(getActivity(), false, null);
												WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
											}
										});
									} else {
										final int idx2 = idx;
										// Queue positions are 1-based because idx starts at 1, so
										// a match at the third queue entry calls deleteFromQueue(3,
										// 3). Once that succeeds, the selected track is added with
										// the same request the not-found branch uses.
										PlayService.deleteFromQueue(idx2, idx2, new ServiceCallback() {
											@Override
											public void onSuccess(Map result) {
												final TrackListHeader req2 = new TrackListHeader();
												req2.name = "CurrentQueue";
												req2.source = "";
												req2.searchUrl = "";
												req2.searched = false;
												req2.queueAction = "2";

												PlayService.addToQueue(req2, selected, 1, new ServiceCallback() {
													@Override
													public void onSuccess(Map result) {
														WAApplication.instance.showLoading(getActivity(), false, null);
														WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Next_To_Play") + " " + selected.title);
													}

													@Override
													public void onFailure(Throwable error) {
														WAApplication.instance.showLoading(getActivity(), false, null);
														WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
													}
												});
											}

											@Override
											public void onFailure(Throwable error) {
												// On failure, the loading and message updates run
												// through mainHandler, on the looper it was created
												// with.
												mainHandler.post(new Runnable() {
													@Override
													public void run() {
														WAApplication.instance.showLoading(getActivity(), false, null);
														WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
													}
												});
											}
										});
									}
								}
							}

							@Override
							public void onFailure(Throwable error) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										WAApplication.instance.showLoading(getActivity(), false, null);
										WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
									}
								});
							}

						});
						// Dismissed as soon as the queue request starts, before any result
						// arrives.
						optionsPopup.dismiss();
					}


				} else {
					// Either no device is selected or it is not playing a song list.
					WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("content_Unable_to_complete_this_operation"));
				}


			}
		}

	}

	/**
	 * Only showOptionsPopup in mode 0 calls this, so in the other modes item 5 keeps its last
	 * enabled flag.
	 */
	public void updatePlayNextState() {
		if (isReady()) {
			final DeviceInfo device = WAApplication.instance.currentDevice;
			if (null != device && ((device.playStatus.getPlayMedium().contains("SONGLIST-NETWORK")) || device.playStatus.getPlayMedium().contains("SONGLIST-LOCAL"))) {
				optionItems.get(5).enabled = true;
			} else {
				optionItems.get(5).enabled = false;
			}
		}
	}


	//NAPSTER

	public void onNapsterAction0() {
	}

	/**
	 * onNapsterAction0 through onNapsterAction14 are empty hooks, one for each id routed by
	 * NapsterOptionListener, for subclasses to override.
	 */
	public void onNapsterAction1() {
	}

	public void onNapsterAction2() {
	}

	public void onNapsterAction3() {
	}

	public void onNapsterAction4() {
	}

	public void onNapsterAction5() {
	}

	public void onNapsterAction6() {
	}

	public void onNapsterAction7() {
	}

	public void onNapsterAction8() {
	}

	public void onNapsterAction9() {
	}

	public void onNapsterAction10() {
	}

	public void onNapsterAction11() {
	}

	public void onNapsterAction12() {
	}

	public void onNapsterAction13() {
	}

	public void onNapsterAction14() {
	}

	/**
	 * Indexes optionItems by position, which matches the item id for every defined table entry.
	 * Throws if the index is outside the list.
	 */
	public void setItemEnabled(int index, boolean enabled) {
		if (isReady()) {
			optionItems.get(index).enabled = enabled;
		}
	}

	/**
	 * Useful in modes 1, 2 and 4, where every item starts hidden and must be shown explicitly.
	 */
	public void setItemVisible(int index, boolean visible) {
		if (isReady()) {
			optionItems.get(index).visible = visible;
		}
	}

	/**
	 * Applies the same flag to each listed position; for example, setItemsVisible(true, 0, 2)
	 * shows items 0 and 2 and leaves the rest unchanged.
	 */
	public void setItemsVisible(boolean visible, int... indexes) {
		if (isReady()) {
			for (int i = 0; i < indexes.length; i++) {
				optionItems.get(indexes[i]).visible = visible;
			}
		}

	}

}
