/*
 * Shows the current speaker's source menu and reacts to taps on it. The rows come from MenuManager
 * into a SlideMenuAdapter, and the fragment observes MenuManager from view creation until view
 * destruction. Observer events are posted to the main thread. There they either replace the rows
 * or, when the speaker changes, clear the highlight and refresh the title. An input row sends a
 * mode change to the speaker, records it in MenuManager and announces a PLM change. Any other row
 * is highlighted, and the page pageFor builds for it is added into R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.qobuz.QobuzUserManager;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.app.WAApplication;
import com.galsaza.menu.SlideMenuAdapter;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.MenuItem;
import com.galsaza.model.menu.Event;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.modebits.SourceFlags;
import com.galsaza.model.qobuz.QobuzUser;
import com.galsaza.view.pagesmsccontent.amazon.AmazonDevice;
import com.galsaza.view.pagesmsccontent.amazon.AmazonLoginParams;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.mymusic.PlaylistFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzHomeFragment;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzLoginFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyFragment;
import com.galsaza.view.pagesmsccontent.tidal.TidalHomeFragment2;
import com.galsaza.view.pagesmsccontent.tunein.TuneInFragment;
import com.galsaza.view.pagesmsccontent.xmly.XmlyClassifyFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.theme.ThemeColors;

/**
 * The main screen's first page: the source menu of the current speaker (MenuManager's rows in a
 * SlideMenuAdapter). A tap on an input switches the speaker to it; a tap on a content row opens
 * that source's page over the pager (pageFor).
 */
public class LeftPageFragment extends Fragment implements Observer {

    /**
     * Bound to the main looper, so update's work runs on the UI thread whatever thread MenuManager
     * notifies from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SlideMenuAdapter adapter;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_left_page, container, false);
        view.setBackgroundColor(ThemeColors.contentBgColor);
        titleView = (TextView) view.findViewById(R.id.left_title);
        titleView.setTextColor(ThemeColors.titleTextColor);
        titleView.setBackgroundColor(ThemeColors.headerBgColor);
        adapter = new SlideMenuAdapter(getActivity());
        // Fills the list at once from the current rows, before any event arrives.
        adapter.setItems(MenuManager.getInstance().buildMenuItems());
        adapter.setOnMenuItemClickListener(new SlideMenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position, MenuItem item) {
                onMenuItemClick(position, item);
            }
        });
        ((ListView) view.findViewById(R.id.left_menu)).setAdapter(adapter);
        // Registered before reloadMenu, so an event the reload sends is not missed.
        MenuManager.getInstance().addObserver(this);
        MenuManager.getInstance().reloadMenu();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceInfo device = WAApplication.instance.currentDevice;
        titleView.setText(device == null ? "" : device.name);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addObserver in onCreateView, so MenuManager stops notifying this fragment
        // once its view is gone.
        MenuManager.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Notifications that carry no Event are ignored.
        if (!(data instanceof Event))
            return;
        final Event event = (Event) data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null)
                    return;
                // Both event types carry the whole row list as their data, which the unchecked
                // cast relies on.
                if (event.getType() == EventType.TYPE_SUPPORT_MENU || event.getType() == EventType.TYPE_SUPPORT_PLM_CHANGED) {
                    @SuppressWarnings("unchecked")
                    List<MenuItem> items = (List<MenuItem>) event.getData();
                    adapter.setItems(items);
                } else if (event.getType() == EventType.TYPE_UUID_CHANGED) {
                    // The speaker changed, so -1 clears the highlighted row and onResume is reused
                    // to put the new speaker's name in the title.
                    adapter.setSelectedIndex(-1);
                    onResume();
                }
                // Runs for every Event type, including types that change nothing above.
                adapter.notifyDataSetChanged();
            }
        });
    }

    void onMenuItemClick(int position, MenuItem item) {
        // Input rows return here, so they are neither highlighted nor open a page.
        if (item.type == MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP) {
            switchInput(item.id);
            return;
        }
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // When pageFor returns null, the row stays highlighted but nothing opens.
        Fragment page = pageFor(item.id);
        if (page != null)
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, page, true);
    }

    /** Switches the current speaker to the input of the menu row id, and marks it. */
    private void switchInput(String id) {
        DeviceInfo device = WAApplication.instance.currentDevice;
        // An unknown id or no current speaker does nothing: no command is sent and the recorded
        // mode is unchanged.
        String mode = inputMode(id);
        if (device == null || mode == null)
            return;
        DeviceCommands.setPlayerMode(device, mode);
        // The same mode name goes to the speaker and to SourceFlags. For example, "plm_bluetooth"
        // gives "bluetooth" for both setPlayerMode and sourceIdFromName.
        MenuManager.getInstance().getModeState().setMode(SourceFlags.sourceIdFromName(mode));
        MenuManager.getInstance().notifyPlmChanged();
    }

