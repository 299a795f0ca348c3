/*
 * Shows a no-device message with a Retry button in the page body. Retry calls onNextClicked, which
 * sends the wizard back to LINK_DIRECT_SELECT_DEVICE. Back is not overridden, so it pops the back
 * stack as BaseLinkFragment does.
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectBaseFragment;

/** No speaker answered on its hotspot: Retry goes back to joining it. */
public class DirectNoDeviceFragment extends DirectBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_direct_message, null);
        initPageView(root);
        setPageTitle(root, ResourceUtils.getString("adddevice_No_device_found"));
        // Only the header's Next is hidden, and the back button stays.
        showNextButton(root, false);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(
                ResourceUtils.getString("adddevice_Could_not_find_Linkplay_XXXX_").replace("Linkplay", deviceName));
        Button retry = (Button) root.findViewById(R.id.vbutton);
        retry.setText(ResourceUtils.getString("adddevice_Retry"));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        return root;
    }

    @Override
    public void onNextClicked() {
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_DIRECT_SELECT_DEVICE);
    }
}
