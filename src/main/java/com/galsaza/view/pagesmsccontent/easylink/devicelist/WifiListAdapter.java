/*
 * List adapter that shows Wi-Fi scan results as rows with an icon, the SSID and an Add button, and
 * passes taps back to an ItemActionListener by row position. The owner supplies the list with
 * setScanResults and the listener with setItemListener. getView recycles rows through ViewHolder
 * and rebinds the text, theme colours and click handlers on each call.
 */
package com.galsaza.view.pagesmsccontent.easylink.devicelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import com.skin.ResourceUtils;
import com.skin.TextUtil;
import com.galsaza.app.WAApplication;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced as a whole by setScanResults; it may become null, which getCount treats as an empty
	 * list.
	 */
	List<ScanResult> scanResults = new ArrayList<ScanResult>();

	public WifiListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list as it is and does not call notifyDataSetChanged, so the shown rows
	 * update only when that is called.
	 */
	public void setScanResults(List<ScanResult> scanResults) {
		this.scanResults = scanResults;
	}

	@Override
	public int getCount() {
		return scanResults==null?0:scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ScanResult, so both getItem and the listener
		// give callers positions, not items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled row
		// reads the holder back instead of searching its views again.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_your_device, null);
			viewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.relayout_item);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.addView =(TextView) convertView.findViewById(R.id.tv_add);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field of the row is rebound here, because a recycled row may still show another
		// network's data.
		ScanResult result = scanResults.get(position);
		
		// icon
		Drawable icon = ResourceUtils.getDrawable(WAApplication.instance, 0, "setup_001");
		viewHolder.iconView.setBackground(icon);
		// name
		TextUtil.setText(viewHolder.nameView, result.SSID, 0);
		viewHolder.nameView.setTextColor(ThemeColors.listHighlightColor);
		
		//add
		Drawable addBg = context.getResources().getDrawable(R.drawable.setup_003_default);
		Drawable addBgHighlight = context.getResources().getDrawable(R.drawable.setup_003_highlighted);
		// The normal and highlighted images are combined into one state drawable, then wrapped and
		// tinted with progressColor and dividerColor, the same pair used for the text colour
		// below.
		Drawable addState = ResourceUtils.createStateDrawable(addBg, addBgHighlight);
		
		addBg = ResourceUtils.wrapDrawable(addState);
		addBg = ResourceUtils.tintDrawable(addBg, ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor));
		viewHolder.addView.setBackground(addBg);
		
		//add.text
		TextUtil.setText(viewHolder.addView, ""+ResourceUtils.getString("adddevice_Add"), 0);
		ColorStateList addTextColor = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.dividerColor);
		viewHolder.addView.setTextColor(addTextColor);
		
		//add.click
		viewHolder.addView.setOnClickListener(new View.OnClickListener() {
			
			// Listeners are set anew on every bind so that a recycled row reports its current
			// position; with a null itemListener, taps do nothing.
			@Override
			public void onClick(View v) {
				if (itemListener!=null) {
					itemListener.onAddClick(position);
				}
				
			}
		});
		
		//item.click
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
				
			}
		});
		
		return convertView;
	}

	public class ViewHolder {
		RelativeLayout itemLayout;
		public ImageView iconView;
		public TextView nameView;
		public TextView addView;
	}
	
	private ItemActionListener itemListener;

	public void setItemListener(ItemActionListener itemListener) {
		this.itemListener = itemListener;
	}


	/**
	 * onAddClick comes from the Add button and onItemClick from the rest of the row; both receive
	 * the adapter position.
	 */
	public interface ItemActionListener {
		public void onAddClick(int position);
		public void onItemClick(int position);
	}
}
