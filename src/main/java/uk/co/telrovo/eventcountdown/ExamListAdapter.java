/*
 * Feeds a list of ExamRecord objects into a RecyclerView, one exam_list row per record. Each bind
 * builds CountdownLabels from the record's date and the show flags taken from pattern. It then
 * fills the holder's texts and picks the icon and colour drawables by resource name. The same list
 * object is handed to every view holder and is shortened in removeItem.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ExamListAdapter extends RecyclerView.Adapter {

    /**
     * A raw list whose elements are cast to ExamRecord when bound.
     */
    private List exams;
    private Context context;
    private String pattern;

    /**
     * Scratch values overwritten on every bind; they carry no state between rows.
     */
    String iconFileName;
    String iconName;
    String colourCode;
    String showYears;
    String showMonths;
    String showWeeks;
    String examDate;
    int iconResId;
    int colourResId;

    public ExamListAdapter(Context context, List exams, String pattern) {
        this.exams = exams;
        this.context = context;
        this.pattern = pattern;
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ExamViewHolder instances.
        bindExam((ExamViewHolder) holder, position);
    }

    public void bindExam(ExamViewHolder holder, int position) {

        // pattern supplies three flags at character 0, character 2 and from character 4 onward, so
        // "Y,N,Y" gives Y, N and Y; it must be at least four characters long.
        showYears = pattern.substring(0, 1);
        showMonths = pattern.substring(2, 3);
        showWeeks = pattern.substring(4);

        holder.titleText.setText(((ExamRecord) exams.get(position)).getName());
        String examSubName = ((ExamRecord) exams.get(position)).getSubName();
        holder.highlightView.setText(examSubName);
        // An empty sub name collapses the highlight row to zero height; a sub name restores its
        // wrapped height, since the holder may have been used for an empty one before.
        if (examSubName.length() == 0) {
            holder.highlightView.setHeight(0);
        } else {
            holder.highlightView.setMinLines(0);
            holder.highlightView.setMaxLines(Integer.MAX_VALUE);
        }
        examDate = ((ExamRecord) exams.get(position)).getDate();
        CountdownLabels labelsDays = new CountdownLabels(examDate, showYears, showMonths, showWeeks, context, 1);
        holder.subtitleText.setText(labelsDays.amount);
        colourCode = ((ExamRecord) exams.get(position)).getColour();
        iconName = ((ExamRecord) exams.get(position)).getIcon();
        holder.examPublicText.setText(((ExamRecord) exams.get(position)).getPublisherUserId());
        holder.countdownText.setText(labelsDays.getDateText());
        holder.dateText.setText(labelsDays.unitName + " " + labelsDays.suffix);
        holder.examIdText.setText(String.valueOf(((ExamRecord) exams.get(position)).getId()));
        // The icon resource name is derived as in the event editor, with "mis_64" becoming
        // "mis_low_64". An empty name leads to a lookup that returns 0, and a 0 id leaves the left
        // icon unset.
        if (iconName.length() > 0) {
            iconFileName = iconName.substring(0, 4) + "low" + iconName.substring(3);
        } else {
            iconFileName = "";
        }
        iconResId = context.getResources().getIdentifier(iconFileName, "drawable", context.getPackageName());
        colourResId = context.getResources().getIdentifier("c" + colourCode, "color", context.getPackageName());

        if (iconResId != 0) {
            holder.leftIcon.setBackgroundResource(iconResId);
        }
        if (colourResId != 0) {
            holder.rightIcon.setImageResource(context.getResources().getIdentifier("col_0b", "drawable", context.getPackageName()));
            holder.rightIcon.setColorFilter(context.getResources().getColor(colourResId), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_list, parent, false), exams);
    }

    /**
     * Removes the record from the shared list and notifies the adapter, so the row animates out
     * without the other rows being rebound.
     */
    public void removeItem(int position) {
        exams.remove(position);
        notifyItemRemoved(position);
    }

}
