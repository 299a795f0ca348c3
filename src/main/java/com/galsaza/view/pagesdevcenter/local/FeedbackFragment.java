/*
 * Shows a feedback form, checks its fields and sends the answers as a LogTicket through
 * DebugLogUploader while a loading spinner is up. Ticket fields are fetched once when the activity
 * is created. Tapping the issue-type row opens a dialog of the "Issue Type" field's options, and
 * if the fields have not arrived it first fetches them under a 15 s spinner. The picked option
 * goes into selectedIssueType and its name into issueTypeView, and submitFeedback reads both.
 * Submit is disabled for 2 s per tap, and the outcome reaches the user as a toast posted through
 * toastHandler.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.ThemeColors;
import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.feedback.DebugLogUploader;
import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.feedback.FeedbackHelper;
import com.galsaza.action.feedback.FieldOption;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.action.log.LogTicket;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.view.dialog.IssueTypeDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Locale;

public class FeedbackFragment extends Fragment {
    private View rootView;
    private View headerView;
    Button backButton;
    Button moreButton;

    private TextView titleView;

    private TextView issueLabel;
    private TextView descriptionView;
    private TextView retailerView;
    private TextView musicServiceLabel;
    private TextView issueTypeView;
    private EditText subjectEdit;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText musicServiceEdit;
    private EditText descEdit;

    private RelativeLayout issueTypeLayout;

    /**
     * Set only by the dialog's selection callback. Its value becomes the ticket's feedbackType,
     * while the empty check in submitFeedback looks at the text shown in issueTypeView instead.
     */
    private FieldOption selectedIssueType;

    /**
     * Passed through the picker, the fetch and the dialog so that the selection callback knows
     * which view to fill. The switch statements use it as a case label, which needs a compile-time
     * constant; a final int set from a literal is one.
     */
    private final int issueTypeRequestCode = 1;

    private IssueTypeDialog issueDialog;

    private Resources resources = null;
    /**
     * Created with the fragment, so it posts to the thread that built it. It carries the 2 s
     * re-enable of Submit and both spinner fallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Null until a fetchTicketFields call succeeds; showIssueTypePicker treats null as the signal
     * to fetch again.
     */
    private List<TicketField> issueTypes;

    public FeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so returning from the back stack reuses the
        // inflated tree with its typed text. Views are still looked up, listeners attached and
        // colors applied on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_feedback, null);
        }
        initViews();
        setListeners();
        setUpStyle();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the background fetch once the hosting activity exists. A failure here is dropped
        // and the picker fetches again when it is needed.
        loadIssueTypes();

    }

    private void loadIssueTypes() {
        FeedbackApi.fetchTicketFields(new FeedbackApi.FeedbackCallback() {
            @Override
            public void onSuccess(List<TicketField> data) {
                // Only stored, with nothing shown, so a later tap on the issue-type row opens the
                // dialog straight away.
                issueTypes = data;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        issueTypeView = (TextView) rootView.findViewById(R.id.tv_issue_type);
        issueLabel = (TextView) rootView.findViewById(R.id.tv_issue_label);
        descriptionView = (TextView) rootView.findViewById(R.id.tvdescrip);
        retailerView = (TextView) rootView.findViewById(R.id.tv_retailer);
        subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        musicServiceEdit = (EditText) rootView.findViewById(R.id.et_music_service);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        issueTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_issue_type);
        musicServiceLabel = (TextView) rootView.findViewById(R.id.setting_Music_Service_);

        // The label may be missing from the layout, so it is filled only when it is found.
        if (null != musicServiceLabel) {
            musicServiceLabel.setText(ResourceUtils.getString("setting_Music_Service_"));
        }

        musicServiceEdit.setHint(ResourceUtils.getString("Ex:Spotify, music stored on Phone, NAS, etc*"));
        nameEdit.setHint(ResourceUtils.getString("setting_Your_name_"));
        descriptionView.setText(ResourceUtils.getString("setting_Description_"));
        issueLabel.setText(ResourceUtils.getString("setting_Issue_Type_"));
        descEdit.setHint(ResourceUtils.getString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
        titleView.setText(ResourceUtils.getString("setting_Feedback").toUpperCase());
        emailEdit.setHint(ResourceUtils.getString("setting_Your_email_address") + "*");
        // Every asterisk in the localized subject is removed before one is appended, so the hint
        // ends with exactly one; a text already ending in "*" does not end up with two.
        subjectEdit.setHint(ResourceUtils.getString("setting_Subject").replaceAll("\\*", "") + "*");
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(ResourceUtils.getString("setting_Submit"));
        moreButton.setBackground(null);
    }

    public void setListeners() {
        // Returning true consumes touches that reach the root, so taps on empty parts of the form
        // do not fall through to views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a back stack entry the fragment is popped; with none, the activity itself
                // is finished.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    com.galsaza.view.pagesmsccontent.FragmentHelper.popBackStack2(getActivity());
                } else {
                    getActivity().finish();
                }

            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit stays disabled for 2 s after each tap whether or not validation passed,
                // so a quick second tap does nothing. This is not tied to the upload finishing.
                moreButton.setEnabled(false);
                submitFeedback();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setEnabled(true);
                    }
                }, 2000);
            }
        });
        issueTypeLayout.setOnClickListener(issueTypeClickListener);

    }

    private View.OnClickListener issueTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only rl_issue_type is handled, and this listener is attached to that one layout.
            switch (v.getId()) {
                case R.id.rl_issue_type: {
                    showIssueTypePicker(issueTypeRequestCode);
                    break;
                }
            }
        }
    };

    public void setUpStyle() {
        applyStyle();
    }

    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.switchColor);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.toastTextColor);
        }
        nameEdit.setTextColor(ThemeColors.darkTextColor);
        emailEdit.setTextColor(ThemeColors.darkTextColor);
        descEdit.setTextColor(ThemeColors.darkTextColor);
        musicServiceEdit.setTextColor(ThemeColors.darkTextColor);
        subjectEdit.setTextColor(ThemeColors.darkTextColor);
        issueTypeView.setTextColor(ThemeColors.hintGrayColor);
        issueLabel.setTextColor(ThemeColors.darkTextColor);
        descriptionView.setTextColor(ThemeColors.darkTextColor);


        Drawable normalDraw = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList colors = ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor);
        if (null != colors && null != normalDraw) {
            Drawable tintDrawable = ResourceUtils.tintDrawable(normalDraw, colors);
            backButton.setTextColor(colors);
            backButton.setBackground(tintDrawable);
        }

        ColorStateList normalColor = ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor);
        if (null != moreButton && null != normalColor) {
            moreButton.setTextColor(normalColor);
        }
    }

    private void applyStyle() {
        applyThemeColors();
    }

    private void showIssueTypePicker(int requestCode) {
        // With no fields yet, fetchIssueTypes loads them and then calls this method again, which
        // this time takes the dialog path.
        if (null == issueTypes) {
            fetchIssueTypes(requestCode);
            return;
        }
        switch (requestCode) {
            case issueTypeRequestCode: {

                // Picks the ticket field whose title is exactly "Issue Type" and offers its custom
                // options.
                List<FieldOption> options = findIssueTypeByName("Issue Type").getCustomFieldOptions();
                showIssueTypeDialog(requestCode, options);
                break;
            }
        }
    }

    /**
     * Linear scan that returns the first field whose title equals name exactly, case included, or
     * null if none does. issueTypes must already be non-null.
     */
    private TicketField findIssueTypeByName(String name) {
        TicketField ret = null;
        for (int i = 0; i < issueTypes.size(); i++) {
            if (issueTypes.get(i).getTitle().equals(name)) {
                ret = issueTypes.get(i);
                break;
            }
        }
        return ret;
    }


    private void fetchIssueTypes(final int requestCode) {
        // The spinner stays up while fetching. The 15 s runnable hides it if neither callback
        // comes in time, and each callback cancels it.
        WAApplication.instance.showLoading(getActivity(), true, com.skin.ResourceUtils.getString("playview_Loading____"));
        final Runnable fetchTimeout = new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(fetchTimeout, 15000);
        FeedbackApi.fetchTicketFields(new FeedbackApi.FeedbackCallback() {
            @Override
            public void onSuccess(List<TicketField> data) {
                issueTypes = data;
                handler.removeCallbacks(fetchTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The picker is reopened only while the fragment still has an activity, which the
                // dialog needs. The data is stored either way, so a later tap uses it.
                if (getActivity() != null) {
                    showIssueTypePicker(requestCode);
                }
            }

            @Override
            public void onError(Throwable e) {
                handler.removeCallbacks(fetchTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    private void showIssueTypeDialog(final int requestCode, List<FieldOption> options) {
        // A new dialog is built on every open and replaces the reference in issueDialog. The
        // listener type is the interface declared in RequestFragment.
        issueDialog = new IssueTypeDialog(getActivity(), options);
        issueDialog.setOnIssueTypeSelectListener(new RequestFragment.IssueTypeSelectListener() {
            @Override
            public void onItemSelected(FieldOption option) {
                issueDialog.dismiss();
                switch (requestCode) {
                    case issueTypeRequestCode: {
                        selectedIssueType = option;
                        issueTypeView.setText(option.getName());
                        break;
                    }
                }
            }
        });
        if (!issueDialog.isShowing()) {
            issueDialog.show();
        }
    }

    /**
     * Turns a message code into a toast on this handler's thread: 1 gives the thanks text, -1 the
     * failure text, and any other code a toast with empty text.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = "";
            switch (msg.what) {
                case -1: {
                    text = ResourceUtils.getString("setting_Submit_unsucceeded");
                    break;
                }
                case 1: {
                    text = ResourceUtils.getString("setting_Thanks_for_your_feedback_");
                    break;
                }
                default: {
                    break;
                }
            }
            Toast.makeText(WAApplication.instance, text, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Hides the spinner if the upload has not ended within 120 s. onDestroy removes it; the upload
     * callbacks do not.
     */
    private Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private void submitFeedback() {
        String subject = subjectEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String issueType = issueTypeView.getText().toString();
        String musicService = musicServiceEdit.getText().toString();
        String desc = descEdit.getText().toString();

        // Fields are checked in the order name, email, subject, issue type, description, then
        // email format. Only the first failure is toasted and nothing is sent. The music service
        // text is read but never required.
        if (TextUtils.isEmpty(name)) {
            String ret = ResourceUtils.getString("setting_Please_enter");
            String prop = ResourceUtils.getString("setting_Your_name_");
            // setting_Please_enter is used as a format string that takes the field label with its
            // asterisks stripped, so a label such as "Your name*" is shown as "Your name".
            ret = String.format(ret, prop.replace("*", ""));
            Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Your_email").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(subject)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Subject").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(issueType)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Issue_Type_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(desc)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Description_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isValidEmail(email)) {
            Toast.makeText(getActivity(), ResourceUtils.getString("setting_Please_enter_a_valid_email_address_"), Toast.LENGTH_SHORT).show();
        } else {

            WAApplication.instance.showLoading(getActivity(), true, com.skin.ResourceUtils.getString("playview_Loading____"));
            // Spinner fallback of 120 s, much longer than the 15 s used when fetching fields.
            handler.postDelayed(loadingTimeout, 120000);
            LogTicket ticket = new LogTicket();
            ticket.subject = subject;
            ticket.email = email;
            ticket.description = desc;
            ticket.userName = name;
            // The ticket carries the selected option's value, not the name shown in the form.
            ticket.feedbackType = selectedIssueType.getValue();
            Resources res = WAApplication.instance.getResources();
            // The resources are switched to the "en" locale only to read app_name, and the
            // previous locale is restored right after. Strings read between these two calls come
            // back in that locale.
            Locale prevLocale = res.getConfiguration().locale;
            FeedbackHelper.createLocalizedResources(res, "en");
            String appName = ResourceUtils.getString("app_name");
            ticket.appName = appName;
            // The English name is copied as it is into appName, and then lowercased with spaces
            // turned into underscores for ourApp, e.g. "My App" becomes "my_app".
            appName = appName.toLowerCase().replaceAll(" ", "_");
            Logger.log("ACME-UI", "APP NAME EN: " + appName);
            ticket.ourApp = appName;
            FeedbackHelper.applyLocale(res, prevLocale);
            // deviceInfo stays unset when there is no current device.
            DeviceInfo deviceInfo = WAApplication.instance.currentDevice;
            if (null != deviceInfo) {
                ticket.deviceInfo = deviceInfo.status;
            }

            // The upload runs through sendDebugLog. Each callback hides the spinner and posts its
            // code to toastHandler: 1 on success, -1 on failure.
            new DebugLogUploader(ticket, new EmptyCallback() {
                @Override
                public void onSuccess(Object data) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // On success the spinner is hidden, the thanks text shown and this screen
                    // popped.
                    toastHandler.sendEmptyMessage(1);
                    FragmentHelper.popBackStack2(getActivity());
                }

                @Override
                public void onFailure(Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    toastHandler.sendEmptyMessage(-1);
                }
            }).sendDebugLog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the 120 s spinner fallback is removed here. The fetch timeout is local to
        // fetchIssueTypes, and the 2 s re-enable stays posted.
        handler.removeCallbacks(loadingTimeout);
    }

}
