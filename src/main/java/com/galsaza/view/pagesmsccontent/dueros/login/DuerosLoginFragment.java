/*
 * WebView page that runs the OAuth authorize step for one device and hands the authorization code
 * on to the next page. On the first onResume, startLogin posts message 1, and the handler either
 * shows DuerosLoginFailedFragment when no profile was set or loads the authorize URL built from
 * the profile. The code is picked up in two ways: LoginWebViewClient scans each finished URL for
 * "code=", and the page HTML handed to the "local_obj" JavaScript bridge is inspected by
 * handlePageResult while the WebView is on the redirect host. Either path stores the code in token
 * and moves to DuerosLoginRequestFragment, with loginInfo.mode (1, 2 or 0) choosing how navigation
 * happens.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DuerosLoginFragment extends DuerosBaseFragment {

    TextView titleView;
    Button backButton;
    private WebView webView;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    /**
     * Must be set through setLoginInfo before the first onResume; while it or its device is null,
     * startLogin does nothing, and navigation reads mode and containerId from it.
     */
    private DuerosLoginInfo loginInfo = null;


    /**
     * Supplies clientId and redirectUri; if it is null, message 1 leads to the failure page
     * instead of the login page.
     */
    DuerosProfile profile= null;
    /**
     * Created lazily when a code arrives; only its authCode is filled in here before it is handed
     * to DuerosLoginRequestFragment.
     */
    AccessTokenInfo token = null;

    WebSettings webSettings = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; the JS bridge posts through
     * it to get off the WebView's bridge thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only case handled, and message 2 does nothing.
            if (msg.what == 1) {
                if (profile == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    DuerosLoginFailedFragment failFrag = new DuerosLoginFailedFragment();
                    failFrag.setSession(loginInfo);
                    // The failure page receives the session but neither a profile nor a token.
                    failFrag.setAuthCodeInfo((DuerosProfile) null);
                    failFrag.setAccessTokenInfo(null);

                    // Mode 1 requires the host to be a LinkDeviceAddActivity, while modes 2 and 0
                    // swap the page inside loginInfo.containerId.
                    if (loginInfo.mode == 1) {
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(failFrag, true);
                    } else if (loginInfo.mode == 2) {
                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, failFrag, false);
                    } else if (loginInfo.mode == 0) {
                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, failFrag, false);
                    }
                } else {

                    // The redirect URI is appended percent-encoded, so characters such as ':' and
                    // '/' arrive as %3A and %2F.
                    StringBuffer url = new StringBuffer();
                    url.append(ServerSettings.duerosOAuth() + "/authorize?client_id=");
                    url.append(profile.clientId);
                    url.append("&display=mobile&scope=basic&response_type=code&redirect_uri=");

                    try {
                        // If encoding throws, the URL ends with an empty redirect_uri.
                        url.append(URLEncoder.encode(profile.redirectUri, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("AUDIO-UI", "Dueros Login url:  " + url.toString());
                    webView.loadUrl(url.toString());
                }
            } else if (msg.what == 2) {
            }
        }
    };

    /**
     * Keeps startLogin to the first resume, so returning to this page does not reload the
     * authorize URL.
     */
    private boolean firstResume = true;
    /**
     * Set on every page start after the first one, and cleared by shouldOverrideUrlLoading;
     * onPageFinished hides the spinner only while it is true.
     */
    public boolean pageLoading = false;
    /**
     * Set by startLogin, so the first onPageStarted only sets pageLoading instead of showing the
     * spinner again.
     */
    public boolean loadStarted = false;

    public void setLoginInfo(DuerosLoginInfo session) {
        this.loginInfo = session;
    }

    public void setProfile(DuerosProfile profile) {
        this.profile = profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login, container, false);

        // initViews reads rootView, so the inflate must happen first, and bindListeners needs the
        // backButton found there.
        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            startLogin();
            firstResume = false;
        }
    }


    /**
     * Shows the spinner, then posts message 1 instead of loading directly, so the URL is built and
     * loaded on the handler's thread after onResume returns.
     */
    private synchronized void startLogin() {
        if (loginInfo == null ||
                loginInfo.device == null) {
            return;
        }
        loadStarted = true;
        setLoadingVisible(true);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }


    @Override
    public void initViews() {
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = rootView.findViewById(R.id.vlayout);
        loadingImage = rootView.findViewById(R.id.iv_loading);
        loadingText = rootView.findViewById(R.id.txt_loading);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        loadingText.setText(ResourceUtils.getString("adddevice_Please_wait"));
        // The loading image's background must be an AnimationDrawable; it is set to loop and keeps
        // running even while hidden.
        AnimationDrawable animation =  (AnimationDrawable)loadingImage.getBackground();
        animation.setOneShot(false);
        animation.start();
        pageLoading = false;
        loadStarted = false;
        // initPageView hides the back button, which is why the next line shows it again.
        initPageView(rootView);
        backButton.setVisibility(View.VISIBLE);
        if (titleView != null) {
            TextUtil.setText(titleView, ResourceUtils.getString("dueros_login"), 0);
        }

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach DuerosJsBridge as window.local_obj, and its methods run only because
        // JavaScript is enabled just above.
        webView.addJavascriptInterface(new DuerosJsBridge(), "local_obj");
        webSettings.setDomStorageEnabled(true);
        // Removing cookies before any load means each visit starts the authorize flow without a
        // previous session.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        //不管是什么时候 只要进来登录界面，就必须清理登录信息，
        cookieManager.removeAllCookie();
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new LoginWebViewClient());

    }

    @Override
    public void bindListeners() {

        // Mode 1 simply pops the back stack; every other mode replaces the container with
        // DuerosReadyInfoFragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                if (loginInfo == null) {
                    return;
                }

                if (loginInfo.mode == 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    DuerosReadyInfoFragment readyInfoFragment = new DuerosReadyInfoFragment();
                    readyInfoFragment.setSession(loginInfo);
                    FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, readyInfoFragment, false);
                }
            }
        });
    }

    @Override
    public void refreshTheme() {

    }

    /**
     * Only the layout's visibility changes; the animation started in initViews is not stopped.
     */
    private void setLoadingVisible(boolean b) {
        loadingLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * showSource is called on a WebView background thread, so the work is posted to the handler,
     * where webView.getUrl() can be read. HTML from any page not on the redirect host is dropped.
     */
    final class DuerosJsBridge {

        @JavascriptInterface
        public void showSource(final String html) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView == null || !isRedirectPage(webView.getUrl())) {
                        return;
                    }
                    handlePageResult(html);
                }
            });
        }
    }

    /**
     * Only scheme and host are compared, ignoring case, so HTTPS and https or host names that
     * differ only in case still match, and the path and query are ignored. A null input or a
     * decode failure gives false.
     */
    private boolean isRedirectPage(String pageUrl) {
        if (profile == null || profile.redirectUri == null || pageUrl == null) {
            return false;
        }
        try {
            Uri expected = Uri.parse(URLDecoder.decode(profile.redirectUri, "UTF-8"));
            Uri actual = Uri.parse(pageUrl);
            return expected.getHost() != null
                    && expected.getHost().equalsIgnoreCase(actual.getHost())
                    && expected.getScheme() != null
                    && expected.getScheme().equalsIgnoreCase(actual.getScheme());
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Markers are checked in order: "device tokens ready", then "MissingParams", then a JSON state
     * of ok or fail. HTML with none of them is ignored and the spinner stays as it was.
     */
    private void handlePageResult(String html) {
        if (html.contains("device tokens ready")) {
            Log.i("AUDIO-UI", "Dueros device tokens ready");
            DuerosLoginRequestFragment final_step = new DuerosLoginRequestFragment();
            final_step.setSession(loginInfo);
            // Here the current token is passed on as it stands, possibly null, and no profile is
            // attached.
            final_step.setAccessTokenInfo(token);
            if (loginInfo.mode == 1) {
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(final_step, true);
            } else if (loginInfo.mode == 2) {
                // Unlike the other branches, modes 2 and 0 add the next page on top rather than
                // replacing this one.
                FragmentHelper.addFragment(getActivity(), loginInfo.containerId, final_step, false);
            } else if (loginInfo.mode == 0) {
                FragmentHelper.addFragment(getActivity(), loginInfo.containerId, final_step, false);
            }
            return;
        } else if (html.contains("MissingParams")) {
            Log.i("AUDIO-UI", "Dueros Missing Params");
            if (loginInfo == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }
            // Mode 1 pops back, mode 2 finishes the whole activity, and mode 0 returns to
            // DuerosReadyInfoFragment.
            if (loginInfo.mode == 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (loginInfo.mode == 2) {
                if (getActivity() != null)
                    getActivity().finish();
            } else if (loginInfo.mode == 0) {
                DuerosReadyInfoFragment readyInfoFragment = new DuerosReadyInfoFragment();
                readyInfoFragment.setSession(loginInfo);
                FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, readyInfoFragment, false);
            }
            return;
        } else if (html.contains("\"state\":\"ok\"") || html.contains("\"state\":\"fail\"")) {
            //页面返回JSON：state 为 ok 时 code 是授权码，用它继续请求token
            setLoadingVisible(false);
            // Only these four tags are stripped, so
            // "<head></head><body>{"state":"ok","code":"x"}</body>" becomes parseable JSON, while
            // any other markup left over makes parsing fail.
            String result = html.replace("<head>", "");
            result = result.replace("</head>", "");
            result = result.replace("<body>", "");
            result = result.replace("</body>", "");

            try {
                JSONObject object = new JSONObject(result);
                String state = "";
                String code = "";
                if (object.has("state")) {
                    state = object.getString("state");
                }
                if (object.has("code")) {
                    code = object.getString("code");
                }
                // the authorization code is not logged
                Log.i("AUDIO-UI", "Dueros state=" + state);

                // Both conditions are needed: a state of "fail", or "ok" with an empty code,
                // leaves the page the same way as MissingParams.
                if (state.equals("ok") && !StringUtils.isEmpty(code)) {
                    if (token == null) {
                        token = new AccessTokenInfo();
                    }
                    token.authCode = code;

                    DuerosLoginRequestFragment final_step = new DuerosLoginRequestFragment();
                    final_step.setSession(loginInfo);
                    final_step.setAccessTokenInfo(token);
                    // This path attaches the profile, which DuerosLoginRequestFragment receives
                    // together with the code.
                    final_step.setAuthCodeInfo(profile);
                    if (loginInfo.mode == 1) {
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(final_step, true);
                    } else if (loginInfo.mode == 2) {
                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, final_step, false);
                    } else if (loginInfo.mode == 0) {
                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, final_step, false);
                    }
                } else {
                    if (loginInfo.mode == 1) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else if (loginInfo.mode == 2) {
                        if (getActivity() != null)
                            getActivity().finish();
                    } else if (loginInfo.mode == 0) {
                        DuerosReadyInfoFragment readyInfoFragment = new DuerosReadyInfoFragment();
                        readyInfoFragment.setSession(loginInfo);
                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, readyInfoFragment, false);
                    }
                }

            } catch (JSONException e) {
                // On bad JSON the user stays on this page with the spinner already hidden.
                e.printStackTrace();
            }
            return;
        }
    }


    /**
     * One instance is set in initViews, so codeHandled covers the fragment's whole WebView
     * session.
     */
    final class LoginWebViewClient extends WebViewClient {

        String codeParam = "code=";
        String scopeParam = "&scope";
        boolean codeHandled = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loadStarted == false) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                pageLoading = true;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageLoading) setLoadingVisible(false);

            if (url.contains(codeParam)) {
                // only the first page carrying a code is handled
                if (!codeHandled) {
                    codeHandled = true;

                    // For a redirect such as ".../cb?code=abc&state=1", splitting on '&' gives
                    // "...cb?code=abc", and the text after "code=" yields "abc".
                    String[] arr = url.split("&");
                    if (arr != null && arr.length != 0) {
                        for (String one : arr) {
                            if (one.contains(codeParam)) {
                                String code = one.substring(one.indexOf(codeParam) + codeParam.length());
                                if (!StringUtils.isEmpty(code)) {
                                    if (token == null) {
                                        token = new AccessTokenInfo();
                                    }
                                    token.authCode = code;

                                    DuerosLoginRequestFragment final_step = new DuerosLoginRequestFragment();
                                    final_step.setSession(loginInfo);
                                    final_step.setAuthCodeInfo(profile);
                                    final_step.setAccessTokenInfo(token);
                                    if (loginInfo.mode == 1) {
                                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(final_step, true);
                                    } else if (loginInfo.mode == 2) {

                                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, final_step, false);
                                    } else if (loginInfo.mode == 0) {

                                        FragmentHelper.replaceFragment(getActivity(), loginInfo.containerId, final_step, false);
                                    }

                                }
                                // The loop stops at the first part containing "code=" even if its
                                // value is empty; since codeHandled is already set, later pages
                                // are not scanned again.
                                break;
                            } // if.
                        }
                        super.onPageFinished(view, url);
                    } // if arr
                }
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation is loaded in this same WebView, and pageLoading is cleared, which
            // the following onPageStarted sets again.
            view.loadUrl(url);
            pageLoading = false;
            return true;
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Defers to the default handling, which cancels the load on any certificate error.
            super.onReceivedSslError(view, handler, error);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("AUDIO-UI", "Dueros onReceivedError:");
            // Hides the spinner so the error page is visible; no retry is attempted.
            setLoadingVisible(false);
        }

    }
}
