/*
 * Uses FragmentHelper on a plain FragmentActivity to stack two pages, hide the lower one, and then
 * call goBack twice. It checks the hidden state, the added state and whether the activity is
 * finishing after each step.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelperTest {

    /** A page hidden under one opened over it shows again when that one is popped; Back then leaves. */
    @Test
    public void aHiddenPageShowsAgainWhenThePageOverItIsPoppedAndGoBackThenLeaves() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment album = new Fragment();
        Fragment tracks = new Fragment();
        // album is added with false and tracks with true. The test expects one goBack to remove
        // tracks and show album again, and the next goBack to finish the activity.
        FragmentHelper.addFragment(activity, android.R.id.content, album, false);
        FragmentHelper.addFragment(activity, android.R.id.content, tracks, true);
        FragmentHelper.hideFragment(activity, album);
        // Runs the queued transactions so the hidden state has been applied before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isHidden());

        FragmentHelper.goBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.isHidden());
        assertFalse(tracks.isAdded());
        assertFalse(activity.isFinishing());

        FragmentHelper.goBack(activity);
        // No idle is needed here, because the activity is already marked as finishing when goBack
        // returns.
        assertTrue(activity.isFinishing());
    }
}
