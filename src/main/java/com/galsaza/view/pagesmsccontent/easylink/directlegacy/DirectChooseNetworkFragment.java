/*
 * Building the view requests the current speaker's network list at once. The callback fills aps
 * and a single-choice list of display names in the same order, so a checked row's position indexes
 * aps directly. onNextClicked copies the checked network and the typed password into the
 * activity's fields and moves to LINK_DIRECT_ALMOST_DONE. Next does nothing until a row is
 * checked.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlegacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteEncoder;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectBaseFragment;

import java.util.List;

/**
 * The phone is on the speaker's hotspot: lists the networks the speaker sees (wlanGetApListEx);
 * the user picks the router and types its password, and Next hands both to the next step
 * (LinkDeviceAddActivity.apInfo, currentSsid, currentPassword).
 */
public class DirectChooseNetworkFragment extends DirectBaseFragment {

    /**
     * null until the list arrives, then in the same order as the list rows.
     */
    private List<ApInfo> aps;
    private ListView listView;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_direct_choose_network, null);
        initPageView(root);
        setPageTitle(root, ResourceUtils.getString("adddevice_Choose_network"));
        listView = (ListView) root.findViewById(R.id.vlist);
        // Single choice, so getCheckedItemPosition returns the one picked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        passwordEdit = (EditText) root.findViewById(R.id.et_password);
        DeviceCommands.getApList(WAApplication.instance.currentDevice, new DeviceCommands.ApListCallback() {
            @Override
            public void onResult(String rawJson, List<ApInfo> apInfos) {
                aps = apInfos;
                String[] names = new String[apInfos.size()];
                for (int i = 0; i < names.length; i++) {
                    // Row i shows the name ByteEncoder derives from aps[i].ssid.
                    names[i] = ByteEncoder.toDisplayName(apInfos.get(i).ssid);
                }
                // A detached page has no activity to build the adapter with. aps is still stored,
                // but no rows appear.
                if (getActivity() != null) {
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error only a toast appears. The list stays empty, so no row can be checked
                // and Next does nothing.
                WAApplication.instance.showToast(getActivity(), true, ResourceUtils.getString("adddevice_Fail"));
            }
        });
        return root;
    }

    @Override
    public void onNextClicked() {
        int position = listView.getCheckedItemPosition();
        // Covers both no selection and a list that never loaded.
        if (position == ListView.INVALID_POSITION) {
            return;
        }
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // apInfo is a static field on the activity, while currentSsid and currentPassword belong
        // to this activity instance. The password is taken exactly as typed, including when empty.
        LinkDeviceAddActivity.apInfo = aps.get(position);
        activity.currentSsid = ByteEncoder.toDisplayName(aps.get(position).ssid);
        activity.currentPassword = passwordEdit.getText().toString();
        activity.showStep(LinkStep.LINK_DIRECT_ALMOST_DONE);
    }
}
