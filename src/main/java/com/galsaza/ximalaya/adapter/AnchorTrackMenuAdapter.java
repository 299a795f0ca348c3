/*
 * Shows a list of MusicItem entries, each expected to be an AnchorTrack, as rows of
 * item_xmly_anchor_detail with a tinted more button. getView reuses rows through a ViewHolder tag
 * and fills the title, play count, update time and album art. It also colors the title to mark the
 * track the current device is playing. Taps on the more button go to OnMoreClickListener and taps
 * on the row go to OnTrackClickListener, each with the position and the adapter's current list.
 * setMoreHidden switches the more button to INVISIBLE on later binds.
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

public class AnchorTrackMenuAdapter extends BaseListAdapter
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
     * When true, getView makes the more button INVISIBLE, which keeps its space so the row text
     * does not shift.
     */
    private boolean moreHidden = false;
    
    public AnchorTrackMenuAdapter(Context context)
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
        
        // The cast requires every entry to be an AnchorTrack; any other MusicItem subtype throws
        // ClassCastException when its row is bound.
        AnchorTrack track = (AnchorTrack) items.get(position);
        myHolder.moreButton.setVisibility(View.VISIBLE);
        ThemeColors t = null;
        // The drawable goes through ResourceUtils.wrapDrawable before tintDrawable. The tinted
        // result, using a state list built from the primary and gray theme colors, becomes the
        // button background again on every bind.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable dcopy = ResourceUtils.wrapDrawable(d);
        Drawable dd = ResourceUtils.tintDrawable(dcopy, ResourceUtils.createColorStateList(t.textPrimaryColor, t.textGrayColor));
        myHolder.moreButton.setBackground(dd);
        
        myHolder.title.setTag(position);
        myHolder.title.setText(track.title);
        myHolder.count.setText(ResourceUtils.getString("ximalaya_Play_count__") + track.playCount);
        myHolder.updateTime.setText(ResourceUtils.getString("ximalaya_Last_update") + track.updateTime);
        // While scrolling, the cover load is skipped and the icon keeps whatever image the
        // recycled row last held.
        if (!isScrolling())
        {
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, myHolder.icon, track.albumArtUri, loadConfig, null);
        }
        
        myHolder.moreButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (moreClickListener != null)
                {
                    // Passes the field items, which is the same list getItems() returns, so the
                    // listener sees the live list rather than a copy.
                    moreClickListener.onMoreClick(position, items);
                }
            }
        });
        // Overrides the VISIBLE set at the start of the bind, so moreHidden alone decides the
        // button's final state.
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
            // Reached only when a device is set; without one, the title keeps whatever color the
            // recycled row had.
            PlayStatus ps = WAApplication.instance.currentDevice.playStatus;
            // A row counts as playing only when the title, artist and songId all match. For
            // example, the same title and artist with a different songId gives the primary color.
            // equals is called on the current track's title and artist, so both must be non-null
            // here.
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
     * Read only inside getView, so the change shows as rows are next bound.
     */
    public void setMoreHidden(boolean hidden)
    {
        moreHidden = hidden;
    }
}
