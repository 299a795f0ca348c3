/*
 * Shows the success page at the end of the DuerOS sign-in and offers one button to leave it. The
 * caller fills session, authCodeInfo and accessTokenInfo through the setters before the view is
 * created. onCreateView finds the views, sets the fixed success texts and the device title, wires
 * the button and tints it. What the button does depends on session.mode: modes 1 and 2 finish the
 * activity, and mode 0 asks MusicContentPagersActivity to select its right page.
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
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.dueros.model.AccessTokenInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;

public class DuerosLoginSuccessFragment extends DuerosBaseFragment
{
    /**
     * Must be set before onCreateView, because initViews reads session.device and the click
     * handler reads session.mode.
     */
    DuerosLoginInfo session = null;
    /**
     * Kept as given by the request page; this fragment never reads it.
     */
    DuerosProfile authCodeInfo = null;
    /**
     * Kept as given by the request page; this fragment never reads it.
     */
    AccessTokenInfo accessTokenInfo = null;

    View headerView ;
    TextView titleView ;
    Button backButton ;
    TextView messageView;
    Button primaryButton;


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
        rootView = inflater.inflate(R.layout.frag_dueros_login_success, container, false);

        // initViews fills the button and message fields that bindListeners and refreshTheme use
        // next.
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

        initPageView(rootView);

        // The single button carries the "next" label and is the only control given the listener.
        primaryButton.setText(ResourceUtils.getString("dueros_next"));

        // The header back button is hidden and gets no listener.
        backButton.setVisibility(View.GONE);

        messageView.setText(ResourceUtils.getString("dueros_landing_success"));

        // The title is device.name, or device.deviceName when that is empty. With no device,
        // no title is set.
        if(session.device != null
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

    @Override
    public void bindListeners()
    {
        primaryButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Taps do nothing once the fragment is detached, because getActivity() then returns
            // null.
            if(v == primaryButton && getActivity() != null){
                if(session.mode == 1){
                    getActivity().finish();
                }
                else if(session.mode == 0){

                    // In mode 0 the activity stays open. If it is a MusicContentPagersActivity, it
                    // is switched to its right page with true; any other activity type is left
                    // alone. Mode values other than 0, 1 and 2 do nothing.
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity) getActivity()).selectRightPage(true);
                    }
                }
                else if(session.mode == 2)
                {
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void refreshTheme(){
        applyButtonStyles();
    }

    /**
     * Uses the same tinting as the failed page's primary button: alexa_button1 tinted with
     * progressColor and dividerColor, with text in iconTintColor.
     */
    private void applyButtonStyles(){

        messageView.setTextColor(ColorAlias.textPrimaryColor);

        Drawable drawableNormal1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable colorDrawable1 = ResourceUtils.wrapDrawable(drawableNormal1);
        colorDrawable1 = ResourceUtils.tintDrawable(colorDrawable1, ResourceUtils.createColorStateList(ColorAlias.progressColor,ColorAlias.dividerColor));
        // The style applies only when both the button and the tinted drawable are non-null.
        if(primaryButton != null && colorDrawable1 != null){
            primaryButton.setBackground(colorDrawable1);
            primaryButton.setTextColor(ColorAlias.iconTintColor);
        }


    }

}
