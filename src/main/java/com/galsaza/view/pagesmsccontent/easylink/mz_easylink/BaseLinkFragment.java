package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

/**
 * Base of every page of the add-speaker wizard (LinkDeviceAddActivity). A page's layout includes
 * the header (layout link_header: back button vback, title vtitle, next button vmore); the helpers
 * below set it up. The activity hands the page the Back key (onBackPressed) and the Wi-Fi
 * broadcasts (onWifiConnected, onWifiDisconnected).
 */
public class BaseLinkFragment extends Fragment {

    /** Makes the header's back and next buttons call onBackClicked and onNextClicked. */
    public void initPageView(View root) {
        View back = root.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
        View next = root.findViewById(R.id.vmore);
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClicked();
                }
            });
        }
    }

    public void setPageTitle(View root, String title) {
        TextView view = (TextView) root.findViewById(R.id.vtitle);
        if (view != null) {
            view.setText(title);
        }
    }

    public void setTitleColor(View root, int color) {
        TextView view = (TextView) root.findViewById(R.id.vtitle);
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public void setTitleVisible(View root, boolean visible) {
        setVisible(root, R.id.vtitle, visible);
    }

    public void showBackButton(View root, boolean visible) {
        setVisible(root, R.id.vback, visible);
    }

    public void showNextButton(View root, boolean visible) {
        setVisible(root, R.id.vmore, visible);
    }

    public void setHeaderBackground(View root, Drawable background) {
        View header = root.findViewById(R.id.vheader);
        if (header != null) {
            header.setBackground(background);
        }
    }

    private static void setVisible(View root, int id, boolean visible) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether Back also takes this page off the back stack; a page that goes elsewhere says false. */
    protected boolean isBackEnabled() {
        return true;
    }

    public void onBackClicked() {
        if (isBackEnabled() && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void onNextClicked() {
    }

    /** The Back key, from the activity. */
    public void onBackPressed() {
        onBackClicked();
    }

    /** The user gave up a step in progress; a page that runs something stops it here. */
    public void onCancelled() {
    }

    /** Leaves the wizard. */
    public void cancelSetup() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onWifiConnected() {
    }

    public void onWifiDisconnected() {
    }
}
