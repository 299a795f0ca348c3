/*
 * Shows XimalayaCard folders as item_ximalaya_folder rows made of a cover and a title. getView
 * recycles rows through a ViewHolder tag, sets the title text and primary color, and loads the
 * cover at a fixed square size. No click handling is attached here.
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
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseListAdapter
{
    Context context = null;
    /**
     * Replaced by reference through setFolders; a null list counts as empty in getCount.
     */
    List<XimalayaCard> folders = new ArrayList<XimalayaCard>();
    
    public FolderAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    public void setFolders(List<XimalayaCard> folders)
    {
        this.folders = folders;
    }
    
    public List<XimalayaCard> getFolders()
    {
        return folders;
    }
    
    public int getCount()
    {
        return folders == null ? 0 : folders.size();
    }
    
    /**
     * Returns the boxed position, not the XimalayaCard; index getFolders() to get the folder.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_folder, null);
            myHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            myHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(myHolder);
        }
        else
        {
            myHolder = (ViewHolder) convertView.getTag();
        }
        
        XimalayaCard folder = folders.get(position);
        myHolder.title.setText(folder.title);
        // Reads the primary color through the ThemeColors class and sets it again on each bind, so
        // recycled rows always get it.
        myHolder.title.setTextColor(ThemeColors.textPrimaryColor);
        
        // The width_60 dimension is resolved to pixels and used for both width and height. For
        // example, a 60dp dimension on a density-2.0 screen gives 120 by 120.
        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(size, size);
        // Covers load here even if isScrolling() would be true. Placeholder and error image
        // are both the fixed global_images.
        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(os).build();
        GlideMgtUtil.loadStringRes(context, myHolder.icon, folder.coverUrl, loadConfig, null);
        
        return convertView;
    }
    
    static class ViewHolder
    {
        ImageView icon = null;
        TextView title = null;
    }
}
