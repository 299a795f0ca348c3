/*
 * Shows XimalayaCard folders as item_ximalaya_folder rows, in one of two modes set by setMode. In
 * mode 0 a selected folder shows the placeholder instead of its cover. In mode 1 the cover is
 * always loaded. Both modes skip loading while scrolling. Tapping a row passes the position and
 * the live folder list to the listener set by setOnFolderClickListener.
 */
package com.galsaza.ximalaya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeColors;
import cn.oeaudio.oeplayer.R;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.XimalayaCard;
import com.galsaza.menu.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FolderItemAdapter extends BaseListAdapter
{
    private Context context = null;
    private List<XimalayaCard> folders = new ArrayList<XimalayaCard>();
    /**
     * 0 or 1 select the two display branches in getView. Any other value leaves the title text and
     * icon as the recycled row last set them.
     */
    private int mode = 0;
    
    public FolderItemAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    public void setFolders(List<XimalayaCard> list)
    {
        folders = list;
    }
    
    public List<XimalayaCard> getFolders()
    {
        return folders;
    }
    
    /**
     * Read on each bind, so rows already on screen keep their old look until getView runs again
     * for them.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    
    public int getCount()
    {
        return folders == null ? 0 : folders.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_folder, null);
            myHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            myHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            myHolder.root = convertView;
            convertView.setTag(myHolder);
        }
        else
        {
            myHolder = (ViewHolder) convertView.getTag();
        }
        
        XimalayaCard folder = folders.get(position);
        myHolder.title.setTag(position);
        ThemeColors t = null;
        myHolder.title.setTextColor(t.textPrimaryColor);
        // One placeholder resource is used for selected folders and as both placeholder and error
        // image for covers.
        int resid = getPlaceholderResId();
        if (mode == 0)
        {
            myHolder.title.setText(folder.title);
            // A selected folder gets the placeholder set directly, without going through Glide,
            // whether or not the list is scrolling.
            if (folder.selected)
            {
                myHolder.icon.setImageResource(resid);
            }
            else
            {
                // During scrolling the icon is left alone, so a recycled row keeps the cover it
                // showed before.
                if (!isScrolling()) {
	                ImageLoadConfig loadConfig = ImageLoadConfig
	                        .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
	                        .setPlaceHolderResId(resid).setErrorResId(resid)
	                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
	                GlideMgtUtil.loadStringRes(context, myHolder.icon, folder.coverUrl, loadConfig, null);
                }
            }
        }
        else if (mode == 1)
        {
            myHolder.title.setText(folder.title);
            if (!isScrolling()) {
	            ImageLoadConfig loadConfig = ImageLoadConfig
	                    .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
	                    .setPlaceHolderResId(resid).setErrorResId(resid).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
	                    .build();
	            GlideMgtUtil.loadStringRes(context, myHolder.icon, folder.coverUrl, loadConfig, null);
            }
        }
        
        // Set on every bind so that the captured position matches the folder now in this recycled
        // row. A listener registered later is still used, because the field is read at click time.
        myHolder.root.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onFolderClick(position, getFolders());
                }
            }
        });

        return convertView;
    }
    
    static class ViewHolder
    {
        View root = null;
        ImageView icon = null;
        TextView title = null;
    }
    
    public interface OnFolderClickListener
    {
        /**
         * Receives the tapped index and the adapter's own folder list, not a copy.
         */
        public void onFolderClick(int position, List<XimalayaCard> folders);
    }
    
    OnFolderClickListener clickListener;
    public void setOnFolderClickListener(OnFolderClickListener linstener)
    {
        clickListener = linstener;
    }
}
