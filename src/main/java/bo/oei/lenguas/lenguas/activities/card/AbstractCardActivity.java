package bo.oei.lenguas.lenguas.activities.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.EnrollLessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.HintProvider;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.auth.AuthFragment;
import bo.oei.lenguas.lenguas.helpers.AnswerCallback;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.LessonCallback;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.view.CustomViewPager;
import bo.oei.lenguas.lenguas.models.game.CardProgress;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.Word;
import bo.oei.lenguas.lenguas.models.tournament.CardAnswer;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This abstract activity implements the main functionality of the lesson
 * screen, including the view pager which holds each exercise.
 */
public abstract class AbstractCardActivity extends android.support.v7.app.AppCompatActivity implements NavigationHelper.ActionListener, LessonCallback, NavigationCallback {
    LenguasRepository presenter;
    io.reactivex.disposables.CompositeDisposable disposables;
    com.google.gson.Gson gson;

    private static final String TAG = "CardsActivity";
    private HashMap<String, CardProgress> cardProgresses;
    private CountDownTimer feedbackTimer;
    private LinearLayout feedbackContainer;
    private AnswerCallback answerCallback;
    private RelativeLayout loaderLayout;
    private ImageView feedbackImage;
    private FrameLayout feedbackLayout;
    private TextView feedbackText;
    private ProgressBar timeProgressBar;
    CustomViewPager cardPager;
    List<LessonCard> lessonCards;
    CardPagerAdapter cardAdapter;
    ImageView hintImage;
    ProgressBar cardProgressBar;
    TextView countdownText;
    List<String> answeredWords;
    SparseArray<CardAnswer> cardAnswers = new SparseArray<>();

