package com.galsaza.view.pagesmsccontent.amazon;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/** An Alexa page: it finds its views, binds them and takes the theme's colours, in that order. */
public abstract class BasePageFragment extends Fragment {

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void applyTheme();

    /** The page lies over the pages below it (R.id.vfrag): touches on it stay with it. */
    public void initPageView(View rootView) {
        rootView.setClickable(true);
    }

    /** Puts page in this page's place: in the add-speaker wizard when linkDevice, else in the device's container. */
    protected void show(AmazonDevice amazonDevice, boolean linkDevice, BasePageFragment page) {
        if (linkDevice) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(page, false);
        } else {
            FragmentHelper.replaceFragment(getActivity(), amazonDevice.containerId, page, false);
        }
    }
}
