/*
 * Holds the four views of one lesson row, looked up once in the constructor, and fills them from a
 * UserLessonStats in bind: the lesson name, the attempt date, and a star rating and a percentage
 * both derived from the same score.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments.club;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.models.stats.UserLessonStats;

public class LessonStatsViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView dateView;
    private final TextView percentageView;
    private final AppCompatRatingBar ratingBar;

    LessonStatsViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.lesson_stat_name);
        dateView = itemView.findViewById(R.id.lesson_stat_date);
        ratingBar = itemView.findViewById(R.id.lesson_stat_rating);
        percentageView = itemView.findViewById(R.id.lesson_stat_percentage);
    }

    @SuppressLint("SetTextI18n")
    public void bind(UserLessonStats stats) {
        nameView.setText(stats.getLesson());
        dateView.setText(stats.getAttemptDate());

        // The score is scaled by 3 for the bar, so a score of 0.5 shows 1.5 stars.
        ratingBar.setRating(3 * stats.getScore());

        // The cast drops any fraction: a score of 0.876 gives 87, shown as "87%".
        int percentage = (int) (100 * stats.getScore());
        percentageView.setText(percentage + "%");
    }
}
