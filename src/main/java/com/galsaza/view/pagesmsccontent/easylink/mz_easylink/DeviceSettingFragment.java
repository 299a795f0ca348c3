package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;

/**
 * The new speaker's settings: Name opens the rename screen in its setup (WPS) mode for the
 * wizard's speaker; Done returns to the main screen.
 */
public class DeviceSettingFragment extends LinkPageFragment {

    @Override
    protected void initPage() {
        setTitle(R.string.adddevice_Speaker_settings);
        setButton(button1, R.string.adddevice_Name, v -> startActivity(
                new Intent(getActivity(), AliasSettingActivity.class).putExtra("fromWPS", "setup")));
        setButton(button2, R.string.adddevice_Done, v -> link().openMusicContent());
    }

    @Override
    public void onResume() {
        super.onResume();
        message.setText(WAApplication.instance.currentDevice.name);
    }
}
