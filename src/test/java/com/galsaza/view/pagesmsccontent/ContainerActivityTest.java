/*
 * Opens ContainerActivity with FRAGMENT_TAG "spotify_instructions" and, once the main looper has
 * run the fragment work, expects the page title to read "Spotify Connect".
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Test
    public void opensThePageItsFragmentTagNames() {
        Intent intent = new Intent(WAApplication.instance, ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions");
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.page_title);
        assertEquals("Spotify Connect", title.getText().toString());
    }
}
