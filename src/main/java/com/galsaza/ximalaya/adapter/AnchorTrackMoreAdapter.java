/*
 * Shows AnchorTrack entries from a MusicItem list as item_xmly_anchor_detail rows, with a tinted
 * more button and album art. Rows are recycled through a ViewHolder kept in the view tag. Each
 * bind refills the text and the cover, and highlights the title when it matches the current
 * device's playing track. Button taps go to OnMoreClickListener and row taps to
 * OnTrackClickListener, both with the position and the live list. Unlike the base placeholder,
 * covers here always use global_images while loading and on error.
 */
package com.galsaza.ximalaya.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galsaza.menu.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.model.PlayStatus;
import com.galsaza.model.ximalaya.AnchorTrack;

import java.util.ArrayList;
import java.util.List;

public class AnchorTrackMoreAdapter extends BaseListAdapter
{
    public interface OnTrackClickListener
    {
        public void onTrackClick(int position, List<MusicItem> action);
    }
    
    public interface OnMoreClickListener
    {
        public void onMoreClick(int position, List<MusicItem> action);
    }
    
    private Context context = null;
    private List<MusicItem> items = new ArrayList<MusicItem>();
    /**
     * Toggled by setMoreHidden; true makes the more button INVISIBLE, so it still occupies its
     * space in the row.
     */
    private boolean moreHidden = false;
    
    public AnchorTrackMoreAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    public void setItems(List<MusicItem> t)
    {
        items = t;
    }
    
    public List<MusicItem> getItems()
    {
        return items;
    }
    
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }
    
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
            myHolder.root = convertView;
            convertView.setTag(myHolder);
        }
        else
        {
            myHolder = (ViewHolder) convertView.getTag();
        }
        
        // Every entry must be an AnchorTrack; a different MusicItem subtype fails this cast with
        // ClassCastException on bind.
        AnchorTrack track = (AnchorTrack) items.get(position);
        myHolder.moreButton.setVisibility(View.VISIBLE);
        // The button background is rebuilt on each bind: the drawable is wrapped, then tinted with
        // a color state list made from the primary and gray theme colors.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable dcopy = ResourceUtils.wrapDrawable(d);
        ThemeColors t = null;
        Drawable dd = ResourceUtils.tintDrawable(dcopy, ResourceUtils.createColorStateList(t.textPrimaryColor, t.textGrayColor));
        myHolder.moreButton.setBackground(dd);
        
        myHolder.title.setTag(position);
        myHolder.title.setText(track.title);
        myHolder.count.setText(ResourceUtils.getString("ximalaya_Play_count__") + track.playCount);
        myHolder.updateTime.setText(ResourceUtils.getString("ximalaya_Last_update") + track.updateTime);
        // No load starts during scrolling, so a recycled row shows the cover it already had until
        // it is bound again outside a scroll.
        if (!isScrolling())
        {
            // The fixed global_images resource serves as both placeholder and error image instead
            // of getPlaceholderResId().
            ImageLoadConfig loadConfig = ImageLoadConfig
                    .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context, myHolder.icon, track.albumArtUri, loadConfig, null);
        }
        
        myHolder.moreButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (moreClickListener != null)
                {
                    // Hands over the items field itself, the same list getItems() returns, not a
                    // copy.
                    moreClickListener.onMoreClick(position, items);
                }
            }
        });
        // The final visibility comes from moreHidden; the earlier VISIBLE on this bind is always
        // replaced here.
        myHolder.moreButton.setVisibility(moreHidden ? View.INVISIBLE : View.VISIBLE);
        
        myHolder.root.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (trackClickListener != null)
                {
                    trackClickListener.onTrackClick(position, getItems());
                }
            }
        });
        
        // Highlight the title of the track that is currently playing
        if (WAApplication.instance.currentDevice != null)
        {
            // Only evaluated when a device is present; otherwise the title color is not set and
            // stays as the recycled row left it.
            PlayStatus ps = WAApplication.instance.currentDevice.playStatus;
            // Title and artist are compared with equals on the playing track's values, which
            // therefore must not be null. songId is compared with ==. All three must agree; for
            // example, a matching title and songId with another artist gives the primary color.
            if (ps.currentTrack.title.equals(track.title) 
                    && ps.currentTrack.artist.equals(track.artist)
                    && ps.currentTrack.songId == track.songId)
            {
                myHolder.title.setTextColor(t.selectedTextColor);
            }
            else
            {
                myHolder.title.setTextColor(t.textPrimaryColor);
            }
        }
        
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
    
    OnMoreClickListener moreClickListener;
    public void setOnMoreClickListener(OnMoreClickListener linstener)
    {
        moreClickListener = linstener;
    }
    
    OnTrackClickListener trackClickListener;
    public void setOnTrackClickListener(OnTrackClickListener linstener)
    {
        trackClickListener = linstener;
    }
    
    /**
     * Affects only rows bound after the call, since moreHidden is read inside getView.
     */
    public void setMoreHidden(boolean hidden)
    {
        moreHidden = hidden;
    }
}
