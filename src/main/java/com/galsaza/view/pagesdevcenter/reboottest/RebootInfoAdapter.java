/*
 * A RecyclerView adapter that shows a list of text lines, newest first. addItem puts each
 * non-empty string at index 0 and reports an insert there, so existing rows shift down. Rows are
 * inflated from item_reboot_info, and each row binds its position's string to a single label.
 */
package com.galsaza.view.pagesdevcenter.reboottest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RebootInfoAdapter extends RecyclerView.Adapter {

    private List<String> items = new ArrayList<>();

    private Context context = null;

    public RebootInfoAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Strings that StringUtils.isEmpty rejects are dropped without notifying; the null check
     * recreates the list if it was cleared.
     */
    public void addItem(String value) {
        if(!StringUtils.isEmpty(value)) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(0, value);
            notifyItemInserted(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates with the parent for layout parameters but does not attach, as RecyclerView
     * requires.
     */
    public InfoViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_reboot_info, parent, false);
        InfoViewHolder holder = new InfoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((InfoViewHolder) holder, position);
    }

    public void bindHolder(InfoViewHolder holder, int position) {
        String name = items.get(position);
        holder.label.setText(name);
    }

    @Override
    public int getItemCount() {
        // Reports 0 rather than failing if the list is null.
        return items == null ? 0 : items.size();
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public InfoViewHolder(View itemView) {
            super(itemView);
            label = (TextView)itemView.findViewById(R.id.tv_info_label);
        }
    }
}
