/*
 * Looks up the row's title, subtitle, status icon and progress bar once, so binding a row needs no
 * further searches; lesson and position stay unset until assigned from outside.
 */
package app.lessons;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.R;

/**
 * The views of one lesson row and the lesson bound to it.
 */
public class LessonViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageView statusIcon;
    public ProgressBar progressBar;
    public Lesson lesson;
    public int position;

    public LessonViewHolder(Context context, View itemView) {
        super(itemView);
        // findViewById gives null for an id absent from the inflated layout.
        titleText = itemView.findViewById(R.id.titleText);
        subtitleText = itemView.findViewById(R.id.subtitleText);
        statusIcon = itemView.findViewById(R.id.statusIcon);
        progressBar = itemView.findViewById(R.id.progressBar);
    }
}
