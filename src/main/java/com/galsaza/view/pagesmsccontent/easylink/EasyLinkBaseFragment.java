package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/** A wizard page that keeps its view and posts its delayed work to the main thread. */
public class EasyLinkBaseFragment extends BaseLinkFragment {
    protected View fragmentView;
    protected Handler clickListener = new Handler(Looper.getMainLooper());
}
