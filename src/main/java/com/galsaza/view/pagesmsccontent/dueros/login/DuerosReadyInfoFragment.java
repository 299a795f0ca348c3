/*
 * Shows the DuerOS entry page for a device and switches it between a logged-in and a logged-out
 * layout. The caller sets session and loggedIn before display. Each onResume turns loggedIn into a
 * message that the Handler maps to showLoggedInState or showLoggedOutState. Those methods set the
 * texts and store a string tag on each button, and the click handlers act on the tags, not on
 * loggedIn. "login" fetches the device profile through DuerosAuth and opens DuerosLoginFragment,
 * "logout" only redraws the logged-out layout, and "close" or "skip" leave according to
 * session.mode.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.alias.ColorAlias;
import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.dueros.auth.DuerosAuth;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.model.DuerosProfile;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class DuerosReadyInfoFragment extends DuerosBaseFragment
{
    View headerView ;
    ImageView logoView ;
    TextView titleView ;
    Button backButton ;
    TextView messageView;
    TextView subMessageView;
    Button primaryButton;
    Button secondaryButton;

    /**
     * Required before onCreateView, because initViews reads session.device. The handlers read mode
     * and containerId.
     */
    private DuerosLoginInfo session = null;
    /**
     * Read only in onResume. The "logout" action does not change it, so when it is true the next
     * resume brings back the logged-in layout.
     */
    private boolean loggedIn = false;

    public void setSession(DuerosLoginInfo session) {
        this.session = session;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_dueros_ready_info, container, false);

        initViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Message.obtain takes a message from the shared pool. Sending it queues the layout change
        // on the handler's looper instead of doing it inside onResume.
        Message msg = Message.obtain();
        // Example: loggedIn true gives what 0 and showLoggedInState; false gives what 1 and
        // showLoggedOutState.
        if (loggedIn)
            msg.what = 0;
        else
            msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void initViews()
    {
        headerView = rootView.findViewById(R.id.vheader);
        logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        primaryButton = (Button) rootView.findViewById(R.id.vbtn1);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn2);
        messageView = (TextView) rootView.findViewById(R.id.tv_label0);
        subMessageView = (TextView) rootView.findViewById(R.id.tv_label1);



        initPageView(rootView);

        // The title is device.name, or device.deviceName when that is empty. Nothing is set
        // without a device.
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
        secondaryButton.setOnClickListener(clickListener);
        // Unlike the sign-in result pages, this page wires the back button, which finishes the
        // activity.
        backButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
                finishPage();
            else if (v == primaryButton) {
                handlePrimaryAction();
            }
            else if (v == secondaryButton) {
                handleSecondaryAction();
            }

        }


    };

    /**
     * Finishes the whole host activity, not just this fragment. It does nothing when detached.
     */
    private void finishPage(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Asks DuerosAuth for the device's profile. The login page opens only when name, clientId,
     * clientSecret and redirectUri are all non-empty. Otherwise, or on error, a retry toast is
     * shown and the page stays as it is.
     */
    private void startLogin(){
        DuerosAuth.fetchProfile(session.device, new DuerosAuth.ProfileCallback() {
            @Override
            public void onSuccess(DuerosProfile profile) {
                // The answer can arrive after the fragment has been detached, and returning here
                // avoids using a null activity.
                if(getActivity() == null){
                    return;
                }

                // TextUtils.isEmpty treats null and "" alike, so either value in any of the four
                // fields counts as missing.
                if (TextUtils.isEmpty(profile.name)
                        || TextUtils.isEmpty(profile.clientId)
                        || TextUtils.isEmpty(profile.clientSecret)
                        || TextUtils.isEmpty(profile.redirectUri)
                        ) {
                    Toast.makeText(getActivity(),ResourceUtils.getString("time_out_please_retry"),Toast.LENGTH_SHORT).show();
                } else {
                    // to login page
                    if(session.mode == 1){
                        // In mode 1 the host must be a LinkDeviceAddActivity; its replaceFragment
                        // places the login page with true.
                        DuerosLoginFragment loginFragment = new DuerosLoginFragment();
                        loginFragment.setProfile(profile);
                        loginFragment.setLoginInfo(session);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(loginFragment,true);
                    } else {
                        // Every other mode places the login page in session.containerId through
                        // FragmentHelper with false.
                        DuerosLoginFragment loginFragment = new DuerosLoginFragment();
                        loginFragment.setProfile(profile);
                        loginFragment.setLoginInfo(session);
                        FragmentHelper.replaceFragment(getActivity(), session.containerId, loginFragment, false);
                    }

                }
            }

            @Override
            public void onError(int errCode, Exception exception) {


                // On error the toast shows only while the fragment is attached.
                if(getActivity() != null){
                    Toast.makeText(getActivity(),ResourceUtils.getString("time_out_please_retry"),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void handlePrimaryAction(){
        if(getActivity() != null){
            // The tag comes from showLoggedInState ("logout") or showLoggedOutState ("login"), so
            // the button's action follows whichever layout was shown last.
            String tag = (String) primaryButton.getTag();
            if(tag.equals("login")){
                startLogin();
            }
            else if(tag.equals("logout")){
                // "logout" makes no DuerosAuth call. It only swaps in the logged-out texts and
                // tags, so the next tap starts login.
                showLoggedOutState();
            }
        }
    }

    private void handleSecondaryAction(){
        if(getActivity() != null) {
            String tag = (String) secondaryButton.getTag();
            // "close" and "skip" behave the same. Mode 0 switches a MusicContentPagersActivity
            // host to its right page, mode 1 finishes the activity, and any other mode does
            // nothing.
            if(tag.equals("close")){
                if(session.mode == 0){

                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity) getActivity()).selectRightPage(true);
                    }
                }
                else if(session.mode == 1){
                    getActivity().finish();
                }

            } else if(tag.equals("skip")){
                if(session.mode == 0){
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity) getActivity()).selectRightPage(true);
                    }
                }
                else if(session.mode == 1){
                    getActivity().finish();
                }
            }

        }
    }

    @Override
    public void refreshTheme(){
        applyButtonStyles();
    }

    /**
     * The message uses textPrimaryColor and the sub message textGrayAltColor. The primary button
     * uses alexa_button1 and the secondary alexa_button2, both tinted with progressColor and
     * dividerColor.
     */
    private void applyButtonStyles(){

        messageView.setTextColor(ColorAlias.textPrimaryColor);
        subMessageView.setTextColor(ColorAlias.textGrayAltColor);

        Drawable drawableNormal1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable colorDrawable1 = ResourceUtils.wrapDrawable(drawableNormal1);
        colorDrawable1 = ResourceUtils.tintDrawable(colorDrawable1, ResourceUtils.createColorStateList(ColorAlias.progressColor,ColorAlias.dividerColor));
        if(primaryButton != null && colorDrawable1 != null){
            primaryButton.setBackground(colorDrawable1);
            primaryButton.setTextColor(ColorAlias.iconTintColor);
        }

        Drawable drawableNormal2 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        Drawable colorDrawable2 = ResourceUtils.wrapDrawable(drawableNormal2);
        colorDrawable2 = ResourceUtils.tintDrawable(colorDrawable2, ResourceUtils.createColorStateList(ColorAlias.progressColor,ColorAlias.dividerColor));
        if(secondaryButton != null && colorDrawable2 != null){
            secondaryButton.setBackground(colorDrawable2);
            secondaryButton.setTextColor(ColorAlias.progressColor);
        }
    }

    private void showLoggedOutState(){
        // String.format puts the dueros_voice text into each template's format specifiers.
        messageView.setText(String.format(ResourceUtils.getString("dueros_your_device_support"),ResourceUtils.getString("dueros_voice")));
        subMessageView.setText(String.format(ResourceUtils.getString("dueros_get_information"),ResourceUtils.getString("dueros_voice")));
        // Made visible here because showLoggedInState hides it.
        subMessageView.setVisibility(View.VISIBLE);
        primaryButton.setText(ResourceUtils.getString("dueros_login"));
        secondaryButton.setText(ResourceUtils.getString("dueros_close"));
        // These tags route the next taps: primary to startLogin, secondary to the mode-based exit.
        primaryButton.setTag("login");
        secondaryButton.setTag("close");
    }

    private void showLoggedInState(){
        messageView.setText(String.format(ResourceUtils.getString("dueros_you_have_login"),ResourceUtils.getString("dueros_voice")));
        // INVISIBLE rather than GONE, so the hidden line keeps its space in the layout.
        subMessageView.setVisibility(View.INVISIBLE);
        primaryButton.setText(ResourceUtils.getString("dueros_check_account"));
        secondaryButton.setText(ResourceUtils.getString("dueros_skip"));
        // These tags route the next taps: primary to showLoggedOutState, secondary to the
        // mode-based exit.
        primaryButton.setTag("logout");
        secondaryButton.setTag("skip");
    }

    /**
     * A no-argument Handler bound to the looper of the thread that creates the fragment. It maps
     * what 0 to the logged-in layout and 1 to the logged-out layout, and ignores any other value.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    showLoggedInState();
                    break;
                case 1:
                    showLoggedOutState();
                    break;
                default:
                    break;
            }

        }
    };
}
