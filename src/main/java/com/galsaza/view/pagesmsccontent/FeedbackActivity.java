/*
 * Full-screen holder for a feedback fragment. AppConfig.useNewFeedback chooses between the newer
 * feedback screen and the debug-log sender. While any instance is open,
 * MusicContentPagersActivity.feedbackShowing stays set, which keeps firmware upgrade prompts from
 * opening.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.oeaudio.oeplayer.R;

import app.theme.AppConfig;
import app.theme.AppFlags;
import com.galsaza.view.pagesdevcenter.local.FeedbackFragment;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends FragmentActivity {

    Handler handler = new Handler();

    /**
     * Static, so overlapping instances share one count, raised in onCreate and lowered in
     * onDestroy; the flag is cleared only when it is back at zero.
     */
    private static int openCount = 0;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.act_feed_back);
        // Set before the fragment is added, so prompts in MusicContentPagersActivity.update are
        // held off from the moment this screen starts.
        openCount++;
        MusicContentPagersActivity.feedbackShowing = true;
        this.showFeedbackFragment();
        this.setupViews();
        this.loadData();
    }


    public void showFeedbackFragment() {
        if (AppConfig.useNewFeedback) {
            FeedbackFragment fragment = new FeedbackFragment();
            WeakReference<FeedbackFragment> weakReference = new WeakReference<>(fragment);
            FragmentHelper.addFragment(this, R.id.vfeedbackframe, weakReference.get(), false);
            System.gc();
        } else {
            SendDebugLogFragment fragment = new SendDebugLogFragment();
            // The debug-log fragment finishes this activity on its own Back.
            fragment.setFinishOnBack(true);
            WeakReference<SendDebugLogFragment> weakReference = new WeakReference<>(fragment);
            FragmentHelper.addFragment(this, R.id.vfeedbackframe, weakReference.get(), false);
            System.gc();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void setupViews() {

    }

    public void loadData() {

    }

    /**
     * In light mode every key goes to the default handling. Otherwise Back skips super.onKeyDown
     * and returns false, while other keys still go to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AppFlags.isLightMode) {
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    return false;

                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openCount--;
        // The flag is cleared 5000 ms after destroy unless another instance is open by then, so
        // upgrade prompts stay suppressed briefly after the screen closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: one instance closes while another is still open, so the count is 1 when
                // the task runs and the flag stays set.
                if (openCount == 0) {
                    MusicContentPagersActivity.feedbackShowing = false;
                }
            }
        }, 5000);

    }
}
