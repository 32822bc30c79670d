/*
 * Runs a lesson as a pager of cards, loaded one of two ways chosen by the lessonType extra: by
 * version through repository.getLesson, or from a lesson JSON in the intent followed by
 * repository.getLessonCards. Both paths end in setupAdapter on the main thread, and their
 * subscriptions go into the inherited disposables. A correct answer inserts a feedback card right
 * after the current card. A wrong answer inserts one just before the last card, once per answer
 * key. setLoading ends the activity and hands a reload flag back as its result.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.LessonCard;

import com.google.gson.Gson;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CardLessonActivity extends AbstractCardActivity implements HasSupportFragmentInjector {

    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    /**
     * The three extra keys here are the ones onCreate and loadLessonCards read back; json is only
     * used when lessonType is 2.
     */
    public static Intent createIntent(Context context, int lessonType, int versionId, String json) {
        Intent intent = new Intent(context, CardLessonActivity.class);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.lessonType", lessonType);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.versionId", versionId);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.jsonData", json);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so repository and the other injected fields exist
        // when the base class starts.
        AndroidInjection.inject(this);
        versionId = getIntent().getIntExtra("bo.oei.lenguas.lenguas.activities.card.versionId", 0);
        // lessonType receives the lessonType extra, defaulting to 0, and loadLessonCards
        // switches on it.
        lessonType = getIntent().getIntExtra("bo.oei.lenguas.lenguas.activities.card.lessonType", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    void prepareCards() {
        lessonCards.add(LessonCard.createLessonComplete());
        return;
    }

    @Override
    void onCardsReady() {
        setupHintButton();
        return;
    }

    @Override
    void loadLessonCards() {
        switch (lessonType) {
            case 1:
                loadLessonByVersion();
                break;
            case 2:
                String json = getIntent().getStringExtra("bo.oei.lenguas.lenguas.activities.card.jsonData");
                Lesson lesson = new Gson().fromJson(json, Lesson.class);
                // lessonKey and lessonId come from the parsed lesson, and its cards are then
                // fetched by that lesson's id.
                lessonKey = lesson.getDescription();
                lessonId = lesson.getIdLesson();
                loadLessonById(lesson.getIdLesson());
                break;
            // Any other lessonType, including the default 0, loads nothing.
            default:
                break;
        }
        return;
    }

    @Override
    void onAnswerFeedback(String answerKey, boolean correctAnswer, boolean confirmationRequired) {
        // Example: on card 2 a correct answer puts the feedback card at index 3, so it is the next
        // page. A wrong answer with 10 cards puts it at index 9, just before the last card, and
        // the deck grows to 11. A wrong answer whose key is already in answeredWords adds nothing,
        // though the refresh below still runs.
        int position = cardPager.getCurrentItem();
        if (correctAnswer) {
            lessonCards.add(position + 1, LessonCard.createFeedbackCard(answerKey, confirmationRequired));
        } else if (!hasAnswered(answerKey)) {
            answeredWords.add(answerKey);
            int index = lessonCards.size() - 1;
            lessonCards.add(index, LessonCard.createFeedbackCard(answerKey, confirmationRequired));
        }
        // refresh the pager with the new cards
        cardAdapter.setCards(lessonCards);
        cardAdapter.notifyDataSetChanged();
        // The maximum is size minus one, so with 11 cards the bar runs from 0 to 10.
        cardProgressBar.setMax(lessonCards.size() - 1);
        cardProgressBar.setProgress(position);
        dismissFeedback();
    }

    private void loadLessonByVersion() {
        Disposable subscription;
        // The repository call runs on the io scheduler, while showLesson or showLessonError runs
        // on the main thread, where views can be touched.
        subscription = repository.getLesson(versionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLesson,
                        this::showLessonError);
        disposables.add(subscription);
    }

    /**
     * Loading by version takes cards, key and lesson id from the same lesson object.
     */
    private void showLesson(Lesson lesson) {
        lessonCards = lesson.getLessonCards();
        lessonKey = lesson.getDescription();
        lessonId = lesson.getIdLesson();
        setupAdapter();
        return;
    }

    private void loadLessonById(int id) {
        Disposable subscription;
        subscription = repository.getLessonCards(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCards,
                        this::showLessonError);
        disposables.add(subscription);
    }

    /**
     * Unlike showLesson, this sets only the cards; lessonKey and lessonId were already taken from
     * the parsed lesson.
     */
    private void showCards(List<LessonCard> lessonCards) {
        this.lessonCards = lessonCards;
        setupAdapter();
        return;
    }

    @Override
    public void setLoading(boolean reload) {
        // Ends the activity at once with RESULT_OK, passing reload back under the reload extra key
        // for the caller to read.
        Intent intent = new Intent();
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.reload", reload);
        setResult(RESULT_OK, intent);
        finish();
        return;
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public boolean isAnswered(int cardIndex) {
        // Always false, so in lesson mode no card is treated as already answered.
        return false;
    }
}
