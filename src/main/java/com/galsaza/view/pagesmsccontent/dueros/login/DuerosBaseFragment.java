/*
 * Base for the sign-in fragments: initPageView puts the launch image behind the whole page and
 * restyles the optional header (vheader) with a transparent background, a tinted back button and a
 * title in listBgColor. Subclasses inflate their layout into rootView and pass it to initPageView.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;

import app.theme.alias.ColorAlias;

public class DuerosBaseFragment extends BaseContentFragment {

    /**
     * Assigned by subclasses in onCreateView; nothing here sets it.
     */
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        Drawable drawable= WAApplication.instance.getDrawable(R.drawable.launchflow_launchimage_001_an);
        view.setBackground(drawable);
        View vheader = view.findViewById(R.id.vheader);
        if (vheader != null) {
            if (vheader != null) {
                styleHeader(vheader);
            }
        }
    }

    /**
     * Each child is styled only if it is found with the expected type. The back button is hidden
     * (GONE) only when both the wrapped drawable and the color list exist, so subclasses that want
     * it must make it visible again afterwards.
     */
    private void styleHeader(View header) {
        header.setBackgroundColor(WAApplication.instance.getColor(R.color.transparent));
        View vback = header.findViewById(R.id.vback);
        if (vback != null && vback instanceof Button) {
            Drawable draw = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
            // The color list combines listBgAltColor and textGrayColor and is applied both as text
            // color and as the back drawable's tint.
            ColorStateList csl = ResourceUtils.createColorStateList(ColorAlias.listBgAltColor, ColorAlias.textGrayColor);
            if (csl != null && draw != null) {

                Button btn = (Button) vback;
                btn.setTextColor(csl);

                draw = ResourceUtils.tintDrawable(draw, csl);
                vback.setBackground(draw);
                vback.setVisibility(View.GONE);
            }
        }
        View vtitle = header.findViewById(R.id.vtitle);
        if (vtitle != null && vtitle instanceof TextView) {
            TextView txt = (TextView) vtitle;
            txt.setTextColor(ColorAlias.listBgColor);
        }
    }
}
