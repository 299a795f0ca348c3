/*
 * Shows the names of the given field options in a list. A tap looks up the option at the tapped
 * position and passes it to the listener set with setOnIssueTypeSelectListener. The dialog stays
 * open after a tap unless the listener closes it.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsaza.action.feedback.FieldOption;
import com.galsaza.view.pagesdevcenter.local.RequestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a ticket field's options (issue types, retailers); a tap hands the option to the
 * listener.
 */
public class IssueTypeDialog extends Dialog {

    private RequestFragment.IssueTypeSelectListener listener;

    public IssueTypeDialog(Context context, final List<FieldOption> options) {
        super(context);
        // names is built in the same order as options, so a list position maps straight back into
        // options.
        List<String> names = new ArrayList<>();
        for (FieldOption option : options) {
            names.add(option.getName());
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap made before a listener is set is ignored.
                if (listener != null) {
                    listener.onItemSelected(options.get(position));
                }
            }
        });
        setContentView(list);
    }

    public void setOnIssueTypeSelectListener(RequestFragment.IssueTypeSelectListener listener) {
        this.listener = listener;
    }
}
