/*
 * Feeds a fixed array of per-lesson results to a RecyclerView. Each row inflates
 * club_member_lesson_item, wraps it in a LessonStatsViewHolder and binds the array element at the
 * row's position, and the row count is the array length.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments.club;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.models.stats.UserLessonStats;

public class LessonStatsAdapter extends RecyclerView.Adapter<LessonStatsViewHolder> {
    /**
     * Held as given and never replaced; a null array would throw in getItemCount.
     */
    private final UserLessonStats[] stats;

    public LessonStatsAdapter(UserLessonStats[] stats) {
        this.stats = stats;
    }

    @Override
    public LessonStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.club_member_lesson_item, parent, false);

        return new LessonStatsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LessonStatsViewHolder holder, int position) {
        holder.bind(stats[position]);
    }

    @Override
    public int getItemCount() {
        return stats.length;
    }
}
