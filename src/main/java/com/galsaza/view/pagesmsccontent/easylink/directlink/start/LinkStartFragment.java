/*
 * Shows appTitle and a hint, with Start in the page body instead of the header's Next. Start runs
 * onNextClicked, which picks the next step from AppConfig.directSetupMode: LINK_DIRECT_DEVICE_LIST
 * when true, LINK_DIRECT_SELECT_DEVICE otherwise. Back closes the wizard.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;

import com.skin.ResourceUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectBaseFragment;

/**
 * First page of the wizard when speakers are set up through their own hotspot: Start begins the
 * direct setup (with the speaker-type list when the direct setup mode has one), Back leaves.
 */
public class LinkStartFragment extends DirectBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_direct_message, null);
        initPageView(root);
        // appTitle is inherited from DirectBaseFragment.
        setPageTitle(root, appTitle);
        showNextButton(root, false);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(ResourceUtils.getString("adddevice_link_start_hint"));
        Button start = (Button) root.findViewById(R.id.vbutton);
        start.setText(ResourceUtils.getString("adddevice_Start"));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        return root;
    }

    @Override
    public void onBackClicked() {
        // Replaces the default back-stack pop, so both the header's back button and the Back key
        // finish the activity.
        getActivity().finish();
    }

    @Override
    public void onNextClicked() {
        ((LinkDeviceAddActivity) getActivity()).showStep(AppConfig.directSetupMode
                ? LinkStep.LINK_DIRECT_DEVICE_LIST : LinkStep.LINK_DIRECT_SELECT_DEVICE);
    }
}
