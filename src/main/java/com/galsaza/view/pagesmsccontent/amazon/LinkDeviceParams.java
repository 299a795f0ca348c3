/*
 * Before the view is created, the opener supplies the speaker (amazonDevice), the AlexaResult
 * carrying the authorization code, and fromLinkDevice. onCreateView builds the page and
 * immediately calls link(), which sends the code to the speaker's IP address. On success this page
 * is replaced by AmazonAlexaFragment, placed by show according to fromLinkDevice. On failure, Try
 * again builds a new AmazonLoginParams in the same mode, and that page starts again from the
 * status check.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.galsaza.action.alexa.AlexaAction;
import com.galsaza.model.alexa.AlexaConfig;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.utils.http.EmptyCallback;
import com.skin.ResourceUtils;

/**
 * The step after Login with Amazon: the speaker gets the authorization code and signs in to Alexa
 * with it, then its Alexa page opens. Without a code, or when the speaker refuses it, the page
 * says so and Try again goes back to the Sign in page.
 */
public class LinkDeviceParams extends BasePageFragment {

    AmazonDevice amazonDevice;
    /**
     * null means Login with Amazon returned no code. link then shows the failure without
     * contacting the speaker.
     */
    AlexaResult alexaResult;
    AlexaConfig alexaConfig;
    /**
     * Decides where show places later pages and is passed to both the Alexa page and the retry
     * Sign in page.
     */
    private boolean fromLinkDevice;
    private View rootView;
    private TextView messageView;
    private Button retryButton;

    public void setAmazonDevice(AmazonDevice amazonDevice) {
        this.amazonDevice = amazonDevice;
    }

    public void setAlexaResult(AlexaResult alexaResult) {
        this.alexaResult = alexaResult;
    }

    public void setAlexaConfig(AlexaConfig alexaConfig) {
        this.alexaConfig = alexaConfig;
    }

    public void setFromLinkDevice(boolean fromLinkDevice) {
        this.fromLinkDevice = fromLinkDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the Sign in page's layout, and initViews changes its text and button for this
        // step.
        rootView = inflater.inflate(R.layout.frag_amazon_sign_in, container, false);
        initViews();
        bindListeners();
        applyTheme();
        link();
        return rootView;
    }

    @Override
    public void initViews() {
        messageView = (TextView) rootView.findViewById(R.id.vtxt1);
        retryButton = (Button) rootView.findViewById(R.id.vbtn1);
        retryButton.setText(ResourceUtils.getString("alexa_Try_again"));
        // Hidden but still taking its space, until showFailed makes it visible.
        retryButton.setVisibility(View.INVISIBLE);
        // The header's back button is hidden, so the header gives no way back while signing in is
        // in progress.
        rootView.findViewById(R.id.vback).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.vimg).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("alexa_Amazon_Alexa"));
        ((TextView) rootView.findViewById(R.id.device_name)).setText(amazonDevice.deviceItem.name);
        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmazonLoginParams signIn = new AmazonLoginParams();
                signIn.setAmazonDevice(amazonDevice);
                signIn.setLinkDeviceMode(fromLinkDevice);
                // Try again replaces this page with a new Sign in page in the same mode.
                show(amazonDevice, fromLinkDevice, signIn);
            }
        });
    }

    @Override
    public void applyTheme() {
        rootView.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBgColor);
        ((TextView) rootView.findViewById(R.id.vtitle)).setTextColor(ThemeColors.titleTextColor);
    }

    private void link() {
        if (alexaResult == null) {
            showFailed();
            return;
        }
        // Shown while the speaker processes the code and replaced by the failure text if it fails.
        messageView.setText(ResourceUtils.getString("alexa_Signing_in____"));
        AlexaAction.setAuthCode(amazonDevice.deviceItem.ip, alexaResult.code, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                // The reply can arrive after this page was removed, so the next page is shown only
                // while this one is still added.
                if (isAdded()) {
                    AmazonAlexaFragment page = new AmazonAlexaFragment();
                    page.setAmazonDevice(amazonDevice);
                    page.setFromLinkDevice(fromLinkDevice);
                    show(amazonDevice, fromLinkDevice, page);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showFailed();
            }
        });
    }

    private void showFailed() {
        // Also the path for a null alexaResult, and it shows the same text in both cases.
        messageView.setText(ResourceUtils.getString("alexa_Sign_in_failed"));
        retryButton.setVisibility(View.VISIBLE);
    }
}
