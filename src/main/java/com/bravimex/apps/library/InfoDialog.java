/*
 * newInstance keeps the title, dismiss label, colour and fullscreen flag in the arguments Bundle,
 * while the rows and the listener are plain fields set through setItems and setOnDismissListener,
 * so a re-created fragment starts with an empty list and no listener. onCreateView builds the
 * title bar, the list through ItemAdapter and the dismiss button. A row tap, a child choice and
 * the dismiss button all go through finish, a cancel goes straight to report, and report lets only
 * the first result through. displayImage is also used by DialogV4 through package access.
 */
package com.bravimex.apps.library;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists picker rows and reports one result to the OnDismissListener: the tapped row, or null for
 * the dismiss button and for a cancel. A row's summary takes the colour its tag names. A row with
 * children gets an overflow button; choosing a child reports a row made of the child's texts and
 * image with the parent's tag and payload.
 */
public class InfoDialog extends DialogFragment {

    /**
     * Starts empty, so the adapter's getCount is 0 when setItems is never called.
     */
    private ArrayList<PickerItem> items = new ArrayList<>();
    private OnDismissListener dismissListener = null;
    /**
     * Set by the first report; a second tap arriving before the dialog closes, or a later cancel,
     * reports nothing.
     */
    private boolean reported = false;

    /**
     * A null or empty dismissLabel leaves the dismiss button out; a null colorCode leaves the
     * title bar uncoloured. fullscreen makes the dialog fill the window.
     */
    public static InfoDialog newInstance(String title, String dismissLabel, boolean dark, String colorCode, boolean fullscreen) {
        InfoDialog dialog = new InfoDialog();

        // Light device-default dialog theme unless dark is true.
        int style = android.R.style.Theme_DeviceDefault_Light_Dialog;
        if (dark) {
            style = android.R.style.Theme_DeviceDefault_Dialog;
        }
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, style);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("dismissLabel", dismissLabel);
        args.putString("color", colorCode);
        // Read in onStart, once the dialog window exists.
        args.putBoolean("fullscreen", fullscreen);
        dialog.setArguments(args);

        return dialog;
    }

    public void setItems(ArrayList<PickerItem> items) {
        this.items = items;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_dialog, container, false);
        Bundle args = getArguments();

        TextView titleView = v.findViewById(R.id.info_dialog_title);
        titleView.setText(args.getString("title"));
        String color = args.getString("color");
        if (color != null) {
            // The background comes from ThemeUtils.parseThemeColor and the text from
            // getContrastColor for the same code; with a null code the title keeps the theme's
            // colours.
            titleView.setBackgroundColor(ThemeUtils.parseThemeColor(color));
            titleView.setTextColor(Color.parseColor(ThemeUtils.getContrastColor(color)));
        }

        ListView list = v.findViewById(R.id.info_dialog_list);
        list.setAdapter(new ItemAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so the reported item is
                // the row that was tapped.
                finish(items.get(position));
            }
        });

        Button dismissButton = v.findViewById(R.id.info_dialog_dismiss);
        String dismissLabel = args.getString("dismissLabel");
        if (dismissLabel == null || dismissLabel.length() == 0) {
            dismissButton.setVisibility(View.GONE);
        } else {
            dismissButton.setText(dismissLabel);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null result means closed without a choice, the same value a cancel
                    // reports.
                    finish(null);
                }
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists only after it is created;
        // MATCH_PARENT in both directions makes it fill the screen.
        if (getArguments().getBoolean("fullscreen")) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside tap reports null, as the dismiss button does.
        report(null);
    }

    private void finish(PickerItem item) {
        // Reports before dismissing, so the listener gets the result even though dismiss closes
        // the dialog right after.
        report(item);
        dismiss();
    }

    private void report(PickerItem item) {
        if (reported) {
            return;
        }
        reported = true;
        if (dismissListener != null) {
            dismissListener.onDismiss(item);
        }
    }

    private void showChildren(View anchor, final PickerItem item) {
        final ArrayList<PickerChild> children = item.getChildren();
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < children.size(); i++) {
            // The child's index is its menu item id, so the click handler can look it up again:
            // the third child gets id 2 and children.get(2).
            menu.getMenu().add(Menu.NONE, i, i, children.get(i).getTitle());
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                PickerChild child = children.get(menuItem.getItemId());
                finish(new PickerItem(child.getImagePath(), child.getTitle(), child.getSubtitle(), null,
                        child.getSummary(), item.getTag(), null, item.getPayload()));
                return true;
            }
        });
        menu.show();
    }

    /**
     * Shows a "data:" URI's Base64 image directly and hands any other path (http, assets://, file)
     * to Universal Image Loader.
     */
    static void displayImage(String path, ImageView view) {
        // Decodes everything after the first comma; with no comma, indexOf gives -1, so the offset
        // is 0 and the whole string is decoded.
        if (path.startsWith("data")) {
            byte[] data = Base64.decode(path.substring(path.indexOf(',') + 1), Base64.DEFAULT);
            view.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            ImageLoader.getInstance().displayImage(path, view);
        }
    }

    private static TextView showText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        // A null or empty text hides the view; the view is returned so the caller can still style
        // it, as getView does with the summary.
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
        return view;
    }

    private class ItemAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PickerItem item = items.get(position);
            // A fresh row is inflated each time instead of reusing convertView, so every GONE and
            // VISIBLE below starts from the layout's own defaults.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_dialog_item, parent, false);

            ImageView icon = row.findViewById(R.id.info_item_icon);
            // Icon sources are tried in order: resource id, then drawable, then image path; with
            // none of them the icon is hidden.
            if (item.getResId() != 0) {
                icon.setImageResource(item.getResId());
            } else if (item.getIcon() != null) {
                icon.setImageDrawable(item.getIcon());
            } else if (item.getImagePath() != null && item.getImagePath().length() > 0) {
                displayImage(item.getImagePath(), icon);
            } else {
                icon.setVisibility(View.GONE);
            }

            showText(row, R.id.info_item_title, item.getTitle());
            showText(row, R.id.info_item_label, item.getLabel());
            showText(row, R.id.info_item_description, item.getDescription());
            TextView summary = showText(row, R.id.info_item_summary, item.getSummary());
            if (item.getTag() != null) {
                // Both exceptions are caught, so a tag that is not a colour only logs its stack
                // trace and leaves the summary in its default colour.
                try {
                    summary.setTextColor(Color.parseColor(item.getTag()));
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // The overflow button is shown only for a row with at least one child; for other rows
            // it stays as the layout sets it.
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                View overflow = row.findViewById(R.id.info_item_overflow);
                overflow.setVisibility(View.VISIBLE);
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChildren(v, item);
                    }
                });
            }

            return row;
        }
    }

    /**
     * Receives the tapped row, a row built from a chosen child, or null.
     */
    public interface OnDismissListener {
        void onDismiss(PickerItem item);
    }
}
