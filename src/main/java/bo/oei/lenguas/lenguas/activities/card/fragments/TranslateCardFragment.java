/*
 * Builds a card where the learner types a word's source grapheme with shuffled letter buttons,
 * either from a written prompt or, for the "LCDICFRA" type, from its audio. The word and its audio
 * are loaded concurrently. The word builds the prompt, the letter keyboard and the answer checks,
 * while the audio, for audio cards only, enables the sound button and marks the card ready. Each
 * completed load calls submitWhenReady, which reports readiness to cardCallback until the callback
 * accepts it. The answer is checked when the typed text exactly matches or when check is pressed,
 * and the checked result goes to showCard or showConfirm.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.Word;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.google.android.flexbox.FlexboxLayout;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Collections;
import java.util.List;

public class TranslateCardFragment extends BaseCardFragment implements HintProvider {

    private TextView titleText;
    private ImageView questionHint;
    private EditText answerField;
    private FlexboxLayout buttonsLayout;
    private Button eraseButton;
    private Button checkButton;
    private FloatingActionButton soundButton;
    private DotProgressBar loader;
    /**
     * "LCDICFRA" makes the card audio-driven. That changes the loader, the title, what counts as
     * ready, and how an audio failure is handled.
     */
    private String cardType;
    /**
     * Set only when an LCDICFRA card's audio loads. It gates isReady for that type and the
     * autoplay in setUserVisibleHint.
     */
    private boolean audioReady = false;
    private String idKey;
    private boolean instantFeedback;
    private boolean hasImage;

    /**
     * The JSON card and its position travel in the arguments bundle, and onCreateView reads
     * json_data back from it.
     */
    public static TranslateCardFragment newInstance(final String json_data, final int cardPosition) {
        TranslateCardFragment fragment = new TranslateCardFragment();
        final Bundle args = new Bundle();
        args.putString("json_data", json_data);
        args.putInt("cardPosition", cardPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final String jsonString = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");

        final LessonCard lessonCard;
        // On a parse failure the error is shown and the base view is returned, and none of the
        // fields below are set.
        try {
            lessonCard = gson.fromJson(jsonString, LessonCard.class);
        } catch (Exception e) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        idKey = lessonCard.getIdKeyItem();
        hasImage = lessonCard.hasImage();
        // Instant feedback applies only when the config is exactly "INSTAN"; null or any other
        // value gives false.
        instantFeedback = lessonCard.getCatFeedbackConf() != null && lessonCard.getCatFeedbackConf().equals("INSTAN");
        cardType = lessonCard.getCatCardType();

        return inflater.inflate(R.layout.card_lctrfra_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.lctrfra_title_text);
        questionHint = view.findViewById(R.id.lctrfra_question_hint);
        answerField = view.findViewById(R.id.lctrfra_edit_text);
        buttonsLayout = view.findViewById(R.id.lctrfra_buttons_layout);
        eraseButton = view.findViewById(R.id.lctrfra_erase_button);
        checkButton = view.findViewById(R.id.lctrfra_check_button);
        soundButton = view.findViewById(R.id.lctrfra_sound_button);
        loader = view.findViewById(R.id.prarfra_dot_loader);

        // For audio cards the loader stays visible until the audio arrives or fails.
        if (cardType.equals("LCDICFRA")) loader.setVisibility(View.VISIBLE);

        // Audio and word load concurrently. Whichever finishes calls submitWhenReady, and that
        // call checks readiness itself.
        loadSound();
        loadWord(false);

        eraseButton.setOnClickListener(this::onEraseClick);
        questionHint.setOnClickListener(this::onHintClick);
    }

    private void onEraseClick(View v) {
        eraseLastChar();
    }

    private void onHintClick(View v) {
        NavigationHelper.showTooltip(getActivity(), questionHint, getResources().getString(R.string.card_phrase_keyboard_question), Tooltip.Gravity.BOTTOM, 4000, true);
    }

    /**
     * With revealAnswer false, the prompt, keyboard and checks are built. With true, used after an
     * LCDICFRA audio failure, the word is shown as question text and the sound button is hidden.
     */
    private void loadWord(final boolean revealAnswer) {
        final Disposable d = fetchWord(idKey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(word -> {
                    applyWord(word, revealAnswer);
                    submitWhenReady();
                }, this::handleWordError);
        disposables.add(d);
    }

    private void applyWord(final Word word, final boolean revealAnswer) {
        if (revealAnswer) {
            setQuestionText(titleText, word, true);
            soundButton.setVisibility(View.GONE);
        } else {
            setPrompt(word);
            // The expected answer is lowercased, and typed text is lowercased before every
            // comparison, so casing never matters.
            final String correctAnswer = word.getGraphemeSource().toLowerCase();
            buildLetterButtons(correctAnswer);
            // The watcher submits automatically on an exact match, while the check button submits
            // whatever has been typed.
            answerField.addTextChangedListener(new AnswerTextWatcher(correctAnswer));
            checkButton.setOnClickListener(v -> checkAnswer(correctAnswer));
        }
    }

    private void loadSound() {
        final Disposable d = loadAudio(idKey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSoundLoaded, this::handleAudioError);
        disposables.add(d);
    }

    private void onSoundLoaded(String audioUrl) {
        // Only LCDICFRA cards act on the loaded audio; for other types the url is ignored here.
        revealAudio(audioUrl, cardType.equals("LCDICFRA"));
    }

    private void revealAudio(String audioUrl, boolean revealAnswer) {
        if (!revealAnswer) return;
        enableSound(audioUrl, soundButton);
        audioReady = true;
        loader.setVisibility(View.GONE);
        submitWhenReady();
    }

    private void submitWhenReady() {
        // Reports only when the card is ready and not yet completed. Because completed takes the
        // callback's return value, later calls keep reporting until it returns true.
        if (!isReady() || completed) return;
        completed = cardCallback.isAnswered(cardPosition);
    }

    private void setPrompt(final Word word) {
        final boolean showWords = getResources().getBoolean(R.bool.is_tablet);
        // Four cases: a tablet audio card shows a generic title, and a tablet text card shows the
        // formatted title with the target grapheme. A phone audio card hides the title, and a
        // phone text card uses the base question text.
        final boolean hideTitle = cardType.equals("LCDICFRA");

        if (showWords && hideTitle) {
            titleText.setText(R.string.card_lcdicfra_title);
        } else if(showWords) {
            titleText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_lctrfra_title), word.getGraphemeTarget())));
        } else if (hideTitle) {
            titleText.setVisibility(View.GONE);
        } else {
            setQuestionText(titleText, word, true);
        }
    }

    @Override
    protected void disableControls() {
        // The field and every letter button are disabled as well, so no further input reaches the
        // text watcher after a check.
        checkButton.setEnabled(false);
        eraseButton.setEnabled(false);
        soundButton.setEnabled(false);
        answerField.setEnabled(false);
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) buttonsLayout.getChildAt(i).setEnabled(false);
    }

    /**
     * Letters come from uniqueChars of the lowercased answer and are shuffled. On phones a
     * backspace button follows the last letter and the separate erase button is hidden. With no
     * letters, no backspace is added and the erase button stays.
     */
    private void buildLetterButtons(final String correctAnswer) {
        final List<Character> chars = uniqueChars(correctAnswer);
        Collections.shuffle(chars);
        for (int i = 0; i < chars.size(); ++i) {
            final Button button = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);
            setSquareLayout(button, R.dimen.card_prtr_button_size, R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);
            final String buttonText = String.valueOf(chars.get(i));
            button.setText(buttonText);
            buttonsLayout.addView(button);
            button.setOnClickListener(v -> onLetterClick(buttonText, v));

            if (i == chars.size() - 1 && !getResources().getBoolean(R.bool.is_tablet)) {
                final Button backspaceButton = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);
                setSquareLayout(backspaceButton, R.dimen.card_prtr_button_size, R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);
                backspaceButton.setBackgroundResource(R.drawable.button_card_backspace);
                backspaceButton.setOnClickListener(this::onEraseButtonClick);
                buttonsLayout.addView(backspaceButton);
                eraseButton.setVisibility(View.GONE);
            }
        }
    }

    private void onLetterClick(String letter, View v) {
        answerField.append(letter);
    }

    private void onEraseButtonClick(View v) {
        eraseLastChar();
    }

    private void eraseLastChar() {
        // Deletes only when there is text, so erasing an empty field does nothing.
        final int currentLength = answerField.getText().length();
        if (currentLength > 0)
            answerField.getText().delete(currentLength - 1, currentLength);
    }

    /**
     * Controls are disabled before reporting, so each card is answered once. Example: expected
     * "ya, vamos" and typed "Ya vamos" differ after lowercasing. Stripping everything except ASCII
     * letters and digits gives "yavamos" for both, so showConfirm is called. That stripping also
     * drops accented letters.
     */
    private void checkAnswer(final String correctAnswer) {
        final String userAnswer = answerField.getText().toString().toLowerCase();
        disableControls();
        if (correctAnswer.equals(userAnswer)) {
            cardCallback.showCard(correctAnswer, userAnswer, idKey, instantFeedback, hasImage);
        } else if (userAnswer.replaceAll("[^a-zA-Z0-9]+", "").equals(correctAnswer.replaceAll("[^a-zA-Z0-9]+", ""))) {
            // answers that differ only in non-alphanumeric characters ask for confirmation
            cardCallback.showConfirm(correctAnswer, userAnswer, idKey, instantFeedback, hasImage);
        } else {
            cardCallback.showCard(correctAnswer, userAnswer, idKey, instantFeedback, hasImage);
        }
    }

    @Override
    void handleAudioError(Throwable e) {
        // For audio cards an audio failure falls back to showing the written word, while other
        // types use the base handling.
        if (cardType.equals("LCDICFRA") ) {
            loader.setVisibility(View.GONE);
            loadWord(true);
        } else {
            super.handleAudioError(e);
        }
    }

    @Override
    protected boolean isReady() {
        // LCDICFRA cards are ready once audio has loaded, and other types once the title view
        // holds text after the word loads.
        return cardType.equals("LCDICFRA") ? audioReady : !TextUtils.isEmpty(titleText.getText());
    }

    @Override
    public void showHint(final Activity activity) {
        if (!isReady()) {
            Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // The first tooltip targets the sound button when it is visible, otherwise the title.
        NavigationHelper.showTutorial(activity,
                soundButton.getVisibility() == View.VISIBLE
                        ? NavigationHelper.buildTooltip(activity, soundButton, R.string.card_hint_audio_title, R.string.card_hint_audio_description, soundButton.getWidth() / 2)
                        : NavigationHelper.buildStyledTooltip(activity, titleText, R.string.card_hint_translate_title, R.string.card_hint_translate_description, titleText.getWidth(), titleText.getHeight()),
                NavigationHelper.buildTooltip(activity, buttonsLayout, R.string.card_hint_keyboard_title, R.string.card_hint_keyboard_description, buttonsLayout.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, checkButton, R.string.card_hint_check_title, R.string.card_hint_check_description, checkButton.getWidth() / 2)
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible and audio has already loaded, the word plays. Audio that
        // finishes later is not played from here.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && audioReady) {
            playSound(idKey, null);
        }
    }

    /*
     * Logic that handles word input and submits the answer to card callback.
     */
    private class AnswerTextWatcher implements TextWatcher {
        /**
         * Lowercased expected answer. Every edit compares the lowercased text with it and calls
         * checkAnswer on an exact match, and that call disables the field.
         */
        private final String expectedAnswer;

        private AnswerTextWatcher(String expectedAnswer) {
            this.expectedAnswer = expectedAnswer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final String userAnswer = String.valueOf(s.toString().toLowerCase());

            if (userAnswer.equals(expectedAnswer)) {
                checkAnswer(expectedAnswer);
            }
        }
    }
}
