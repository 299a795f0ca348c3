/*
 * Runs the token step of the DuerOS sign-in behind a progress page, then moves on to the success
 * or failed page. Once the setters have filled session, authCodeInfo and accessTokenInfo,
 * onActivityCreated calls exchangeCodeForToken, which passes authCodeInfo and
 * accessTokenInfo.authCode to DuerosAuth.exchangeCodeForToken. A result whose tokenSource is
 * "access_token" has its tokens copied into accessTokenInfo. requestAccessToken then sends those
 * tokens with session.device to DuerosAuth.setAccessToken. Each callback retries its own call up
 * to three times before showing the failed page, and every page swap is posted through the
 * fragment's Handler into session.containerId.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.theme.alias.ColorAlias;
import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;

public class DuerosLoginRequestFragment extends DuerosBaseFragment
{
    /**
     * Set by setSession before the fragment is added. The code reads device and containerId, and
     * checks mode once the token has been sent.
     */
    DuerosLoginInfo session = null;
    DuerosProfile authCodeInfo = null;
    /**
     * Supplies authCode for the exchange and receives accessToken and refreshToken from it. The
     * same object is then handed to whichever page comes next.
     */
    AccessTokenInfo accessTokenInfo = null;

    TextView titleView ;
    Button backButton ;
    TextView messageView;
    SimpleProgressBar progressBar;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Page
     * swaps are posted through it, so they run there even when a callback arrives on another
     * thread.
     */
    Handler handler = new Handler();
    /**
     * There is one callback instance per step, so its retryCount carries across every retry of
     * that step for the life of this fragment.
     */
    TokenCodeCallback tokenCodeCallback = new TokenCodeCallback();
    TokenCallback tokenCallback = new TokenCallback();

    public void setSession(DuerosLoginInfo session) {
        this.session = session;
    }

    public void setAuthCodeInfo(DuerosProfile authCodeInfo) {
        this.authCodeInfo = authCodeInfo;
    }

    public void setAccessTokenInfo(AccessTokenInfo accessTokenInfo) {
        this.accessTokenInfo = accessTokenInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The exchange starts once the activity exists. exchangeCodeForToken does nothing while
        // getActivity() is null.
        exchangeCodeForToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_dueros_login_request, container, false);

        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void initViews()
    {
        progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);
        messageView = (TextView) rootView.findViewById(R.id.tv_label0);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        // The loading text plus "..." is the only message this page ever shows.
        messageView.setText(ResourceUtils.getString("dueros_Landing")+"...");

        initPageView(rootView);

        backButton.setVisibility(View.GONE);

        // The title is device.name, or device.deviceName when that is empty. It is skipped when
        // session or device is missing.
        if(session != null
                &&session.device != null){

            String title = session.device.name;
            if(StringUtils.isEmpty(title)){
                title = session.device.deviceName;
            }

            if(titleView != null){
                TextUtil.setText(titleView,title, 0);
            }
        }
    }

    /**
     * No listeners are attached; the only button field, backButton, is hidden.
     */
    @Override
    public void bindListeners()
    {

    }

    @Override
    public void refreshTheme(){
        applyTextColor();
    }

    private void applyTextColor(){
        messageView.setTextColor(ColorAlias.textPrimaryColor);
    }

    private void exchangeCodeForToken(){
        // With no activity attached this returns silently: no call is made and no page is shown.
        if(getActivity() != null){
            // All four objects are needed. If any is null, the failed page is shown instead of
            // calling DuerosAuth.
            if(session != null
                    &&session.device != null
                    && accessTokenInfo != null
                    && authCodeInfo != null){
                // runOnUiThread starts the call on the UI thread, and runs the Runnable at once
                // when already on it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DuerosAuth.exchangeCodeForToken(authCodeInfo,accessTokenInfo.authCode,tokenCodeCallback);
                    }
                });

            } else {
                showFailedPage();
            }
        }
    }

    private void showFailedPage(){

        // Posting puts the swap on the handler's looper, so DuerosAuth callbacks can call this
        // from their own thread. The failed page gets all three objects, so its retry button can
        // restart this fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {

                DuerosLoginFailedFragment failedFragment = new DuerosLoginFailedFragment();
                failedFragment.setSession(session);
                failedFragment.setAccessTokenInfo(accessTokenInfo);
                failedFragment.setAuthCodeInfo(authCodeInfo);
                FragmentHelper.replaceFragment(getActivity(), session.containerId, failedFragment, false);
            }
        });
    }

    private void showSuccessPage(){

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The success page also gets all three objects, and its button acts on
                // session.mode.
                DuerosLoginSuccessFragment loginSuccessFragment = new DuerosLoginSuccessFragment();
                loginSuccessFragment.setSession(session);
                loginSuccessFragment.setAccessTokenInfo(accessTokenInfo);
                loginSuccessFragment.setAuthCodeInfo(authCodeInfo);
                FragmentHelper.replaceFragment(getActivity(), session.containerId, loginSuccessFragment, false);
            }
        });

    }

    /**
     * The second step sends the tokens that TokenCodeCallback copied in. It uses the same guards
     * as exchangeCodeForToken.
     */
    private void requestAccessToken(){
        if(getActivity() != null){
            if(session!= null
                    &&session.device != null
                    && accessTokenInfo != null
                    && authCodeInfo != null){

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DuerosAuth.setAccessToken(session.device,accessTokenInfo.accessToken,accessTokenInfo.refreshToken,tokenCallback);
                    }
                });

            } else {
                showFailedPage();
            }
        }
    }

    class TokenCodeCallback implements DuerosAuth.TokenCallback
    {
        /**
         * Counts failed attempts in a row. Example: four errors in a row raise it to 1, 2 and 3,
         * each followed by another call. The fourth error finds 3 < 3 false and shows the failed
         * page, so one streak makes at most four calls.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(AccessTokenInfo token) {

            Log.i("MUZO-UI","Dueros getTokenByCode onSuccess");

            String s = token.tokenSource;
            // Only a response whose tokenSource equals "access_token" moves on. Any other value shows
            // the failed page.
            if (s.equals("access_token")){

                // Resetting here gives a later failure of this step a fresh three retries.
                retryCount = 0;

                // The tokens are copied into the shared accessTokenInfo rather than replacing it,
                // so the object held by later pages carries them.
                accessTokenInfo.accessToken = token.accessToken;
                accessTokenInfo.refreshToken = token.refreshToken;

                //1.保持Access_token

                //2.绑定设备，发送token，等待登录完成
                requestAccessToken();

            } else {
                showFailedPage();
            }
        }

        @Override
        public void onError(int errcode, Exception exception) {

            Log.i("MUZO-UI","Dueros getTokenByCode onFailed " +errcode + " " +exception.getLocalizedMessage());

            // The retry calls exchangeCodeForToken again. That reuses this same callback, so this
            // counter keeps climbing.
            if(retryCount < 3){
                retryCount++;
                exchangeCodeForToken();
            } else {
                // Once the retries run out, a toast shows the last error code before the failed
                // page appears.
                WAApplication.instance.showToast(getActivity(),true,"Code = "+errcode);
                showFailedPage();
            }

        }
    }

    class TokenCallback extends EmptyCallback
    {
        /**
         * A separate counter for the send step, with the same limit of three retries.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(Object obj) {
            Log.i("MUZO-UI","Dueros setTokenCallback success");
            retryCount = 0;
            System.gc();

            // Modes 0, 1 and 2 all lead to the success page. Any other mode leaves this page
            // showing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(session.mode == 1){
                        showSuccessPage();
                    } else if(session.mode == 0){
                        showSuccessPage();
                    } else if(session.mode == 2){
                        showSuccessPage();
                    }

                }
            });
        }

        @Override
        public void onFailure(Exception error) {
            Log.i("MUZO-UI","Dueros setAccessToken failure   " + error.getLocalizedMessage());

            // When the three retries of requestAccessToken are used up, the next failure shows the
            // failed page with no toast, unlike the exchange step.
            if(retryCount < 3){
                retryCount++;
                requestAccessToken();
            } else {
                showFailedPage();
            }


        }
    }

}
