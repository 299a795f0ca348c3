package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.FirstStartStore;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.service.UpnpDeviceStore;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The main screen's device list opens the wizard: its Add button, and by itself with no speaker. */
@RunWith(RobolectricTestRunner.class)
public class WizardOpeningTest {

    @Test
    public void addButtonAndNoSpeakerOpenTheWizard() throws Exception {
        PrivacyPolicy.setPrivacyAgreed(true);
        FirstStartStore.setFirstStart(false);
        UpnpDeviceStore.getInstance().clear();
        ActivityController<MusicContentPagersActivity> controller = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        MusicContentPagersActivity main = controller.get();
        ShadowApplication app = shadowOf(main.getApplication());

        main.findViewById(R.id.vadd).performClick();
        Intent add = app.getNextStartedActivity();
        assertEquals(LinkDeviceAddActivity.class.getName(), add.getComponent().getClassName());

        // no speaker answers for about 4 s: the wizard opens to search for one
        Intent auto = null;
        for (long end = System.currentTimeMillis() + 8000; auto == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            auto = app.getNextStartedActivity();
        }
        assertEquals(LinkDeviceAddActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals("home oncreated", auto.getStringExtra("LinkLoader"));
        controller.pause().stop().destroy();
    }

    /** The agreement and first start are kept in static preferences that outlive the test's application. */
    @After
    public void forget() {
        PrivacyPolicy.setPrivacyAgreed(false);
        FirstStartStore.setFirstStart(true);
    }
}
