/*
 * Draws each name as a single-choice row, with its check taken from the checkStates map keyed by
 * name. The lists and the map are held by reference, so the caller and the adapter share the same
 * objects. selectItem checks for a duplicate first. Otherwise it updates the map, redraws, and
 * then reports the choice.
 */
package com.galsaza.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.theme.ThemeColors;

/**
 * The names a speaker can be given, one row each, the chosen one checked. A tap on a row
 * (selectItem) checks that name only and reports it; a name in selectedNames is reported as a
 * duplicate instead. In WPS mode the rows are drawn for the setup pages' dark background.
 */
public class AliasListAdapter extends BaseAdapter {

    /**
     * Both callbacks get the tapped position and its name; after onDuplicate the checks are left
     * as they were.
     */
    public interface SelectionListener {
        void onSelected(int position, String value);

        void onDuplicate(int position, String value);
    }

    private final Context context;
    private boolean wpsMode;
    private List<String> items = new ArrayList<>();
    /**
     * Keyed by name, not by position, so two rows with the same text share one check state.
     */
    private Map<String, Boolean> checkStates = new HashMap<>();
    private List<String> selectedNames = new ArrayList<>();
    private SelectionListener listener;

    public AliasListAdapter(Context context) {
        this.context = context;
    }

    public void setWpsMode(boolean wpsMode) {
        this.wpsMode = wpsMode;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    public void setCheckStates(Map<String, Boolean> checkStates) {
        this.checkStates = checkStates;
    }

    public Map<String, Boolean> getCheckStates() {
        return checkStates;
    }

    public void setSelectedNames(List<String> selectedNames) {
        this.selectedNames = selectedNames;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * position must be a valid index into items, or get throws.
     */
    public void selectItem(int position) {
        String name = items.get(position);
        if (selectedNames.contains(name)) {
            if (listener != null) {
                listener.onDuplicate(position, name);
            }
            return;
        }
        // Every listed name is cleared before the chosen one is set, so exactly one row is
        // checked; map entries for names not in items keep their values.
        for (String item : items) {
            checkStates.put(item, false);
        }
        checkStates.put(name, true);
        // The map is already updated when onSelected runs, so the listener can read the new state.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelected(position, name);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root view of simple_list_item_single_choice is a CheckedTextView, so both a recycled
        // view and a new one can be cast.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        String name = items.get(position);
        row.setText(name);
        row.setTextColor(wpsMode ? ThemeColors.textPrimaryColor : ThemeColors.darkTextColor);
        // A name that is missing from the map, or mapped to null, shows unchecked.
        row.setChecked(Boolean.TRUE.equals(checkStates.get(name)));
        return row;
    }
}
