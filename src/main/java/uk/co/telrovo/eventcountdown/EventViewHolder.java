/*
 * Holds the title, subtitle, initial and icon views of one inflated row for EventAdapter, looked
 * up by id once per holder. The holder registers itself as the row's click listener, and its
 * handler does nothing.
 */
package uk.co.telrovo.eventcountdown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView, subtitleView, initialView;
    ImageView iconView;

    public EventViewHolder(View v) {

        super(v);

        v.setOnClickListener(this);

        titleView = v.findViewById(R.id.eventTitle);

        subtitleView = v.findViewById(R.id.eventSubtitle);

        iconView = v.findViewById(R.id.icon);

        initialView = v.findViewById(R.id.icon_text);

    }

    @Override
    public void onClick(View view) {

    }

}
