/*
 * Holds the views of one exam row and handles taps on it. A tap reads the row's id and public flag
 * back from examIdText and examPublicText and stores them as examid and exampublic in
 * MyPreferences. It then starts ExamDetails, passing the values through preferences rather than
 * Intent extras.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView examIdText, titleText, highlightView, countdownText, subtitleText, dateText, examPublicText;
    ImageView leftIcon, rightIcon;

    SharedPreferences preferences;

    public ExamViewHolder (View itemView, List itemList) {
        super(itemView);

        itemView.setOnClickListener(this);
        examIdText = itemView.findViewById(R.id.id);
        titleText = itemView.findViewById(R.id.category);
        highlightView = itemView.findViewById(R.id.catHighlight);
        countdownText = itemView.findViewById(R.id.count);
        subtitleText = itemView.findViewById(R.id.catfull);
        dateText = itemView.findViewById(R.id.catdate);
        examPublicText = itemView.findViewById(R.id.ispublic);
        leftIcon = itemView.findViewById(R.id.lefticon);
        rightIcon = itemView.findViewById(R.id.righticon);

        preferences = itemView.getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {

        Context context = v.getContext();

        SharedPreferences.Editor edit = context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).edit();
        preferences = itemView.getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);

        String examId;
        String examPublic;

        // The values come from the bound text, so a tap sends whatever the row last displayed.
        examId = examIdText.getText().toString();
        examPublic = examPublicText.getText().toString();

        edit.putString("examid", examId);
        edit.putString("exampublic", examPublic);
        // apply updates the in-memory preferences at once, so the new values are already visible
        // when ExamDetails starts.
        edit.apply();

        context.startActivity(new Intent(context, ExamDetails.class));
    }


}
