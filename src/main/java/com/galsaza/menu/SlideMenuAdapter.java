/*
 * Builds the rows of a slide-out menu list from a list of MenuItem objects. getView dispatches on
 * each item's type to a content, switch-mode or separator builder, and each builder reuses a
 * recycled row through a MenuViewHolder kept in the view tag. Content rows are styled by whether
 * their position equals selectedIndex and by the AppFlags theme flags, with applyState adding the
 * light-mode styling; the "spotify" and "deezer" rows take their own icon paths. Switch-mode rows
 * compare the item's mode number with the current and default modes from MenuManager's ModeState.
 * Clicks reach the listener registered through setOnMenuItemClickListener, and setItems must be
 * called before the list first asks for a count.
 */
package com.galsaza.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oeaudio.oeplayer.R;

import app.theme.AppFlags;
import app.theme.ThemeColors;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuItem;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.modebits.ModeState;
import com.skin.ResIds;
import com.skin.ResourceUtils;

import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {
    /**
     * May be null or set later; the click handlers read this field only when a click happens, so a
     * listener registered after binding still receives clicks.
     */
    OnMenuItemClickListener listener;
    /**
     * Stored by reference exactly as passed to setItems; getCount and getView dereference it
     * without a null check, so it must be set before the adapter is attached.
     */
    List<MenuItem> items;

    Context        context;
    /**
     * -1 highlights no content row, because positions start at 0; rows only pick up a new value on
     * their next getView call.
     */
    int selectedIndex = -1;

    /**
     * The context is used to inflate every row layout and to read the colors and dimensions used
     * in styling.
     */
    public SlideMenuAdapter(Context mContext){
        context = mContext;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The row count follows the list directly, so changes to the shared list appear once the
        // list view refreshes.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the MenuItem; the item itself reaches callers through
        // OnMenuItemClickListener.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per MenuItemType constant, so the list view only hands a recycled row back
        // to the builder that created that layout.
        return MenuItem.MenuItemType.values().length;

    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal always lies between 0 and getViewTypeCount() - 1, which is the range
        // BaseAdapter requires.
        return items.get(position).type.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows report disabled so the list does not treat them as selectable; every
        // other type falls back to BaseAdapter, which returns true.
        if(items != null && items.get(position).type == MenuItem.MenuItemType.TYPE_SEPERATOR_GROUP){
            return false;
        }
        return super.isEnabled(position);
    }

    // common to all menu items, used to set button click listener
    private void bindClickListener(final int position, final MenuItem item, MenuViewHolder vh) {
        // Guards holders whose layout lookup found nothing; without a layout there is no view to
        // attach the click handler to.
        if (vh == null || vh.layout == null) return;
        // The handler is replaced on every bind because a recycled row would otherwise report the
        // position and item of the row it showed before.
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. switchIcon is filled only for
     * switch-mode rows, and rootBackground only for content rows. Separator holders stay empty.
     */
    class MenuViewHolder {
        public ImageView icon, switchIcon;
        public TextView title;
        RelativeLayout layout;
        /**
         * Background of the freshly inflated row, kept so an unselected row can undo a highlight
         * it received while selected.
         */
        Drawable rootBackground;
    }

    // common to all menu items, set icon and title
    private void bindCommon(MenuViewHolder vh, MenuItem item) {
        // The null checks make this a no-op for separator holders, whose fields are never filled.
        if (vh.icon != null) {
            vh.icon.setImageResource(item.iconResId);
        }
        if (vh.title != null) {
            vh.title.setText(item.title);
        }
    }

    /**
     * Builds a content row in two steps: bind the click handler and default icon/title, then
     * overwrite the icon, title color and backgrounds according to selection and theme. Highlight
     * examples: selected with Alexa mode on gives an accent-tinted icon, title and background;
     * selected with no theme flag set gives an untinted icon and the menu_choosed text color.
     */
    private View getContentView(final MenuItem item, final int position, View convertView,
                                ViewGroup parent) {
        View view = null;
        MenuViewHolder vh = null;
        if (convertView == null) {
            vh = new MenuViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_menu_slide, null);
            vh.icon = (ImageView) view.findViewById(R.id.vicon);
            vh.title = (TextView) view.findViewById(R.id.vtitle);
            vh.layout =  (RelativeLayout) view.findViewById(R.id.vlayout);
            // Captured once, before any highlight is applied, so it always holds the layout's own
            // background.
            vh.rootBackground = view.getBackground();
            view.setTag(vh);
        } else {
            vh = (MenuViewHolder) convertView.getTag();
            view = convertView;
        }
        // Binding comes first so the selection styling below overrides the default icon set by
        // bindCommon.
        bindClickListener(position, item, vh);
        bindCommon(vh, item);
        if (selectedIndex == position) {
            String uuid = item.id;
            // The icon comes from the id-to-drawable table, not from item.iconResId, for known
            // ids.
            int resID = getIconResource(item);
            // The "spotify" and "deezer" rows are never tinted here; they take the branch further
            // down instead.
            if(!(uuid.equals("spotify")||uuid.equals("deezer"))){
                Drawable draw = WAApplication.instance.getResources().getDrawable(resID);
                Drawable drawBack = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                Drawable drawDraw = null;
                Drawable dBack;
                // The flags are tested in order Alexa, dark, other, and the first one set wins. In
                // the last branch drawDraw stays null, so the plain drawable is shown.
                if (AppFlags.isAlexaMode) {
                    drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.accentColor);
                    dBack = ResourceUtils.tintDrawable(WAApplication.instance, drawBack, ThemeColors.accentColor);
                    vh.title.setTextColor(ThemeColors.accentColor);
                }else if (AppFlags.isDarkMode) {
                    drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.selectedTextColor);
                    dBack = ResourceUtils.tintDrawable(WAApplication.instance, drawBack, ThemeColors.accentColor);
                    vh.title.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    dBack = ResourceUtils.tintDrawable(WAApplication.instance, drawBack, ThemeColors.accentColor);
                    vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                }

                // Falls back to the untinted drawable when no tint was applied or the tint call
                // returned null.
                if(drawDraw != null) {
                    vh.icon.setImageDrawable(drawDraw);
                }else{
                    vh.icon.setImageDrawable(draw);
                }

                if (dBack != null) {
                    vh.layout.setBackgroundDrawable(dBack);
                } else {
                    vh.layout.setBackgroundDrawable(drawBack);
                }
                // When light mode is on, applyState then overwrites the icon, title color, size
                // and typeface and tints the root view's background, on top of what was set above.
                if(AppFlags.isLightMode){
                    applyState(1,vh.icon, vh.title, view, resID, "", false);
                }
            }else{
                // The selected "spotify"/"deezer" row passes rawIcon true, so with raw icon mode
                // on its icon keeps its own colors; otherwise the resource is shown untinted and
                // only the background is tinted.
                if(AppFlags.isLightMode){
                    applyState(1,vh.icon, vh.title, view, resID, "",true);
                }else {
                    vh.icon.setImageResource(resID);
                    Drawable drawBack = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
                    Drawable dBack = ResourceUtils.tintDrawable(WAApplication.instance, drawBack, ThemeColors.accentColor);
                    // Title color follows the same priority as above: accent in Alexa mode, the
                    // selected text color in dark mode, otherwise the menu_choosed color.
                    if(!AppFlags.isAlexaMode){
                        if(AppFlags.isDarkMode){
                            vh.title.setTextColor(ThemeColors.selectedTextColor);
                        } else {
                            vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                        }
                    }else{
                        vh.title.setTextColor(ThemeColors.accentColor);
                    }

                    if (dBack != null) {
                        vh.layout.setBackgroundDrawable(dBack);
                    } else {
                        vh.layout.setBackground(drawBack);
                    }
                }
            }
        } else {
            // Restores the inflated background on the root view, because this recycled row may
            // have been highlighted while it sat at the selected position.
            view.setBackground(vh.rootBackground);
            String uuid = item.id;
            int resID = getIconResource(item);
            if(!(uuid.equals("spotify")||uuid.equals("deezer"))){
                Drawable draw = WAApplication.instance.getResources().getDrawable(resID);
                Drawable drawDraw = null;
                if (AppFlags.isAlexaMode) {
                    // This id gets a selector built from two named drawables, gray in its default
                    // state and accent-colored in its selected state, so the icon follows the
                    // row's state without rebinding.
                    if (uuid.equals("add_musice_service")) {
                        drawDraw = ResourceUtils.createSelector(WAApplication.instance,
                                "sourcemanage_sourcehome_017_default",
                                WAApplication.instance.getResources().getColor(R.color.gray),
                                "sourcemanage_sourcehome_017_selected",
                                ThemeColors.accentColor);
                    } else {
                        drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, context.getResources().getColor(R.color.gray));
                    }
                    // Setting the selector resource on the layout replaces any tinted highlight
                    // the recycled row kept from being selected.
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    vh.title.setTextColor(ThemeColors.textGrayColor);
                }else if (AppFlags.isDarkMode) {
                    drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.accentColor);
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    vh.title.setTextColor(ThemeColors.textGrayColor);
                } else {
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                }

                if(drawDraw != null) {
                    vh.icon.setImageDrawable(drawDraw);
                }else{
                    vh.icon.setImageDrawable(draw);
                }

                // In light mode applyState case 2 restyles the icon and text. That case ignores
                // the background view (null is passed), so the layout's background is set again
                // here.
                if(AppFlags.isLightMode) {
                    applyState(2, vh.icon, vh.title, null, resID, uuid, false);
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                }
            }else{
                // r starts at -1, but this branch is only reached for the "spotify" and "deezer"
                // ids, so one of the two assignments below always replaces it.
                int r= -1;
                if(uuid.equals("spotify")){
                    r= R.drawable.sourcemanage_spotify_012_unselected;
                    if(AppFlags.isAlexaMode){
                         // In Alexa mode the icon is looked up by name through ResIds. When the
                         // lookup yields R.drawable.global_images, the standard unselected icon
                         // for this id is used instead.
                         r = ResIds.getDrawableId("sourcemanage_sourcehome_010_default_black");
                        if(r == R.drawable.global_images){
                            r = R.drawable.sourcemanage_spotify_012_unselected;
                        }
                    }
                }else if(uuid.equals("deezer")){
                    r=R.drawable.sourcemanage_sourcehome_024_selected;

                }

                // Passes rawIcon true so raw icon mode can keep this icon untinted inside
                // applyState.
                if(AppFlags.isLightMode){
                    applyState(2, vh.icon, vh.title, null, r, uuid,true);
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                }else {
                    vh.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                    vh.icon.setImageResource(r);
                    // Dark and Alexa modes both use the gray text color; the remaining themes use
                    // menu_choosed_none.
                    if (AppFlags.isDarkMode) {
                        vh.title.setTextColor(ThemeColors.textGrayColor);
                    } else if (AppFlags.isAlexaMode) {
                        vh.title.setTextColor(ThemeColors.textGrayColor);
                    }else {
                        vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                    }
                }
            }
        }

        return view;
    }

    /**
     * Applies light-mode styling: sel 1 styles a selected row, sel 2 an unselected one, and any
     * other value only loads the two drawables. resID is loaded as a drawable before the switch.
     * vBackground is used only by case 1, so callers of case 2 pass null.
     */
    private void applyState(int sel, ImageView imgIcon, TextView tv, View vBackground,
                            int resID, String uuid, boolean rawIcon){
        Drawable draw = WAApplication.instance.getResources().getDrawable(resID);
        Drawable drawBack = WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed);
        Drawable drawDraw = null;
        Drawable dBack = null;
        switch (sel) {
            case 1: {
                // Raw icon mode keeps the resource's own colors, but only for callers that pass
                // rawIcon true, which here are the "spotify" and "deezer" rows.
                if (AppFlags.isRawIconMode && rawIcon) {
                    imgIcon.setImageResource(resID);
                } else {
                    drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw,
                            ThemeColors.selectedTextColor);
                    if(drawDraw != null) {
                        imgIcon.setImageDrawable(drawDraw);
                    }
                }
                // The selection background is wrapped before tinting and placed on vBackground, so
                // case 1 needs a non-null view.
                dBack = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(drawBack),
                        ThemeColors.selectedTextColor);
                if (dBack != null) {
                    vBackground.setBackgroundDrawable(dBack);
                }

                // States are matched in order and the empty set matches anything. A row in the
                // checked state gets textPrimaryColor; any other state falls through to
                // selectedTextColor.
                int[] colors = {ThemeColors.textPrimaryColor, ThemeColors.selectedTextColor};
                int[][] states = {{android.R.attr.state_checked}, {}};
                tv.setTextColor(new ColorStateList(states, colors));
                // Uses the pixel unit so the dimension already resolved by getDimension is not
                // scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.font_18));
                tv.setTypeface(Typeface.DEFAULT);
            }
                break;
            case 2: {
                // A -1 resID skips all styling in this case.
                if (resID != -1) {
                    int[] colors;
                    int[][] states ;
                    // For this id the icon is a two-drawable selector, and the title turns
                    // selectedTextColor only while pressed, otherwise textPrimaryColor.
                    if (uuid.equals("add_musice_service")) {
                        dBack = ResourceUtils.createSelector(WAApplication.instance,
                                "sourcemanage_sourcehome_017_default",
                                ThemeColors.textPrimaryColor,
                                "sourcemanage_sourcehome_017_selected",
                                ThemeColors.selectedTextColor);
                        if(dBack != null) {
                            imgIcon.setImageDrawable(dBack);
                        }
                        colors = new int[]{ThemeColors.selectedTextColor, ThemeColors.textPrimaryColor};
                        states = new int[][]{{android.R.attr.state_pressed},  {}};
                        tv.setTextColor(new ColorStateList(states, colors));
                    } else {
                        // Other unselected rows get the icon tinted, or left raw as in case 1, and
                        // a fixed primary text color.
                        if (AppFlags.isRawIconMode && rawIcon) {
                            imgIcon.setImageResource(resID);
                        } else {
                            drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.textPrimaryColor);
                            if(drawDraw != null) {
                                imgIcon.setImageDrawable(drawDraw);
                            }
                        }
                        tv.setTextColor(ThemeColors.textPrimaryColor);
                    }
                    // Size and typeface are reset on both paths, so a recycled row never keeps
                    // styling from another theme.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.font_18));
                    tv.setTypeface(Typeface.DEFAULT);
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a source-switch row that shows a check icon when its source is the active mode. Three
     * cases apply in order: current mode equals default, which hides the check; current mode
     * equals this row's mode, which shows it; anything else hides it. Example: current 2, default
     * 0, id "plm_bluetooth" gives thismode 2, so the check is shown; for "plm_udisk" thismode is 3
     * and the third case applies.
     */
    private View getSwitchModeView(final MenuItem item, final int position, View convertView,
                                   ViewGroup parent) {
        MenuViewHolder vh = null;
        if (convertView == null) {
            vh = new MenuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.vicon);
            vh.title = (TextView) convertView.findViewById(R.id.vtitle);
            vh.switchIcon = (ImageView) convertView.findViewById(R.id.vswitchmode);
            vh.layout =  (RelativeLayout) convertView.findViewById(R.id.vlayout);
            convertView.setTag(vh);
        } else {
            vh = (MenuViewHolder) convertView.getTag();
        }

        bindClickListener(position,item,vh);
        bindCommon(vh,item);

        ModeState modeState = MenuManager.getInstance().getModeState();
        int currentmode = modeState.getMode();
        int defaultmode = modeState.getDefaultMode();
        // Ids not in the table below keep thismode equal to the default mode. The first case
        // already catches current == default, so such rows can never reach the check-shown case.
        int thismode = defaultmode;
        // Stays 0 for unlisted ids, which skips every tint step and leaves the icon set by
        // bindCommon.
        int icon = 0;
        String uuid = item.id;
        if (uuid.equals("plm_line-in")){
           	icon= R.drawable.icon_menu_interf_bp;
            thismode = 1;
		}
		else if(uuid.equals("plm_radio")){
            icon  = R.drawable.sourcemanage_sourcehome_radio_selected;
            thismode = 7;
        } else if (uuid.equals("plm_line-in2")){
            icon  = R.drawable.sourcemanage_sourcehome_linein2_selected;
            thismode = 8;
        }
        else if(uuid.equals("plm_bluetooth")){
            icon  = R.drawable.icon_menu_bt_p;
            thismode = 2;
        }
        else if(uuid.equals("plm_udisk")){
            icon = R.drawable.icon_menu_usb_p;
            thismode = 3;
        }
        else if(uuid.equals("plm_tfcard")){
        	icon = R.drawable.icon_menu_tf_pressed;
        	thismode = 5;
        }
        else if (uuid.equals("plm_optical")){
        	icon = R.drawable.icon_menu_interf_ap;
        	thismode = 4;
        }
        
        if(currentmode == defaultmode){
        	// rid (transparent) and sid (accent, or the selected text color in light mode) color
        	// the two named drawables of the row's background selector.
        	int rid = WAApplication.instance.getResources().getColor(R.color.transparent);
        	int sid = ThemeColors.accentColor;

            if(AppFlags.isAlexaMode){
                if(icon != 0){
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable drawDraw = ResourceUtils.tintDrawable(WAApplication.instance,draw,context.getResources().getColor(R.color.gray));
                    if(drawDraw != null) {
                        vh.icon.setImageDrawable(drawDraw);
                    }
                }
                vh.title.setTextColor(context.getResources().getColor(R.color.gray));
                vh.title.setTypeface(Typeface.DEFAULT);
            }else if(AppFlags.isLightMode){
                sid = ThemeColors.selectedTextColor;
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.textPrimaryColor);
                    if(drawDraw != null) {
                        vh.icon.setImageDrawable(drawDraw);
                    }
                }
                vh.title.setTextColor(ThemeColors.textPrimaryColor);
                vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.font_18));
                vh.title.setTypeface(Typeface.DEFAULT);
            }else if(AppFlags.isDarkMode){
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable drawDraw = ResourceUtils.tintDrawable(WAApplication.instance,draw,
                            ThemeColors.selectedTextColor);
                    if(drawDraw != null) {
                        vh.icon.setImageDrawable(drawDraw);
                    }
                }
                vh.title.setTextColor(ThemeColors.textGrayColor);
            } else {
        		// With no theme flag set, the item's own icon and the menu_choosed_none color are
        		// used.
        		vh.icon.setImageResource(item.iconResId);
        		vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
        	}
        	Drawable dBack= ResourceUtils.createSelector(WAApplication.instance,"icon_menu_choosed_none", rid, "icon_menu_choosed", sid);
        	convertView.setBackground(dBack);
        	// INVISIBLE rather than GONE keeps the check's space, so titles line up whether or not
        	// a row is checked.
        	vh.switchIcon.setVisibility(View.INVISIBLE);
        }
        else if(currentmode == thismode){
            int rid = WAApplication.instance.getResources().getColor(R.color.transparent);
            int sid = ThemeColors.accentColor;

            if(AppFlags.isAlexaMode){
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable drawDraw = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.accentColor);
                    if(drawDraw != null) {
                        vh.icon.setImageDrawable(drawDraw);
                    }
                }
        		vh.title.setTextColor(ThemeColors.selectedTextColor);

        		// The check drawable is wrapped before tinting, and its tint matches the title
        		// color in each theme.
        		Drawable menuState=WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
        		if(menuState!=null){
		    		Drawable dated =  ResourceUtils.wrapDrawable(menuState);
		    		if(dated!=null){
                        Drawable dr = ResourceUtils.tintDrawable(dated, ThemeColors.accentColor);
		    			vh.switchIcon.setImageDrawable(dr);
		    		}
        		}
            }else if(AppFlags.isLightMode){
                sid = ThemeColors.selectedTextColor;
                if(icon != 0){
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable dLeft = ResourceUtils.tintDrawable(WAApplication.instance,
                            draw, ThemeColors.selectedTextColor);
                    if(dLeft != null) {
                        vh.icon.setImageDrawable(dLeft);
                    }
                }
                vh.title.setTextColor(ThemeColors.selectedTextColor);
                vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.font_18));
                vh.title.setTypeface(Typeface.DEFAULT);

                Drawable menuState=WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
                if(menuState!=null){
                    Drawable dated =  ResourceUtils.wrapDrawable(menuState);
                    if(dated!=null){
                        Drawable dr = ResourceUtils.tintDrawable(dated, ThemeColors.selectedTextColor);
                        vh.switchIcon.setImageDrawable(dr);
                    }
                }
            }else if(AppFlags.isDarkMode){
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable dDark = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.accentColor);
                    if(dDark != null) {
                        vh.icon.setImageDrawable(dDark);
                    }
                }
                vh.title.setTextColor(ThemeColors.accentColor);

                Drawable menuState=WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_plm_checked);
                if(menuState!=null){
                    Drawable dated =  ResourceUtils.wrapDrawable(menuState);
                    if(dated!=null){
                        Drawable dr = ResourceUtils.tintDrawable(dated, ThemeColors.accentColor);
                        vh.switchIcon.setImageDrawable(dr);
                    }
                }
            } else {
        		// This branch is reached only by listed ids, as noted at thismode, so icon is
        		// never 0 here.
        		vh.icon.setImageResource(icon);
        		vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
			}
        	Drawable dBack= ResourceUtils.createSelector(WAApplication.instance,"icon_menu_choosed_none", rid, "icon_menu_choosed", sid);
        	convertView.setBackground(dBack);
        	// Only the row whose mode matches the current, non-default mode shows the check.
        	vh.switchIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            int rid = WAApplication.instance.getResources().getColor(R.color.transparent);
            int sid = ThemeColors.accentColor;

            // Inactive rows use the inactive colors: gray in Alexa mode, primary in light mode,
            // the gray text color in dark mode.
            if(AppFlags.isAlexaMode){
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable drawDraw = ResourceUtils.tintDrawable(WAApplication.instance,draw, context.getResources().getColor(R.color.gray));
                    if(drawDraw != null) {
                        vh.icon.setImageDrawable(drawDraw);
                    }
                }
                vh.title.setTextColor(context.getResources().getColor(R.color.gray));
            }else if(AppFlags.isLightMode){
                sid = ThemeColors.selectedTextColor;
                if(icon != 0){
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable dLeft = ResourceUtils.tintDrawable(WAApplication.instance,
                            draw, ThemeColors.textPrimaryColor);
                    if(dLeft != null) {
                        vh.icon.setImageDrawable(dLeft);
                    }
                }
                vh.title.setTextColor(ThemeColors.textPrimaryColor);
                vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.font_18));
                vh.title.setTypeface(Typeface.DEFAULT);
            }else if(AppFlags.isDarkMode){
                if(icon != 0) {
                    Drawable draw = WAApplication.instance.getResources().getDrawable(icon);
                    Drawable dDark = ResourceUtils.tintDrawable(WAApplication.instance, draw, ThemeColors.selectedTextColor);
                    if(dDark != null) {
                        vh.icon.setImageDrawable(dDark);
                    }
                }
                vh.title.setTextColor(ThemeColors.textGrayColor);
            } else {
        		vh.icon.setImageResource(item.iconResId);
        		vh.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
			}
            Drawable dBack= ResourceUtils.createSelector(WAApplication.instance,"icon_menu_choosed_none", rid, "icon_menu_choosed", sid);
            convertView.setBackground(dBack);
            vh.switchIcon.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }

    /**
     * Serves both separator and coming-soon items with the same layout. The holder is left empty,
     * so bindCommon sets nothing and no click handler is bound.
     */
    private View getSeparatorView(MenuItem item, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MenuViewHolder vh = null;
        if (convertView == null) {
            vh = new MenuViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_sperator, null);
            view.setTag(vh);
        } else {
            vh = (MenuViewHolder) view.getTag();
        }
        // Light mode collapses these rows completely; nothing in this method makes them visible
        // again.
        if(AppFlags.isLightMode){
            view.setVisibility(View.GONE);
        }
        bindCommon(vh, item);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each builder is given the recycled row unchanged; getItemViewType ensures it was created
        // for the same item type.
        MenuItem item = items.get(position);
        View view = null;
        if (item.type == MenuItem.MenuItemType.TYPE_CONTENT_GROUP) {
            view = getContentView(item, position, convertView, parent);
        } else if (item.type == MenuItem.MenuItemType.TYPE_PLM_SWITCHMODE_GROUP) {
            view = getSwitchModeView(item, position, convertView, parent);
        } else if (item.type == MenuItem.MenuItemType.TYPE_SEPERATOR_GROUP) {
            view = getSeparatorView(item, position, convertView, parent);
        } else if (item.type == MenuItem.MenuItemType.TYPE_PLM_COMING_SOON) {
            view = getSeparatorView(item, position, convertView, parent);
        }
        return view;
    }

    /**
     * Maps known item ids to their highlighted drawables by exact, case-sensitive match; any other
     * id falls back to item.iconResId. Example: "music" gives
     * sourcemanage_sourcehome_003_selected, while "Music" gives the item's own icon. The result is
     * used for content rows whether selected or not.
     */
    private int getIconResource(MenuItem item){
        String uuid = item.id;
        int resID = 0;

        if (uuid.equals("favorite")) {
            resID =  R.drawable.sourcemanage_sourcehome_002_selected;
        } else if (uuid.equals("music")) {
            resID =  R.drawable.sourcemanage_sourcehome_003_selected;
        } else if (uuid.equals("search")) {
            resID =  R.drawable.sourcemanage_sourcehome_001_selected;
        } else if (uuid.equals("douban")) {
            resID =  R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (uuid.equals("pandora")) {
            resID =  R.drawable.sourcemanage_sourcehome_005_selected;
        } else if (uuid.equals("TuneIn")) {
            resID =  R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (uuid.equals("Ximalaya")) {
            resID =  R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (uuid.equals("spotify")) {
            resID =  R.drawable.sourcemanage_spotify_012;
        } else if (uuid.equals("light_ctrl")) {
            resID =  R.drawable.icon_menu_lightctrl_pressed;
        } else if (uuid.equals("IHeartRadio")) {
            resID =  R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (uuid.equals("Qingtingfm")) {
            resID =  R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (uuid.equals("tfcard")) {
            resID =  R.drawable.sourcemanage_home_004_selected;
        } else if (uuid.equals("downloaded")) {
            resID =  R.drawable.sourcemanage_home_005_selected;
        } else if (uuid.equals("QQPlayer")) {
            resID =  R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (uuid.equals("TiDal")) {
            resID =  R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (uuid.equals("Rhapsody")) {
            resID =  R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (uuid.equals("Aldi Life Muisk")) {
            resID =  R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (uuid.equals("Amazon")) {
            resID =  R.drawable.sourcemanage_sourcehome_023_selected;
        } else if (uuid.equals("Qobuz")) {
            resID =  R.drawable.sourcemanage_sourcehome_022_selected;
        } else if (uuid.equals("add_musice_service")) {
            resID =  R.drawable.sourcemanage_sourcehome_017_selected;
        } else if (uuid.equals("deezer")) {
            resID =  R.drawable.sourcemanage_sourcehome_024_selected;
        } else if (uuid.equals("radiode")) {
            resID =  R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (uuid.equals("baiduvoice")) {
            resID =  R.drawable.sourcemanage_sourcehome_029_selected;
        } else if (uuid.equals("vTuner")) {
            resID =  R.drawable.sourcemanage_sourcehome_018_selected;
        } else {
            resID = item.iconResId;
        }

        return resID;
    }

    /**
     * Only stores the index; rows are restyled the next time the list view calls getView for them.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Receives the position and the MenuItem captured when the row was last bound.
     */
    public interface OnMenuItemClickListener {
        public void onItemClick(int position, MenuItem item);
    }

    /**
     * Replaces any earlier listener; null turns off click reporting, since the click handlers
     * check for null.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        listener = l;
    }
}
