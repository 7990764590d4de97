/*
 * Binds a list of ExamItem entries into event_bean_long rows held by CategoryViewHolder. Each bind
 * copies name, id and category into the holder's text views. It then highlights the row whose id
 * equals the holder's selectedId, or row 0 when selectedId is empty.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;

    public ExamAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here always returns a CategoryViewHolder.
        bindItem((CategoryViewHolder) holder, position);
    }

    public void bindItem(final CategoryViewHolder holder, final int position) {

        String examName;
        String examId;
        String categoryName;

        //  Set the textviews in the holder from the bean values
        examName = ((ExamItem)items.get(position)).getName();
        examId = ((ExamItem)items.get(position)).getId();
        categoryName = ((ExamItem)items.get(position)).getCategory();

        //  Only list type 1 shows the detail view
        if (holder.catListType != 1) {
            holder.detailView.setVisibility(View.GONE);
        }

        //Set the textviews from their values in the adapter
        holder.titleView.setText(examName);
        holder.detailView.setText(categoryName);
        holder.nameView.setText(String.valueOf(examId));

        // Holders are recycled, so the highlight is reset first; otherwise a row reused from the
        // highlighted position would keep its background.
        holder.subtitleView.setBackgroundColor(Color.TRANSPARENT);

        /*  Highlight the selected item, or the first item when nothing is selected
         */
        if (holder.selectedId.equals(examId)) {
            holder.subtitleView.setBackgroundResource(R.drawable.rounded_corner);
        } else {
            // Example: with selectedId "" only position 0 is marked; with selectedId "7" only the
            // row whose id is "7".
            if ((holder.selectedId.equals("")) && (position == 0)) {
                holder.subtitleView.setBackgroundResource(R.drawable.rounded_corner);
            }
        }


    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_bean_long, parent, false);

        // Each holder receives the adapter's full item list.
        return new CategoryViewHolder(listItem, items);
    }

}
