package bo.oei.lenguas.lenguas.activities.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.exceptions.InvalidResourceException;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.tournament.CardAnswer;
import bo.oei.lenguas.lenguas.models.tournament.Round;
import bo.oei.lenguas.lenguas.models.tournament.RoundRequest;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Tournament round mode. Cards are timed, hints are hidden and each answer is recorded. The list
 * ends with a round-end card and, when the tournament has a prize or banner, an info card after
 * it.
 */
public class CardRoundActivity extends AbstractCardActivity implements HasSupportFragmentInjector {
    @SuppressWarnings("WeakerAccess")
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    private Round round;
    private Tournament tournament;
    private boolean restoreRound;
    /**
     * While true, isAnswered saves no empty answer. It is set when a saved round is restored and
     * cleared once the pager reaches the saved position.
     */
    private boolean inputLocked = false;


    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return getFragmentInjector();
    }

    public static Intent createIntent(Context context, String round, String jsonTournament, boolean restoreRound) {
        Intent intent = new Intent(context, CardRoundActivity.class);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.jsonRound", round);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.roundRestore", restoreRound);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.tournament", jsonTournament);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);

        // restoreRound reuses the presenter's saved answer key and responses instead of requesting
        // the round's cards anew.
        restoreRound = getIntent().getBooleanExtra("bo.oei.lenguas.lenguas.activities.card.roundRestore", false);
        String jsonRound = getIntent().getStringExtra("bo.oei.lenguas.lenguas.activities.card.jsonRound");
        String jsonTournament = getIntent().getStringExtra("bo.oei.lenguas.lenguas.activities.card.tournament");


        // round is read later by the load methods, and tournament by prepareCards and finishRound.
        try {
            round = gson.fromJson(jsonRound, Round.class);
            tournament = gson.fromJson(jsonTournament, Tournament.class);

        } catch (Exception e) {
            Log.e("CardRoundActivity", "onCreate: Error parsing json round", e);
            String title = getString(R.string.dialog_first_lesson_error);
            String desc = getString(R.string.dialog_network_error_desc);
            super.onCreate(savedInstanceState);
            showDialog(title, desc);
            return;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    void loadLessonCards() {
        // nothing to load when onCreate could not parse the round or the tournament
        if (round == null || tournament == null) return;
        if (restoreRound) {
            String lastAnswerKey = presenter.getRuk();
            restoreRoundCards(lastAnswerKey);
            // Input stays locked until restoreAnswers moves the pager to the first unanswered
            // card.
            inputLocked = true;
        }
        else {
            loadRoundCards();
        }
        return;
    }

    private void loadRoundCards() {
        Disposable subscription;
        // The string from presenter.m feeds requestLessonLoad, and the cards come from the request
        // built with it.
        subscription = presenter.getRoundKey(round.getIdRound())
                .flatMap(json -> requestLessonLoad(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCards, this::showRequestError);
        disposables.add(subscription);
    }

    /**
     * The same string goes to presenter.b and then becomes the key of the RoundRequest.
     */
    private SingleSource<List<LessonCard>> requestLessonLoad(String json) throws Exception {
        presenter.setRuk(json);
        RoundRequest roundRequest = new RoundRequest(json);
        return presenter.getRoundLessonCards(round.getId(), roundRequest);
    }

    /**
     * The restore path sends the saved key in the same kind of RoundRequest that a fresh load
     * builds.
     */
    private void restoreRoundCards(String answerKey) {
        RoundRequest roundRequest = new RoundRequest(answerKey);
        Disposable subscription;
        subscription = presenter.getRoundLessonCards(round.getId(), roundRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCards, this::showRequestError);
        disposables.add(subscription);
    }

    private void showRequestError(Throwable error) {
        Log.e("CardRoundActivity", "requestError: error getting rounds", error);
        // InvalidResourceException gets the round-error dialog, and every other failure is shown
        // as a network error.
        if (error instanceof InvalidResourceException) {
            String title = getResources().getString(R.string.round_error_dialog_title);
            String desc = getResources().getString(R.string.round_error_dialog_desc);
            showDialog(title, desc);
        } else {
            String title = getResources().getString(R.string.dialog_network_error);
            String desc = getResources().getString(R.string.dialog_network_error_desc);
            showDialog(title, desc);
        }

    }

    private void showCards(List<LessonCard> lessonCards) {
        this.lessonCards = lessonCards;
        setupAdapter();
    }

    @Override
    void prepareCards() {
        // The round-end card is added first, so an info card, when present, is always the last
        // card.
        lessonCards.add(LessonCard.createRoundEnd());
        // add a tournament info card when the tournament has a prize or banner
        if (hasTournamentInfo()) {
            String jsonTournament = gson.toJson(tournament);
            lessonCards.add(LessonCard.createTournamentInfo(jsonTournament));
        }
    }

    /**
     * A prize or banner that is null or empty counts as absent.
     */
    private boolean hasTournamentInfo() {
        return (tournament.getPrize() != null && !tournament.getPrize().isEmpty()) ||
                (tournament.getBanner() != null && !tournament.getBanner().isEmpty());
    }

    @Override
    void onCardsReady() {
        if (restoreRound) {
            restoreAnswers();
        } else {
            // A fresh round records the first card with an empty answer and false before any
            // answer is given.
            int id = lessonCards.get(0).getIdLessonCard();
            recordProgress(id, "", false);
        }
        // hide hint in round mode
        hintImage.setVisibility(View.GONE);
        // show countdown text
        countdownText.setVisibility(View.VISIBLE);
        cardPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The countdown text is hidden on the round-end card. Other pages go to the
                // default handler.
                if (String.valueOf(lessonCards.get(position).getCatCardType()).equals("LESSON_ROUND_END")) {
                    countdownText.setVisibility(View.GONE);
                } else {
                    super.onPageSelected(position);
                }
            }
        });
    }


    @SuppressWarnings("unchecked")
    private void restoreAnswers() {
        String json = presenter.getRankingsJson();
        try {
            cardAnswers = CardAnswer.deserializeResponses(json);
            // Resume at the first unanswered card: with 4 saved answers the pager moves to index
            // 4, the fifth card.
            cardPager.setCurrentItem(cardAnswers.size());
            inputLocked = false;
        } catch (Exception e) {
            Log.w("CardRoundActivity", "restoreRound: Error restoring rounds", e);
            String title = getResources().getString(R.string.round_error_dialog_title);
            String desc = getResources().getString(R.string.round_error_restore_desc);
            showDialog(title, desc);
        }
        return;
    }

    @Override
    public void showAlert(String correctAnswer, String cardAnswer, boolean mistake, boolean required) {
        if (practiceTimer != null && practiceTimer.ticking)
            practiceTimer.cancel();
        // The result is a plain equals, so any difference in case or spacing counts as wrong.
        boolean answerResult = correctAnswer.equals(cardAnswer);
        handleAnswerResult(answerResult, correctAnswer);
        recordProgress(correctAnswer, answerResult);
        recordProgress(getLessonCardId(), correctAnswer, answerResult);
        showSummary();
    }

    @Override
    public void showCard(String correctAnswer,
                         String cardAnswer,
                         String answerKey,
                         boolean mistake,
                         boolean required) {
        if (practiceTimer != null && practiceTimer.ticking)
            practiceTimer.cancel();
        // The result is a plain equals of the two strings, and answerKey is what gets recorded.
        boolean answerResult = correctAnswer.equals(cardAnswer);
        handleAnswerResult(answerResult, answerKey);
        recordProgress(answerKey, answerResult);
        recordProgress(getLessonCardId(), correctAnswer, answerResult);
        showSummary();
    }

    @Override
    public boolean isAnswered(int cardIndex) {
        // on the current card, record an empty answer and restart the timer
        if (cardPager.getCurrentItem() == cardIndex && !inputLocked) {
            saveEmptyAnswer();
            if (practiceTimer != null && practiceTimer.ticking)
                practiceTimer.cancel();
            practiceTimer = new PracticeCountdownTimer(13000L);
            practiceTimer.start();
            return true;
        }
        return false;
    }

    @Override
    void handleAnswerResult(boolean answerResult, String answerKey) {
        if (answerResult) {
            presenter.playRightSound();
        } else {
            presenter.playWrongSound();
        }
        return;
    }

    @Override
    public void finishRound() {
        // keep going while the tournament info card is still ahead
        if (hasTournamentInfo() &&
                cardPager.getCurrentItem() < lessonCards.size() - 1) {
            showSummary();
        } else {
            // The result carries no data.
            setResult(RESULT_OK);
            finish();
        }
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    void onAnswerFeedback(String answer, boolean correctAnswer, boolean confirmationRequired) {
        // feedback cards are not used in rounds
    }
}
