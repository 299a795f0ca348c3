/*
 * Runs the Amazon web sign-in for a device inside a WebView and passes the authorization code it
 * yields on to LinkDeviceParams. On the first onResume, requestLogin shows the loading overlay and
 * posts message 1 to messageHandler; with no AlexaConfig it moves straight on with a null result,
 * otherwise it builds the authorize URL from the config and loads it. LoginWebViewClient watches
 * each page load and, depending on AppConfig.useWebLogin, takes the code from the redirect URL or
 * from the page HTML sent back through the JavaScript bridge "local_obj". sendCode then routes by
 * the fromLinkDevice and fromAddDevice flags. The shared flags loadingStarted and pageReloading
 * decide when the overlay is hidden, and the refresh view shown after a load error calls
 * requestLogin again.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaConfig;
import com.galsaza.model.alexa.AlexaResult;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonLoginFragment extends BasePageFragment {
    /**
     * loginView is inflated once and reused when the view is recreated.
     */
    public View headerView, loginView = null;
    TextView titleView;
    Button prevButton, nextButton;

    public Resources resources = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;

    private WebView webView = null;
    WebSettings webSettings = null;

    /**
     * Holds the code last handed to LinkDeviceParams.
     */
    AlexaResult authResult = null;
    TextView refreshView;

    AmazonDevice amazonDevice = null;
    private boolean fromLinkDevice = false;

    private boolean fromAddDevice = false;

    public AmazonLoginFragment() {
        super();
    }

    public void setAmazonDevice(AmazonDevice amazonDevice) {
        this.amazonDevice = amazonDevice;
    }

    public void setFromLinkDevice(boolean b) {
        this.fromLinkDevice = b;
    }
    public boolean isFromLinkDevice() {return fromLinkDevice;}

    public void setFromAddDevice(boolean b) {
        this.fromAddDevice = b;
    }
    public boolean isFromAddDevice() {return fromAddDevice;}

    /**
     * When left null, no sign-in page is loaded and the flow moves on without a code.
     */
    AlexaConfig alexaConfig = null;
    public void setAlexaConfig(AlexaConfig MyConfig) {
        this.alexaConfig = MyConfig;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loginView == null)
            loginView = inflater.inflate(R.layout.frag_amazon_login, null);
        initViews();
        bindListeners();
        applyTheme();

        return loginView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sign-in page is requested only on the first resume; after that, only the refresh
        // view starts it again.
        if (firstResume) {
            requestLogin();
            firstResume = false;
        }
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = loginView.findViewById(R.id.id_header);

        loadingLayout = (RelativeLayout) loginView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) loginView.findViewById(R.id.iv_loading);
        loadingText = (TextView) loginView.findViewById(R.id.txt_loading);
        prevButton = (Button) loginView.findViewById(R.id.veasy_link_prev);
        refreshView = (TextView) loginView.findViewById(R.id.tv_refresh);

        // The loading icon's background must be an AnimationDrawable, or this cast throws;
        // setOneShot(false) makes it loop.
        AnimationDrawable ad = (AnimationDrawable) loadingIcon.getBackground();
        ad.setOneShot(false);
        ad.start();

        webView = (WebView) loginView.findViewById(R.id.id_webView);

        webSettings = webView.getSettings();
        // JavaScript is needed both by the sign-in page and by the showSource bridge that
        // onPageFinished calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        LoginWebViewClient client = new LoginWebViewClient();
        webView.setWebViewClient(client);
        // The same client object serves as the JavaScript interface, so the
        // "window.local_obj.showSource" call injected in onPageFinished reaches its showSource
        // method.
        webView.addJavascriptInterface(client, "local_obj");
        // Each setup of the views starts with both overlay flags cleared.
        pageReloading = false;
        loadingStarted = false;

        TextUtil.setText(prevButton, "", 0);
        nextButton = (Button) loginView.findViewById(R.id.veasy_link_next);
        // INVISIBLE rather than GONE, so the next button still takes up its place in the header.
        if (nextButton != null) nextButton.setVisibility(View.INVISIBLE);
        loadingText.setText(ResourceUtils.getString("content_Please_wait"));

        titleView =(TextView) loginView.findViewById(R.id.vtxt_title);
        if (titleView != null)
            TextUtil.setText(titleView, ResourceUtils.getString("alexa_Amazon_Login").toUpperCase(), 0);

        initPageView(loginView);
    }

    @Override
    public void bindListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the link-device flow, back pops the back stack; otherwise the device's
                // container is replaced with AmazonLoginParams, which needs amazonDevice to be
                // set.
                if (isFromLinkDevice()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    AmazonLoginParams params = new AmazonLoginParams();
                    params.setAmazonDevice(amazonDevice);
                    FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, params, false);
                }
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });

    }

    /**
     * Does nothing without a device; otherwise it sets loadingStarted before the page starts, so
     * the first onPageStarted marks pageReloading and the first onPageFinished hides the overlay.
     */
    private synchronized void requestLogin() {
        if ((amazonDevice == null) || (amazonDevice.deviceItem == null)) {
        } else {
            loadingStarted = true;
            setLoadingVisible(true);
            // The URL is built and loaded in messageHandler rather than here.
            Message msg = new Message();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean firstResume = true;
    /**
     * Set by onPageStarted once loading has started and cleared by shouldOverrideUrlLoading;
     * onPageFinished hides the overlay only while it is true.
     */
    public boolean pageReloading = false;
    public boolean loadingStarted = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; showSource uses it to get back onto that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (alexaConfig == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // With no config, the flow goes on with a null AlexaResult and a null
                    // AlexaConfig.
                    LinkDeviceParams params = new LinkDeviceParams();
                    params.setAmazonDevice(amazonDevice);
                    params.setAlexaResult(null);
                    params.setAlexaConfig(null);
                    params.setFromLinkDevice(isFromLinkDevice());

                    // The link-device flow expects the host activity to be a
                    // LinkDeviceAddActivity.
                    if (isFromLinkDevice()) {
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(params, true);
                    } else if (isFromAddDevice()) {
                        FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, params, false);
                    } else {
                        FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, params, false);
                    }
                } else {
                    // Build the Amazon authorization URL for this product and device
                    String url = String.format(ServerSettings.amazonSignIn() + "?client_id=%s", alexaConfig.clientId) +
                        "&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";
                    // The scope_data is percent-encoded JSON of the form
                    // {"alexa:all":{"productID":"<productId>","productInstanceAttributes":{"deviceSerialNumber":"<deviceSerial>"}}},
                    // with productId and deviceSerial appended as they are.
                    url += alexaConfig.productId;
                    url += "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
                    url += alexaConfig.deviceSerial;
                    url += "%22%7D%7D%7D&response_type=code&redirect_uri=";
                    try {
                        // Only redirect_uri is URL-encoded here; UTF-8 is always supported by
                        // Java, so the catch is not expected to run.
                        url += URLEncoder.encode(alexaConfig.redirectUri, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("AMAZON-ALEXA", "FragAmazonAlexaLogin url:  " + url );
                    // From here on the LoginWebViewClient callbacks drive the flow.
                    webView.loadUrl(url);
                }
            } else if (msg.what == 2) {

            }
        }
    };

    @Override
    public void applyTheme() {
        applyThemeStyles();
    }

    private void applyThemeStyles() {
        // In light mode the title gets the font_20 size and the content background comes from the
        // content_bg colour; in the other mode the title gets listBgColor and the back arrow is
        // tinted.
        if (AppFlags.isLightMode) {
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.font_20)));
            }
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
            loginView.setBackgroundColor(resources.getColor(R.color.content_bg));
        } else {
            if (headerView != null)
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            if (titleView != null) {
                titleView.setTextColor(ThemeColors.listBgColor);
            }

            loginView.setBackgroundColor(ThemeColors.contentBgColor);
            Drawable backArrow = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            Drawable tintBack = ResourceUtils.tintDrawable(backArrow);
            // The back arrow is tinted with a colour state list built from listBgColor and
            // dividerColor.
            Drawable stateDrawable = ResourceUtils.tintDrawable(tintBack, ResourceUtils.createColorStateList(ThemeColors.listBgColor, ThemeColors.dividerColor));
            if (prevButton != null) {
                prevButton.setCompoundDrawables(stateDrawable, null, null, null);
            }

        }

    }

    /**
     * Follows the page loads, toggles the overlay and refresh view, and pulls the authorization
     * code out of the redirect.
     */
    final class LoginWebViewClient extends WebViewClient {
        /**
         * On the redirect URL the code lies between "code=" and "&scope".
         */
        String codeParam = "code=";
        String scopeParam = "&scope";
        /**
         * Keeps the code from being sent more than once for this client; initViews creates a new
         * client each time it runs.
         */
        boolean codeSent = false;
        /**
         * The URL of the last finished page, which showSource checks to confirm the redirect page
         * is showing.
         */
        String finishedUrl = null;



        private int retries = 0;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("AMAZON-ALEXA", "onPageStarted");
            // A new load hides the refresh view left over from an earlier error.
            refreshView.setVisibility(View.GONE);

            super.onPageStarted(view, url, favicon);
            // Only a load that did not go through requestLogin shows the overlay here; once
            // loading has started, any further start just marks pageReloading.
            if (!loadingStarted) {
                loadingStarted = true;
                setLoadingVisible(true);
            } else {
                pageReloading = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("AMAZON-ALEXA", "onPageFinished");
            finishedUrl = url;
            // Hides the overlay only when the load counted as a reload.
            if (pageReloading) {
                setLoadingVisible(false);
            }
            String alexatag = "AMAZON-ALEXA";
            Logger.info(alexatag, "onPageFinished url : " + url);
            if (AppConfig.useWebLogin) {
                // Example: "<redirectUri>?code=AB12&scope=alexa%3Aall" gives codeIndex at "code=",
                // and the substring from after "code=" up to "&scope" is "AB12".
                if (url.contains(codeParam) && url.startsWith(alexaConfig.redirectUri)) {
                    if (!codeSent) {
                        codeSent = true;

                        int codeIndex = url.indexOf(codeParam);
                        int scopeIndex = url.indexOf(scopeParam);
                        String code = url.substring(codeIndex + codeParam.length(), scopeIndex);
                        Log.i("AMAZON-ALEXA", "FragAmazonAlexaLogin onPageFinished code received");
                        sendCode(code);

                        super.onPageFinished(view, url);
                    }
                } else {
                    super.onPageFinished(view, url);
                }
            } else {
                // Without web login, each finished page's HTML is sent to showSource through the
                // "local_obj" bridge.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(view, url);
            }
        }

        /** The page's HTML, from the JavaScript bridge "local_obj": the redirect page shows the code. */
        @JavascriptInterface
        public void showSource(String html) {
            // Matches "code=" followed by letters, digits, underscores or hyphens; for example
            // "code=AB-12x" gives "AB-12x".
            final Matcher matcher = Pattern.compile(codeParam + "([\\w-]+)").matcher(html);
            if (matcher.find()) {
                // Methods called through the JavaScript bridge run off the main thread, so the
                // check and the navigation are posted to messageHandler.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code-like text counts only when the last finished page is the redirect
                        // page, and only the first match is sent.
                        if (!codeSent && finishedUrl != null && finishedUrl.startsWith(alexaConfig.redirectUri)) {
                            codeSent = true;
                            sendCode(matcher.group(1));
                        }
                    }
                });
            }
        }

        /**
         * Wraps the code in an AlexaResult and routes by the same flags as the handler's no-config
         * branch, this time passing the config as well.
         */
        private void sendCode(String code) {
            authResult = new AlexaResult();
            authResult.code = code;

            LinkDeviceParams params = new LinkDeviceParams();
            params.setAmazonDevice(amazonDevice);
            params.setAlexaResult(authResult);
            params.setAlexaConfig(alexaConfig);
            params.setFromLinkDevice(isFromLinkDevice());
            if (isFromLinkDevice()) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(params, true);
            } else if (isFromAddDevice()) {
                FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, params, false);
            } else {
                FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, params, false);
            }
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any SSL error, and the refresh view lets the user call
            // requestLogin again.
            handler.cancel();
            setLoadingVisible(false);
            refreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.i("AMAZON-ALEXA", "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);

            String error = "";
            error = "onReceivedError\uff1a" + errorCode + ", description: " + description + ", failingUrl : " + failingUrl;
            Log.i("AMAZON-ALEXA", error);
            // After a load error the overlay is hidden and the refresh view offers a retry.
            setLoadingVisible(false);
            refreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("AMAZON-ALEXA", "shouldOverrideUrlLoading");
            // Every link is loaded in this same WebView; pageReloading is cleared here and set
            // again by the next onPageStarted, since loadingStarted stays true.
            view.loadUrl(url);
            pageReloading = false;
            return true;
        }
    }
}
