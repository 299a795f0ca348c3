package com.galsaza.view.pagesmsccontent.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.tunein.model.TuneBrowseAdapter;
import com.galsaza.action.tunein.model.TuneRadioItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TuneInFragmentTest {

    private FragmentActivity activity;
    private View page;

    @Before
    public void open() {
        StandIns.startAll();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TuneInFragment()).commitNow();
        page = activity.findViewById(R.id.vlist).getRootView();
        awaitRow("Music");
    }

    private ListView list() {
        return (ListView) page.findViewById(R.id.vlist);
    }

    private TuneRadioItem row(String text) {
        for (TuneRadioItem item : ((TuneBrowseAdapter) list().getAdapter()).getItems()) {
            if (text.equals(item.text)) {
                return item;
            }
        }
        return null;
    }

    private void awaitRow(String text) {
        Await.until(() -> list().getAdapter().getCount() > 0 && row(text) != null);
    }

    private void click(String text) {
        int position = ((TuneBrowseAdapter) list().getAdapter()).getItems().indexOf(row(text));
        list().performItemClick(null, position, position);
    }

    private String message() {
        return ((TextView) page.findViewById(R.id.vmessage)).getText().toString();
    }

    @Test
    public void browsesTwoLevelsDeepAndBackUp() {
        click("Music");
        awaitRow("Jazz");
        click("Jazz");
        awaitRow("Blue Note Radio");
        assertEquals("audio", row("Blue Note Radio").type);
        assertEquals("Jazz", ((TextView) page.findViewById(R.id.vtitle)).getText().toString());

        page.findViewById(R.id.vback).performClick();
        awaitRow("Rock");
    }

    @Test
    public void searchesStationsAndRefusesAnEmptyQuery() {
        page.findViewById(R.id.vsearch).performClick();
        assertEquals(activity.getString(R.string.service_empty_query), message());

        ((EditText) page.findViewById(R.id.vsearch_text)).setText("rock");
        page.findViewById(R.id.vsearch).performClick();
        awaitRow("Indie Rock Nation");
        assertTrue(row("Classic Rock Live") != null);
        assertEquals(2, list().getAdapter().getCount());
    }
}
