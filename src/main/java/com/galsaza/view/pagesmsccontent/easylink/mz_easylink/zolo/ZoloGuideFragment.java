/*
 * Builds the guide's single page from the shared link-page layout: a title, the guide text, and an
 * Add button in place of the back and next buttons. Add starts LinkDeviceAddActivity and closes
 * the current activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/** The first-start guide of the light look: Add speaker opens the add-speaker wizard. */
public class ZoloGuideFragment extends BaseLinkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_link_page, container, false);
        initPageView(root);
        setPageTitle(root, getString(R.string.title_dev_add));
        // Back and Next are hidden, so Add is the page's only action.
        showBackButton(root, false);
        showNextButton(root, false);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(R.string.adddevice_guide);
        Button add = (Button) root.findViewById(R.id.vbutton);
        add.setVisibility(View.VISIBLE);
        add.setText(R.string.adddevice_Add);
        add.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), LinkDeviceAddActivity.class));
            // Finishing the host activity keeps Back in the wizard from returning to this guide.
            getActivity().finish();
        });
        return root;
    }
}
