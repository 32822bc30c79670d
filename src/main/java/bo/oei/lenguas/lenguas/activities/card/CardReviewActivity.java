/*
 * Runs a review over a card list passed as JSON in the intent, parsed with the inherited Gson.
 * prepareCards appends a review-end card. As in lesson mode, a correct answer inserts a feedback
 * card after the current card, and a wrong answer inserts one just before the last card, once per
 * answer key.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.models.game.LessonCard;

import com.google.gson.reflect.TypeToken;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import java.lang.reflect.Type;
import java.util.List;

public class CardReviewActivity extends AbstractCardActivity implements HasSupportFragmentInjector {
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }


    /**
     * Only the JSON card list is passed; loadLessonCards reads it back under the same key.
     */
    public static Intent createIntent(Context context, String json) {
        Intent intent = new Intent(context, CardReviewActivity.class);
        intent.putExtra("bo.oei.lenguas.lenguas.activities.card.jsonData", json);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    void prepareCards() {
        lessonCards.add(LessonCard.createReviewEnd());
        return;
    }

    @Override
    void onCardsReady() {
        setupHintButton();
        return;
    }

    @Override
    void loadLessonCards() {
        String json = getIntent().getStringExtra("bo.oei.lenguas.lenguas.activities.card.jsonData");
        // The TypeToken keeps the generic element type, so Gson builds LessonCard objects rather
        // than maps.
        Type listType = new TypeToken<List<LessonCard>>() {
        }.getType();
        try {
            lessonCards = gson.fromJson(json, listType);
            setupAdapter();
        } catch (Exception e) {
            // A parse failure, or any exception thrown by setupAdapter, shows an error dialog
            // instead of cards.
            String title = getString(R.string.dialog_practice_error);
            String desc = getString(R.string.dialog_error_card_desc);
            showDialog(title, desc);
        }
        return;
    }

    @Override
    void onAnswerFeedback(String answerKey, boolean correctAnswer, boolean confirmationRequired) {
        int position = cardPager.getCurrentItem();
        // Example: a correct answer on card 4 inserts at index 5; a wrong answer with 8 cards
        // inserts at index 7, before the last card. A repeated wrong key inserts nothing.
        if (correctAnswer) {
            lessonCards.add(position + 1, LessonCard.createFeedbackCard(answerKey,
                    confirmationRequired));
        } else if (!hasAnswered(answerKey)) {
            answeredWords.add(answerKey);
            int index = lessonCards.size() - 1;
            lessonCards.add(index, LessonCard.createFeedbackCard(answerKey,
                    confirmationRequired));
        }
        // refresh the pager with the new cards
        cardAdapter.setCards(lessonCards);
        cardAdapter.notifyDataSetChanged();
        // The progress maximum is the last index, size minus one.
        cardProgressBar.setMax(lessonCards.size() - 1);
        cardProgressBar.setProgress(position);
        dismissFeedback();
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public boolean isAnswered(int cardIndex) {
        // Always false in review mode.
        return false;
    }
}