    /** The speaker's name for the input of a menu row (SourceFlags reads the same names). */
    static String inputMode(String id) {
        // id must not be null, because a switch on a null String throws NullPointerException; ids
        // not listed give null.
        switch (id) {
            case "plm_line-in": return "line-in";
            case "plm_bluetooth": return "bluetooth";
            case "plm_line-in2": return "secord_linein";
            case "plm_radio": return "fm";
            case "plm_udisk": return "songlist-local";
            case "plm_tfcard": return "songlist-local_tf";
            case "plm_optical": return "optical";
            default: return null;
        }
    }

    /**
     * The page a content row of the source menu opens, by its MenuItem id, set up for the current
     * speaker; null (the rows of sources with no page) opens nothing.
     */
    protected Fragment pageFor(String id) {
        // id must not be null for the same reason as in inputMode; ids with no case fall to
        // default.
        switch (id) {
            // My music ("music", "favorite", "search")
            case "music":
                return new PlaylistFragment();
            case "favorite":
                // The favourites row reuses the playlist page with its folder set to FAVORITES.
                PlaylistFragment favorites = new PlaylistFragment();
                favorites.setFolder(PlaylistFragment.FAVORITES);
                return favorites;

            // Ximalaya ("Ximalaya")
            case "Ximalaya":
                XimalayaCard genres = new XimalayaCard(); // id 0: all categories
                genres.title = "Ximalaya";
                XmlyClassifyFragment ximalaya = new XmlyClassifyFragment();
                ximalaya.setGenre(genres);
                return ximalaya;

            // TuneIn and Rhapsody ("TuneIn", "Rhapsody")
            case "TuneIn": return new TuneInFragment();
            case "Rhapsody": return new RhapsodyFragment();

            // Tidal and Qobuz ("TiDal", "Qobuz"): the Tidal prompt asks the speaker and opens home or login
            case "TiDal":
                // The static flag is set on every open, before the page is created.
                TidalHomeFragment2.needRefresh = true;
                return new TidalHomeFragment2();
            case "Qobuz":
                QobuzUser qobuz = QobuzUserManager.getInstance().getCurrentUser();
                // The home page opens only when a current user exists and has a token. A user
                // whose token is null, or no user, gets the login page.
                return qobuz != null && qobuz.token != null ? new QobuzHomeFragment()
                        : new QobuzLoginFragment();

            // Alexa ("Amazon")
            case "Amazon":
                // containerId R.id.vfrag is where BasePageFragment.show later puts the Alexa pages
                // when not in the add-speaker wizard.
                AmazonDevice alexaDevice = new AmazonDevice();
                alexaDevice.deviceItem = WAApplication.instance.currentDevice;
                alexaDevice.containerId = R.id.vfrag;
                AmazonLoginParams alexa = new AmazonLoginParams();
                alexa.setAmazonDevice(alexaDevice);
                return alexa;

            // DuerOS ("baiduvoice")
            case "baiduvoice":
                DuerosLoginInfo duerosSession = new DuerosLoginInfo(0);
                duerosSession.device = WAApplication.instance.currentDevice;
                duerosSession.containerId = R.id.vfrag;
                final DuerosReadyInfoFragment dueros = new DuerosReadyInfoFragment();
                dueros.setSession(duerosSession);
                // the speaker's login state decides which state the page shows
                DuerosAuth.fetchUserInfo(duerosSession.device, "ALEXA", new DuerosAuth.TokenCallback() {
                    // The callback can arrive before or after the page has a view.
                    @Override
                    public void onSuccess(AccessTokenInfo token) {
                        // The logged-in state is always stored, so a page whose view does not
                        // exist yet can read it later. "login" in message means logged in; any
                        // other message means not.
                        dueros.setLoggedIn("login".equals(token.message));
                        // Only a page with a view gets the message: 0 when logged in, 1 otherwise.
                        if (dueros.getView() != null)
                            dueros.handler.sendEmptyMessage("login".equals(token.message) ? 0 : 1);
                    }

                    // A failed fetch is dropped, so the page keeps whatever state it had.
                    @Override
                    public void onError(int code, Exception exception) {
                    }
                });
                // Returned at once, before the login state is known.
                return dueros;

            default:
                return null;
        }
    }
}
