package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.model.MenuItem;
import com.galsaza.model.services.ServiceMenuItems;

/** The Chinese music services of the source menu (Douban, Ximalaya, Qingting FM, QQ Music). */
public class ChinaMusicEditFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_text_page, container, false);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.content_China_music);
        StringBuilder text = new StringBuilder();
        for (MenuItem item : ServiceMenuItems.getMenuItems("DB,XM,QT,QQ")) {
            text.append(item.title).append('\n');
        }
        ((TextView) view.findViewById(R.id.page_text)).setText(text.toString().trim());
        return view;
    }
}
