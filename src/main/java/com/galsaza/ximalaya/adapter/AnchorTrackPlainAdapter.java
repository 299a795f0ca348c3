/*
 * Shows AlbumItem tracks as item_xmly_anchor_detail rows, without a more button. The play count
 * and update time prefixes are fetched once in the constructor and reused for every row. getView
 * recycles rows through a ViewHolder tag and fills the title, the counts and the cover, loading
 * the cover only when not scrolling. Taps on the row's vbox container reach the listener set by
 * setOnTrackClickListener, together with the position and the current track list.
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

public class AnchorTrackPlainAdapter extends BaseListAdapter
{
    private Context context = null;
    private List<AlbumItem> tracks = new ArrayList<AlbumItem>();
    int position = 0;
    /**
     * Filled once in the constructor, so every bind reuses the same strings instead of looking
     * them up again.
     */
    private String countLabel = "";
    private String dateLabel = "";
    
    public AnchorTrackPlainAdapter(Context context)
    {
        super();
        this.context = context;
        countLabel = ResourceUtils.getString("ximalaya_Play_count__");
        dateLabel = ResourceUtils.getString("ximalaya_Last_update");
    }
    
    /**
     * Stores the list by reference; a null list makes getCount return 0.
     */
    public void setTracks(List<AlbumItem> t)
    {
        tracks = t;
    }
    
    public List<AlbumItem> getTracks()
    {
        return tracks;
    }
    
    public void setPosition(int pos)
    {
        position = pos;
    }
    
    public int getCount()
    {
        return tracks == null ? 0 : tracks.size();
    }
    
    /**
     * Returns the boxed position, not the AlbumItem; index getTracks() to get the track.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_anchor_detail, null);
            myHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            myHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            myHolder.count = (TextView) convertView.findViewById(R.id.vnum);
            myHolder.updateTime = (TextView) convertView.findViewById(R.id.vupdtime);
            myHolder.moreButton = (Button) convertView.findViewById(R.id.vmore);
            // root is the vbox child, not the whole row, so only taps inside that container
            // trigger the listener. The layout must contain vbox, or the click setup below throws
            // NullPointerException.
            myHolder.root = convertView.findViewById(R.id.vbox);
            convertView.setTag(myHolder);
        }
        else
        {
            myHolder = (ViewHolder) convertView.getTag();
        }
        
        AlbumItem track = tracks.get(position);
        // Guarded because findViewById returns null when the layout has no vmore view.
        if (myHolder.moreButton != null)
        {
            myHolder.moreButton.setVisibility(View.GONE);
        }
        myHolder.title.setTag(position);
        myHolder.title.setText(track.title);
        ThemeColors t = null;
        
        myHolder.title.setTextColor(t.textPrimaryColor);
        
        // For example, with count label L and playCount 42, the view shows L followed by 42.
        myHolder.count.setText(countLabel + track.playCount);
        myHolder.updateTime.setText(dateLabel + track.updateTime);
        
        // While scrolling, no load starts and the icon keeps the image the recycled row had
        // before.
        if (!isScrolling())
        {
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, myHolder.icon, track.coverUrl, loadConfig, null);
        }
        
        // Rebound on every bind because the row may be recycled for another position; the listener
        // field is read only when the tap happens.
        myHolder.root.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onTrackClick(position, getTracks());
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
    
    OnTrackClickListener listener;
    
    public void setOnTrackClickListener(OnTrackClickListener linstener)
    {
        listener = linstener;
    }
}
