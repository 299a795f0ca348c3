/*
 * Shows the failure page of the DuerOS sign-in and lets the user start login over or repeat the
 * token request. The caller passes session, profile and token data in through the three setters
 * before the view is created. onCreateView then finds the views, sets fixed texts and the device
 * title, wires the two buttons and tints them. Each button builds the next fragment, hands it the
 * objects this one received and swaps it into session.containerId, so the same data travels around
 * the failed, login and request pages.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;

public class DuerosLoginFailedFragment extends DuerosBaseFragment
{
    /**
     * Must be set before onCreateView, because initViews reads session.device. Its containerId is
     * also where either button places the next page.
     */
    DuerosLoginInfo session = null;
    /**
     * Passed unchanged to both the login page and the request page.
     */
    DuerosProfile authCodeInfo = null;
    /**
     * Only the request page receives this object on retry. The login page is given just the
     * session and profile.
     */
    AccessTokenInfo accessTokenInfo = null;

    View headerView ;
    TextView titleView ;
    Button backButton ;
    TextView messageView;
    Button primaryButton;
    Button secondaryButton;

    public void setAuthCodeInfo(DuerosProfile authCodeInfo) {
        this.authCodeInfo = authCodeInfo;
    }

    public void setSession(DuerosLoginInfo session) {
        this.session = session;
    }

    public void setAccessTokenInfo(AccessTokenInfo accessTokenInfo) {
        this.accessTokenInfo = accessTokenInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_dueros_login_failed, container, false);

        // initViews has to run first, because bindListeners and refreshTheme use the button and
        // message fields it fills.
        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void initViews()
    {
        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        messageView = (TextView) rootView.findViewById(R.id.tv_label0);
        primaryButton = (Button) rootView.findViewById(R.id.vbtn1);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn2);

        initPageView(rootView);

        // The primary button gets the back label and opens the login page. The secondary button
        // gets the retry label and reruns the token request.
        primaryButton.setText(ResourceUtils.getString("dueros_back"));
        secondaryButton.setText(ResourceUtils.getString("dueros_retry"));

        // The message is always the timeout text, whatever caused the failure.
        messageView.setText(ResourceUtils.getString("dueros_landing_timeout"));

        // The header back button is hidden, and bindListeners never gives it a listener.
        backButton.setVisibility(View.GONE);

        // The title prefers device.name and falls back to device.deviceName when that is
        // empty. With no device, no title is set here.
        if(session.device != null
                &&session.device != null){

            String title = session.device.name;
            // Example: a name of "" and a deviceName of "Speaker" give the title "Speaker".
            if(StringUtils.isEmpty(title)){
                title = session.device.deviceName;
            }

            if(titleView != null){
                TextUtil.setText(titleView,title, 0);
            }


        }
    }

    @Override
    public void bindListeners()
    {
        // Both buttons share one listener, which tells them apart by comparing the view reference.
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Starting over: the login page gets the same session and profile, but not
            // accessTokenInfo.
            if(v == primaryButton){
                DuerosLoginFragment loginFragment = new DuerosLoginFragment();
                loginFragment.setLoginInfo(session);
                loginFragment.setProfile(authCodeInfo);
                FragmentHelper.replaceFragment(getActivity(), session.containerId, loginFragment, false);
            } else if(v== secondaryButton) {
                // Retry: the request page gets all three objects and runs exchangeCodeForToken
                // again from onActivityCreated.
                DuerosLoginRequestFragment requestFragment = new DuerosLoginRequestFragment();
                requestFragment.setSession(session);
                requestFragment.setAuthCodeInfo(authCodeInfo);
                requestFragment.setAccessTokenInfo(accessTokenInfo);
                FragmentHelper.replaceFragment(getActivity(), session.containerId, requestFragment, false);
            }
        }
    };

    @Override
    public void refreshTheme(){
        applyButtonStyles();
    }

    /**
     * Tints the message and both buttons from the current ColorAlias values. Each background
     * drawable is wrapped, then tinted with a color state list built from progressColor and
     * dividerColor.
     */
    private void applyButtonStyles(){

        messageView.setTextColor(ColorAlias.textPrimaryColor);
        Drawable drawableNormal1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable colorDrawable1 = ResourceUtils.wrapDrawable(drawableNormal1);
        colorDrawable1 = ResourceUtils.tintDrawable(colorDrawable1, ResourceUtils.createColorStateList(ColorAlias.progressColor,ColorAlias.dividerColor));
        // The style is applied only when the button and the tinted drawable are both non-null.
        // Otherwise the layout's own background stays.
        if(primaryButton != null && colorDrawable1 != null){
            primaryButton.setBackground(colorDrawable1);
            primaryButton.setTextColor(ColorAlias.iconTintColor);
        }

        Drawable drawableNormal2 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        Drawable colorDrawable2 = ResourceUtils.wrapDrawable(drawableNormal2);
        colorDrawable2 = ResourceUtils.tintDrawable(colorDrawable2, ResourceUtils.createColorStateList(ColorAlias.progressColor,ColorAlias.dividerColor));
        if(secondaryButton != null && colorDrawable2 != null){
            secondaryButton.setBackground(colorDrawable2);
            // The secondary text uses progressColor, while the primary uses iconTintColor.
            secondaryButton.setTextColor(ColorAlias.progressColor);
        }

    }


}
