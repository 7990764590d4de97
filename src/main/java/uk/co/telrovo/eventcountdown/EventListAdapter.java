package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer list adapter; styling depends on item position and on a one-letter section prefix in each
 * title.
 */
public class EventListAdapter extends ArrayAdapter {

    Context context;
    List items;
    int layoutId;

    private static class ViewHolder {
        TextView label;
        ImageView icon;
    }

    public EventListAdapter(Context context, int layoutId, List items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the holder stored in the view tag so recycled rows skip findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(layoutId, parent, false);

            viewHolder.label = convertView.findViewById(R.id.list_item_text_view);
            viewHolder.icon = convertView.findViewById(R.id.list_item_icon_view);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Layout attributes
        viewHolder.label.measure(0, 0);
        int height = viewHolder.label.getMeasuredHeight();
        int textWidth = height * 8;
        int iconWidth = height * 3 / 4;
        int margin = iconWidth / 4;
        // Text shrinks to three quarters, e.g. 32 px becomes 24 px.
        int textSize = ((int) viewHolder.label.getTextSize() * 3) / 4;

        // Layout parameters
        RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(textWidth, iconWidth);
        RelativeLayout.LayoutParams layoutParamsHeader = new RelativeLayout.LayoutParams(textWidth, iconWidth);
        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(iconWidth, iconWidth);

        // Create the list item
        DrawerItem item = (DrawerItem) items.get(position);

        // The first character marks the section, the text starts after the separator
        String section = item.getTitle().substring(0,1);
        String menuItem = item.getTitle().substring(2);

        // Items in section "p" past position 3 shift down one position so they miss the header
        // checks below; the change stays inside this call.
        if(section.equals("p")&&(position>3)) {
            position++;
        }

        // Bold the page title
        if(position == 2) {
            viewHolder.label.setTypeface(null, Typeface.BOLD);
        } else {
            // A recycled view that showed position 2 must not stay bold in another row.
            viewHolder.label.setTypeface(null, Typeface.NORMAL);
        }

        // If the section headers
        // Then hide the icon
        if (position == 0 || position == 1 || position == 12 || position == 13) {
            viewHolder.icon.setVisibility(View.GONE);
        }
        else {
            // Set the item icon, shown again if a header hid it in this recycled view
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageDrawable(convertView.getResources().getDrawable(item.getIconResId()));
        }

        if (position == 1 || position == 12 || position == 13) {
            // Set styling for the header text
            if (viewHolder.label.getCurrentTextColor() == 0xfff4f4f4) {
                viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                viewHolder.label.setLayoutParams(layoutParamsHeader);
                // Add the margins.
                layoutParamsHeader.setMargins(margin, 0, 0, 0);
            }
            viewHolder.label.setTextColor(0xff888888);
        }
        else if (position == 2) {
            // Set the layout parameters for the icon and set margins
            viewHolder.icon.setLayoutParams(layoutParamsIcon);
            layoutParamsIcon.setMargins(margin, 0, 0, 0);
            // Set layout parameters for the text view
            viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viewHolder.label.setLayoutParams(layoutParamsText);
            layoutParamsText.addRule(RelativeLayout.RIGHT_OF, viewHolder.icon.getId());
            // Add the margins.
            layoutParamsText.setMargins(margin * 2, 0, 0, margin * 2);

        }
        else if (section.equals("f")&&(position==4)) {
            // Only a section "f" item at position 4 gets the star colour; a recycled view keeps
            // whatever colour it had before.
            viewHolder.label.setTextColor(convertView.getResources().getColor(R.color.colStars));
        }
        // Set the menu text
        viewHolder.label.setText(menuItem);

        return convertView;
    }
}
