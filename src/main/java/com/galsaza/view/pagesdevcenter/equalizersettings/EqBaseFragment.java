/*
 * A base fragment that subscribes itself as an Observer to both the PlayerModel and MessageCenter
 * singletons in onCreate and unsubscribes in onDestroy, so subclasses get notifications only
 * between those two callbacks. Its constructor creates a Handler bound to the thread that builds
 * the fragment, and update is left empty for subclasses to override.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.model.player.PlayerModel;
import com.galsaza.view.pagesdevcenter.equalizersettings.message.MessageCenter;

import java.util.Observable;
import java.util.Observer;

public class EqBaseFragment extends Fragment implements Observer {

    public View rootView = null;

    public Resources resources = null;
    public Handler handler = null;

    public EqBaseFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerModel.getInstance().addObserver(this);
        MessageCenter.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerModel.getInstance().deleteObserver(this);
        MessageCenter.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
