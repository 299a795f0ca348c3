/*
 * Grants WRITE_EXTERNAL_STORAGE, builds LinkDeviceAddActivity, and reads Robolectric's record of
 * started services to check that LogCatService was started. It then swaps in DirectHelpFragment
 * and clicks its R.id.vtxt_hint6 view, checking that the next started activity is
 * FeedbackActivity.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galsaza.action.log.catlog.LogCatService;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectHelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.oeaudio.oeplayer.R;
import standin.StandIns;

/** The add-speaker wizard starts the app's log, and its help page opens the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEntryTest {

    @Test
    public void wizardStartsTheAppLogAndItsHelpPageOpensFeedback() {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the wizard is built, so the permission is already held when the wizard
        // starts the log service.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LinkDeviceAddActivity wizard = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        assertEquals(LogCatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        wizard.replaceFragment(new DirectHelpFragment(), true);
        // Idling runs the fragment transaction, so the help page's views exist before
        // findViewById.
        ShadowLooper.idleMainLooper();
        wizard.findViewById(R.id.vtxt_hint6).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
