package com.views.view.progress;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns the volume keys into a volume (0..100, moved by a step) shown in a pop-up over the
 * activity for two seconds, and tells a listener, which sends it to the speaker.
 */
public class VolumeController {

    public interface Listener {
        boolean onVolumeUp(int newVolume, int key);

        boolean onVolumeDown(int newVolume, int key);
    }

    private final Activity activity;
    private View popup;
    private VolumeView view;
    private Listener listener;
    private int progress;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            popup.setVisibility(View.GONE);
        }
    };

    public VolumeController(Activity activity) {
        this.activity = activity;
    }

    /** Inflates the pop-up layoutId, whose VolumeView has the id viewId. */
    public void init(int layoutId, int viewId) {
        popup = activity.getLayoutInflater().inflate(layoutId, null);
        view = (VolumeView) popup.findViewById(viewId);
        popup.setVisibility(View.GONE);
    }

    public VolumeView getView() {
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        view.setProgress(progress);
    }

    /** Handles the volume keys: true when the key was a volume key that the listener took. */
    public boolean dispatchKey(int keyCode, int step, KeyEvent event) {
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        if (!up && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
            return false;
        setProgress(Math.max(0, Math.min(100, progress + (up ? step : -step))));
        show();
        if (listener == null)
            return true;
        return up ? listener.onVolumeUp(progress, keyCode) : listener.onVolumeDown(progress, keyCode);
    }

    private void show() {
        if (popup.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null)
                return;
            content.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup.setVisibility(View.VISIBLE);
        popup.removeCallbacks(hide);
        popup.postDelayed(hide, 2000);
    }
}
