/*
 * Shows the end of a review round. It shows the same fixed texts as the practice screen and, once
 * the base class has tallied the round, posts the progress through the repository's review
 * endpoint for any user. The request puts the repository's current version id in both of its first
 * two slots and sets the mode as GameModes.memoryMode. On success the button is re-enabled, it
 * finishes the round through the host, and any points earned are animated.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.view.View;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.models.game.ProgressRequest;
import bo.oei.lenguas.lenguas.models.game.ProgressResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReviewEndFragment extends LessonEndFragment {
    public static ReviewEndFragment newInstance() {
        return new ReviewEndFragment();
    }

    @Override
    void bindContent() {
        title.setText(R.string.lesson_end_practice_title);
        congratsText.setText(R.string.lesson_end_practice);
        actionButton.setText(getResources().getString(R.string.continue_button));
    }

    @Override
    void saveProgress() {
        showSaving();

        Disposable disposable = progressRepository
                .saveReview(createProgressRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onSaveSuccess(response), e -> onSaveError(e));

        disposables.add(disposable);
    }

    private void onSaveError(Throwable e) throws Exception {
        showNetworkError();
    }

    /**
     * The hash is the MD5 of a fixed prefix followed by userId, versionId and progressDetails,
     * joined without separators. Example: userId 7, versionId 3 and details "b:0:2|" hash the
     * prefix plus "73b:0:2|".
     */
    private ProgressRequest createProgressRequest() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTimeString = dateFormat.format(now);

        int userId = progressRepository.getUserId();
        int versionId = progressRepository.getVersionId();

        StringBuilder hashStringBuilder = new StringBuilder();
        hashStringBuilder.append("<PROGRESS_HASH_SALT>")
                .append(userId)
                .append(versionId)
                .append(progressDetails);
        String toHash = hashStringBuilder.toString();
        String hashedProgressDetails = progressRepository.computeMd5(toHash);

        String answers = serializeAnswers();

        return new ProgressRequest(versionId,
                versionId,
                progressDetails,
                hashedProgressDetails,
                latitude,
                longitude,
                answers,
                GameModes.defaultMode,
                currentDateTimeString,
                GameModes.memoryMode);
    }

    private void onSaveSuccess(ProgressResponse response) {
        // The response is ignored once the fragment is no longer added, since the rest of the
        // handler uses views and resources.
        if (!isAdded()) return;

        nextAction.setText(R.string.lesson_end_saved_successful);
        actionButton.setEnabled(true);

        actionButton.setOnClickListener((v) -> onFinishClicked(v));

        showResults(response);
    }

    private void onFinishClicked(View v) {
        listener.finishRound();
    }
}
