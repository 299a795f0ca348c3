/*
 * Binds one anchor's tracks to list rows that show cover art, title, play count and creation date,
 * caching each row's child views in a holder kept as the row's tag. The owner supplies the list
 * with setItems and registers two callbacks. getView casts each element to AnchorTrack, so every
 * element must be one. On every bind the more icon is tinted for the theme, cover art loads only
 * while the list is not scrolling, and the title takes the selected color when it matches the
 * current device's playing track by title, album and artist.
 */
package com.galsaza.ximalaya.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.menu.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.model.PlayStatus;
import com.galsaza.model.ximalaya.AnchorTrack;
import com.galsaza.model.xmly.search.TimeUtil;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class AnchorDetailAdapter extends BaseListAdapter {
    OnMoreClickListener moreClickListener;
    OnItemClickListener itemClickListener;
    private Context context = null;
    /**
     * Starts empty so getCount is 0 before setItems; setItems stores the caller's list itself
     * rather than a copy, and a null list is counted as zero rows.
     */
    private List<MusicItem> items = new ArrayList<>();
    /**
     * Prefixes read once in the constructor from string resources and joined to values with no
     * separator, so a play count of 120 shows as the label followed directly by 120.
     */
    private String playCountLabel = "";
    private String createTimeLabel = "";

    public AnchorDetailAdapter(Context ctx) {
        this.context = ctx;
        playCountLabel = ResourceUtils.getString("ximalaya_Play_count__");
        createTimeLabel = ResourceUtils.getString("ximalaya_Creat_time__");
    }

    public void setItems(List<MusicItem> items) {
        this.items = items;
    }

    public List<MusicItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the track; callers that need the data read it
        // through getItems().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once and stored in a ViewHolder set as the row tag; a recycled
        // row gets its holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_anchor_detail, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.countView = (TextView) convertView.findViewById(R.id.vnum);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.vupdtime);
            holder.moreButton = (Button) convertView.findViewById(R.id.vmore);
            holder.view = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires every element of items to be an AnchorTrack; any other MusicItem
        // throws ClassCastException here.
        AnchorTrack item = (AnchorTrack) items.get(position);
        holder.moreButton.setVisibility(View.VISIBLE);
        // The more icon drawable is wrapped before tinting so the tint applies to the wrapper,
        // using a state list built from the primary and gray text colors; it is rebuilt on each
        // bind.
        Drawable incomingArrowColor =
                ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(cn.oeaudio.oeplayer.R.drawable.select_icon_search_more)),
                        ResourceUtils.createColorStateList(ThemeColors.textPrimaryColor, ThemeColors.textGrayColor));
        holder.moreButton.setBackground(incomingArrowColor);
        holder.titleView.setText(item.title);
        holder.countView.setText(playCountLabel + item.playCount);
        holder.updateTimeView.setText(createTimeLabel + TimeUtil.formatDate(item.createdAt));
        // The listener is replaced on every bind so a recycled row reports its current position;
        // this button reports to itemClickListener with the whole list.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items);
                }
            }
        });
        // Cover art is requested only when isScrolling() is false; a row bound during scrolling
        // keeps whatever image its recycled view last showed.
        if(!isScrolling()) {
            ImageLoadConfig albumConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).
                    setPlaceHolderResId(cn.oeaudio.oeplayer.R.drawable.global_images).setErrorResId(cn.oeaudio.oeplayer.R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, holder.icon,
                    item.albumArtUri, albumConfig,null);
        }
        // A row counts as playing only when title, album and artist all equal those of the
        // device's current track; with no current device the title color is left unchanged.
        if (WAApplication.instance.currentDevice != null) {
            PlayStatus item2 = WAApplication.instance.currentDevice.playStatus;
            if (item2.currentTrack.title.equals(item.title) && item2.currentTrack.album.equals(item.album) && item2.currentTrack.artist.equals(item.artist)) {
                holder.titleView.setTextColor(ThemeColors.selectedTextColor);
            } else {
                holder.titleView.setTextColor(ThemeColors.textPrimaryColor);
            }
        }
        // A tap anywhere on the row goes to moreClickListener with the position and the whole
        // list.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, items);
                }
            }
        });
        return convertView;
    }

    public void setMoreClickListener(
            OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setItemClickListener(
            OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List<MusicItem> items);
    }

    public interface OnMoreClickListener {
        public void onMoreClick(int position, List<MusicItem> items);
    }

    static class ViewHolder {
        public View view = null;
        public Button moreButton = null;
        public ImageView icon = null;
        public TextView titleView = null;
        public TextView countView = null;
        public TextView updateTimeView = null;
    }
}
