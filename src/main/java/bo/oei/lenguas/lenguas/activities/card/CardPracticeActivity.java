/*
 * Runs a timed practice session over the cards for a version, fetched from repository.getCardsGame
 * or repository.getSpeedCardsGame depending on the velocidad extra. A session starts only when
 * more than 13 cards arrive; otherwise an error dialog is shown. Each card has a countdown: 15
 * seconds on the first and 13 on each later one. The countdown is cancelled on a page change or
 * when an answer or alert is shown, and a one-second feedback timer then starts. Answers only play
 * a right or wrong sound, and no feedback cards are inserted.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.game.LessonCard;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CardPracticeActivity extends AbstractCardActivity implements HasSupportFragmentInjector {

    @SuppressWarnings("WeakerAccess")
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    private String speed;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    /**
     * Only versionId is set here; with no velocidad extra, onCreate reads an empty string, which
     * sends loadLessonCards to getCardsGame.
     */
    public static Intent createIntent(Context context, int versionId) {
        Intent intent = new Intent(context, CardPracticeActivity.class);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.versionId", versionId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        // speed extra selects the mode of play
        speed = getIntent().getExtras().getString("velocidad","");
        versionId = getIntent().getIntExtra("bo.oei.lenguas.lenguas.activities.card.versionId", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    void prepareCards() {
        // The practice-end card goes last, and onPageSelected checks for its type to stop the
        // countdown.
        lessonCards.add(LessonCard.createPracticeEnd());
        return;
    }

    @Override
    void onCardsReady() {
        // disable hint in practice mode
        hintImage.setVisibility(View.GONE);
        // show countdown text
        countdownText.setVisibility(View.VISIBLE);
        // initialize counter so the student answers quickly
        practiceTimer = new PracticeCountdownTimer(15000L);
        practiceTimer.start();
        watchPageChanges();
    }

    private void watchPageChanges() {
        cardPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // if the page is changed, we cancel timer
                practiceTimer.cancel();
                // String.valueOf turns a null type into the text "null", so this comparison cannot
                // throw.
                if (String.valueOf(lessonCards.get(position).getCatCardType()).equals("LESSON_PRACTICE_END")) {
                    countdownText.setVisibility(View.GONE);
                }
                else {
                    // Each card after the first gets 13 seconds, two less than the 15 seconds set
                    // in onCardsReady. Reaching the end card leaves the timer cancelled and hides
                    // the countdown.
                    practiceTimer = new PracticeCountdownTimer(13000L);
                    practiceTimer.start();
                    super.onPageSelected(position);
                }
            }
        });
    }

    @Override
    void loadLessonCards() {
        // no speed extra: play in speed mode
        if (speed.equals(""))
        {
            // The mode is stored in the static field GameModes.speedMode, which is shared beyond
            // this activity, before the request starts.
            GameModes.speedMode = "VELOCIDAD";
            Disposable subscription;
            subscription = repository.getCardsGame(versionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showCards,
                            this::showLessonError);
            disposables.add(subscription);
        }
        else
        {
            // Any non-empty velocidad value takes this branch and leaves GameModes.speedMode
            // unchanged.
            Disposable subscription;
            subscription = repository.getSpeedCardsGame(versionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showCards,
                            this::showLessonError);
            disposables.add(subscription);

        }
    }

    private void showCards(List<LessonCard> lessonCards) {
        int number_exercises_practice = 12;
        // Example: with 12 exercises the threshold is 13, so 13 cards bring up the error dialog
        // and 14 start the session.
        if (lessonCards.size() > (number_exercises_practice + 1)) {
            this.lessonCards = lessonCards;
            // Practice has no lesson key, and its lesson id is the versionId passed in the
            // intent.
            lessonKey = "";
            lessonId = versionId;
            setupAdapter();
        }
        else {
            showPracticeErrorDialog();
        }
    }


    private void showPracticeErrorDialog() {
        final String title = getResources().getString(R.string.dialog_practice_error);
        final String message = getResources().getString(R.string.dialog_practice_error_desc);

        NavigationHelper.showErrorDialog(getSupportFragmentManager(), title, message);
        return;
    }

    @Override
    public void showCard(String cardAnswer,
                         String correctAnswer,
                         String answerKey,
                         boolean mistake,
                         boolean required) {
        // The ticking check skips cancelling a timer that has finished or was never created.
        if (practiceTimer != null && practiceTimer.ticking)
            practiceTimer.cancel();
        // Starts a one-second feedback timer before the base class shows the card.
        startFeedbackTimer(1 * 1000);
        super.showCard(cardAnswer, correctAnswer, answerKey, mistake, required);
        return;
    }

    @Override
    public void showAlert(String cardAnswer, String correctAnswer, boolean mistake, boolean required) {
        if (practiceTimer != null && practiceTimer.ticking)
            practiceTimer.cancel();
        startFeedbackTimer(1 * 1000);
        super.showAlert(cardAnswer, correctAnswer, mistake, required);
        return;
    }

    @Override
    public void onAnswerFeedback(String answerKey, boolean correctAnswer,
                                 boolean confirmationRequired) {
        // Practice inserts no feedback cards; the feedback view is only closed.
        dismissFeedback();
    }

    @Override
    protected void handleAnswerResult(boolean answerResult, String answerKey) {
        // Only the result reaches the repository. answerKey is not used in practice.
        if (answerResult) {
            repository.playRightSound();
        } else {
            repository.playWrongSound();
        }
        return;
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public boolean isAnswered(int cardIndex) {
        // Always false, so no card counts as already answered here.
        return false;
    }
}
