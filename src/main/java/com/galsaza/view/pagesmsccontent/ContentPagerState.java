package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

import app.theme.ThemeColors;

/**
 * The main screen's middle page (the speaker now playing), and the state of the pager around it
 * that the pages opened over it set: whether the menu is open, whether a page keeps it active,
 * whether swiping between the pages is on.
 */
public class ContentPagerState extends Fragment {

    public static boolean menuOpen = false;
    public static boolean active = false;

    public static void initState(Activity activity) {
        menuOpen = false;
        active = false;
        RUDY_ViewPagerCompat.bScrollLeftRight = true;
    }

    public static void showMenu(Activity activity, boolean show) {
        menuOpen = show;
    }

    /** Closes the menu and every page opened over the pager. */
    public static void releaseState(FragmentActivity activity) {
        menuOpen = false;
        if (activity != null) {
            FragmentHelper.clearBackStack(activity);
        }
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void setPagingEnabled(boolean enabled) {
        RUDY_ViewPagerCompat.bScrollLeftRight = enabled;
    }

    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameView = new TextView(getActivity());
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(20);
        nameView.setTextColor(ThemeColors.textPrimaryColor);
        nameView.setBackgroundColor(ThemeColors.contentBgColor);
        return nameView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceInfo device = WAApplication.instance.currentDevice;
        nameView.setText(device == null ? "" : device.name);
    }
}
