/*
 * Screen for two Alexa settings of one device, addressed by the "ip" extra: the Alexa language and
 * the request-sound toggle. On creation the language row is disabled and the sound row hidden.
 * loadLanguage and loadSoundState then query the device through AlexaAction, and their callbacks
 * enable or show the rows from the replies. A language chosen in LanguageDialog goes through
 * setLanguage, which reads the language back afterwards. Tapping the sound button sends the
 * opposite of soundState through setSoundMode. Colours come from initPageView and are then
 * overridden by applyTheme.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.action.alexa.AlexaAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.LanguageItem;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.view.dialog.LanguageDialog;
import com.galsaza.view.dialog.LanguageSelectListener;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSettingsActivity extends Activity {
    LinearLayout    contentLayout;

    View            headerView;
    private Button  backButton;
    private TextView titleView;
    private Button  moreButton;

    private RelativeLayout  chooseLanLayout;
    private TextView        chooseLanText;
    private TextView        currentLanView;

    private RelativeLayout soundLayout;
    private Button requestSoundButton;
    private TextView requestSoundText;
    private TextView requestSoundSubtitle;


    /**
     * Stays null when the intent carries no "ip" extra, and is passed as it is to every
     * AlexaAction call.
     */
    String          deviceIp             = null;
    String          projectName          = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alexa_settings_layout);
        Intent intent = getIntent();
        if ( intent.hasExtra("ip")) {
            String ip = intent.getStringExtra("ip");
            deviceIp = ip;
        }
        if (intent.hasExtra("project")){
            String project = intent.getStringExtra("project");
            projectName = project;
        }
        // find views and setup
        initViews();

        // set click listeners
        setListeners();
        // applyTheme runs after initViews, so its Alexa or light mode colours and sizes replace
        // those set in initPageView.
        applyTheme();
    }
    public void initViews() {
        contentLayout = (LinearLayout)findViewById(R.id.content);

        headerView = (View) findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);

        titleView = (TextView) findViewById(R.id.vtitle);

        moreButton = (Button) findViewById(R.id.vmore);
        // INVISIBLE rather than GONE hides the button but keeps its space in the header.
        moreButton.setVisibility(View.INVISIBLE);

        TextUtil.setText(titleView, ResourceUtils.getString("devicelist_AMAZON_ALEXA_SETTINGS").toUpperCase(), 0);

        chooseLanLayout = (RelativeLayout) findViewById(R.id.choose_lan);
        currentLanView = (TextView) findViewById(R.id.curr_lan);

        chooseLanText = (TextView) findViewById(R.id.choose_lan_txt);

        soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
        requestSoundButton = (Button) findViewById(R.id.request_sound);
        requestSoundText = (TextView) findViewById(R.id.request_sound_txt);
        requestSoundSubtitle = (TextView) findViewById(R.id.request_sound_subtitle);

        requestSoundText.setText(ResourceUtils.getString("alexa_Request_Sounds"));
        chooseLanText.setText(ResourceUtils.getString("alexa_Choose_Alexa_Language"));
        requestSoundSubtitle.setText(ResourceUtils.getString("alexa_Play_a_sound_when_you_say_something_to_Alexa"));

        initPageView(contentLayout);

        // Both rows start unusable, and only the device replies from the two loads below enable
        // the language row or show the sound row. The loads are asynchronous, so initViews returns
        // before they finish.
        setChooseLanEnabled(false);
        setSoundLayoutVisible(false);

        loadLanguage();
        loadSoundState();
    }

    public void initPageView(View v)
    {
        v.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        titleView.setTextColor(ThemeColors.toastTextColor);
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.switchColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.sliderColor);
        }

        // The back icon is a selector built from two named drawables, tinted with the toast text
        // colour normally and gray when highlighted.
        Drawable backDrawable = ResourceUtils.createSelector(WAApplication.instance,"global_back_default_an", ThemeColors.toastTextColor,
                "global_back_highlighted_an", ThemeColors.textGrayColor);
        if( backDrawable != null && backButton != null)
        {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first. The null background leaves only the icon visible.
            backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
            backButton.setCompoundDrawables(backDrawable, null, null, null);
            backButton.setBackground(null);
        }

    }

    public void setListeners() {
        chooseLanLayout.setOnClickListener(clickListener);
        requestSoundButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all three controls and tells them apart by identity with the views found
     * in initViews, so setListeners must run after initViews.
     */
    View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( v == chooseLanLayout )
            {
                showLanguageDialog();
            }else if( v == requestSoundButton )
            {
                // Toggles between 0 and 1: from 1 it sends 0, and from 0 it sends 1. The button is
                // visible only after parseDeviceState has read have_prompt into soundState.
                int requestSoundState = (soundState + 1) % 2;
                setSoundMode(requestSoundState);
            }else if( v == backButton ){
                finish();
            }
        }
    };

    /**
     * The dialog reports the chosen item, and only its code is sent to the device.
     */
    private void showLanguageDialog()
    {
        LanguageDialog dlg = new LanguageDialog(this, new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageItem languageItem) {
                setLanguage(languageItem.code);
            }
        });
        dlg.show();
    }

    /**
     * A null or empty code does nothing. Otherwise a loading indicator is shown and the code is
     * sent. On success or failure the language is read back from the device, so the label shows
     * what the device holds, and then the indicator is hidden.
     */
    private void setLanguage(String language)
    {
        if( TextUtils.isEmpty(language) == false) {
            WAApplication.instance.showLoading(this, true, ResourceUtils.getString("adddevice_Setting____"));
            AlexaAction.setLanguage(deviceIp, language, new EmptyCallback() {
                @Override
                public void onSuccess(Object o) {
                    WAApplication.instance.showToast(AlexaSettingsActivity.this, true, ResourceUtils.getString("adddevice_Successfully_Set"));
                    loadLanguage();
                    WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                }

                @Override
                public void onFailure(Exception e) {
                    WAApplication.instance.showToast(AlexaSettingsActivity.this, true, ResourceUtils.getString("adddevice_Set_fail"));
                    loadLanguage();
                    WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                }
            });
        }
    }

    /**
     * Reads the device's current language and shows its label. The body is matched exactly against
     * known codes. "unknown command", an unrecognised code or a null result all clear the label
     * and disable the row, so the language can only be changed once the device has reported a
     * supported code.
     */
    private void loadLanguage( ) {

        AlexaAction.getLanguage(deviceIp, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    setChooseLanEnabled(false);
                    TextUtil.setText(currentLanView, "", 0);
                } else {
                    HttpResponse2 response = (HttpResponse2)result;
                    if (response != null) {
                        String language = response.body;
                        String langTxt = null;
                        if (language.equals("en-US")) {
                            langTxt = ResourceUtils.getString("alexa_English_US_");
                        } else if (language.equals("en-GB")) {
                            langTxt = ResourceUtils.getString("alexa_English_UK_");
                        } else if (language.equals("de-DE")) {
                            langTxt = ResourceUtils.getString("alexa_Deutsch");
                        }else if (language.equals("en-CA")) {
                            langTxt = ResourceUtils.getString("Canada");
                        }else if (language.equals("ja-JP")) {
                            langTxt = ResourceUtils.getString("Japanese");
                        }else if (language.equals("en-IN")) {
                            langTxt = ResourceUtils.getString("English (India)");
                        }else if (language.equals("unknown command")) {
                            langTxt = "";
                        }
                        if( langTxt == null || langTxt.length() == 0 ) {
                            setChooseLanEnabled(false);
                            TextUtil.setText(currentLanView, "", 0);
                        } else {
                            setChooseLanEnabled(true);
                            TextUtil.setText(currentLanView, langTxt, 0);
                        }
                    }
                    else {
                        setChooseLanEnabled(false);
                        TextUtil.setText(currentLanView, "", 0);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                setChooseLanEnabled(false);
                TextUtil.setText(currentLanView, "", 0);
            }
        });
    }

    /**
     * Request-sound state as last reported or set: 1 is on, 0 is off, and -1 means the device has
     * not reported it yet.
     */
    int soundState = -1;

    /**
     * soundState and the icon change only on success. After a failure soundState keeps its old
     * value, so the next tap asks for the same mode again.
     */
    private void setSoundMode(final int mode)
    {
        WAApplication.instance.showLoading(this, true, ResourceUtils.getString("adddevice_Setting____"));
        AlexaAction.setRequestSound(deviceIp, mode, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                soundState = mode;
                if (mode == 0) {
                    updateSoundIcon(false);
                } else if (mode == 1) {
                    updateSoundIcon(true);
                }

                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                // show the icon of the state before the request again
                if (mode == 0) {
                    updateSoundIcon(true);
                } else if (mode == 1) {
                    updateSoundIcon(false);
                }
            }
        });
    }

    /**
     * Reads the device's Alexa state as a JSON body and hands it to parseDeviceState. Any failure
     * keeps the sound row hidden.
     */
    private void loadSoundState( ) {
        AlexaAction.getDeviceAlexaSound(deviceIp, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                // an empty response is handled as a failure
                if (result == null) {
                    onFailure(null);
                } else {
                    HttpResponse2 response = (HttpResponse2)result;
                    if (response != null) {
                        String state = response.body;
                        Log.i("AMAZON-ALEXA", "getDeviceAlexaSound onSuccess:" + state);
                        parseDeviceState(state);
                    } else {
                        onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                setSoundLayoutVisible(false);
            }
        });

    }

    private void updateSoundIcon(boolean isOn) {
        if (requestSoundButton != null) {
            requestSoundButton.setBackgroundResource(isOn ? R.drawable.icon_alarm_open : R.drawable.icon_alarm_close);
        }
    }

    /**
     * Decides whether the sound row is shown. With AppConfig.handsFreeEnabled set, the row shows
     * whenever have_prompt is present; otherwise hands_free must also equal 1. For example,
     * {"hands_free":0,"have_prompt":1} shows the row with the icon on when the flag is set, and
     * hides it when it is not. soundState is updated from have_prompt even when the row stays
     * hidden.
     */
    private void parseDeviceState(String state)
    {
        try {
            JSONObject root = new JSONObject(state);
            int handfree = -1;
            if (root.has("hands_free")) {
                handfree = root.getInt("hands_free");
            }

            boolean hasSound = root.has("have_prompt");
            if (hasSound) {
                soundState = root.getInt("have_prompt");
            }

            if (AppConfig.handsFreeEnabled)
            {
                if (hasSound){
                    setSoundLayoutVisible(true);
                    updateSoundIcon(soundState == 1);
                } else {
                    setSoundLayoutVisible(false);
                }
            } else {
                if (handfree != 1)
                {
                    setSoundLayoutVisible(false);
                } else  {
                    if (hasSound){
                        setSoundLayoutVisible(true);
                        updateSoundIcon(soundState == 1);
                    } else {
                        setSoundLayoutVisible(false);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a hands_free or have_prompt value that is not an integer, ends
            // here and hides the row.
            e.printStackTrace();
            setSoundLayoutVisible(false);
        }
    }

    /**
     * A disabled layout does not deliver clicks, so the language dialog cannot open until
     * loadLanguage has seen a supported code.
     */
    private void setChooseLanEnabled(boolean enabled)
    {
        chooseLanLayout.setEnabled(enabled);
    }

    private void setSoundLayoutVisible(boolean visible)
    {
        soundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Alexa mode only recolours the header. Light mode changes the title size, the content
     * background, and the colours and sizes of the row texts. With neither flag set nothing
     * changes.
     */
    public void applyTheme()
    {
        if (AppFlags.isAlexaMode)
        {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }
        }
        else if (AppFlags.isLightMode) {
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing that
            // value as sp would scale it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_20));

            contentLayout.setBackgroundColor(ThemeColors.subItemBgColor);

            requestSoundText.setTextColor(ThemeColors.listHighlightColor);
            requestSoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
            chooseLanText.setTextColor(ThemeColors.listHighlightColor);
            chooseLanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
            requestSoundSubtitle.setTextColor(ThemeColors.hintTextColor);
            requestSoundSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_15));

            currentLanView.setTextColor(ThemeColors.listHighlightColor);
        }
    }
}
