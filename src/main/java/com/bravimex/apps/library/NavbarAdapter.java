/*
 * Supplies the rows of a navigation list from a list of NavbarItem objects, building each row view
 * from scratch in getView. Three flags fixed at construction (dark, active and selected) work with
 * each item's color string to decide how the icon is tinted and whether the title turns white. An
 * icon comes from a web address or an app asset through the shared ImageLoader, or else from a
 * drawable resource id.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NavbarAdapter extends BaseAdapter {

    /**
     * These theme flags are read only by getView; selected, or dark while not active, gives white
     * text and a white icon tint.
     */
    private boolean dark = false;
    private boolean active = false;
    private boolean selected = false;

    private Context context;
    private ArrayList<NavbarItem> items;

    public NavbarAdapter(Context context, ArrayList<NavbarItem> items, boolean dark, boolean active, boolean selected) {
        // A null context returns before any field is set, so items stays null and the adapter
        // holds no rows.
        if (context == null) {
            return;
        }
        this.dark = dark;
        this.context = context;
        this.items = items;
        this.active = active;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id follows the position rather than the item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavbarItem item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated with no parent on every call, so each visibility and color set
        // below starts from the layout's defaults.
        View rowView = inflater.inflate(LayoutIds.navbar_item, null);
        if (item.hasDivider() == false) {
            LinearLayout layout = rowView.findViewById(ResourceIds.navbar_divider);
            layout.setVisibility(View.GONE);
        }
        TextView textView = rowView.findViewById(ResourceIds.navbar_item_text);
        textView.setText(item.getTitle());
        ImageView view = rowView.findViewById(ResourceIds.navbar_icon);
        boolean tintIcon = true;
        // An address starting with http is fetched remotely, and one ending in .png is read from
        // the html5/app folder in assets. Anything else, including null, uses the item's icon
        // resource, and only that resource case is tinted, so remote and asset images keep their
        // own colors.
        if (item.getIconUrl() != null && (item.getIconUrl().startsWith("http") || item.getIconUrl().endsWith(".png"))) {
            tintIcon = false;
            if (item.getIconUrl().startsWith("http")) {
                ImageLoader.getInstance().displayImage(item.getIconUrl(), view);
            } else if (item.getIconUrl().endsWith(".png")) {
                ImageLoader.getInstance().displayImage("assets://html5/app/" + item.getIconUrl(), view);
            }
        } else {
            view.setImageResource(item.getIconRes());
        }
        // The color "keep" turns tinting off, while a null color still tints. Example: "#ff5722"
        // tints at full alpha, but "#ffffff" on a light list falls through to the white or black
        // default below.
        if (item.getColor() == null || item.getColor().contentEquals("keep") == false) {
            if (tintIcon) {
                if (item.getColor() != null && item.getColor().length() == 7 && item.getColor().startsWith("#") && (dark || item.getColor().contentEquals("#ffffff") == false)) {
                    view.setImageAlpha(255);
                    view.setColorFilter(Color.parseColor(item.getColor()));
                } else if (selected || (dark && !active)) {
                    // Alpha runs from 0 to 255, so the white default is drawn partly transparent
                    // and the black one below more so.
                    view.setImageAlpha(182);
                    view.setColorFilter(Color.parseColor("#ffffff"));
                } else {
                    view.setImageAlpha(138);
                    view.setColorFilter(Color.parseColor("#000000"));
                }
            }
        }
        if (selected || (dark && !active)) {
            textView.setTextColor(Color.parseColor("#ffffff"));
        }
        if (item.isAdVisible()) {
            rowView.findViewById(ResourceIds.navbar_ad_indicator).setVisibility(View.VISIBLE);
            // Eight hex digits are parsed alpha first, so the leading 11 gives only a faint tint
            // over the row.
            rowView.findViewById(ResourceIds.navbar_overall_holder).setBackgroundColor(Color.parseColor("#1143A047"));
        } else {
            rowView.findViewById(ResourceIds.navbar_ad_indicator).setVisibility(View.GONE);
            rowView.findViewById(ResourceIds.navbar_overall_holder).setBackgroundColor(Color.TRANSPARENT);
        }
        if (item.isProgressVisible()) {
            rowView.findViewById(ResourceIds.navbar_progress_meter).setVisibility(View.VISIBLE);
            ((ProgressBar) rowView.findViewById(ResourceIds.navbar_progress_meter)).setProgress(item.getProgress());
        } else {
            rowView.findViewById(ResourceIds.navbar_progress_meter).setVisibility(View.GONE);
        }
        return rowView;
    }
}
