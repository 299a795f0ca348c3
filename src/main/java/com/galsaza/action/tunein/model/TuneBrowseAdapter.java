/*
 * ListView adapter that draws TuneRadioItem rows with a title, a cover image and a "more" icon.
 * setItems replaces the list and refreshes it. setViewType chooses between fixed icons by position
 * (TYPE_MAIN) and covers loaded with Glide (the other types). setHideMore and setItemClickListener
 * affect only rows of type "audio". getView reuses rows through ViewHolder and tags each cover
 * with a new token, so an image load that finishes after its recycled row has been rebound is
 * dropped.
 */
package com.galsaza.action.tunein.model;

import app.theme.AppConfig;
import app.theme.AppFlags;
import app.theme.ThemeColors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;

import java.util.List;

public class TuneBrowseAdapter extends BaseAdapter {
    /**
     * Null until setItems is called; getCount then returns 0, so getView is not asked for rows.
     */
    List<TuneRadioItem> items;
    /**
     * Filled only by setViewType(TYPE_MAIN) and read only in that mode.
     */
    int[] iconResIds = null;
    Context context;
    OnItemClickListener itemClickListener;
    ViewType viewType = ViewType.TYPE_LINKS;
    private boolean hideMore = false;

    public TuneBrowseAdapter(Context context) {
        this.context = context;

    }

    public List<TuneRadioItem> getItems() {
        return items;
    }

    public void setItems(List<TuneRadioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position boxed, not the TuneRadioItem; callers that need the item read
     * getItems().
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its holder in the view tag, so lookups by id happen only when a row
        // is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_tune_browse, null);
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.bar_cover);
            holder.title = (TextView) convertView
                    .findViewById(R.id.bar_title);
            holder.moreIcon = (ImageView) convertView
                    .findViewById(R.id.vmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TuneRadioItem item = items.get(position);

        holder.title.setText(item.text);
        convertView.setBackgroundColor(ThemeColors.contentBgColor);
        holder.title.setTextColor(ThemeColors.textPrimaryColor);
        // Only "audio" rows can show the more icon and the now-playing highlight. Other rows use
        // INVISIBLE, so the icon still takes up its space.
        if (item.type != null && item.type.equals("audio")) {
            Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)), ResourceUtils.createColorStateList(ThemeColors.textPrimaryColor, ThemeColors.textGrayColor));
            if (drawable != null) {
                holder.moreIcon.setImageDrawable(drawable);
            }

            AppConfig config = null;
            // The icon is visible only when neither link-device mode nor hideMore is set.
            if(!config.linkDeviceMode && !hideMore) {
                holder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.moreIcon.setVisibility(View.INVISIBLE);
            }
            // The click reports the row position and the whole list rather than the item itself.
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                       itemClickListener.onItemClick(position, getItems());
                    }
                }
            });
            if (WAApplication.instance.currentDevice != null) {
                // Highlights the row whose text matches the title the current device plays, with
                // both trimmed.
                if(WAApplication.instance.currentDevice.playStatus.currentTrack.title.trim().equals(item.text.trim())) {
                    holder.title.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    holder.title.setTextColor(ThemeColors.textPrimaryColor);
                }
            }
        } else {
            holder.moreIcon.setVisibility(View.INVISIBLE);
        }
        AppFlags flags = null;
        // With volumeWave set, every row gets the icon tinted in the selected color and the title
        // in the accent color. This overrides the now-playing highlight above.
        if (flags.volumeWave) {
            Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset)), ResourceUtils.createColorStateList(ThemeColors.selectedTextColor, ThemeColors.textGrayColor));
            holder.moreIcon.setImageDrawable(drawable);
            holder.title.setTextColor(ThemeColors.accentColor);
        } else {
            Drawable drawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset)), ResourceUtils.createColorStateList(ThemeColors.textPrimaryColor, ThemeColors.textGrayColor));
            if (drawable != null) {
                holder.moreIcon.setImageDrawable(drawable);
            }
        }
        holder.cover.setVisibility(View.VISIBLE);
        // Clears the token first, so any load still pending for this recycled cover no longer
        // matches and is ignored.
        holder.cover.setTag(R.id.bar_cover, null);

        // Example: the TYPE_MAIN array holds 7 icons, so positions 0 to 6 get their own icon and
        // position 7 onward gets global_images.
        if (viewType == ViewType.TYPE_MAIN) {
            if (iconResIds != null) {
                if (position < iconResIds.length) {
                    holder.cover.setImageResource(iconResIds[position]);
                } else {
                    holder.cover.setImageResource(R.drawable.global_images);
                }
            } else {
                holder.cover.setImageResource(R.drawable.global_images);
            }
        } else {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            ImageView cover = holder.cover;
            TextView title  = holder.title;
            cover.setVisibility(View.VISIBLE);
            // A new token on each bind. Callbacks compare by identity, so only the latest bind of
            // this cover may set its image.
            final Object loadToken = new Object();
            cover.setTag(R.id.bar_cover, loadToken);
            GlideMgtUtil.loadBitmap(context.getApplicationContext(),item.image, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap resource) {
                    Log.i("picpicpic", "onsuccess " + item.text);
                    if (cover.getTag(R.id.bar_cover) != loadToken) {
                        return;
                    }
                    cover.setImageBitmap(resource);
                }

                @Override
                public void onError() {
                    Log.i("picpicpic", "onError " + item.text);
                    if (cover.getTag(R.id.bar_cover) != loadToken) {
                        return;
                    }
                    cover.setImageResource(R.drawable.global_images);
                }
            });

        }

        return convertView;
    }

    /**
     * Caches the three child views of a row so that reused rows skip findViewById.
     */
    class ViewHolder {
        ImageView cover;
        TextView title;
        ImageView moreIcon;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, List<TuneRadioItem> items);
    }

    /**
     * No refresh is triggered here, so the change shows on the next getView. Switching to another
     * type keeps the array but leaves it unread.
     */
    public void setViewType(ViewType type) {
        viewType = type;
        if (viewType == ViewType.TYPE_MAIN) {
            iconResIds = new int[]{
                    R.drawable.icon_tunein_02,
                    R.drawable.icon_tunein_02_02,
                    R.drawable.icon_tunein_02_03,
                    R.drawable.icon_tunein_02_04,
                    R.drawable.icon_tunein_02_05,
                    R.drawable.icon_tunein_02_06,
                    R.drawable.icon_tunein_02_07};

        }
    }

    /**
     * Read in getView, so it takes effect when rows are next drawn.
     */
    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    /**
     * getView handles TYPE_LINKS and TYPE_TUNE_SEARCH the same way; only TYPE_MAIN differs.
     */
    public enum ViewType {
        TYPE_MAIN,
        TYPE_LINKS,
        TYPE_TUNE_SEARCH;
    }
}
