/*
 * Turns a list of TidalArtistQuery entries into rows of the item_tidal_home layout: an icon, a
 * title and, only for entries marked isAccount, a subtitle and a Log out button. setItems replaces
 * the whole list and redraws. getView reuses a recycled row when it gets one and resets every view
 * on it, so nothing from the entry it showed before carries over. A press on Log out is passed to
 * the listener from setPositionListener, if one is set, with the row's position.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.galsaza.model.tidal.TidalArtistQuery;
import com.skin.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeColors;

/** The rows of the Tidal home page: icon and title; the account row has the user, its plan and a Log out button. */
public class TidalItemAdapter extends BaseAdapter {

    /** Told the position of the account row whose Log out button was pressed. */
    public interface ItemPositionListener {
        /**
         * position is the index into the adapter's current items list at the time the row was
         * drawn.
         */
        void onPositionSelected(int position);
    }

    private final Context context;
    private List<TidalArtistQuery> items = new ArrayList<TidalArtistQuery>();
    private ItemPositionListener positionListener;

    public TidalItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TidalArtistQuery> items) {
        // The caller's list is kept by reference, so the caller's later changes show only after
        // another notifyDataSetChanged; a null list makes getCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setPositionListener(ItemPositionListener listener) {
        positionListener = listener;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_home, parent, false);
        }
        TidalArtistQuery item = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.vicon);
        TextView title = (TextView) view.findViewById(R.id.vtitle);
        TextView subTitle = (TextView) view.findViewById(R.id.vsubtitle);
        Button logout = (Button) view.findViewById(R.id.vlogout);
        icon.setImageResource(item.iconResId);
        // An iconResId of 0 hides the icon rather than leaving an empty gap.
        icon.setVisibility(item.iconResId == 0 ? View.GONE : View.VISIBLE);
        title.setText(item.title);
        title.setTextColor(ThemeColors.textPrimaryColor);
        subTitle.setText(item.subTitle);
        subTitle.setTextColor(ThemeColors.textGrayColor);
        // Visibility is set on every bind because a recycled row may have been an account row
        // before.
        subTitle.setVisibility(item.isAccount ? View.VISIBLE : View.GONE);
        logout.setText(ResourceUtils.getString("tidal_Log_out"));
        logout.setVisibility(item.isAccount ? View.VISIBLE : View.GONE);
        // A new listener is attached on every bind so the button reports this row's position, not
        // that of the entry the recycled view showed last.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionListener != null) {
                    positionListener.onPositionSelected(position);
                }
            }
        });
        return view;
    }
}
