package com.galsaza.view.pagesmsccontent.tidal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.Await;
import com.galsaza.view.pagesmsccontent.MenuPages;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/** Opens and closes the account pages from the source menu's row, for the Tidal and Qobuz tests. */
public class TidalPages {

    /** The main screen with the page of a source menu row opened, as a tap on the row opens it. */
    public static MusicContentPagersActivity openFromMenu(String title) {
        MusicContentPagersActivity activity = MenuPages.mainScreen();
        MenuPages.open(title);
        return activity;
    }

    /** The row showing text in the open page's list, or null. */
    public static View rowTitled(MusicContentPagersActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView();
        ListView list = page == null ? null : findList(page);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.vtitle);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
