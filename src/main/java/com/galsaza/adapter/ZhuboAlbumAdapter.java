/*
 * Fills list rows for albums with a cover, title, fan count and public song count, and reports row
 * taps to one listener. getView recycles row views through a ViewHolder kept in each view's tag
 * and casts each item to AlbumInfo. It loads the cover only while BaseListAdapter's isScrolling()
 * is false. setItems keeps the caller's list by reference. The second text line is hidden for an
 * album with no public songs.
 */
package com.galsaza.adapter;

import android.content.Context;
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
import com.galsaza.model.ximalaya.AlbumInfo;
import com.galsaza.model.ximalaya.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class ZhuboAlbumAdapter extends BaseListAdapter {

    private Context context = null;
    private List<MediaItem> items = new ArrayList<MediaItem>();
    int position = 0;

    /**
     * Label texts are read once from string resources in the constructor and joined to the counts
     * with a space.
     */
    private String fansLabel = "";
    private String publicSongsLabel = "";

    public ZhuboAlbumAdapter(Context mContext) {
        context = mContext;
        fansLabel = ResourceUtils.getString("zhubo_fans");
        publicSongsLabel = ResourceUtils.getString("zhubo_public_songs_account");
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null list set through setItems shows as an empty list.
        if (items == null)
            return 0;
        return items.size();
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
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no view is offered for recycling; the holder then spares
        // later binds the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.countView = (TextView) convertView.findViewById(R.id.vnum);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.vupdtime);
            holder.moreButton = (Button) convertView.findViewById(R.id.vmore);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item must be an AlbumInfo; any other MediaItem throws ClassCastException.
        final AlbumInfo album = (AlbumInfo) items.get(position);
        // The null check allows a layout without the more button; when it is present, it is
        // hidden.
        if (holder.moreButton != null)
            holder.moreButton.setVisibility(View.GONE);
        holder.titleView.setTag(position);
        holder.titleView.setText(album.title);
        // A fansCount of 250, for example, shows as the fans label, a space, then 250.
        holder.countView.setText(fansLabel + " " + album.fansCount);
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier item. A row first bound to an album with 0 songs is hidden. Rebound to one with
        // 12, it is shown again as the label followed by " 12".
        if (album.publicSongsCount == 0) {
            holder.updateTimeView.setVisibility(View.GONE);
        } else {
            holder.updateTimeView.setVisibility(View.VISIBLE);
            holder.updateTimeView.setText(publicSongsLabel + " " + album.publicSongsCount);
        }

        // While scrolling, the icon keeps whatever a recycled row last showed, until a later
        // getView call loads this album's cover.
        if (!isScrolling()) {
            // The BaseListAdapter placeholder shows while loading and on error, and the source
            // image is cached on disk.
            final ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)//
                    .setSkipMemoryCache(false)//
                    .setAsBitmap(true)//
                    .setPlaceHolderResId(getPlaceholderResId())//
                    .setErrorResId(getPlaceholderResId())//
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)//
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.iconView, album.coverUrl, config, null);
        }

        // A new listener is set on every bind so that it captures this row's position, not the
        // position field; it passes the whole list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps made before setOnItemClickListener is called are ignored.
                if (listener != null)
                    listener.onItemClick(position, getItems());
            }

        });
        return convertView;
    }

    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<MediaItem> items);
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public View itemView = null;
        public Button moreButton = null;
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView countView = null;
        public TextView updateTimeView = null;
    }

}
