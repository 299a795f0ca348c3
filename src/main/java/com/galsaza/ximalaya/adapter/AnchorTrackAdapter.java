/*
 * Shows a list of AlbumItem tracks as rows of item_xmly_anchor_detail, with each row's more button
 * hidden. getView inflates a row once and keeps its child views in a ViewHolder stored as the
 * row's tag. On each bind it refills the title, play count, update time and cover from the track
 * at that position. Covers load through GlideMgtUtil only while BaseListAdapter reports no
 * scrolling. A row tap hands the position and the current track list to the listener set by
 * setOnTrackClickListener.
 */
package com.galsaza.ximalaya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeColors;
import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.menu.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnchorTrackAdapter extends BaseListAdapter
{
    private Context context = null;
    /**
     * Kept by reference: setTracks stores the caller's list without copying and getTracks returns
     * that same list, so outside edits show up in the rows. A null list counts as empty in
     * getCount.
     */
    private List<AlbumItem> tracks = new ArrayList<AlbumItem>();
    
    public AnchorTrackAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    public void setTracks(List<AlbumItem> t)
    {
        tracks = t;
    }
    
    public List<AlbumItem> getTracks()
    {
        return tracks;
    }
    
    public int getCount()
    {
        return tracks == null ? 0 : tracks.size();
    }
    
    /**
     * Returns the boxed position, not the track; to get the track, index getTracks() with that
     * position.
     */
    public Object getItem(int position)
    {
        return position;
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder myHolder = null;
        if (convertView == null)
        {
            myHolder = new ViewHolder();
            convertView =LayoutInflater.from(context)
            .inflate(R.layout.item_xmly_anchor_detail, null);
            myHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            myHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            myHolder.count = (TextView) convertView.findViewById(R.id.vnum);
            myHolder.updateTime = (TextView) convertView.findViewById(R.id.vupdtime);
            myHolder.moreButton = (Button) convertView.findViewById(R.id.vmore);
            myHolder.root = convertView;
            convertView.setTag(myHolder);
        }
        else
        {
            myHolder = (ViewHolder) convertView.getTag();
        }
        
        AlbumItem track = tracks.get(position);
        // Set on every bind; GONE both hides the button and frees its layout space.
        myHolder.moreButton.setVisibility(View.GONE);
        myHolder.title.setTag(position);
        myHolder.title.setText(track.title);
        ThemeColors t = null;
        myHolder.title.setTextColor(t.textPrimaryColor);
        myHolder.count.setText(ResourceUtils.getString("ximalaya_Play_count__") + track.playCount);
        myHolder.updateTime.setText(ResourceUtils.getString("ximalaya_Last_update") + track.updateTime);
        
        // While scrolling, no load starts and the icon is not touched, so a recycled row keeps the
        // image it showed before.
        if (!isScrolling())
        {
            ImageLoadConfig loadConfig = ImageLoadConfig
                    .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, myHolder.icon, track.coverUrl,
                    loadConfig, null);
        }
        
        // Reattached on every bind because a recycled row may now show another position, and the
        // captured position is the one just bound. The listener field is read at click time, so a
        // listener set after binding still receives the tap.
        myHolder.root.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (trackClickListener != null)
                {
                    trackClickListener.onTrackClick(position, getTracks());
                }
            }
        });
        
        return convertView;
    }
    
    static class ViewHolder
    {
        public View root = null;
        public Button moreButton = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView count = null;
        public TextView updateTime = null;
    }
    
    public interface OnTrackClickListener
    {
        public void onTrackClick(int position, List<AlbumItem> action);
    }
    
    OnTrackClickListener trackClickListener;
    public void setOnTrackClickListener(OnTrackClickListener linstener)
    {
        trackClickListener = linstener;
    }
}
