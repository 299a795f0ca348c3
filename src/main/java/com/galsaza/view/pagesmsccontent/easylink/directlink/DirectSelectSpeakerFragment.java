/*
 * Lets the user pick a speaker model before direct setup starts. The chosen wpsDevices entry,
 * first by default and later any row tapped in a dropdown popup, is shown by name and icon, and
 * its index is passed to setDeviceName, setDirectHintKey, loadWpsTips and setAppTitle.
 * SpeakerAdapter fills the popup list and marks the row whose name matches the shown name.
 * onNextClicked shows the LINK_DIRECT_SELECT_DEVICE step, and onBackClicked finishes the activity
 * unless LinkDeviceAddActivity.fromLinkLoader is set.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.ThemeColors;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.directlink.model.SpeakerItem;

import java.util.List;

/**
 * First page of direct setup. It lists the speaker types in wpsDevices and preselects the first.
 * The connect button moves on through onNextClicked.
 */
public class DirectSelectSpeakerFragment extends DirectBaseFragment {

    /**
     * Inflated once, and onCreateView sets it up only then, so a recreated view keeps the speaker
     * chosen earlier.
     */
    View rootView;

    private TextView speakerNameText;
    private Button connectButton;
    private ImageView speakerIconView;

    /**
     * Adapter for the popup list; it holds no selected index, only the name to mark.
     */
    private class SpeakerAdapter extends BaseAdapter {

        private Context context;
        private List<SpeakerItem> speakers;
        /**
         * Compared by name in getView, so every row carrying this name shows the check mark.
         */
        private String selectedName = "";

        public SpeakerAdapter(Context context) {
            this.context = context;

        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setSpeakers(List<SpeakerItem> speakers) {
            this.speakers = speakers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A missing list counts as empty, which keeps the popup at its minimum height.
            return (null == speakers)? 0 : speakers.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == speakers)? "" : speakers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works with the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row view gets a ViewHolder in its tag and a reused one
            // hands it back, so findViewById runs once per row view.
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_speaker_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SpeakerItem item = speakers.get(position);
            String name = item.name;
            holder.nameText.setText(name);
            // The check image is set on every bind; only its visibility follows the selection.
            holder.arrowView.setBackgroundResource(R.drawable.global_choice_an);

            if (name.equals(selectedName)) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView arrowView;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_link_select_speaker, null);
            initViews();
            setupListeners();
            setupTheme();

            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    private void showSpeakerPopup(final View view) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_select_speaker, null);

        ListView lv = (ListView) contentView.findViewById(R.id.vlist);

        final SpeakerAdapter adapter = new SpeakerAdapter(getActivity());
        // The adapter is attached only when devices exist; with none, its count stays 0 and the
        // popup is just 20 pixels tall.
        if (null != wpsDevices && wpsDevices.size() > 0) {
            lv.setAdapter(adapter);
            adapter.setSpeakers(wpsDevices);
            adapter.setSelectedName(speakerNameText.getText().toString());
        }

        // Each row is taken as tall as the anchor, plus 20 px: an anchor 100 px tall with 3
        // speakers gives a 320 px popup, as wide as the anchor.
        final PopupWindow popupWindow = new PopupWindow(contentView, view.getMeasuredWidth(), view.getMeasuredHeight() * adapter.getCount() + 20);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside can dismiss the focusable popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset of one anchor height places the popup over the anchor instead of
        // below it.
        popupWindow.showAsDropDown(view, 0, -view.getMeasuredHeight());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == adapter || null == adapter.getItem(position))
                    return;
                // Updates name and icon the way initViews does for the first entry, then hands the
                // tapped index to the four setters before closing the popup.
                SpeakerItem item = (SpeakerItem) adapter.getItem(position);
                speakerNameText.setText(item.name);
                speakerIconView.setImageDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, item.icon));

                setDeviceName(position);
                setDirectHintKey(position);
                loadWpsTips(position);
                setAppTitle(position);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void initViews() {
        connectButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
        speakerNameText = (TextView)rootView.findViewById(R.id.tv_select_speaker);
        speakerIconView = (ImageView)rootView.findViewById(R.id.iv_speaker_icon);


        // Started from the link loader, the next button is hidden and onBackClicked does not
        // finish the activity.
        if (LinkDeviceAddActivity.fromLinkLoader) {
            showNextButton(rootView, false);
        } else {
            showNextButton(rootView, true);
        }

        showBackButton(rootView, false);
        setPageTitle(rootView, ResourceUtils.getString("SELECT DEVICE"));

        // Preselects index 0 when devices exist; with none, name and icon keep the layout's values
        // and the setters are not called.
        if (null != wpsDevices && wpsDevices.size() > 0) {
            SpeakerItem item = wpsDevices.get(0);
            speakerNameText.setText(item.name);
            speakerIconView.setImageDrawable(ResourceUtils.getDrawable(WAApplication.instance, 0, item.icon));

            setDeviceName(0);
            setDirectHintKey(0);
            loadWpsTips(0);
            setAppTitle(0);
        }
    }

    private void updateState() {

    }

    public void setupListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });


        speakerNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name text is also the popup anchor, so its measured width and height size
                // the popup.
                showSpeakerPopup(speakerNameText);
            }
        });
    }

    public void setupTheme() {
        applyTheme();
    }


    private void applyTheme() {
        // 背景色
        setHeaderBackground(rootView, new ColorDrawable(ThemeColors.itemBgColor));
        rootView.setBackgroundColor(ThemeColors.subItemBgColor);



        connectButton.setTextColor(ThemeColors.iconTintColor);
        // Wrapped, then tinted with a colour list built from progressColor and dividerColor.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = ResourceUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor);
        drawable = ResourceUtils.tintDrawable(drawable, colorStateList);
        connectButton.setBackground(drawable);
    }


    @Override
    public void onBackClicked() {
        super.onBackClicked();
        // Runs after the base handler; when started from the link loader the activity stays open.
        if (!LinkDeviceAddActivity.fromLinkLoader) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // The step shown does not depend on the selection; the chosen index was already handed to
        // the setters when it was picked.
        LinkStep nStep = LinkStep.LINK_DIRECT_SELECT_DEVICE;

        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showStep(nStep);
        }
    }
}
