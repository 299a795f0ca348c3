/*
 * Shows a login form for the Tidal source of one device, prefilled from any stored login result,
 * and sends the entered credentials through LoginManager. On confirm, an empty field is rejected
 * with a dialog; otherwise the password is scrambled by encryptPassword and login shows a loading
 * indicator with a 20-second timeout that only hides it again. A successful callback stores the
 * result for the device in DeviceActionManager. Then setupPullToRefresh queries the login status
 * and, on "Auto_Define", swaps in TidalHomeFragment. One shared Handler carries the timeout and
 * all posted UI work, and onDestroy clears it; ContentPagerState is marked active after the
 * activity is created and inactive on destroy.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.action.event.EventTypes;
import com.galsaza.action.tidal.DeviceActionManager;
import com.galsaza.action.tidal.LoginManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.LoginResultBase;
import com.galsaza.model.tidal.TidalLoginResult;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.DialogHelper;
import com.galsaza.view.dialog.config.DialogConfig;
import com.galsaza.view.pagesmsccontent.ContentPagerState;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Observable;

/**
 * rootView, deviceInfo, fromAlarm, initPageView, showEmptyView and setRefreshing are not declared
 * here and come from TidalSongsFragment or above it.
 */
public class TidalLoginFragment extends TidalSongsFragment {
    private Button confirmButton;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    /**
     * Holds the login result DeviceActionManager has for deviceInfo, read in initViews; only a
     * TidalLoginResult has the username and password used to prefill the form.
     */
    LoginResultBase savedLogin = null;
    private Resources resources = null;
    /**
     * Runs the login timeout and the UI work posted from the login and status callbacks; onDestroy
     * drops everything still queued on it.
     */
    private Handler handler = new Handler();
    ImageView tidalIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window so the focused field stays above the soft keyboard instead
        // of resizing the layout. The mode is set on the whole activity window, so it also holds
        // for other fragments shown in that activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again. An
        // Android view can have only one parent, so a reused view is first removed from its old
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_login, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // initViews must run first because bindListeners and initTheme use the fields it looks up;
        // all three run again each time the view is created.
        initViews();
        bindListeners();
        initTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so the timeout and any posted login or
        // status work cannot touch the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        ContentPagerState.setActive(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentPagerState.setActive(true);
    }


    // ================= Initialization =================

    @Override
    public void initViews() {
        // Taken from the application rather than the activity, so this does not depend on the
        // fragment being attached.
        resources = WAApplication.instance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the title bar while hiding it.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);

        usernameEdit = (EditText) rootView.findViewById(R.id.veditname);
        passwordEdit = (EditText) rootView.findViewById(R.id.veditpwd);
        confirmButton = (Button) rootView.findViewById(R.id.vconfirm);
        tidalIcon = (ImageView) rootView.findViewById(R.id.iv_tidal_icon);

        titleView.setText(ResourceUtils.getString("tidal_Please_login_tidal_").toUpperCase());
        if (usernameEdit != null)
            usernameEdit.setHint(ResourceUtils.getString("tidal_Email_Username"));
        if (passwordEdit != null)
            passwordEdit.setHint(ResourceUtils.getString("tidal_Password"));
        if (confirmButton != null)
            confirmButton.setText(ResourceUtils.getString("tidal_Login"));
        // Prepares the inherited empty view with a no-result message and stops any refresh
        // spinner, since this page loads no list.
        showEmptyView(rootView, ResourceUtils.getString("tidal_NO_Result"));
        setRefreshing(false);
        // Fields are set in both branches, so text left in a reused rootView is overwritten either
        // by the stored credentials or by empty strings.
        savedLogin = DeviceActionManager.getInstance().getLoginResult(deviceInfo);
        if (savedLogin != null && savedLogin instanceof TidalLoginResult) {
            usernameEdit.setText(((TidalLoginResult) savedLogin).username);
            passwordEdit.setText(((TidalLoginResult) savedLogin).password);
        } else {
            usernameEdit.setText("");
            passwordEdit.setText("");
        }
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Touching the page background clears focus and hides the keyboard for both fields.
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (rootView.hasFocus()) {
                    rootView.clearFocus();
                    hideKeyboard(usernameEdit);
                    hideKeyboard(passwordEdit);
                }
                return false;
            }
        });
    }

    private void hideKeyboard(View editView) {
        editView.clearFocus();
        // The keyboard is hidden only when the input method service exists and is active; the
        // window token ties the request to this field's window.
        InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
    }


    // ================= Click Listener =================

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is closed before leaving so it does not stay open over the previous
            // page.
            if (view == backButton) {
                rootView.clearFocus();
                hideKeyboard(usernameEdit);
                hideKeyboard(passwordEdit);
                goBack();
            } else if (view == moreButton) {
            } else if (view == confirmButton) {
                String usernamStr = usernameEdit.getText().toString();
                String pwdStr = passwordEdit.getText().toString();
                // Username is checked before password, so with both empty only the username dialog
                // appears. Each dialog's button just dismisses it, and return stops the login.
                if (StringUtils.isEmpty(usernamStr)) {
                    DialogConfig dConfig = new DialogConfig();
                    dConfig.activity = getActivity();
                    dConfig.title = ResourceUtils.getString("tidal_Hint");
                    dConfig.message = ResourceUtils.getString("tidal_The_username_can_t_be_empty");
                    dConfig.confirmText = ResourceUtils.getString("tidal_Confirm");
                    dConfig.confirmTextColor = ThemeColors.selectedTextColor;
                    // Light mode replaces the confirm text colour chosen just above with the icon
                    // tint colour.
                    if (AppFlags.isLightMode) {
                        dConfig.confirmTextColor = ThemeColors.iconTintColor;
                    }
                    DialogHelper.show(dConfig, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.dismiss();
                        }
                    });
                    return;
                } else if (StringUtils.isEmpty(pwdStr)) {
                    DialogConfig dConfig = new DialogConfig();
                    dConfig.activity = getActivity();
                    dConfig.title = ResourceUtils.getString("tidal_Hint");
                    dConfig.message = ResourceUtils.getString("tidal_The_password_can_t_be_empty");
                    dConfig.confirmText = ResourceUtils.getString("tidal_Confirm");
                    dConfig.confirmTextColor = ThemeColors.selectedTextColor;
                    if (AppFlags.isLightMode) {
                        dConfig.confirmTextColor = ThemeColors.iconTintColor;
                    }
                    DialogHelper.show(dConfig, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.dismiss();
                        }
                    });
                    return;
                }
                // Only the password is scrambled before sending; the username goes through as
                // typed.
                pwdStr = encryptPassword(pwdStr, '\u1e00');
                login(usernamStr, pwdStr);
            }
        }
    };

    // Scrambles the text with a rolling XOR key and encodes each char as two letters.
    private String encryptPassword(String plainText, char aKey) {
        // Null or empty input returns an empty string. Otherwise the output has two letters per
        // input character, so a three-character password gives six letters.
        String outStr2 = "";
        if (plainText != null && plainText.length() > 0) {
            char[] outStr = plainText.toCharArray();
            char key = aKey;
            // Each character is XORed with the high byte of the running key, then the key is
            // advanced from the output character. The int result is cut to 16 bits by the char
            // cast. For example, with a key of 0x0100, key >> 8 is 1 and 'a' (97) becomes 96.
            for (int i = 0; i < plainText.length(); i++) {
                outStr[i] = (char) (plainText.charAt(i) ^ (key >> 8));
                key = (char) (((outStr[i] + key) * 52845) + 22719);
            }
            StringBuffer outStr3 = new StringBuffer();
            outStr3.reverse();
            char[] temp = new char[3];
            for (int i = 0; i < outStr.length; i++) {
                char vv = outStr[i];
                // Each scrambled char is written as quotient and remainder by 26 offset from 'A'.
                // For 96, 96 / 26 = 3 gives 'D' and 96 % 26 = 18 gives 'S', so the pair is "DS".
                // Only the first two slots of temp are appended.
                temp[0] = (char) (vv / 26 + 'A');
                temp[1] = (char) (vv % 26 + 'A');
                temp[2] = 0;
                outStr3.append(temp, 0, 2);
            }
            outStr2 = outStr3.toString();
        }
        return outStr2;
    }

    private void login(String userName, String PASSWORD) {
        // The loading indicator shown here is hidden by the timeout, by either callback, or on a
        // rejected result code.
        WAApplication.instance.showLoading(getActivity(), true, ResourceUtils.getString("tidal_Log_in____"));
        // After 20000 ms only the loading indicator is hidden. The login request itself is not
        // cancelled, so a later callback still runs.
        handler.postDelayed(loginTimeout, 20000L);
        setRefreshing(false);

        new LoginManager().loginWithCredentials(deviceInfo, "Tidal", userName, PASSWORD, "", loginCallback);
    }


    // ================= Callbacks =================

    private final Runnable loginTimeout = new Runnable() {
        @Override
        public void run() {
            // This only hides the indicator; no failure message is shown on timeout.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onSuccess(LoginResultBase loginResult) {
            Logger.info("MUZO-UI", "tidal: login onSuccess");
            // Stops the pending timeout so it cannot fire after a result has arrived.
            handler.removeCallbacks(loginTimeout);
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Either of these two codes counts as a failed login even though it arrives through
            // onSuccess, and nothing is stored. Light mode shows the generic failure text; other
            // modes show the message from the result. The casts expect a TidalLoginResult.
            if (((TidalLoginResult) loginResult).code.equals("3001") || ((TidalLoginResult) loginResult).code.equals("1002")) {
                if (AppFlags.isLightMode) {
                    WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Login_failed"));
                } else {
                    WAApplication.instance.showToast(getActivity(), true, ((TidalLoginResult) loginResult).message);
                }
                return;
            }
            ((TidalLoginResult) loginResult).username = usernameEdit.getText().toString();
            ((TidalLoginResult) loginResult).password = passwordEdit.getText().toString();
            // The fields are read again here, so the stored password is the plain text typed, not
            // the scrambled value sent. initViews later prefills the form from this stored result.
            DeviceActionManager.getInstance().setLoginResult(deviceInfo, loginResult);
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("MUZO-UI", "tidal: clickTidal");
                        // Runs through the handler, so it is dropped if the fragment is destroyed
                        // first.
                        setupPullToRefresh();
                    }
                });
        }

        @Override
        public void onFailure(Throwable error) {
            Logger.info("MUZO-UI", "tidal: login onFailure");
            // The timeout is cancelled here, but the indicator is hidden later in the posted
            // runnable, together with the failure toast.
            handler.removeCallbacks(loginTimeout);
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("tidal_Login_failed"));
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
        }
    };


    // ================= Content Refresh =================

    private void setupPullToRefresh() {
        // Asks the device for its Tidal login status after a login. Only the "Auto_Define" status
        // changes the screen; "not login", "action timeout", any other status and onFailure leave
        // the login page as it is.
        LoginManager.getInstance().queryLoginStatus(deviceInfo, "Tidal", new LoginManager.ContentCallback() {
            @Override
            public void onSuccess(final LoginResult result) {
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.status.equals("Auto_Define")) {
                                // The account is saved before the activity check, so it is stored
                                // even when the fragment has already lost its activity.
                                DeviceActionManager.getInstance().saveAccount(deviceInfo, result);
                                if (result != null && getActivity() != null) {
                                    TidalHomeFragment tidalHomeFragment = new TidalHomeFragment();
                                    tidalHomeFragment.setAccount(result);
                                    // Replaces the content of R.id.vfrag with the home page built
                                    // from the queried account.
                                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, tidalHomeFragment, false);
                                    // When opened from alarm music selection the host is
                                    // AlarmMusicSelectActivity and the selection is finished.
                                    // Otherwise the host is cast to MusicContentPagersActivity and
                                    // its back stack is cleared.
                                    if (fromAlarm) {
                                        ((AlarmMusicSelectActivity) getActivity()).finishSelection();
                                    } else {
                                        ((MusicContentPagersActivity) getActivity()).popAllBackStack();
                                    }
                                    FragmentHelper.attachFragment(getActivity(), TidalLoginFragment.this);
                                }
                            } else if (result.status.equals("not login")) {
                            } else if (result.status.equals("action timeout")) {
                            }
                        }
                    });
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void refreshData() {
    }


    // ================= Theme =================

    @Override
    public void initTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        // The confirm button's background is wrapped and tinted with a colour state list built
        // from the progress and divider colours. Its text uses the icon tint colour.
        Drawable btnBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable btnTinted = ResourceUtils.wrapDrawable(btnBg);
        btnTinted = ResourceUtils.tintDrawable(btnTinted,
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));
        confirmButton.setBackground(btnTinted);
        confirmButton.setTextColor(ThemeColors.iconTintColor);

        Drawable usernamePic = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        Drawable usernameDrawable = ResourceUtils.tintDrawable(WAApplication.instance, usernamePic, ThemeColors.textPrimaryColor);
        if (usernameDrawable != null) {
            // setCompoundDrawables draws nothing without bounds, so each icon gets bounds from its
            // own minimum size before being placed left of its field.
            usernameDrawable.setBounds(0, 0, usernamePic.getMinimumWidth(), usernamePic.getMinimumHeight());
            usernameEdit.setCompoundDrawables(usernameDrawable, null, null, null);
        }
        usernameEdit.setTextColor(ThemeColors.textPrimaryColor);

        Drawable passwordPic = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        Drawable passwordDrawable = ResourceUtils.tintDrawable(WAApplication.instance, passwordPic, ThemeColors.textPrimaryColor);
        if (passwordDrawable != null) {
            passwordDrawable.setBounds(0, 0, passwordPic.getMinimumWidth(), passwordPic.getMinimumHeight());
            passwordEdit.setCompoundDrawables(passwordDrawable, null, null, null);
        }
        passwordEdit.setTextColor(ThemeColors.textPrimaryColor);

        // Alexa mode repaints the divider lines and replaces the icons and text colours set above
        // with accent-tinted icons and gray text. Light mode only changes the title text.
        if (AppFlags.isAlexaMode) {
            rootView.findViewById(R.id.v_line_1).setBackgroundColor(ThemeColors.textGrayColor);
            rootView.findViewById(R.id.v_line_2).setBackgroundColor(ThemeColors.textGrayColor);

            Drawable pic1 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
            Drawable tintedDrawable1 = ResourceUtils.tintDrawable(WAApplication.instance, pic1, ThemeColors.accentColor);
            tintedDrawable1.setBounds(0, 0, pic1.getMinimumWidth(), pic1.getMinimumHeight());
            usernameEdit.setCompoundDrawables(tintedDrawable1, null, null, null);
            usernameEdit.setTextColor(ThemeColors.textGrayColor);

            Drawable pic2 = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
            Drawable tintedDrawable2 = ResourceUtils.tintDrawable(WAApplication.instance, pic2, ThemeColors.accentColor);
            tintedDrawable2.setBounds(0, 0, pic2.getMinimumWidth(), pic2.getMinimumHeight());
            passwordEdit.setCompoundDrawables(tintedDrawable2, null, null, null);
            passwordEdit.setTextColor(ThemeColors.textGrayColor);
        } else if (AppFlags.isLightMode) {
            titleView.setText(ResourceUtils.getString("tidal_TIDAL_LOGIN").toUpperCase());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The superclass handles the event first; a DataRefreshEvent then triggers refreshData.
        super.update(observable, data);
        if (data instanceof EventTypes.DataRefreshEvent) {
            refreshData();
        }
    }

}
