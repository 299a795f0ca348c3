/*
 * Shows a help page for direct setup, built from a resource paragraph, and opens FeedbackActivity
 * when the last hint line is tapped. onCreateView finds the views (setting the help text on the
 * way), then attaches the click handler, applies theme colours and calls initPageView. The theme
 * step relies on the views found first. Back pops the back stack and Next does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlHelper;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class DirectHelpFragment extends DirectBaseFragment {
    private Resources resources;
    private View rootView;
    private TextView mainText;
    private TextView subText;
    private TextView hint1Text;
    private TextView hint2Text;
    private TextView hint3Text;
    private TextView hint4Text;
    private TextView hint5Text;
    private TextView feedbackText;

    public DirectHelpFragment() {
        this.rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations, so inflation happens once while the views
        // are looked up again every time.
        if (this.rootView == null) {
            // Inflated with a null parent, so the root is not attached to the container here.
            this.rootView = inflater.inflate(R.layout.frag_direct_help_android_o, null);
        }
        this.resources = WAApplication.instance.getResources();
        this.initViews();
        this.setupFeedbackClick();
        this.setupTheme();
        this.initPageView(this.rootView);
        return this.rootView;
    }

    public void initViews() {
        this.mainText = (TextView) this.rootView.findViewById(R.id.vtxt1);
        this.subText = (TextView) this.rootView.findViewById(R.id.vtxt2);
        this.hint1Text = (TextView) this.rootView.findViewById(R.id.vtxt_hint1);
        this.hint2Text = (TextView) this.rootView.findViewById(R.id.vtxt_hint2);
        this.hint3Text = (TextView) this.rootView.findViewById(R.id.vtxt_hint3);
        this.hint4Text = (TextView) this.rootView.findViewById(R.id.vtxt_hint4);
        this.hint5Text = (TextView) this.rootView.findViewById(R.id.vtxt_hint5);
        this.feedbackText = (TextView) this.rootView.findViewById(R.id.vtxt_hint6);
        // Help text and page buttons are set here, so they are redone on every onCreateView.
        this.setPageTitle(this.rootView, ResourceUtils.getString("adddevice_Help").toUpperCase());
        this.showNextButton(this.rootView, false);
        this.showBackButton(this.rootView, true);
        this.setHelpText();
    }

    private void setHelpText() {
        String text = ResourceUtils.getString("adddevice_Before_setting_up_the_speaker__please_be_sure_the_router_is_running_on_a_2_4_GHz_Wi_Fi_band_network_");
        // The placeholder word in the resource text becomes the shared deviceName, so the variant
        // picked by applyDevice shows here.
        text = text.replace("Linkplay", DirectHelpFragment.deviceName);
        // Paragraph breaks are turned into br tags because Html.fromHtml collapses plain newlines.
        text = text.replaceAll("\n\n", "<br><br>");
        // replaceAll takes a regular expression, so each dot in the pattern matches any character.
        // Each match is wrapped in a font tag coloured with the button colour.
        text = text.replaceAll("http://10.10.10.254", "<font color=" + HtmlHelper.colorToHex(ThemeColors.buttonColor) + ">http://10.10.10.254</font>");
        this.mainText.setText(Html.fromHtml(text));
    }

    public void setupFeedbackClick() {
        // Only the sixth hint view gets a listener; the other hint views are found but left
        // untouched.
        if (this.feedbackText != null) {
                this.feedbackText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        DirectHelpFragment.this.startActivity(new Intent(DirectHelpFragment.this.getActivity(), FeedbackActivity.class));
                    }
                });
            }
    }

    public void setupTheme() {
        this.applyTheme();
    }

    /**
     * Must run after initViews because it sets mainText's colour.
     */
    private void applyTheme() {
        ColorDrawable headerBackground = new ColorDrawable(ThemeColors.itemBgColor);
        this.setHeaderBackground(this.rootView, headerBackground);
        this.rootView.setBackgroundColor(ThemeColors.subItemBgColor);
        this.mainText.setTextColor(ThemeColors.listHighlightColor);
    }

    @Override
    public void onBackClicked() {
        // The stack is popped only while the fragment is still attached to an activity.
        super.onBackClicked();
        if(this.getActivity() != null) {
            FragmentHelper.popBackStack2(this.getActivity());
        }
    }

    @Override
    public void onNextClicked() {
    }

    /**
     * Reports back as not enabled to BaseLinkFragment.
     */
    @Override
    protected boolean isBackEnabled() {
        return false;
    }
}
