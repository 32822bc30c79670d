/*
 * Shows the end of a tournament round. Instead of the per-card tally of the base class, it rates
 * the round by the share of correct answers and posts every answer to the repository's round
 * endpoint, together with the values from getRuk and getRid. The action button starts disabled and
 * is enabled only once the round is saved. At that point the round preferences are cleared and the
 * correct and incorrect counts and a score message are shown. A maximum score replaces the pet
 * image with a finish icon.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.models.tournament.CardAnswer;
import bo.oei.lenguas.lenguas.models.tournament.RoundSaveRequest;
import bo.oei.lenguas.lenguas.models.tournament.RoundSaveResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RoundEndFragment extends LessonEndFragment {

    /**
     * The hint button is hidden here, and the Continue button stays disabled until onRoundSaved
     * enables it.
     */
    @Override
    void bindContent() {
        title.setText(R.string.round_end_title);
        congratsText.setText(R.string.round_end_description);
        actionButton.setText(getResources().getString(R.string.continue_button));
        actionButton.setEnabled(false);

        hintButton.setVisibility(View.GONE);
    }

    @Override
    protected void updateProgressSummary() {
        SparseArray<CardAnswer> cardAnswers = listener.getCardAnswers();
        int correctCount = countCorrect(cardAnswers);
        float ratingPercent = cardAnswers.size() == 0 ? 0 : correctCount * 1f / cardAnswers.size();
        ratingBar.setRating(ratingPercent * 3);
        showConfetti(ratingPercent);

        saveProgress();
    }

    @Override
    void saveProgress() {
        showSaving();

        Disposable disposable = progressRepository.saveRound(createRoundRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onRoundSaved(response), e -> onSaveError(e));

        disposables.add(disposable);
    }

    private void onSaveError(Throwable e) throws Exception {
        showNetworkError();
    }

    /**
     * Calling get(keyAt(i)) walks every stored answer in ascending key order.
     */
    private int countCorrect(SparseArray<CardAnswer> cardAnswers) {
        int correctCount = 0;

        for (int i = 0; i < cardAnswers.size(); i++) {
            int sessionId = cardAnswers.keyAt(i);
            CardAnswer answer = cardAnswers.get(sessionId);

            if (answer.isCorrect())
                correctCount++;
        }

        return correctCount;
    }

    /**
     * Unlike the other end screens, the hash is the MD5 of the answers string alone, with no
     * prefix or ids. The last argument is the literal type tag for rounds.
     */
    private RoundSaveRequest createRoundRequest() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTimeString = dateFormat.format(now);

        String answers = serializeAnswers();
        String ruk = progressRepository.getRuk();
        int rid = progressRepository.getRid();

        String hashedAnswers = progressRepository.computeMd5(answers);

        return new RoundSaveRequest(rid,
                answers,
                hashedAnswers,
                ruk,
                latitude,
                longitude,
                GameModes.defaultMode,
                currentDateTimeString,
                "RONDA");
    }

    private void onRoundSaved(RoundSaveResponse response) {
        // The round preferences are cleared only on success; after an error they remain in the
        // repository.
        progressRepository.clearRoundPrefs();

        nextAction.setText(R.string.lesson_end_saved_successful);
        actionButton.setEnabled(true);

        actionButton.setOnClickListener((v) -> onFinishClicked(v));

        correctText.setText(response.getCorrectas() + " Correctas");
        incorrectText.setText(response.getIncorrectas() + " Incorrectas");

        // The correct count serves as both the plural quantity and the number in the message.
        animateText(nextAction, getResources().getQuantityString(R.plurals.round_user_score, response.getCorrectas(), response.getCorrectas()));

        if (response.isMaxScore()) {
            showMaxScoreMessage();
        }
    }

    private void onFinishClicked(View v) {
        listener.finishRound();
    }

    /**
     * This follows the same fade-out, swap and fade-in as the pet display in the base class, but
     * uses a bundled icon instead of a downloaded image, and fromHtml renders the markup in the
     * string resource.
     */
    private void showMaxScoreMessage() {
        petImage.animate()
                .alpha(0f)
                .setDuration(1000)
                .withEndAction(() -> showFinishPet())
                .start();

        Spanned text = Html.fromHtml(getResources().getString(R.string.round_max_score));
        animateText(congratsText, text);
    }

    private void showFinishPet() {
        petImage.setImageResource(R.drawable.icon_round_finish);

        petImage.animate()
                .alpha(1f)
                .setDuration(1500)
                .start();
    }
}
