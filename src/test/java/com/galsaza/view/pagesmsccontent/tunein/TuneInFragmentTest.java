/*
 * Robolectric tests of the TuneIn page opened from the source menu's "TuneIn" row, covering
 * browsing, playing on a speaker, presetting a station and searching. Before each test, open()
 * runs StandIns.startAll(), opens the page and waits for the root "Music" row, and close() shuts
 * it through MenuPages afterwards. The helpers find rows among the TuneBrowseAdapter's items
 * rather than among laid-out views. click() turns a title into an adapter position and performs an
 * item click there. They all read the shared page field, which the play test replaces after it
 * reopens the page.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.action.SearchHistoryDao;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.action.tunein.model.TuneBrowseAdapter;
import com.galsaza.action.tunein.model.TuneRadioItem;
import com.galsaza.action.tunein.model.TuneUrls;
import com.galsaza.app.TestWAApplication;
import com.galsaza.app.WAApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.speaker.Speaker;
import standin.speaker.UpnpPart;

@RunWith(RobolectricTestRunner.class)
public class TuneInFragmentTest {

    /**
     * Root view of the open TuneIn fragment that every helper searches; the play test reassigns it
     * after reopening the page.
     */
    private View page;

    @Before
    public void open() {
        StandIns.startAll();
        page = ((TuneInFragment) MenuPages.open("TuneIn")).getView();
        // Waiting for "Music" makes every test start from a filled top-level list instead of an
        // empty adapter.
        awaitRow("Music");
    }

    @After
    public void close() {
        MenuPages.close();
    }

    private ListView list() {
        return (ListView) page.findViewById(R.id.vlist);
    }

    /**
     * Matches the adapter's item text exactly, so rows not yet laid out are found too; the first
     * match wins, and null means no such item.
     */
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
        awaitRow(text);
        // The item's index in the adapter list is passed as both position and id with no row view,
        // which is enough for ListView to call its item-click listener for that entry.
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

        // Back leaves the Jazz level, and the earlier level is recognised again by its Rock row.
        page.findViewById(R.id.vback).performClick();
        awaitRow("Rock");
    }

    /** An audio row is resolved to its stream and played on the speaker the app found. */
    @Test
    @Config(application = TestWAApplication.Discovering.class)
    public void playsAStationOnTheSpeakerFound() {
        Speaker speaker = Speaker.start("Den");
        UpnpPart upnp = speaker.part(UpnpPart.class);
        MenuPages.choose(speaker.uuid);
        // The page is opened again after the speaker is chosen, and page is replaced so the
        // helpers read the new view.
        page = MenuPages.open("TuneIn").getView();
        click("Music");
        click("Jazz");
        click("Blue Note Radio");
        // The containsKey check keeps the get on the next line from returning null for a queue not
        // yet created.
        Await.until(() -> "play".equals(speaker.state) && upnp.queues.containsKey(upnp.currentQueue));
        assertTrue(upnp.queues.get(upnp.currentQueue).tracks.get(0).contains("/stream/s2102.mp3"));
        speaker.stop();
    }

    @Test
    public void presetsAStation() {
        click("Music");
        click("Jazz");
        awaitRow("Blue Note Radio");
        int position = ((TuneBrowseAdapter) list().getAdapter()).getItems().indexOf(row("Blue Note Radio"));
        // A fresh row view from getView is enough to reach that row's more button, whether or not
        // the list has laid the row out.
        list().getAdapter().getView(position, null, list()).findViewById(R.id.vmore).performClick();
        // Expected preset line is the title, a space, then browseUrl with everything from
        // "/Browse" on replaced by the stream path; for example base + "/Browse.ashx?x" becomes
        // base + "/stream/s2102.mp3".
        Await.until(() -> presets().contains("Blue Note Radio " + TuneUrls.browseUrl.replaceFirst("/Browse.*", "/stream/s2102.mp3")));
    }

    /** The stations saved in the TuneIn presets folder: title and stream. */
    private static String presets() {
        Cursor c = WAApplication.instance.database.rawQuery("select title, playuri from tb_album_info where folder_name=?",
                new String[]{"@TuneInStation5_@_2_@_0Default"});
        StringBuilder rows = new StringBuilder();
        // Each row becomes one line "title playuri", so the contains() check above matches a whole
        // title and stream pair.
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(' ').append(c.getString(1)).append('\n');
        }
        // The cursor is closed on each call because the method is polled repeatedly while waiting.
        c.close();
        return rows.toString();
    }

    @Test
    public void searchesStationsAndRefusesAnEmptyQuery() {
        page.findViewById(R.id.vsearch).performClick();
        // Searching while the text box is empty only shows the service_empty_query message.
        assertEquals(page.getContext().getString(R.string.service_empty_query), message());

        ((EditText) page.findViewById(R.id.vsearch_text)).setText("rock");
        page.findViewById(R.id.vsearch).performClick();
        awaitRow("Indie Rock Nation");
        assertTrue(row("Classic Rock Live") != null);
        assertEquals(2, list().getAdapter().getCount());
        // The query is stored as the newest search history entry under the "TuneIn" key.
        assertEquals("rock", new SearchHistoryDao().getSearchHistory("TuneIn").get(0).key);
    }
}
