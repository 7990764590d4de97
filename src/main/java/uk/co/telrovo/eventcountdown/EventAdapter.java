/*
 * Feeds a RecyclerView with rows built from items. onCreateViewHolder inflates the eventitem
 * layout into an EventViewHolder, and bindItem fills in its title, its subtitle, the subtitle's
 * upper-cased first letter and a colour-tinted icon from the item at that position. The row count
 * is the list's size.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds rows from items, which must hold only FollowerItem objects or the casts below fail.
 */
public class EventAdapter extends RecyclerView.Adapter {

    private List items;

    private Context context;

    int colorRes;

    public EventAdapter(Context context, List items) {

        this.items = items;

        this.context = context;

    }

    @Override
    public int getItemCount() {

        return items.size();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders come only from onCreateViewHolder, so the cast to EventViewHolder holds.
        bindItem((EventViewHolder) holder, position);

    }

    public void bindItem(@NonNull EventViewHolder holder, int position) {

        holder.titleView.setText(((FollowerItem) items.get(position)).getTitle());

        String subtitle = ((FollowerItem) items.get(position)).getSubtitle();

        holder.subtitleView.setText(subtitle);

        String initial;

        // A null subtitle leaves the initial blank; otherwise only its first character is kept,
        // upper-cased.
        if (subtitle != null) {

            initial = subtitle.substring(0, 1);

            initial = initial.toUpperCase();

        } else {

            initial = "";

        }

        // The item's colour picks a colour resource by name, so a colour of 7 looks up "c7".
        // getIdentifier returns 0 when no such resource exists.
        String colour = "c" + ((FollowerItem) items.get(position)).getColour();

        colorRes = context.getResources().getIdentifier(colour, "color", context.getPackageName());

        holder.initialView.setText(initial);

        // The cir_0 drawable is set and multiplied by the colour only when that colour was found;
        // otherwise the icon is not touched.
        if (colorRes != 0) {

            holder.iconView.setImageResource(context.getResources().getIdentifier("cir_0", "drawable", context.getPackageName()));

            holder.iconView.setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.MULTIPLY);

        }

    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eventitem, parent, false);

        return new EventViewHolder(v);

    }

}
