/*
 * Binds search results to list rows in one of three layouts chosen by an adapter-wide mode: albums
 * (0), anchors (1) or tracks (2). The owner sets the mode and the list with setMode and setItems.
 * Every element must then be of the class that mode casts to: SearchAlbum, AlbumItem or
 * SearchTrack. getView first inflates or recovers the cached views for the mode's layout, then
 * fills them, loading images only while the list is not scrolling. Track rows also show a tinted
 * more button, which setHideMore can hide, and highlight the track playing on the current device;
 * row taps in all modes go to the item-click listener.
 */
package com.galsaza.ximalaya.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.menu.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PlayStatus;
import com.galsaza.model.xmly.search.SearchAlbum;
import com.galsaza.model.xmly.search.SearchItem;
import com.galsaza.model.xmly.search.SearchTrack;
import com.galsaza.model.xmly.search.TimeUtil;
import com.galsaza.model.xmly.search.AlbumItem;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseListAdapter {
    /**
     * Holds the caller's list itself, not a copy; getCount treats null as zero rows.
     */
    List<SearchItem> items = new ArrayList<>();
    OnItemClickListener clickListener;
    OnMoreClickListener moreClickListener;
    /**
     * Read once in the constructor. lastUpdateLabel prefixes album rows with a space between label
     * and date; createTimeLabel prefixes track rows with no separator.
     */
    final String lastUpdateLabel;
    final String createTimeLabel;
    /**
     * Selects both the row layout and the class each item is cast to, for every row at once: 0
     * albums, 1 anchors, 2 tracks.
     */
    private int mode = 0;
    private Context context;
    /**
     * When true, track rows make the more button invisible while keeping its space in the layout.
     */
    private boolean hideMore = false;

    public SearchResultAdapter(Context ctx) {
        this.context = ctx;

        lastUpdateLabel = ResourceUtils.getString("ximalaya_Last_update");
        createTimeLabel = ResourceUtils.getString("ximalaya_Creat_time__");
    }

    public List<SearchItem> getItems() {
        return items;
    }

    public void setItems(List<SearchItem> songs) {
        items = songs;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type per layout, so ListView only hands getView a convertView that was inflated for
        // the same mode.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on mode, not position, so all rows share one type. Only modes 0, 1 and
        // 2 map to a layout; any other value yields -1, which matches no case in getView and lies
        // outside the range getViewTypeCount declares.
        int result = -1;
        if (mode == 0) {
            result = 0;
        } else if (mode == 1) {
            result = 1;
        } else if (mode == 2) {
            result = 2;
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each case inflates its own layout on first use and caches the views in a ViewHolder on
        // the row tag; the track layout adds nickname and duration views and finds its more button
        // under a different id.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_album, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
                    holder.detailsView = (TextView) convertView.findViewById(R.id.vdetails);
                    holder.positionTag = convertView.findViewById(R.id.vpos_tag);
                    holder.view = convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Stores the current position on every bind, including recycled rows, so the tag
                // never keeps the index from the row's earlier use.
                holder.positionTag.setTag(position);
                break;
            case 1:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_zhubo, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
                    holder.detailsView = (TextView) convertView.findViewById(R.id.vdetails);
                    holder.positionTag = convertView.findViewById(R.id.vpos_tag);
                    holder.view = convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.positionTag.setTag(position);
                break;
            case 2:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_track, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
                    holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
                    holder.detailsView = (TextView) convertView.findViewById(R.id.vdetails);
                    holder.nicknameView = (TextView) convertView.findViewById(R.id.vxmly_nickname);
                    holder.durationView = (TextView) convertView.findViewById(R.id.vxmly_duration);
                    holder.moreButton = (ImageView) convertView.findViewById(R.id.vxmly_more);
                    holder.positionTag = convertView.findViewById(R.id.vpos_tag);

                    holder.view = convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.positionTag.setTag(position);
                break;
        }

        // The casts below require each element to match the mode; a mismatch throws
        // ClassCastException.
        SearchItem item = items.get(position);
        if (mode == 0) {
            final SearchAlbum bean = (SearchAlbum) item;
            holder.titleView.setText(bean.title);
            holder.titleView.setTextColor(ThemeColors.textPrimaryColor);
            // Prefers the update date. If its formatted text is blank after trimming, the creation
            // date is used instead, so a blank updatedAt result shows lastUpdateLabel, a space,
            // then the formatted createdAt.
            String startTime = TimeUtil.formatDate(bean.updatedAt);
            if (startTime.trim().length() == 0) {
                startTime = TimeUtil.formatDate(bean.createdAt);
            }
            holder.detailsView.setText(lastUpdateLabel + " " + startTime);
            // Images load only when isScrolling() is false, otherwise the recycled icon is left as
            // is. Each config starts from GlideMgtUtil.defConfig and keeps the memory cache,
            // decodes as a bitmap, caches the source on disk, and uses global_images as both
            // placeholder and error image.
            if(!isScrolling()) {
                ImageLoadConfig albumConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(cn.oeaudio.oeplayer.R.drawable.global_images).setErrorResId(cn.oeaudio.oeplayer.R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                GlideMgtUtil.loadStringRes(context, holder.icon, bean.coverUrl, albumConfig, null);
            }
        } else if (mode == 1) {
            // Anchor rows show the intro as details and load avatarUrl, not coverUrl, as the icon.
            AlbumItem bean = (AlbumItem) item;
            holder.titleView.setText(bean.title);
            holder.titleView.setTextColor(ThemeColors.textPrimaryColor);
            holder.detailsView.setText(bean.intro);
            if(!isScrolling()) {
                String url = bean.coverUrl;
                String iconUrl = bean.avatarUrl;
                ImageLoadConfig anchorConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(cn.oeaudio.oeplayer.R.drawable.global_images).setErrorResId(cn.oeaudio.oeplayer.R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                GlideMgtUtil.loadStringRes(context, holder.icon, iconUrl, anchorConfig, null);
            }
        } else if (mode == 2) {
            final SearchTrack bean = (SearchTrack) item;
            // The more icon is wrapped, tinted with a state list from the primary and gray text
            // colors, and set as the background on each bind.
            holder.moreButton.setVisibility(View.VISIBLE);
            Drawable incomingArrowColor =
                    ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(cn.oeaudio.oeplayer.R.drawable.select_icon_search_more)),
                            ResourceUtils.createColorStateList(ThemeColors.textPrimaryColor, ThemeColors.textGrayColor));
            holder.moreButton.setBackground(incomingArrowColor);

            holder.titleView.setText(bean.title);
            // The nickname is shown after a fixed prefix, so a nickname X appears as "by X".
            holder.nicknameView.setText("by " + bean.nickname);
            holder.detailsView.setText(createTimeLabel + TimeUtil.formatDate(bean.createdAt));
            holder.durationView.setText(TimeUtil.formatDuration(bean.duration));
            final View view = holder.moreButton;
            // Re-set on every bind so a recycled button reports this row's position and the full
            // list to moreClickListener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, items);
                    }
                }
            });
            // Applied after the earlier VISIBLE call, so setHideMore(true) takes precedence;
            // INVISIBLE keeps the button's space, unlike GONE.
            view.setVisibility(hideMore ? View.INVISIBLE : View.VISIBLE);
            if(!isScrolling()) {
                ImageLoadConfig albumConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(cn.oeaudio.oeplayer.R.drawable.global_images).setErrorResId(cn.oeaudio.oeplayer.R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
                GlideMgtUtil.loadStringRes(context, holder.icon, bean.coverUrl, albumConfig, null);
            }
            // Highlights the row when its title, album title and nickname all equal the playing
            // track's title, album and artist; with no current device the title color is not
            // touched in this mode.
            if (WAApplication.instance.currentDevice != null) {
                PlayStatus item2 = WAApplication.instance.currentDevice.playStatus;
                if (item2.currentTrack.title.equals(bean.title) && item2.currentTrack.album.equals(bean.albumTitle) && item2.currentTrack.artist.equals(bean.nickname)) {
                    holder.titleView.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    holder.titleView.setTextColor(ThemeColors.textPrimaryColor);
                }
            }
        }

        // In every mode a row tap reports the position and getItems() to clickListener.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, getItems());
                }
            }
        });

        return convertView;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Takes effect for rows bound afterwards; rows already on screen change only when they are
     * bound again.
     */
    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    static class ViewHolder {
        View view;
        ImageView icon;
        ImageView moreButton;
        TextView titleView;
        TextView detailsView;
        TextView durationView;
        TextView nicknameView;
        View positionTag;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List<SearchItem> items);
    }

    /**
     * 更多点击listener
     */
    public interface OnMoreClickListener {
        public void onMoreClick(int position, List<SearchItem> items);
    }
}
