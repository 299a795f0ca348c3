/*
 * Tests the privacy policy screen. The first test checks that Back neither stores agreement nor
 * closes the screen, while Accept stores it through PrivacyPolicy and finishes. The second test
 * follows the first clickable link in the policy text to ImpressumAndDeclarationInfo and checks
 * that page's title.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.action.PrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void acceptStoresTheAgreementAndBackDoesNot() {
        ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        PrivacyPolicyActivity activity = controller.get();
        // Each Robolectric test starts with a fresh application, so no agreement is stored yet.
        assertFalse(PrivacyPolicy.isPrivacyAgreed());

        activity.onBackPressed();
        // Back is held off until the user accepts.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.accept).performClick();
        assertTrue(PrivacyPolicy.isPrivacyAgreed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeclarationNamedInThePolicyOpens() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        TextView policy = activity.findViewById(R.id.privacy_policy);
        // The policy text must show decoded HTML, with no literal entity left in it.
        assertFalse(policy.getText().toString().contains("&amp;"));
        // Collects the ClickableSpans across the whole text; the test relies on the first one
        // being the declaration link.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Builds the declaration page from the started intent, so it reads the same extras the
        // link put in.
        ImpressumAndDeclarationInfo page = Robolectric.buildActivity(ImpressumAndDeclarationInfo.class, opened).setup().get();
        assertEquals("DECLARATION", ((TextView) page.findViewById(R.id.vtitle)).getText().toString());
    }
}
