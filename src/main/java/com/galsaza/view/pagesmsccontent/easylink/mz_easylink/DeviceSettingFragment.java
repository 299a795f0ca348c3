package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.text.InputType;
import android.view.View;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.MultiroomApi2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.http.EmptyCallback;

/**
 * The new speaker's settings: its name. Done renames it when the name was changed, then returns to
 * the main screen.
 */
public class DeviceSettingFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        final DeviceInfo device = WAApplication.instance.currentDevice;
        setTitle(R.string.adddevice_Speaker_settings);
        message.setText(R.string.adddevice_Name);
        passwordEdit.setVisibility(View.VISIBLE);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordEdit.setText(device.name);
        setButton(button1, R.string.adddevice_Done, v -> {
            final String name = passwordEdit.getText().toString().trim();
            if (name.isEmpty() || name.equals(device.name)) {
                link().openMusicContent();
                return;
            }
            MultiroomApi2.setDeviceName(device, name, new EmptyCallback() {
                @Override
                public void onSuccess(Object o) {
                    device.name = name;
                    if (getActivity() != null) {
                        link().openMusicContent();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.adddevice_Set_fail));
                }
            });
        });
    }
}
