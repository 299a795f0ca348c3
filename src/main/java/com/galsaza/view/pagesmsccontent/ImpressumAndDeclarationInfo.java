/*
 * Shows one of two static text pages, chosen by the "type" extra: 1, also the default when the
 * extra is absent, gives the impressum, and 2 gives the declaration. onCreate sets the layout
 * first, because bindViews looks its views up in it. The texts come from ResourceUtils, and the
 * back button only finishes the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;

public class ImpressumAndDeclarationInfo extends Activity {
    private int pageType = -1;
    private Button backButton;
    private TextView titleView, title, detailView;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Intent intent = getIntent();
        pageType = intent.getIntExtra("type", 1);
        // Only 1 and 2 pick a layout, and bindViews needs one of the two to find its views.
        if (pageType == 1) {
            this.setContentView(R.layout.layout_impressum);
        } else if (pageType == 2) {
            this.setContentView(R.layout.layout_declaration);
        }
        bindViews();
        setListeners();
        loadContent();
    }

    public void bindViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        title = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);
        // The impressum fills both title views with the same string.
        if (pageType == 1) {
            titleView.setText(ResourceUtils.getString("setting_IMPRESSUM_001"));
            title.setText(ResourceUtils.getString("setting_IMPRESSUM_001"));
            detailView.setText(ResourceUtils.getString("setting_IMPRESSUM_002"));
        } else if (pageType == 2) {
            // The declaration page leaves the second title view as its layout defines it.
            titleView.setText(ResourceUtils.getString("setting_DECLARATION_001"));
            detailView.setText(ResourceUtils.getString("setting_DECLARATION_002"));
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadContent() {

    }
}
