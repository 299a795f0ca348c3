/*
 * Shows the privacy policy text with the word "declaration" turned into a link to the declaration
 * page, plus an accept button. The button records consent with
 * PrivacyPolicy.setPrivacyAgreed(true) and closes the screen. Back is overridden with an empty
 * body, so the accept button is the only place here that calls finish.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.action.PrivacyPolicy;
import com.galsaza.utils.LinkSpan;

import app.theme.ThemeColors;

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
        policyView.setText(ResourceUtils.getString("PRIVACY POLICY:\n\n\n                                    When using the app your personal data will be collected and used by Technaxx Germany GmbH & Co. KG. Type and scope of data collection can be found in the declaration, which can be accessed at any time in the app.\n\n"));
        // The policy names the declaration: tapping that word opens it.
        LinkSpan declarationLink = new LinkSpan();
        // LinkSpan reads the text as shown after the first setText, so it searches the resolved
        // string rather than the lookup key.
        declarationLink.setText(policyView.getText().toString());
        declarationLink.setLink("declaration", ThemeColors.accentColor);
        declarationLink.applyLink(new LinkSpan.ClickAction() {
            @Override
            public void onClick2() {
                // Type 2 selects the declaration page of ImpressumAndDeclarationInfo.
                startActivity(new Intent(PrivacyPolicyActivity.this, ImpressumAndDeclarationInfo.class).putExtra("type", 2));
            }
        });
        policyView.setText(declarationLink.getSpannable());
        // Without LinkMovementMethod, taps on the span would not reach its click action.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        this.acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicy.setPrivacyAgreed(true);
                finish();
            }
        });
    }

    /**
     * An empty body swallows Back, so the screen stays until the user accepts.
     */
    @Override
    public void onBackPressed() {

    }
}
