/*
 * Singleton Observable that assembles the app's side-menu entries from config flags and the
 * current device, and pushes Event objects to its observers. setDeviceId drives it. A first or
 * changed id refreshes the play mode from UpnpDeviceStore and, when WAApplication has a current
 * device, rebuilds the extra service items and sends a menu event, followed by TYPE_UUID_CHANGED.
 * An unchanged id sends TYPE_UUID_SAME_DISPLAY instead. Menu events carry one list in a fixed
 * order: main items, extra service items, the optional add-more-services entry, then the source
 * (PLM) entries. One ReentrantLock guards extraMenuItems and the setChanged/notifyObservers pairs,
 * and observers run synchronously on the caller's thread while that lock is held.
 */
package com.galsaza.model.menu;

import android.content.Intent;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;
import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MenuItem;
import com.galsaza.model.PlayQueue;
import com.galsaza.model.modebits.ModeBits;
import com.galsaza.model.modebits.ModeState;
import com.galsaza.model.modebits.SourceFlags;
import com.galsaza.model.services.ServiceMenuItems;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.jabees.JabeesMcuEvent;
import com.galsaza.utils.mcu.loogwood.LoogwoodMcuEvent;
import com.galsaza.utils.mcu.youzhuan.YouzhuanMcuEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This manager maintains menu items state (including the visibility and order)
 * depending on the device mode bits.
 */
public class MenuManager extends Observable {

    /**
     * The holder class is initialised on the first getInstance call, so the JVM's
     * class-initialisation rules create exactly one instance without explicit locking.
     */
    private static class SingletonHolder {
        public static MenuManager instance = new MenuManager();
    }

    /** Service menu items added after the main items */
    private List<MenuItem> extraMenuItems = new ArrayList<MenuItem>();
    /** Thread lock for the observable */
    private ReentrantLock lock = new ReentrantLock();
    /** The state of the device */
    ModeState modeState = new ModeState();

    /**
     * The id of the current selected device.
     */
    private String deviceId;
    /**
     * Equal to deviceId after the first setDeviceId call and to the old deviceId afterwards; it is
     * read only for the change check in setDeviceId.
     */
    private String previousDeviceId;
    /**
     * Filled by loadAddMoreTitle during notifyMenuUpdated and null until the first menu update,
     * which is why both list builders fall back to fetching the string themselves.
     */
    private String addMoreServicesTitle;

    /**
     * Set true on a first or changed device id and false when the same id is set again; the
     * TYPE_INTERNET_CHANGED event carries no value, and this flag is exposed through
     * isInternetAvailable.
     */
    private boolean internetAvailable = false;

    public static MenuManager getInstance() {
        return SingletonHolder.instance;
    }

    private MenuManager() {
    }

    /**
     * Shared with SourceFlags.sourceIdFromName, which returns the current mode as its fallback
     * result.
     */
    public ModeState getModeState() {
        return modeState;
    }

    public boolean isInternetAvailable() {
        return internetAvailable;
    }

    public void setInternetAvailable(boolean available) {
        internetAvailable = available;
    }

    /**
     * Sets the current device and notifies observers whether it changed.
     * 
     * @param id
     *            The device's id
     */
    public void setDeviceId(String id) {
        // Starts as changed and only the else branch can clear it. The first branch reaches
        // notifyUuidChanged, which already fires TYPE_INTERNET_CHANGED, so on a first or changed
        // id observers get that event twice.
        boolean uuidChanged = true;
        if (deviceId == null) {
            deviceId = id;
            previousDeviceId = id;
            setInternetAvailable(true);
            updateModeFromDevice();
            handleUuidChange();
        } else {
            previousDeviceId = deviceId;
            deviceId = id;
            // deviceId is non-null in this branch, so equals cannot throw. A null id compares
            // unequal and counts as a change; it also leaves deviceId null, so the next call takes
            // the first branch again.
            uuidChanged = !previousDeviceId.equals(deviceId);

            if (uuidChanged) {
                setInternetAvailable(true);
                updateModeFromDevice();
                notifyUuidChanged();
            } else {
                setInternetAvailable(false);
                notifyUuidSame();
            }

        }
        notifyInternetChanged();
    }

    private void updateModeFromDevice() {
        // If the store has no entry for the id, the mode stays as it is. sourceIdFromName also
        // returns the current mode for unknown or null medium names, so setMode then leaves the
        // mode unchanged.
        DeviceInfo deviceItem = UpnpDeviceStore.getInstance().get(deviceId);
        if (deviceItem != null)
            modeState.setMode(SourceFlags.sourceIdFromName(deviceItem.playStatus.getPlayMedium()));
    }

