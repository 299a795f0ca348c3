/*
 * Shows a Tidal login prompt and, when asked to refresh, asks the current device whether a Tidal
 * account is signed in, then routes the user to the matching page. The view tree is inflated once
 * and cached in rootView, so the init methods run only on first creation. On resume, the static
 * needRefresh flag decides between showing the prompt and starting checkLoginStatus. That method
 * puts up a loading overlay with a 20-second cap and queries LoginManager. A reply swaps this page
 * for TidalHomeFragment or TidalLoginFragment, while a failure reveals the content and the error
 * view.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.LoginManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.view.pagesmsccontent.ContentPagerState;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import app.theme.AppFlags;

public class TidalHomeFragment2 extends TidalSongsFragment {
    /**
     * Static, so it is read by whichever instance resumes next; onResume clears it once the status
     * check has been started.
     */
    public static boolean needRefresh = false;
    TextView messageText;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private RelativeLayout contentView = null;
    private Resources resources = null;
    /**
     * Created on the thread that builds the fragment. It runs the posted UI work from the login
     * callbacks and holds the 20-second timeout.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so later calls return the same tree without rebinding
        // views or listeners.
        if (rootView == null) {
            rootView = inflater.inflate(cn.oeaudio.oeplayer.R.layout.frag_tidal_init, null);
            initViews();
            initListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentPagerState.setActive(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The content stays hidden while the query runs. Only the "not login" reply or a failure
        // makes it visible again; other replies either replace the page or leave it hidden.
        if (needRefresh) {
            contentView.setVisibility(View.GONE);
            checkLoginStatus();
            needRefresh = false;
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initViews() {


        resources = WAApplication.instance.getResources();

        contentView = (RelativeLayout) rootView.findViewById(cn.oeaudio.oeplayer.R.id.vcontentview);

        backButton = (Button) rootView.findViewById(cn.oeaudio.oeplayer.R.id.vback);

        messageText = (TextView) rootView.findViewById(cn.oeaudio.oeplayer.R.id.vtxt1);

        titleView = (TextView) rootView.findViewById(cn.oeaudio.oeplayer.R.id.vtitle);
        moreButton = (Button) rootView.findViewById(cn.oeaudio.oeplayer.R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        if (messageText != null)
            messageText.setText(ResourceUtils.getString("tidal_Please_login_tidal_"));
        moreButton.setText(ResourceUtils.formatText(ResourceUtils.getString("tidal_Login")));

        // Lets the base class bind its list and grid from the same root, so TidalSongsFragment can
        // keep typed pull-to-refresh references.
        initPageView(rootView);
        moreButton.setBackground(null);
        // The title text depends on the theme: a dedicated login title in light mode, otherwise
        // the upper-cased prompt text.
        if (AppFlags.isLightMode) {
            titleView.setText(ResourceUtils.getString("tidal_TIDAL_LOGIN"));
        } else {
            titleView.setText(ResourceUtils.getString("tidal_Please_login_tidal_").toUpperCase());
        }

    }

    @Override
    public void initListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TidalLoginFragment loginFragment = new TidalLoginFragment();
                // The login page replaces whatever occupies vfrag, then the host's back stack is
                // emptied. The cast requires the host to be MusicContentPagersActivity.
                FragmentHelper.replaceFragment(getActivity(), cn.oeaudio.oeplayer.R.id.vfrag, loginFragment, false);
                ((MusicContentPagersActivity) getActivity()).popAllBackStack();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Each call posts its own timeout Runnable, which a reply removes. If no reply comes within 20
     * s, the overlay is hidden and the content stays GONE.
     */
    private void checkLoginStatus() {
        String msg = ResourceUtils.getString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, msg);
        final Runnable loadingTimeout = new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(loadingTimeout, 20000L);
        LoginManager.getInstance().queryLoginStatus(deviceInfo, "Tidal", new LoginManager.ContentCallback() {

            @Override
            public void onSuccess(final LoginResult result) {
                handler.removeCallbacks(loadingTimeout);
                // The overlay is hidden before the status is examined, so a status string matching
                // no branch below leaves only a hidden content view.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            // Kept: once clearBackStack pops this page, getActivity() is null.
                            final FragmentActivity activity = getActivity();
                            // On "Auto_Define" the result is stored as the device's account and
                            // handed to a new TidalHomeFragment.
                            if (result.status.equals("Auto_Define")) {
                                DeviceActionManager.getInstance().saveAccount(deviceInfo, result);

                                if (result != null) {
                                    TidalHomeFragment home = new TidalHomeFragment();
                                    home.setAccount(result);
                                    // The same order is used in all three branches: clear the back
                                    // stack, make one more pop through popBackStack2 when this
                                    // page is not the pager root, then replace vfrag.
                                    FragmentHelper.clearBackStack(activity);
                                    if (!isRootPage) {
                                        FragmentHelper.popBackStack2(activity);

                                    }
                                    FragmentHelper.replaceFragment(activity, R.id.vfrag,
                                            home, false);
                                }
                            } else if (result.status.equals("not login")) {
                                contentView.setVisibility(View.VISIBLE);
                                TidalLoginFragment loginFragment = new TidalLoginFragment();
                                FragmentHelper.clearBackStack(activity);
                                if (!isRootPage) {
                                    FragmentHelper.popBackStack2(activity);
                                }
                                FragmentHelper.replaceFragment(activity, R.id.vfrag, loginFragment,
                                        false);
                            } else if (result.status.equals("action timeout")) {
                                TidalLoginFragment loginFragment = new TidalLoginFragment();
                                FragmentHelper.clearBackStack(activity);
                                if (!isRootPage) {
                                    FragmentHelper.popBackStack2(activity);
                                }
                                FragmentHelper.replaceFragment(activity, R.id.vfrag, loginFragment,
                                        false);
                            }
                        }
                    });
                }
            }


            @Override
            public void onFailure(Throwable error) {
                // The failure path cancels the timeout too; the posted work reveals the content,
                // hides the overlay and turns on the base class's error view.
                handler.removeCallbacks(loadingTimeout);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setVisibility(View.VISIBLE);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showErrorView(true);
                        }
                    });
                }
            }

        });
    }


}
