/*
 * Lists the language labels from AlexaHelper in a styled dialog. A tap closes the list and opens a
 * confirmation that shows the chosen language's prompt. Only the confirmation's negative callback
 * passes the language to the listener, while the positive one just closes it.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.model.alexa.LanguageItem;
import com.galsaza.view.pagesmsccontent.amazon.AlexaHelper;
import com.galsaza.view.pagesmsccontent.common.dialog.DialogHelper;
import com.skin.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Alexa languages (AlexaHelper.getLanguageOptions); a tapped one is asked about with its prompt
 * and handed to the listener once confirmed.
 */
public class LanguageDialog extends Dialog {

    public LanguageDialog(final Activity activity, final LanguageSelectListener listener) {
        super(activity, R.style.CustomDialog);
        // The same items list is kept for the click handler, so labels and items share positions:
        // tapping row 2 picks items.get(2).
        final List<LanguageItem> items = AlexaHelper.getLanguageOptions();
        List<String> labels = new ArrayList<String>();
        for (LanguageItem item : items) {
            labels.add(item.label);
        }
        ListView list = new ListView(activity);
        list.setId(R.id.vlist);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final LanguageItem item = items.get(position);
                // The list closes before the confirmation opens, so only one of the two is on
                // screen at a time.
                dismiss();
                DialogHelper.showDialog(activity, ResourceUtils.getString("alexa_Choose_Alexa_Language"), item.prompt,
                        ResourceUtils.getString("alexa_Cancel"), ResourceUtils.getString("alexa_OK"), new ConfirmDialog3.ButtonListener() {
                            @Override
                            public void onPositive() {
                                // Closing this way leaves the language unchanged, and the list
                                // does not reopen.
                                DialogHelper.dismissDialog();
                            }

                            @Override
                            public void onNegative() {
                                // listener must not be null, because it is called here without a
                                // check.
                                DialogHelper.dismissDialog();
                                listener.onLanguageSelected(item);
                            }
                        });
            }
        });
        setContentView(list);
    }
}