    /**
     * Returns a fresh mutable list on each call, because notifyMenuUpdated and notifyPlmChanged
     * append further items to it. The order is search (if AppConfig.showSearch), favorite (unless
     * hideFavorite), then My Music, which is always added, so the list is never empty.
     */
    public List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        WAApplication.instance.getResources();
        String strSearch = ResourceUtils.getString("search_Search");
        String strFav = ResourceUtils.getString("favorite_Favorites");
        String strMymusic = ResourceUtils.getString("mymusic_My_Music");
        String strHymagesshop = ResourceUtils.getString("title_hymshop");
        String strHymagesMusic = ResourceUtils.getString("title_hymmusic");

        if (AppConfig.showSearch) {
            items.add(new MenuItem(R.drawable.select_icon_menu_search, strSearch, "search"));
        }

        if (!AppConfig.hideFavorite) {
            items.add(new MenuItem(R.drawable.select_icon_menu_favorite, strFav, "favorite"));
        }

        items.add(new MenuItem(R.drawable.select_icon_menu_mymusic, strMymusic, "music"));

        if (WAApplication.instance.currentDevice == null)
            return items;
        return items;
    }

    /**
     * Build the set of PLM related items
     * 
     * @return Set of items to be added to the end of the menu
     */
    public List<MenuItem> buildPlmItems() {
        // Stays null when light mode or hidePlmItems is set, and callers treat that as no source
        // section; with no current device the result is an empty list instead.
        List<MenuItem> items = null;

        if (!AppFlags.isLightMode && !AppConfig.hidePlmItems) {
            items = new ArrayList<MenuItem>();
            DeviceInfo deviceItem_t = WAApplication.instance.currentDevice;

            if (deviceItem_t != null) {
                int bitmask = deviceItem_t.status.deviceProperty.bitmask;
                int devicemask = deviceItem_t.status.deviceProperty.deviceMask;
                int sourcemask = deviceItem_t.status.deviceProperty.sourceMask;
                int loopMode = deviceItem_t.status.deviceProperty.loopMode;
                WAApplication.instance.getResources();
                // Combines the device's three masks into the flags that SourceFlags.isVisible
                // tests by bit number.
                ModeBits flags = new ModeBits(sourcemask, devicemask, bitmask);
                // The divider goes in first and is removed at the end if no source entry followed
                // it; isShown records whether any entry was added.
                MenuItem separate = new MenuItem(R.drawable.icon_menu_plm_line, "beautiful_dividing_line", "plm_sperator");
                separate.setType(MenuItem.MenuItemType.TYPE_SEPERATOR_GROUP);
                items.add(separate);
                boolean isShown = false;
                // Each block tests one visibility bit, and the block order fixes the menu order:
                // line-in, Bluetooth, line-in 2, radio, USB, TF card, optical, RCA. Line-in can be
                // forced by AppConfig.forceLineIn, but it is not added in Alexa mode.
                if (SourceFlags.isVisible(flags, 1) || AppConfig.forceLineIn) {
                    String strLineIn = ResourceUtils.getString("devicelist_Line_In");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_interfb, strLineIn, "plm_line-in");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);

                    if (!AppFlags.isAlexaMode) {
                        isShown = true;
                        items.add(item);
                    }
                }

                if (SourceFlags.isVisible(flags, 2)) {
                    String strbt = ResourceUtils.getString("content_Bluetooth");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_bt, strbt, "plm_bluetooth");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    // Visibility bit 2 alone is not enough; AppConfig.hideBluetooth suppresses the
                    // entry.
                    if (!AppConfig.hideBluetooth) {
                        isShown = true;
                        items.add(item);
                    }

                }
                if (SourceFlags.isVisible(flags, 8)) {
                    isShown = true;
                    String strline2 = ResourceUtils.getString("content_Line_In") + "2";
                    // The first line-in entry is left out in Alexa mode, and in that mode this
                    // entry takes the plain line-in label without the appended "2".
                    if (AppFlags.isAlexaMode) {
                        strline2 = ResourceUtils.getString("content_Line_In");
                    }
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_linein2, strline2, "plm_line-in2");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    items.add(item);

                }

                if (SourceFlags.isVisible(flags, 7)) {
                    String strradio = ResourceUtils.getString("Radio");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_radio, strradio, "plm_radio");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    items.add(item);
                    isShown = true;
                }

                if (SourceFlags.isVisible(flags, 3)) {
                    String strusb = ResourceUtils.getString("devicelist_USB_Devices");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_usb, strusb, "plm_udisk");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    // USB needs both visibility bit 3 and a detected USB disk on the device.
                    if (deviceItem_t.hasUdisk) {
                        isShown = true;
                        items.add(item);
                    }
                }

                // The TF card entry depends only on hasTfCard, not on any mask bit.
                if (deviceItem_t.hasTfCard) {
                    String strusb = ResourceUtils.getString("mymusic_TF_Card");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_tf, strusb, "plm_tfcard");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    isShown = true;
                    items.add(item);
                }

                if (SourceFlags.isVisible(flags, 4)) {
                    String stropt = ResourceUtils.getString("devicelist_Optical");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_interfa, stropt, "plm_optical");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    items.add(item);
                    isShown = true;
                }
                if (SourceFlags.isVisible(flags, 5)) {
                    isShown = true;
                    String stropt = ResourceUtils.getString("RCA");
                    MenuItem item = new MenuItem(R.drawable.select_icon_menu_plm_rca, stropt, "plm_optical");
                    item.setType(MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP);
                    items.add(item);
                }

                // Whatever loopMode is, the divider is dropped when isShown stayed false, so a
                // section with no sources yields an empty list rather than a lone divider.
                if (loopMode == 0) {
                    if (!isShown)
                        items.remove(separate);
                } else {
                    if (!isShown)
                        items.remove(separate);
                }
            }
        }
        return items;

    }

    /**
     * Runs only with a current device and passes ServiceMenuItems' items to updateExtraMenuItems,
     * which then sends the menu event.
     */
    private void refreshMenuFromConfig() {

        if (WAApplication.instance.currentDevice != null) {
            updateExtraMenuItems(ServiceMenuItems.getMenuItems(null));
        }

    }

    private void loadAddMoreTitle() {
        addMoreServicesTitle = ResourceUtils.getString("content_Add_More_Services");
    }

    /**
     * Replaces the extra menu items and adds the voice service entries
     * 
     * @param menuItems
     */
    private void updateExtraMenuItems(List<MenuItem> menuItems) {
        // Without a current device nothing is replaced and no event is sent, so the previous extra
        // items stay in place.
        DeviceInfo d = WAApplication.instance.currentDevice;
        if (d == null)
            return;

        if (d != null) {
            // The list is cleared and refilled under the lock, so menu builders, which take the
            // same lock, never see it half-filled.
            lock.lock();
            try {
            if (extraMenuItems != null)
                extraMenuItems.clear();

            if (menuItems != null)
                extraMenuItems.addAll(menuItems);

            // Voice entries follow the service items. Alexa and TVS each need non-empty info from
            // the device plus an AppConfig switch; the Baidu voice entry needs only its config
            // switch.
            if (!StringUtils.isEmpty(d.status.deviceProperty.alexaInfo) && AppConfig.alexaSource) {
                String strAlexa = ResourceUtils.getString("Amazon Alexa");
                MenuItem itemAlexa = new MenuItem(R.drawable.select_icon_menu_amazon, strAlexa, "Amazon");
                extraMenuItems.add(itemAlexa);
            }

            if (!StringUtils.isEmpty(d.status.deviceProperty.tvsInfo) && AppConfig.tvsEnabled) {
                String strTvs = ResourceUtils.getString("tvs_tencent_title");
                MenuItem itemTvs = new MenuItem(R.drawable.select_icon_menu_tvs, strTvs, "tencent tvs");
                extraMenuItems.add(itemTvs);
            }

            if (AppConfig.duSource) {
                String strBaiduVoice = ResourceUtils.getString("dueros_voice");
                MenuItem itemBuaduVoice = new MenuItem(R.drawable.select_icon_menu_baiduvoice, strBaiduVoice, "baiduvoice");
                extraMenuItems.add(itemBuaduVoice);
            }
            } finally {
                lock.unlock();
            }
            // Called after the unlock; notifyMenuUpdated takes the lock again itself.
            notifyMenuUpdated();
        }
    }

    /**
     * Broadcasts only when UpnpDeviceStore has an entry for the current deviceId.
     */
    public void sendLoadPlaceholder() {
        if (UpnpDeviceStore.getInstance().get(deviceId) != null)
            WAApplication.instance.sendBroadcast(new Intent("update load place holder"));
    }

    public void reloadMenu() {
        refreshMenuFromConfig();
    }

    /**
     * setChanged must come before notifyObservers, because java.util.Observable skips notification
     * while its changed flag is clear and clears the flag after each notify; every notifier below
     * repeats this pair.
     */
    private void notifyMenuUpdated() {
        lock.lock();
        setChanged();

        // Refreshes addMoreServicesTitle before it is read below; the null check then covers a
        // null string from ResourceUtils.
        loadAddMoreTitle();

        Event event = new Event(EventType.TYPE_SUPPORT_MENU);
        List<MenuItem> itemsList = buildMenuItems();
        if (extraMenuItems != null)
            itemsList.addAll(extraMenuItems);

        String strMore = addMoreServicesTitle;
        if (strMore == null) {
            strMore = ResourceUtils.getString("content_Add_More_Services");
        }

        MenuItem itemMore = new MenuItem(R.drawable.select_icon_menu_add_music_service, strMore, "add_musice_service");
        if (AppConfig.showAddMoreServices) {
            itemsList.add(itemMore);
        }

        List<MenuItem> plmItems = buildPlmItems();
        if (plmItems != null)
            itemsList.addAll(plmItems);

        event.setData(itemsList);
        notifyObservers(event);

        lock.unlock();
    }

    /**
     * Builds the same list as notifyMenuUpdated but tags it TYPE_SUPPORT_PLM_CHANGED and does not
     * reload the add-more title, so before any menu update the title is fetched directly below.
     */
    public void notifyPlmChanged() {
        lock.lock();
        setChanged();

        Event event = new Event(EventType.TYPE_SUPPORT_PLM_CHANGED);

        List<MenuItem> itemsList = buildMenuItems();

        if (extraMenuItems != null)
            itemsList.addAll(extraMenuItems);

        String strMore = addMoreServicesTitle;
        if (strMore == null) {
            strMore = ResourceUtils.getString("content_Add_More_Services");
        }
        MenuItem itemMore = new MenuItem(R.drawable.select_icon_menu_add_music_service, strMore, "add_musice_service");
        if (AppConfig.showAddMoreServices) {
            itemsList.add(itemMore);
        }

        List<MenuItem> plmItems = buildPlmItems();
        if (plmItems != null)
            itemsList.addAll(plmItems);

        event.setData(itemsList);
        notifyObservers(event);
        lock.unlock();
    }

    private void handleUuidChange() {
        notifyUuidChanged();
    }

    /**
     * Order: the internet event, then the menu rebuild with its own menu event, then
     * TYPE_UUID_CHANGED, so observers get the new menu before the change event. Each step takes
     * the lock separately.
     */
    private void notifyUuidChanged() {
        notifyInternetChanged();
        reloadMenu();
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_UUID_CHANGED);
        notifyObservers(event);
        lock.unlock();
    }

    private void notifyUuidSame() {
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_UUID_SAME_DISPLAY);
        notifyObservers(event);
        lock.unlock();
    }

    /**
     * Observers run inside the lock; because it is reentrant, an observer that calls another
     * notifier on the same thread does not block itself.
     */
    public void notifyInternetChanged() {
        lock.lock();
        setChanged();
        notifyObservers(new Event(EventType.TYPE_INTERNET_CHANGED));
        lock.unlock();
    }

    public void notifyFragmentHide() {
        lock.lock();
        setChanged();
        notifyObservers(new Event(EventType.TYPE_FRAGMENT_HIDE));
        lock.unlock();
    }

    public void notifyMdsChanged() {
        lock.lock();
        setChanged();
        notifyObservers(new Event(EventType.TYPE_MDS_CHANGED));
        lock.unlock();
    }

    public void notifyLocMusicBars() {
        lock.lock();
        setChanged();
        notifyObservers(new Event(EventType.TYPE_LOC_MUSIC_BARS));
        lock.unlock();
    }

    /**
     * The MCU event object is handed to observers as the event's data.
     */
    public void notifyLoogwoodMcu(LoogwoodMcuEvent mcuEvent) {
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_LOOGWOOD_MCU);
        event.setData(mcuEvent);
        notifyObservers(event);
        lock.unlock();
    }

    public void notifyYouzhuanMcu(YouzhuanMcuEvent mcuEvent) {
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_YOUZHUAN_MCU);
        event.setData(mcuEvent);
        notifyObservers(event);
        lock.unlock();
    }

    public void notifyJabeesMcu(JabeesMcuEvent mcuEvent) {
    }

    public void notifyPlayQueueChanged(PlayQueue pl) {
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_PLAYQUEUE_CHANGED);
        event.setData(pl);
        notifyObservers(event);
        lock.unlock();
    }

    /**
     * isEmpty is autoboxed to a Boolean as the event's data.
     */
    public void notifyCtEmptyChanged(boolean isEmpty) {
        lock.lock();
        setChanged();
        Event event = new Event(EventType.TYPE_CT_TMPTY_CHANGED);
        event.setData(isEmpty);
        notifyObservers(event);
        lock.unlock();
    }
}
