/*
 * Hosts a single fragment, picked by the "FRAGMENT_TAG" string extra, inside the
 * activity_container view. onCreate compares the tag against fixed names and gives a new fragment
 * to FragmentHelper, which either replaces or adds it. For some tags it only adds when there is no
 * saved state. An intent with no tag, or with a tag that matches no name, leaves the container
 * empty.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.reboottest.RebootTestFragment;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqFragment;
import com.galsaza.view.pagesdevcenter.local.ChinaMusicEditFragment;
import com.galsaza.view.pagesdevconfig.SilenceUpgradeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.ZoloGuideFragment;
import com.galsaza.view.pagesmsccontent.spotify.SpotifyInstructionsFragment;

public class ContainerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_activity_container);

        Intent intent=getIntent();
        if(intent.hasExtra("FRAGMENT_TAG")){
            String container = intent.getStringExtra("FRAGMENT_TAG");
            // The first three tags call replaceFragment on every creation, including a re-creation
            // with saved state. Each time, a new fragment takes the place of whatever the
            // container held.
            if(container.equals("orbitsoud_edit_china_music")) {
                FragmentHelper.replaceFragment(this, R.id.activity_container, new ChinaMusicEditFragment(), false);
            } else if(container.equals("silence_upgrade_fragment")) {
                FragmentHelper.replaceFragment(this, R.id.activity_container, new SilenceUpgradeFragment(), false);
            } else if(container.equals("first_guide_zolo")) {
                FragmentHelper.replaceFragment(this, R.id.activity_container, new ZoloGuideFragment(), false);
            } else if(container.equals("spotify_instructions")) {
                // Adding only when savedInstanceState is null stops a second copy from being
                // stacked over the fragment the framework has already restored.
                if (savedInstanceState == null) {
                    FragmentHelper.addFragment(this, R.id.activity_container, new SpotifyInstructionsFragment(), false);
                }
            } else if(container.equals("equalizer_setting")) {
                if (savedInstanceState == null) {
                    FragmentHelper.addFragment(this, R.id.activity_container, new EqFragment(), false);
                }
            } else if(container.equals("device_online_unit_test")){
                // The reboot test reads its device from WAApplication.selectedDevice, so the caller
                // must set that before starting this activity with this tag.
                if (savedInstanceState == null) {
                    // A fresh fragment gets the device here. On re-creation the restored fragment
                    // does not pass through this branch, so the else branch looks it up in the
                    // container and hands it the device again.
                    RebootTestFragment fragment = new RebootTestFragment();
                    fragment.setDevice(WAApplication.instance.selectedDevice);
                    FragmentHelper.addFragment(this, R.id.activity_container, fragment, false);
                } else if (getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof RebootTestFragment) {
                    ((RebootTestFragment) getSupportFragmentManager().findFragmentById(R.id.activity_container))
                            .setDevice(WAApplication.instance.selectedDevice);
                }
            }
        }

    }
}
