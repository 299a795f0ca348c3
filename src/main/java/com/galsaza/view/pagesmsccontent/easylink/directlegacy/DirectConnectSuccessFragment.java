/*
 * Reports that the current speaker joined the network picked earlier, whose name comes from
 * activity.currentSsid. Both header buttons are hidden. Done and Back both run onNextClicked,
 * which stores the phone's IP address as the speaker's gateway and moves to LINK_ZIP_CODE.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlegacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AppUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectBaseFragment;

/** The speaker is on the router: Done (or Back) goes on to the setup's last step, the weather ZIP. */
public class DirectConnectSuccessFragment extends DirectBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_direct_message, null);
        initPageView(root);
        setPageTitle(root, ResourceUtils.getString("adddevice_Success"));
        // The header buttons are hidden, but the Back key still reaches onBackClicked through the
        // activity's onBackPressed.
        showBackButton(root, false);
        showNextButton(root, false);
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // The XXXX marker is replaced by the speaker's name and YYYY by the SSID the user picked.
        String text = ResourceUtils.getString("adddevice_XXXX_is_connected_to_YYYY_")
                .replace("XXXX", WAApplication.instance.currentDevice.name).replace("YYYY", activity.currentSsid);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(text);
        Button done = (Button) root.findViewById(R.id.vbutton);
        done.setText(ResourceUtils.getString("adddevice_Done"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        return root;
    }

    @Override
    public void onBackClicked() {
        // Overridden so Back continues to the ZIP step instead of popping the back stack into an
        // earlier step.
        onNextClicked();
    }

    @Override
    public void onNextClicked() {
        // Uses the phone's own IP address from AppUtils as the speaker's network gateway.
        WAApplication.instance.currentDevice.network.gateway = AppUtils.getIpAddress(getActivity());
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_ZIP_CODE);
    }
}
