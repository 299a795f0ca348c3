/*
 * Shows a support request form whose issue type and retailer are picked from the options of ticket
 * fields fetched when the activity is created, then sends the answers as a JSON ticket through
 * FeedbackApi.submitTicket. The fetched fields feed both the pickers and the ids in the request's
 * custom_fields, so building a request needs that fetch to have succeeded and both options to be
 * picked. A spinner covers the submission with a 15 s fallback, and the outcome is reported
 * through messageHandler as a toast. IssueTypeSelectListener, declared at the end, is the callback
 * that IssueTypeDialog takes here and in FeedbackFragment.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.feedback.FieldOption;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.dialog.IssueTypeDialog;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends Fragment {

    private View rootView;
    View headerView;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText musicServiceEdit;
    private EditText descEdit;
    private RelativeLayout retailerLayout;

    private TextView issueTypeView;
    private TextView retailerView;
    private EditText subjectEdit;

    TextView issueTypeLabel;
    TextView retailerLabel;
    TextView musicServiceLabel;
    TextView descriptionLabel;


    private RelativeLayout issueTypeLayout;

    private Resources resources = null;
    /**
     * Null until the fetch in onActivityCreated succeeds, and nothing in this class fetches again;
     * while it is null the picker rows do nothing.
     */
    private List<TicketField> issueTypes;
    /**
     * Picked option of the "Issue Type" field. Together with retailer it must be set before
     * submitRequest builds the request, and both are read directly in buildCustomFields.
     */
    private FieldOption issueType;
    private FieldOption retailer;
    /** msg.what 1 shows the thanks text, any other value the failure text. */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(WAApplication.instance, ResourceUtils.getString(msg.what == 1 ? "setting_Thanks_for_your_feedback_" : "setting_Submit_unsucceeded"), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so a form reached again from the back stack
        // keeps its inflated tree and typed text. Lookups, listeners and colors are still redone
        // on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_request, null);
        }
        initViews();
        setListeners();
        setUpStyle();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIssueTypes();
    }

    private void loadIssueTypes() {
        // Only stores the result. Errors are dropped and there is no retry here.
        FeedbackApi.fetchTicketFields(new FeedbackApi.FeedbackCallback() {
            @Override
            public void onSuccess(List<TicketField> data) {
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
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        backButton = (Button) rootView.findViewById(R.id.vback);
        issueTypeView = (TextView) rootView.findViewById(R.id.tv_issue_type);
        retailerView = (TextView) rootView.findViewById(R.id.tv_retailer);
        subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        musicServiceEdit = (EditText) rootView.findViewById(R.id.et_music_service);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        issueTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_issue_type);
        retailerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_retailer);

        issueTypeLabel = (TextView) rootView.findViewById(R.id.setting_Issue_Type_);
        retailerLabel = (TextView) rootView.findViewById(R.id.setting_Retailer_);
        musicServiceLabel = (TextView) rootView.findViewById(R.id.setting_Music_Service_);
        descriptionLabel = (TextView) rootView.findViewById(R.id.setting_Description_);

        // Each label may be missing from the layout, so each is filled only when it is found.
        if (null != issueTypeLabel) {
            issueTypeLabel.setText(ResourceUtils.getString("setting_Issue_Type_"));
        }

        if (null != retailerLabel) {
            retailerLabel.setText(ResourceUtils.getString("setting_Retailer_"));
        }

        if (null != musicServiceLabel) {
            musicServiceLabel.setText(ResourceUtils.getString("setting_Music_Service_"));
        }

        if (null != descriptionLabel) {
            descriptionLabel.setText(ResourceUtils.getString("setting_Description_"));
        }


        subjectEdit.setHint(ResourceUtils.getString("setting_Subject"));
        nameEdit.setHint(ResourceUtils.getString("setting_Your_name_"));
        emailEdit.setHint(ResourceUtils.getString("setting_Your_email"));
        descEdit.setHint(ResourceUtils.getString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
        musicServiceEdit.setHint(ResourceUtils.getString("Ex:Spotify, music stored on Phone, NAS, etc*"));
        titleView.setText(ResourceUtils.getString("setting_Feedback").toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackground(null);
        moreButton.setText(ResourceUtils.getString("setting_Submit"));
    }


    public void setListeners() {

        // Returning true consumes touches that reach the root, so taps on empty parts of the form
        // do not pass to views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // vback is looked up again instead of reusing backButton, and the tap always pops through
        // FragmentHelper.
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.galsaza.view.pagesmsccontent.FragmentHelper.popBackStack2(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit stays disabled for 2 s per tap whatever the outcome. A new Handler on
                // this thread carries the re-enable.
                moreButton.setEnabled(false);
                submitRequest();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setEnabled(true);
                    }
                }, 2000);
            }
        });
        // Both rows share one listener, which tells them apart by view id.
        issueTypeLayout.setOnClickListener(pickerClickListener);
        retailerLayout.setOnClickListener(pickerClickListener);

    }

    /**
     * Opens the options of the "Issue Type" or the "Retailer" ticket field; the one picked is
     * shown and sent with the request. Does nothing until the fields have arrived.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than rl_retailer is treated as the issue-type row.
            final boolean isRetailer = v.getId() == R.id.rl_retailer;
            // The field is looked up by its exact title. If no field has that title, the tap is
            // ignored just as when no fields have arrived.
            TicketField field = issueTypes == null ? null : findIssueTypeByName(isRetailer ? "Retailer" : "Issue Type");
            if (field == null) {
                return;
            }
            // A new dialog is made for every tap, and a new pick replaces the earlier choice for
            // the same row.
            final IssueTypeDialog dialog = new IssueTypeDialog(getActivity(), field.getCustomFieldOptions());
            dialog.setOnIssueTypeSelectListener(new IssueTypeSelectListener() {
                @Override
                public void onItemSelected(FieldOption option) {
                    dialog.dismiss();
                    if (isRetailer) {
                        retailer = option;
                        retailerView.setText(option.getName());
                    } else {
                        issueType = option;
                        issueTypeView.setText(option.getName());
                    }
                }
            });
            dialog.show();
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

        // The back button's icon and text share a two-state color list built from toastTextColor
        // and textGrayColor. If the wrapped drawable or the list is null, the button keeps its
        // layout styling.
        Drawable normalDraw = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList colors = ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor);
        if (null != colors && null != normalDraw) {
            Drawable tintDrawable = ResourceUtils.tintDrawable(normalDraw, colors);
            backButton.setTextColor(colors);
            backButton.setBackground(tintDrawable);
        }

        ColorStateList normalColor = ResourceUtils.createColorStateList(ThemeColors.toastTextColor, ThemeColors.textGrayColor);
        if (null != moreButton && null != normalColor) {
            moreButton.setTextColor(colors);
        }
    }

    private void applyStyle() {
        applyThemeColors();

    }

    /**
     * Whole-string match. The local part allows letters, digits, _, -, . and +. After @ comes
     * either one or more labels that each end in a dot, or an opening bracket with three dotted
     * numbers, and then a final part of two or more letters or one to three digits. A domain
     * without any dot fails, and so does a final part of a single letter.
     */
    public boolean isValidEmail(String target) {
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")
                .matcher(target).matches();
    }

    /**
     * A null body fails. A plain substring hit is tried first, so a body that mentions the subject
     * anywhere passes. Otherwise the body is parsed as JSON and ticket.subject is compared
     * exactly; unparsable text or a missing ticket object gives false, and a missing subject gives
     * "", which never equals the non-empty subject that validation guarantees.
     */
    private boolean bodyHasSubject(String body, String subject) {
        if (body == null) {
            return false;
        }
        if (body.contains(subject)) {
            return true;
        }
        try {
            return subject.equals(new JSONObject(body).getJSONObject("ticket").optString("subject"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Linear scan that returns the first field whose title equals name exactly, or null.
     * issueTypes must be non-null.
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

    private void submitRequest() {
        String subject = subjectEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String musicService = musicServiceEdit.getText().toString();
        String desc = descEdit.getText().toString();

        // Only the first empty field or unpicked option is reported, and the email format is
        // checked last.
        if (TextUtils.isEmpty(subject)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Subject").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Your_name_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Your_email").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (issueType == null) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Issue_Type_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (retailer == null) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Retailer_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(musicService)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Music_Service_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(desc)) {
            Toast.makeText(getActivity(), String.format(ResourceUtils.getString("setting_Please_enter"), ResourceUtils.getString("setting_Description_").replace("*", "")), Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(email)) {
            Toast.makeText(getActivity(), ResourceUtils.getString("setting_Please_enter_a_valid_email_address_"), Toast.LENGTH_SHORT).show();
        } else {

            WAApplication.instance.showLoading(getActivity(), true, com.skin.ResourceUtils.getString("playview_Loading____"));
            // The spinner is hidden by the callbacks or after 15 s at most; the callbacks cancel
            // the 15 s fallback.
            final Handler loadingHandler = new Handler();
            final Runnable loadingTimeout = new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            };
            loadingHandler.postDelayed(loadingTimeout, 15000);

            // Built only after every check has passed, because buildCustomFields reads issueType
            // and retailer.
            final String json = buildRequestJson(subject, name, email, musicService, desc);
            FeedbackApi.submitTicket(json, new EmptyCallback() {

                @Override
                public void onSuccess(Object data) {
                    loadingHandler.removeCallbacks(loadingTimeout);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // A null response counts as failure. The request is treated as accepted only
                    // when the response body contains the submitted subject, as raw text or as the
                    // returned ticket's subject. Any other body sends no message and leaves
                    // the screen open.
                    if (null == data) {
                        // onFailure is called directly on this same callback, which cancels the
                        // fallback a second time and posts -1.
                        onFailure(new Exception("error"));
                    } else {
                        HttpResponse2 res = (HttpResponse2) data;
                        if (null == res) {
                            onFailure(new Exception("error"));
                        } else if (bodyHasSubject(res.body, subject)) {
                            messageHandler.sendEmptyMessage(1);
                            // The thanks message is posted before the pop, and the toast uses the
                            // application context, so it still shows after the fragment is gone.
                            com.galsaza.view.pagesmsccontent.FragmentHelper.popBackStack2(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    loadingHandler.removeCallbacks(loadingTimeout);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    messageHandler.sendEmptyMessage(-1);
                }
            });
        }
    }

    /**
     * Nests the values as ticket with subject, comment.body, requester (locale_id 1, name, email)
     * and custom_fields under one top-level "ticket" key. A JSONException is only printed, and the
     * object is returned as a string with whatever was put before the failure; if "ticket" was
     * never added, that is "{}".
     */
    private String buildRequestJson(String subject, String name, String email, String musicServie, String desc) {

        JSONObject requestBody = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", desc);
            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("name", name);
            requester.put("email", email);
            JSONArray fields = buildCustomFields(subject, musicServie, desc);
            ticket.put("subject", subject);
            ticket.put("comment", comment);
            ticket.put("requester", requester);
            ticket.put("custom_fields", fields);
            requestBody.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody.toString();
    }

    /**
     * Returns nine objects of the form {id, value} in a fixed order. The two picked options give
     * their own id and value. Three ticket fields are found by title and take the typed text as
     * value. Four entries use fixed ids with the platform, OS release, current device version and
     * phone id. Any exception is swallowed, and because every append happens at the end, a failure
     * before that returns an empty array.
     */
    private JSONArray buildCustomFields(String subject, String musicService, String desc) {
        JSONArray custom = new JSONArray();
        try {
            JSONObject issueTypeObj = new JSONObject();
            JSONObject musicServiceObj = new JSONObject();
            JSONObject descriptionObj = new JSONObject();
            JSONObject subjectObj = new JSONObject();
            JSONObject platformObj = new JSONObject();
            JSONObject osVersionObj = new JSONObject();
            JSONObject appVersionObj = new JSONObject();
            JSONObject deviceIdObj = new JSONObject();
            //Issue type
            issueTypeObj.put("id", issueType.getId());
            issueTypeObj.put("value", issueType.getValue());
            //Retailer
            JSONObject retailerObj = new JSONObject();
            retailerObj.put("id", retailer.getId());
            retailerObj.put("value", retailer.getValue());
            //Music Service
            TicketField musicServiceField = findIssueTypeByName("Music Service");
            musicServiceObj.put("id", musicServiceField.getId());
            musicServiceObj.put("value", musicService);
            //Description
            TicketField descriptionField = findIssueTypeByName("Description");
            descriptionObj.put("id", descriptionField.getId());
            descriptionObj.put("value", desc);
            //Subject
            TicketField subjectField = findIssueTypeByName("Subject");
            subjectObj.put("id", subjectField.getId());
            subjectObj.put("value", subject);
            //Platform
            platformObj.put("id", "27316478");
            platformObj.put("value", "android");
            //OS Version
            osVersionObj.put("id", "29881348");
            osVersionObj.put("value", Build.VERSION.RELEASE);
            //Version
            appVersionObj.put("id", "27320077");
            // The version of the current device; empty with no current device.
            appVersionObj.put("value", WAApplication.instance.currentDevice == null ? "" : WAApplication.instance.currentDevice.status.version);
            //Device id
            deviceIdObj.put("id", "27320128");
            // The phone id is taken from the application object at build time.
            deviceIdObj.put("value", WAApplication.instance.getPhoneId());

            custom.put(issueTypeObj);
            custom.put(retailerObj);
            custom.put(musicServiceObj);
            custom.put(descriptionObj);
            custom.put(subjectObj);
            custom.put(platformObj);
            custom.put(osVersionObj);
            custom.put(appVersionObj);
            custom.put(deviceIdObj);
        } catch (Exception err) {
        }
        return custom;
    }

    /**
     * Selection callback for IssueTypeDialog that receives the option the user tapped. Both
     * fragments dismiss the dialog in it and then store and show the option.
     */
    public interface IssueTypeSelectListener {
        public void onItemSelected(FieldOption typ);
    }

}