    int lessonId, sectionId, mistakeCount;
    String lessonKey;
    PracticeCountdownTimer practiceTimer;
    // What a missing connection stopped, run again by the no-internet dialog's retry button
    private Runnable retryAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.card_activity);
        feedbackLayout = findViewById(R.id.feedback_layout);
        feedbackContainer = findViewById(R.id.feedback_layout_container);
        feedbackImage = findViewById(R.id.feedback_image);
        feedbackText = findViewById(R.id.feedback_text_view);
        cardPager = findViewById(R.id.card_view_pager);
        // Pages change only through setCurrentItem calls such as showSummary, never by the user's
        // swipe.
        cardPager.disableSwipe();
        hintImage = findViewById(R.id.card_hint_image);
        cardProgressBar = findViewById(R.id.card_progress_bar);
        cardProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primary_blue), PorterDuff.Mode.SRC_IN);
        timeProgressBar = findViewById(R.id.time_progress_bar);
        loaderLayout = findViewById(R.id.loader_layout);
        countdownText = findViewById(R.id.practice_countdown);
        lessonCards = new ArrayList<>();
        answeredWords = new ArrayList<>();
        cardProgresses = new HashMap<>();
        initLessonListener();
        loadLessonCards();
    }

    /**
     * Audio playback drives the feedback timing: clicks are blocked while audio plays, and the
     * timer (whose finish simulates a tap) closes the feedback once the audio's time has passed.
     */
    private void initLessonListener() {
        answerCallback = new AnswerCallback() {
            @Override
            public void onAudioStarted() {
                // Ignore clicks on the feedback until the audio is done
                feedbackLayout.setEnabled(false);
                // The value from getAudioCacheSize is used directly as the timer length in
                // milliseconds.
                startFeedbackTimer(presenter.getAudioCacheSize());
            }

            @Override
            public void onAudioFinished() {
                feedbackLayout.setEnabled(true);
            }

            // On audio failure the feedback closes after a fixed 1000 ms instead.
            @Override
            public void onAudioError() {
                feedbackLayout.setEnabled(true);
                startFeedbackTimer(1000);
                presenter.playRightSound();
            }
        };
    }

    /* Card population and interaction */

    abstract void loadLessonCards();

    abstract void prepareCards();

    abstract void onCardsReady();

    /**
     * prepareCards must fill lessonCards before the bar's max is set. Max is size - 1 because
     * progress runs over page indexes, e.g. 10 cards give a max of 9.
     */
    void setupAdapter() {
        prepareCards();
        cardProgressBar.setMax(lessonCards.size() - 1);
        cardAdapter = new CardPagerAdapter(getSupportFragmentManager(), lessonCards, cardProgressBar, cardPager, lessonKey, sectionId, lessonId, mistakeCount, gson);
        cardPager.setAdapter(cardAdapter);
        loaderLayout.setVisibility(View.GONE);
        onCardsReady();
    }

    void setupHintButton() {
        hintImage.setOnClickListener(this::onHintClicked);
    }

    /**
     * Any failure, including a current page whose fragment is not a HintProvider, ends in a toast
     * rather than a crash.
     */
    private void onHintClicked(View view) {
        int item = cardPager.getCurrentItem();
        Fragment currentFragment = (Fragment) cardAdapter.instantiateItem(cardPager, item);
        try {
            ((HintProvider) currentFragment).showHint(this);
        } catch (Exception ex) {
            Toast
                    .makeText(AbstractCardActivity.this,
                            R.string.card_hint_unavailable,
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    void showLessonError(Throwable throwable) {
        String title = getResources().getString(R.string.dialog_first_lesson_error);
        String message = getResources().getString(R.string.dialog_first_lesson_desc);
        NavigationHelper.showErrorDialog(getSupportFragmentManager(), title, message);
        Log.e(TAG, "lessonError: error when trying to get lesson", throwable);
    }

    /**
     * Advances exactly one page, so a card's summary must be the page right after it.
     */
    @Override
    public void showSummary() {
        hideKeyboard();
        int currentPage = cardPager.getCurrentItem();
        cardPager.setCurrentItem(currentPage + 1);
    }

    private void hideKeyboard() {
        View view;
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        view = this.getCurrentFocus();
        if (view == null) {
            return;
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Match is an exact, case-sensitive equals, and answer must not be null. On a wrong answer the
     * text appears after the word lookup, but the 4500 ms timer starts at once. Progress here is
     * keyed by the answer, not by a separate word.
     */
    @Override
    public void showAlert(String answer, String right, boolean isAudio, boolean hasAnsweredCorrectly) {
        boolean wasAnswerRight = true;
        if (answer.equals(right)) {
            showCorrectFeedback();
        } else {
            fetchWordFeedback(answer, isAudio, hasAnsweredCorrectly);
            wasAnswerRight = false;
        }
        handleAnswerResult(wasAnswerRight, answer);
        recordProgress(answer, wasAnswerRight);
        saveAnswer(getLessonCardId(), answer, wasAnswerRight);
    }

    /**
     * Both outcomes show wrong-answer feedback and send a later tap to onAnswerFeedback. A failed
     * lookup only changes the text to a generic message.
     */
    private void fetchWordFeedback(String answer, boolean isAudio, boolean hasAnsweredCorrectly) {
        io.reactivex.disposables.Disposable getWordDisposable = presenter.getWord(answer)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        word -> showWordFeedback(answer, isAudio, hasAnsweredCorrectly, word),
                        throwable -> showWordFeedbackError(answer, isAudio, hasAnsweredCorrectly, throwable)
                );
        disposables.add(getWordDisposable);
    }

    private void showWordFeedback(String answer, boolean isAudio, boolean hasAnsweredCorrectly, Word word) throws Exception {
        feedbackLayout.setOnClickListener(view -> onWordFeedbackClicked(answer, isAudio, hasAnsweredCorrectly, view));
        showWrongWordFeedback(word);
    }

    private void onWordFeedbackClicked(String answer, boolean isAudio, boolean hasAnsweredCorrectly, View view) {
        onAnswerFeedback(answer, isAudio, hasAnsweredCorrectly);
    }

    private void showWordFeedbackError(String answer, boolean isAudio, boolean hasAnsweredCorrectly, Throwable throwable) throws Exception {
        showWrongWordFeedback(null);
        feedbackLayout.setOnClickListener(view -> onWordFeedbackErrorClicked(answer, isAudio, hasAnsweredCorrectly, view));
    }

    private void onWordFeedbackErrorClicked(String answer, boolean isAudio, boolean hasAnsweredCorrectly, View view) {
        onAnswerFeedback(answer, isAudio, hasAnsweredCorrectly);
    }

    abstract void onAnswerFeedback(String answer, boolean isAudio, boolean hasAnsweredCorrectly);

    /**
     * A null answer counts as wrong and is shown as an empty string. Progress and audio use word,
     * while the saved answer keeps what was typed.
     */
    @Override
    public void showCard(String answer, String right, String word, boolean isAudio, boolean hasAnsweredCorrectly) {
        boolean wasAnswerRight = true;
        if (answer != null && answer.equals(right)) {
            showCorrectFeedback();
        } else {
            showWrongFeedback(answer);
            feedbackLayout.setOnClickListener(view -> onWrongAnswerClicked(word, isAudio, hasAnsweredCorrectly, view));
            wasAnswerRight = false;
        }
        handleAnswerResult(wasAnswerRight, word);
        recordProgress(word, wasAnswerRight);
        saveAnswer(getLessonCardId(), answer, wasAnswerRight);
    }

    private void onWrongAnswerClicked(String answer, boolean isAudio, boolean hasAnsweredCorrectly, View view) {
        onAnswerFeedback(answer, isAudio, hasAnsweredCorrectly);
    }

    /**
     * A near match counts as right in progress, but no answer is saved and no audio is fetched.
     * The feedback closes itself after 4.5 s.
     */
    @Override
    public void showConfirm(String answer, String right, String word, boolean isAudio, boolean answerApproved) {
        showAlmostCorrectFeedback(answer, right);
        recordProgress(word, true);
        startFeedbackTimer(4500);
        presenter.playRightSound();
    }

    private void showCorrectFeedback() {
        feedbackContainer.setBackgroundColor(getResources().getColor(R.color.correct_answer));
        feedbackImage.setImageResource(R.drawable.ic_check_white_24dp);
        feedbackText.setText(getString(R.string.card_right_answer));
        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(this::onCorrectFeedbackClicked);
    }

    private void onCorrectFeedbackClicked(View view) {
        dismissFeedback();
    }

    private void showWrongFeedback(String answer) {
        feedbackContainer.setBackgroundColor(getResources().getColor(R.color.wrong_answer));
        feedbackImage.setImageResource(R.drawable.ic_close_white_24dp);
        feedbackText.setText(String.format(getString(R.string.card_wrong_answer_single), (answer == null) ? "" : answer));
        feedbackLayout.setVisibility(View.VISIBLE);
    }

    private void showWrongWordFeedback(Word word) {
        feedbackContainer.setBackgroundColor(getResources().getColor(R.color.wrong_answer));
        feedbackImage.setImageResource(R.drawable.ic_close_white_24dp);
        if (word != null) {
            feedbackText.setText(String.format(getString(R.string.card_wrong_answer), word.getGraphemeSource(), word.getGraphemeTarget()));
        } else {
            feedbackText.setText(getString(R.string.card_wrong_answer_alter));
        }
        feedbackLayout.setVisibility(View.VISIBLE);
    }

    private void showAlmostCorrectFeedback(String answer, String right) {
        feedbackContainer.setBackgroundColor(getResources().getColor(R.color.amber_500));
        feedbackImage.setImageResource(R.drawable.ic_check_white_24dp);
        feedbackText.setText(String.format(getString(R.string.card_almost_right_answer), answer, right));
        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(this::onAlmostCorrectFeedbackClicked);
    }

    private void onAlmostCorrectFeedbackClicked(View view) {
        dismissFeedback();
    }

    /**
     * A right answer starts the word's audio download, and the callback then sets the timer. A
     * wrong answer gets a fixed 4500 ms timer.
     */
    void handleAnswerResult(boolean wasRight, String word) {
        if (wasRight) {
            requestLessonLoad(word);
        } else {
            startFeedbackTimer(4500);
            presenter.playWrongSound();
        }
    }

    int getLessonCardId() {
        return getCurrentLessonCard().getIdLessonCard();
    }

    @Override
    public void finishRound() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setLoading(boolean loading) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {

    }

    @Override
    public void refreshView() {
        LinearLayout progressLayout = findViewById(R.id.card_progress_layout);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The 1000 ms ticks do nothing. On finish the tap goes to whichever click listener was set
     * last. Only the newest timer is held in feedbackTimer, so only that one can be cancelled.
     */
    void startFeedbackTimer(long totalTime) {
        feedbackTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                feedbackLayout.performClick();
            }
        };
        feedbackTimer.start();
    }

    /**
     * The visibility check makes this run once per feedback. When a tap and the timer both arrive,
     * the second finds the layout GONE and does nothing, so the pager never skips a page.
     */
    void dismissFeedback() {
        if (feedbackLayout.getVisibility() == View.VISIBLE && feedbackTimer != null) {
            showSummary();
            feedbackLayout.setVisibility(View.GONE);
            feedbackTimer.cancel();
            timeProgressBar.setProgress(0);
        }
    }

    /**
     * Counts per word. The first result for a word creates (1 right, 0 wrong) or (0, 1).
     */
    void recordProgress(String word, boolean isRight) {
        if (cardProgresses.get(word) != null) {
            if (isRight) {
                int rightCount = cardProgresses.get(word).getRightCount();
                cardProgresses.get(word).setRightCount(rightCount + 1);
            } else {
                int wrongCount = cardProgresses.get(word).getWrongCount();
                cardProgresses.get(word).setWrongCount(wrongCount + 1);
            }
        } else {
            CardProgress cardProgress = new CardProgress(isRight ? 1 : 0, isRight ? 0 : 1);
            cardProgresses.put(word, cardProgress);
        }
    }

    /**
     * Records the answer given to a lesson card (an empty one when the card is only shown).
     */
    void recordProgress(int lessonCardId, String answer, boolean wasRight) {
        saveAnswer(lessonCardId, answer, wasRight);
    }

    /**
     * One entry per lesson card id, so answering a card again replaces its earlier answer. Every
     * change is written out at once.
     */
    void saveAnswer(int lessonCardId, String wordId, boolean wasRight) {
        cardAnswers.put(lessonCardId, new CardAnswer(wordId, wasRight));
        persistAnswers();
    }

    /**
     * Marks the current card as not answered correctly.
     */
    void saveEmptyAnswer() {
        cardAnswers.put(getCurrentLessonCard().getIdLessonCard(), new CardAnswer("", false));
        persistAnswers();
    }

    /**
     * The whole map is serialized again on each save and overwrites the previous value. apply
     * writes asynchronously.
     */
    private void persistAnswers() {
        String serializedAnswers = CardAnswer.serializeResponses(cardAnswers);
        SharedPreferences prefs = this.getSharedPreferences(
                "bo.oei.lenguas.PREFERENCES_KEY", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_ra", serializedAnswers);
        editor.apply();
    }

    boolean hasAnswered(String word) {
        for (int i = 0; i < answeredWords.size(); i++) {
            if (answeredWords.get(i).equals(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An out-of-range page, e.g. one past the last card, shows an error dialog and falls back to
     * the first card. With no cards this fallback throws too.
     */
    private LessonCard getCurrentLessonCard() {
        try {
            int currentPage = cardPager.getCurrentItem();
            return lessonCards.get(currentPage);
        } catch (IndexOutOfBoundsException ex) {
            NavigationHelper.showErrorDialog(getSupportFragmentManager(),
                    getString(R.string.dialog_practice_error),
                    getString(R.string.dialog_error_card_desc));
            return lessonCards.get(0);
        }
    }

    @Override
    public HashMap<String, CardProgress> getCardProgress() {
        return cardProgresses;
    }

    @Override
    public SparseArray<CardAnswer> getCardAnswers() {
        return cardAnswers;
    }


    /**
     * The practice countdown is stopped so its onFinish cannot move the pager behind the dialog.
     */
    @Override
    public void showDialog(String title, String message) {
        if (practiceTimer != null && practiceTimer.ticking) {
            practiceTimer.cancel();
        }
        // This only happens at exactly five mistakes.
        if (mistakeCount == 5) {
            clearAnswersAfterCurrent();
        }
        NavigationHelper.showErrorDialog(getSupportFragmentManager(), title, message);
    }

    private void clearAnswersAfterCurrent() {
        int start = cardPager.getCurrentItem() - 1;
        for (int i = Math.max(start, 0); i < lessonCards.size(); i++) {
            cardAnswers.delete(lessonCards.get(i).getIdLessonCard());
        }
    }

    @Override
    public void onTextChanged(String word) {
        NavigationHelper.showLoginFragmentFor(word, getSupportFragmentManager());
    }

    /**
     * The adapter's last page is cast to EnrollLessonEndFragment, so the lesson must end with that
     * fragment.
     */
    @Override
    public void onCancel() {
        DialogFragment loginFragment = (DialogFragment)
                getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        loginFragment.dismiss();
        EnrollLessonEndFragment lessonEndFragment = (EnrollLessonEndFragment) cardAdapter
                .instantiateItem(cardPager, cardAdapter.getCount() - 1);
        lessonEndFragment.showPointsDialog();
    }

    /**
     * Without a connection nothing happens. Tags other than the two cases below are ignored.
     */
    @Override
    public void showMessage(String origin) {
        String fragmentTag = origin;
        FragmentManager fm = getSupportFragmentManager();
        retryAction = () -> showMessage(origin);
        boolean isConnected = NavigationHelper.checkConnection(this, fm);
        if (!isConnected) {
            return;
        }
        retryAction = null;
        switch (fragmentTag) {
            case "LoginContainerFragment":
                AuthFragment dir = AuthFragment.newInstance(true);
                dir.show(fm, fragmentTag);
                break;
            case "NavigationActivity":
                Intent goToHome = new Intent(this, NavigationActivity.class);
                startActivity(goToHome);
                finish();
                break;
        }
    }

    @Override
    public void showProgress() {
        finish();
    }

    @Override
    public void hideProgress() {
        finish();
    }

    @Override
    public void selectPosition(int value) {
        finish();
    }

    /**
     * The error dialogs shown here tell that the lesson cannot go on (it could not be loaded, a
     * card or the progress could not be fetched or saved), so closing one leaves the lesson.
     */
    @Override
    public void onInfoDialogClosed() {
        finish();
    }

    /**
     * Code 0 is the back-press dialog: its action confirms leaving the lesson.
     */
    @Override
    public void onDialogAction(int code) {
        if (code == 0) {
            finish();
        }
    }

    @Override
    public void onNoInternetRetry() {
        Runnable action = retryAction;
        retryAction = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Back never leaves directly; it opens a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        NavigationHelper.showErrorDialogWithAction(getSupportFragmentManager(),
                getResources().getString(R.string.dialog_leave_lesson_title),
                getResources().getString(R.string.dialog_leave_lesson_desc),
                getResources().getString(R.string.dialog_leave_lesson_action),
                0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        presenter.resetMediaPlayer();
        if (feedbackTimer != null) feedbackTimer.cancel();
        if (practiceTimer != null) practiceTimer.cancel();
    }

    /**
     * ticking becomes true on the first tick and false only in onFinish.
     */
    class PracticeCountdownTimer extends CountDownTimer {
        boolean ticking = false;

        PracticeCountdownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticking = true;
            // Whole seconds from integer division, e.g. 5999 ms shows 5.
            countdownText.setText(String.format(getString(R.string.practice_countdown_text), millisUntilFinished / 1000));
            // Under 6000 ms, i.e. from 5 shown seconds down, the text turns the wrong-answer
            // color.
            if (millisUntilFinished < 6000) {
                countdownText.setTextColor(getResources().getColor(R.color.wrong_answer));
            } else {
                countdownText.setTextColor(getResources().getColor(R.color.text_default));
            }
        }

        @Override
        public void onFinish() {
            showSummary();
            ticking = false;
        }
    }

    private void requestLessonLoad(String word) {
        presenter.playWordAudio(word, answerCallback);
    }
}
