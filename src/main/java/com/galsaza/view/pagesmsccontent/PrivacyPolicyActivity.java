package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.PrivacyPolicy;

/**
 * Accept records the privacy agreement and then closes.
 */
public class PrivacyPolicyActivity extends Activity {

    private TextView acceptView;
    private TextView policyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_policy);
        acceptView = (TextView) findViewById(R.id.accept);
        policyView = (TextView) findViewById(R.id.privacy_policy);
        acceptView.setText(ResourceUtils.getString("Accept"));
        // The full English text is used as the resource key.
        policyView.setText(ResourceUtils.getString("PRIVACY POLICY:\n\n\n                                    When using the app your personal data will be collected and used by Technaxx Germany GmbH &amp; Co. KG. Type and scope of data collection can be found in the declaration, which can be accessed at any time in the app.\n\n"));
        this.acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicy.setPrivacyAgreed(true);
                finish();
            }
        });
    }

    /**
     * Back does nothing, so this screen closes only through Accept.
     */
    @Override
    public void onBackPressed() {

    }
}
