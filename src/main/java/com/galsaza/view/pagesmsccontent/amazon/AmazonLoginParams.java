/*
 * The opener must call setAmazonDevice, and setLinkDeviceMode when needed, before the view is
 * created, because onCreateView reads amazonDevice.deviceItem at once. Creating the view fills in
 * the Sign in page and then asks the speaker for its Alexa status. On "login" the page replaces
 * itself with AmazonAlexaFragment. Sign in fetches the speaker's profile, turns it into an
 * AlexaConfig or null, and opens AmazonLoginFragment. linkDeviceMode decides whether new pages go
 * into the wizard activity or the device's container, and what Back does.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.galsaza.action.alexa.AlexaAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.alexa.AlexaConfig;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.skin.ResourceUtils;

/**
 * Alexa on a speaker (the source menu's "Amazon", the setup's last step): the Alexa page when the
 * speaker is signed in to Alexa, else a Sign in button, which opens Login with Amazon for the
 * speaker's Alexa profile. In link-device mode it is a page of the add-speaker wizard.
 */
public class AmazonLoginParams extends BasePageFragment {

    /**
     * Must be set before onCreateView, because initViews and checkAccount both dereference it.
     */
    AmazonDevice amazonDevice;
    /**
     * True only when the hosting activity is LinkDeviceAddActivity; the Back handler and openLogin
     * both cast getActivity() to it in that mode.
     */
    private boolean linkDeviceMode;
    private View rootView;
    private Button backButton, signInButton;

    public void setAmazonDevice(AmazonDevice amazonDevice) {
        this.amazonDevice = amazonDevice;
    }

    public void setLinkDeviceMode(boolean linkDeviceMode) {
        this.linkDeviceMode = linkDeviceMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before bindListeners, which uses the buttons it assigns. checkAccount
        // runs last, so the Sign in page is already built while the status request is pending.
        rootView = inflater.inflate(R.layout.frag_amazon_sign_in, container, false);
        initViews();
        bindListeners();
        applyTheme();
        checkAccount();
        return rootView;
    }

    @Override
    public void initViews() {
        DeviceInfo device = amazonDevice.deviceItem;
        backButton = (Button) rootView.findViewById(R.id.vback);
        signInButton = (Button) rootView.findViewById(R.id.vbtn1);
        // INVISIBLE rather than GONE, so the header keeps its layout while the unused next button
        // is hidden.
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("alexa_Amazon_Alexa"));
        ((TextView) rootView.findViewById(R.id.device_name)).setText(device.name);
        ((TextView) rootView.findViewById(R.id.vtxt1)).setText(ResourceUtils.getString("alexa_Sign_in_to_use_Alexa_on_this_speaker"));
        signInButton.setText(ResourceUtils.getString("alexa_Sign_in_with_Amazon"));
        // 0 means no image for this device, and whatever the layout sets for vimg stays.
        int image = AlexaHelper.getDeviceImageRes(device);
        if (image != 0) {
            ((ImageView) rootView.findViewById(R.id.vimg)).setImageResource(image);
        }
        // Makes the root clickable so taps on this page do not fall through to the pages under it.
        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the wizard, Back closes the whole activity. Elsewhere it removes only this
                // page. commitAllowingStateLoss lets the removal go through even after the
                // activity has saved its state.
                if (linkDeviceMode) {
                    getActivity().finish();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AmazonLoginParams.this).commitAllowingStateLoss();
                }
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    @Override
    public void applyTheme() {
        rootView.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBgColor);
        ((TextView) rootView.findViewById(R.id.vtitle)).setTextColor(ThemeColors.titleTextColor);
    }

    /** A speaker already signed in to Alexa goes straight to its Alexa page. */
    private void checkAccount() {
        // Any status other than "login", or an error, leaves the Sign in page as it is. isAdded
        // guards against the reply arriving after this page has been removed.
        AlexaAction.fetchAlexaStatus(amazonDevice.deviceItem, "ALEXA", new AlexaAction.ResultCallback() {
            @Override
            public void onSuccess(AlexaResult result) {
                // Calling equals on the literal means a null status simply counts as not signed
                // in.
                if ("login".equals(result.status) && isAdded()) {
                    AmazonAlexaFragment page = new AmazonAlexaFragment();
                    page.setAmazonDevice(amazonDevice);
                    page.setFromLinkDevice(linkDeviceMode);
                    show(amazonDevice, linkDeviceMode, page);
                }
            }

            @Override
            public void onError(int code, Exception e) {
            }
        });
    }

    /** Login with Amazon for the speaker's Alexa profile (none when the speaker has none). */
    private void signIn() {
        // The loading indicator is turned off in openLogin, which both the success and the error
        // callbacks reach.
        WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("content_Please_wait"));
        DuerosAuth.fetchProfile(amazonDevice.deviceItem, new DuerosAuth.ProfileCallback() {
            @Override
            public void onSuccess(DuerosProfile profile) {
                AlexaConfig config = null;
                // Fields are mapped from the profile: productId comes from profile.name and
                // deviceSerial from profile.deviceId.
                if (!StringUtils.isEmpty(profile.clientId)) {
                    config = new AlexaConfig();
                    config.clientId = profile.clientId;
                    config.productId = profile.name;
                    config.deviceSerial = profile.deviceId;
                    config.redirectUri = profile.redirectUri;
                }
                openLogin(config);
            }

            @Override
            public void onError(int code, Exception exception) {
                // A failed profile fetch is handled like a profile without a client id, so login
                // opens with a null config.
                openLogin(null);
            }
        });
    }

    private void openLogin(AlexaConfig config) {
        // The loading indicator is hidden before the isAdded check, so it is turned off even when
        // the page is already gone.
        WAApplication.instance.showLoading(getActivity(), false, null);
        if (!isAdded()) {
            return;
        }
        AmazonLoginFragment login = new AmazonLoginFragment();
        login.setAmazonDevice(amazonDevice);
        login.setAlexaConfig(config);
        login.setFromLinkDevice(linkDeviceMode);
        // In the wizard, the login page goes through the activity's replaceFragment with true,
        // whereas show passes false.
        if (linkDeviceMode) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(login, true);
        } else {
            show(amazonDevice, linkDeviceMode, login);
        }
    }
}
