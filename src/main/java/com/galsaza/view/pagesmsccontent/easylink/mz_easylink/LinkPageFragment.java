package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;

/**
 * The plain form of the EasyLink, WPS and Bluetooth setup pages (layout frag_link_page): a title,
 * a message, a password field and a list when the page needs them, and two buttons. Back on the
 * first page of the wizard leaves it.
 */
public abstract class LinkPageFragment extends BaseLinkFragment {

    protected View root;
    protected TextView message;
    protected EditText passwordEdit;
    protected ListView list;
    protected Button button1;
    protected Button button2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_link_page, container, false);
        initPageView(root);
        showNextButton(root, false);
        message = (TextView) root.findViewById(R.id.vtxt1);
        passwordEdit = (EditText) root.findViewById(R.id.et_password);
        list = (ListView) root.findViewById(R.id.vlist);
        button1 = (Button) root.findViewById(R.id.vbutton);
        button2 = (Button) root.findViewById(R.id.vbutton2);
        initPage();
        return root;
    }

    /** Sets the page up: title, message, buttons. */
    protected abstract void initPage();

    /** The network the phone is on, or null without Wi-Fi. */
    protected static String phoneSsid() {
        String ssid = WAApplication.instance.getCurrentSsid();
        return TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid) ? null : ssid;
    }

    protected LinkDeviceAddActivity link() {
        return (LinkDeviceAddActivity) getActivity();
    }

    protected void setTitle(int title) {
        setPageTitle(root, getString(title));
    }

    protected void setButton(Button button, int text, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    /** A button that shows that step next. */
    protected void setButton(Button button, int text, final LinkStep step) {
        setButton(button, text, v -> link().showStep(step));
    }

    @Override
    public void onBackClicked() {
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            super.onBackClicked();
        }
    }
}
