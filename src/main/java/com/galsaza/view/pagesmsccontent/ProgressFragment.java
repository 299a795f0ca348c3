/*
 * Fragment that shows a shared progress layout and, inside its content container, a subclass
 * layout whose id comes from loadNapsterOptions. onCreateView builds this tree once and reuses it
 * on later calls, then runs the initViews, bindViews and refreshTheme hooks. setLoading swaps
 * which of the progress and content views is visible, posted through uiHandler, and repaints both
 * with the theme colors. update passes DataRefreshEvent notifications on to onDataUpdated after
 * the superclass has handled them.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.event.EventTypes;

import java.util.Observable;

import app.theme.ThemeColors;

public class ProgressFragment extends BaseSongOptionsFragment
{
    protected View contentView2;
    private View progressContainer;
    private View rootView;
    private TextView progressText;
    private ViewGroup contentContainer;
    /**
     * A Handler made with no arguments uses the Looper of the thread that constructs the fragment,
     * so setLoading's work runs on that thread.
     */
    protected UiHandler uiHandler = new UiHandler();

    protected int loadNapsterOptions() {
         // Layout id for the content; 0 names no layout, so a subclass must override this before
         // onCreateView inflates it.
         return  0;
    }

    protected int getProgressLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    @Override
    public boolean isReady() {return true;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the view tree and its state when the fragment's
        // view is created again.
        if (rootView == null)
        {
            rootView = inflater.inflate(getProgressLayoutId(), null);
            contentView2 = inflater.inflate(loadNapsterOptions(), null);
            progressContainer = rootView.findViewById(R.id.progress_container);
            progressText = (TextView) rootView.findViewById(R.id.progress_text);
            contentContainer = (ViewGroup)rootView.findViewById(R.id.content_container);
            progressText.setText(ResourceUtils.getString("playview_Loading____"));
            contentContainer.removeAllViews();
            // -1 is MATCH_PARENT, so the content fills the container in both directions.
            contentContainer.addView(contentView2, new ViewGroup.LayoutParams(-1, -1));
        }
        else if (rootView.getParent() != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);

        // These hooks run on every call, including reuse, so overrides must tolerate being called
        // more than once.
        initViews();
        bindViews();
        refreshTheme();
        return rootView;
    }

    // true shows the content, false shows the progress view
    protected void setLoading(final boolean loading) {
        // The change is applied when the handler runs the task, not before this method returns, so
        // the last call posted decides the final state.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loading)
                {
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }

                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        progressContainer.setVisibility(View.GONE);
                    }

                    if (contentView2 != null) {
                        contentView2.setBackgroundColor(ThemeColors.contentBgColor);
                    }

                    if (rootView != null) {
                        rootView.setBackgroundColor(ThemeColors.contentBgColor);
                    }
                }
                else
                {
                    if (progressContainer != null)
                        progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if (contentView2 != null)
                        contentView2.setBackgroundColor(ThemeColors.contentBgColor);
                    if (rootView != null)
                        rootView.setBackgroundColor(ThemeColors.contentBgColor);

                    // Text color is refreshed here too, so the progress text follows a theme
                    // change made since the view was created.
                    if (progressText != null)
                        progressText.setTextColor(ThemeColors.textPrimaryColor);

                    if (progressContainer != null)
                        progressContainer.setVisibility(View.VISIBLE);

                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void refreshTheme(){
        applyProgressTheme();
    }

    private void applyProgressTheme() {
        if (progressText != null) {
            progressText.setTextColor(ThemeColors.textPrimaryColor);
        }

        if (rootView != null ) {
            rootView.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if (progressContainer != null) {
            progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    /**
     * Static, so the handler holds no implicit reference to the fragment.
     */
    static class UiHandler extends Handler {}

    @Override
    public void update(java.util.Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof EventTypes.DataRefreshEvent) {
            onDataUpdated();
        }
    }
    @Override
    public void initViews() {}
    @Override
    public void bindViews() {}

    @Override
    public void onDataUpdated() {}
}
