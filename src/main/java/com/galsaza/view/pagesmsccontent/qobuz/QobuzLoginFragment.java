/*
 * Collects a Qobuz username and password, prefilled from the stored current user, and signs in
 * through QobuzLoginAction. Empty fields are rejected with a themed dialog before any request is
 * made. Otherwise a loading indicator is shown and the password is sent through
 * CryptUtils.encrypt. On success the callback stores the user, with the username and plain-text
 * password as typed, as both saved and current, then swaps in the Qobuz home page; on failure it
 * hides the loader and shows a toast. Pressing back or touching the page background clears focus
 * and hides the soft keyboard.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;
import com.skin.ResourceUtils;
import com.galsaza.action.qobuz.QobuzLoginAction;
import com.galsaza.action.qobuz.QobuzUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzUser;
import com.galsaza.utils.CryptUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.DialogHelper;
import com.galsaza.view.dialog.config.DialogConfig;
import com.galsaza.view.pagesmsccontent.ContentPagerState;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import app.theme.AppFlags;
import app.theme.ThemeColors;

public class QobuzLoginFragment extends BaseQobuzFragment {
    private TextView titleView = null;
    private Button confirmButton = null;
    private Button backButton = null;
    private Button moreButton = null;
    private Handler handler = new Handler();
    private EditText emailField = null;
    private EditText passwordField = null;
    private QobuzUser user = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns content-pager swiping back on each time this page's activity is created.
        ContentPagerState.setPagingEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation is guarded here. initViews, bindListeners and setupData run on every view
        // creation, so the fields are refilled from the current user each time the page is shown
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_login, null);
        }
        initViews();
        bindListeners();
        setupData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emailField = (EditText) rootView.findViewById(R.id.veditname);
        passwordField = (EditText) rootView.findViewById(R.id.veditpwd);
        confirmButton = (Button) rootView.findViewById(R.id.vconfirm);
        confirmButton.setText(ResourceUtils.getString("qobuz_Login"));

        titleView.setText(ResourceUtils.getString("qobuz_Qobuz").toUpperCase());
        initPageView(rootView);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);

        emailField.setHint(ResourceUtils.getString("qobuz_Email_Username"));
        passwordField.setHint(ResourceUtils.getString("qobuz_Password"));

        // Prefills both fields so a stored user can sign in again with one tap; nothing is filled
        // when no user is stored.
        user = QobuzUserManager.getInstance().getCurrentUser();
        if (user != null) {
            emailField.setText(user.userName);
            passwordField.setText(user.password);
        }

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // hasFocus is true when the root or any child, such as an edit field, holds focus.
                // Returning false leaves the touch unconsumed so normal handling goes on.
                if(rootView.hasFocus()){
                    rootView.clearFocus();
                    hideKeyboard(emailField);
                    hideKeyboard(passwordField);
                }
                return false;
            }
        });
    }

    @Override
    public void setupData() {
        // Tint the confirm button background with the theme colors
        Drawable buttonBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        // Wrapping comes before tinting. The tint is a color state list built from the theme
        // progress and divider colors, so the background follows both button state and theme.
        buttonBg = ResourceUtils.wrapDrawable(buttonBg);
        buttonBg = ResourceUtils.tintDrawable(buttonBg, ResourceUtils.createColorStateList(ThemeColors.progressColor,ThemeColors.dividerColor));
        confirmButton.setBackground(buttonBg);
        confirmButton.setTextColor(ThemeColors.iconTintColor);
    }

    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service there is nothing to hide, and the keyboard is dismissed
        // only while the input method is active.
        if (imm == null) return;
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * One listener serves back, more and confirm. It dispatches by comparing the clicked view with
     * each stored button, and the more branch does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (backButton == view) {
                rootView.clearFocus();
                hideKeyboard(emailField);
                hideKeyboard(passwordField);
                goBack();

            } else if (moreButton == view) {

            } else if (confirmButton == view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Email is checked before password, so with both fields empty only the username
                // dialog appears. Each failed check returns before the loader or the login call.
                if (StringUtils.isEmpty(email)) {
                    DialogConfig config = new DialogConfig();
                    config.activity = getActivity();
                    config.title = ResourceUtils.getString("qobuz_Hint");;
                    config.message = ResourceUtils.getString("qobuz_The_username_can_t_be_empty");
                    config.confirmText = ResourceUtils.getString("qobuz_Confirm");
                    config.confirmTextColor = ThemeColors.selectedTextColor;
                    // In dark mode the dialog's confirm text uses the icon tint color instead of
                    // the selected text color.
                    if(AppFlags.isDarkMode){
                        config.confirmTextColor = ThemeColors.iconTintColor;
                    }
                    DialogHelper.show(config, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismiss();
                        }
                    });

                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    DialogConfig config = new DialogConfig();
                    config.activity = getActivity();
                    config.title = ResourceUtils.getString("qobuz_Hint");;
                    config.message = ResourceUtils.getString("qobuz_The_password_can_t_be_empty");
                    config.confirmText = ResourceUtils.getString("qobuz_Confirm");
                    config.confirmTextColor = ThemeColors.selectedTextColor;
                    if(AppFlags.isDarkMode){
                        config.confirmTextColor = ThemeColors.iconTintColor;
                    }
                    DialogHelper.show(config, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismiss();
                        }
                    });
                    return;
                }
                String message = ResourceUtils.getString("qobuz_Loading____");
                // The loader stays up until one of the callback methods turns it off.
                WAApplication.instance.showLoading(getActivity(), true, message);
                // Only the encrypted password goes into the request. The unencrypted password and
                // email strings are captured by the callback so they can be stored.
                QobuzLoginAction.login("Qobuz", email, CryptUtils.encrypt(password, '\u1E00'), "", new QobuzLoginAction.LoginCallback() {
                    @Override
                    public void onSuccess(QobuzUser qobuzUser) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The returned user gets the credentials as typed so later visits can
                        // prefill them. It is saved before it becomes the current user.
                        qobuzUser.password = password;
                        qobuzUser.userName = email;
                        QobuzUserManager.getInstance().saveUser(qobuzUser);
                        QobuzUserManager.getInstance().setCurrentUser(qobuzUser);
                        // Posting to the handler created with this fragment runs the fragment swap
                        // on that handler's looper instead of directly inside the login callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                QobuzHomeFragment f = new QobuzHomeFragment();

                                // The home page replaces whatever the content container holds.
                                // This login fragment is then passed to
                                // FragmentHelper.attachFragment.
                                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, false);
                                FragmentHelper.attachFragment(getActivity(), QobuzLoginFragment.this);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the fields keep what was entered so the user can retry; only
                        // the loader is hidden and a centered toast is shown.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        String errorMsg = ResourceUtils.getString("qobuz_Login_failed");
                        WAApplication.instance.showToast(getActivity(), true, errorMsg, Gravity.CENTER);
                    }
                });

            }
        }
    };
}
