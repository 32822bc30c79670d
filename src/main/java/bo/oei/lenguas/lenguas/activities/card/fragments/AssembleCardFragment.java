/*
 * Builds a card where the learner puts a sentence together by tapping word buttons in the right
 * order. The card's own word and up to two distractor words are fetched in parallel, and each
 * result is split into words. Once every expected part has arrived, all the words are shuffled
 * into option buttons. Tapping an option copies it into the answer row, and tapping that copy
 * takes it back out. The answer is submitted automatically when the joined words equal the correct
 * grapheme, or when the check button is pressed, and either way the result goes to
 * cardCallback.showCard.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AssembleCardFragment extends BaseCardFragment implements HintProvider {
    /**
     * Keys are part numbers: 1 for the card's own word, 2 and 3 for the distractors. A key exists
     * only for parts that will actually be fetched, so isReady waits on exactly those.
     */
    private final SparseBooleanArray partsLoaded = new SparseBooleanArray();
    /**
     * Maps the tap order of each chosen word to its text. Keys come from answerCount and are never
     * reused, so after removals valueAt still walks the remaining words in tap order.
     */
    private final SparseArray<String> answerParts = new SparseArray<>();
    /**
     * Every space-separated word from all loaded parts, repeats included. The list is shuffled
     * once and turned into option buttons.
     */
    private final List<String> optionWords = new ArrayList<>();
    private LessonCard lessonCard;
    private TextView questionText;
    private DotProgressBar loader;

    private ImageView questionHint;
    private Button checkButton;
    private FlexboxLayout answerLayout;
    private FlexboxLayout optionsLayout;
    /**
     * Holds the full grapheme string of the correct part, set in addOptions. buildAnswer output is
     * compared against it.
     */
    private String correctAnswer = "";
    private String idKey;
    private boolean instantFeedback;
    private boolean hasImage;

    /**
     * No-op handlers for the audio preload subscription, so its result and any error are dropped.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }

    private static void ignoreOption(String s) throws Exception {
    }

    /**
     * Next key for answerParts. It only increases, so every tapped word gets a distinct key.
     */
    private int answerCount = 0;

    /**
     * The JSON card and its position travel in the arguments bundle, and onCreateView reads
     * json_data back from it.
     */
    public static AssembleCardFragment newInstance(final String json_data, final int cardPosition) {
        AssembleCardFragment fragment = new AssembleCardFragment();
        final Bundle args = new Bundle();
        args.putString("json_data", json_data);
        args.putInt("cardPosition", cardPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so injected members are set before onCreateView
        // uses them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final String jsonString = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");

        // On a parse failure the error is shown and the base view is returned, and none of the
        // setup below runs.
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

        // Must run before onViewCreated starts the fetches, so every expected part already has a
        // false entry when the first result arrives.
        initLoadedParts();

        return inflater.inflate(R.layout.card_prarfra_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        answerLayout = view.findViewById(R.id.prarfra_answer_layout);
        optionsLayout = view.findViewById(R.id.prarfra_question_layout);
        loader = view.findViewById(R.id.prarfra_dot_loader);
        questionHint = view.findViewById(R.id.prarfra_question_hint);
        questionText = view.findViewById(R.id.prarfra_question);
        checkButton = view.findViewById(R.id.prarfra_check_button);
        // Part 1 is the card's own word, and the distractors are fetched only when their ids are
        // non-null, matching initLoadedParts. Results may arrive in any order.
        loadPart(idKey, 1);
        preloadAudio();
        loadOption(lessonCard.getOptionDictWord1(), 2);
        loadOption(lessonCard.getOptionDictWord2(), 3);
        checkButton.setOnClickListener(v -> onCheckClick(v));
        questionHint.setOnClickListener(v -> onHintClick(v));
    }

    private void onCheckClick(View v) {
        submitAnswer();
    }

    private void onHintClick(View v) {
        NavigationHelper.showTooltip(getActivity(), questionHint, getResources().getString(R.string.card_phrase_assemble_question), Tooltip.Gravity.BOTTOM, 4000, true);
    }

    private void initLoadedParts() {
        partsLoaded.append(1, false);//Correct card system
        if (lessonCard.getOptionDictWord1() != null) partsLoaded.append(2, false);//Distractor 1
        if (lessonCard.getOptionDictWord2() != null) partsLoaded.append(3, false);//Distractor 2
    }

    private void loadOption(final String optionId, int part) {
        if (optionId != null) {
            loadPart(optionId, part);
        }
    }

    private void preloadAudio() {
        final Disposable d = loadAudio(idKey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audioUrl -> {
                    ignoreOption(audioUrl);
                }, e -> {
                    ignoreError(e);
                });
        disposables.add(d);
    }

    /**
     * Fetches on the io scheduler and applies the result on the main thread, with the subscription
     * kept in disposables. On failure handleWordError runs, the part stays false, and the options
     * are never shown.
     */
    private void loadPart(final String ID, final int part) {
        final Disposable d = fetchWord(ID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(word -> {
                    onPartLoaded(ID, part, word);
                }, this::handleWordError);
        disposables.add(d);
    }

    private void onPartLoaded(String ID, int part, Word word) {
        // A part counts as correct when its id equals idKey, not because of its part number.
        applyPart(word, ID.equals(idKey), part);
    }

    private void applyPart(final Word word, final boolean correct, final int part) {
        if (correct) setPromptText(word);

        // Marks the part as loaded before maybeShowOptions, so the last part to arrive is the one
        // that triggers display.
        partsLoaded.put(part, true);
        addOptions(word.getGraphemeSource(), correct);
        maybeShowOptions();
    }

    /**
     * Runs after every part loads, but only the call that finds all parts loaded shows the
     * buttons. That is why the shuffle happens once, over the full word list.
     */
    private void maybeShowOptions() {
        if (isReady()) {
            showOptionButtons();
            // like the other cards, reports once that it is ready, so a round's countdown starts
            if (!completed) completed = cardCallback.onCardReady(cardPosition);
        }
    }

    private void setPromptText(final Word word) {
        // Tablets get the formatted title with the target grapheme, and other devices use the base
        // question text.
        final boolean showWords = getResources().getBoolean(R.bool.is_tablet);

        if (showWords) {
            questionText.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_prarfra_title), word.getGraphemeTarget())));
        } else {
            setQuestionText(questionText, word, true);
        }
    }

    /**
     * Example: a correct grapheme "el perro come" adds el, perro and come and becomes
     * correctAnswer. A distractor "gato" adds only gato, which gives four buttons.
     */
    private void addOptions(final String grapheme, final boolean correct) {
        final List<String> options = Arrays.asList(grapheme.split(" "));
        optionWords.addAll(options);
        if (correct) correctAnswer = grapheme;
    }

    /**
     * Every word becomes its own button, so a word that appears twice gets two buttons.
     */
    private void showOptionButtons() {
        Collections.shuffle(optionWords);
        for (final String word : optionWords) {
            final Button button = createWordButton(optionsLayout, word);
            button.setOnClickListener(v -> onOptionClick(v));
            optionsLayout.addView(button);
        }
        optionsLayout.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    private void onOptionClick(View view) {
        moveToAnswer((Button) view);
    }

    private void moveToAnswer(final Button optionButton) {
        final String wordText = optionButton.getText().toString();
        final Button answerButton = createWordButton(answerLayout, wordText);
        // The option is disabled rather than removed, so removeFromAnswer can re-enable it in
        // place.
        optionButton.setEnabled(false);

        // Captures the key now, so the listener later removes exactly this entry even if other
        // entries were removed in between.
        final int index = answerCount;
        answerButton.setOnClickListener(v -> removeFromAnswer(optionButton, index, v));
        answerLayout.addView(answerButton);

        answerParts.append(answerCount, wordText);
        ++answerCount;

        // Example: tapping el (key 0), gato (1) and perro (2) gives "el gato perro". Tapping the
        // gato copy removes key 1, leaving "el perro". Tapping come adds key 3, and "el perro
        // come" matches, so the answer is submitted.
        checkAnswerComplete();
    }

    private void removeFromAnswer(final Button optionButton, final int index, final View answerButton) {
        answerLayout.removeView(answerButton);
        optionButton.setEnabled(true);

        answerParts.remove(index);

        checkAnswerComplete();

        Log.i("CardPrarfraFragment", "addButtonToAnswer: button height:" + answerButton.getHeight());
    }

    private Button createWordButton(final FlexboxLayout parentLayout, final String wordText) {
        final Button button = (Button) getLayoutInflater().inflate(R.layout.template_card_phrase_button, parentLayout, false);
        setViewMargins(button, R.dimen.card_prarfra_button_height, R.dimen.card_prarfra_button_margin);
        button.setText(wordText);
        return button;
    }

    private void checkAnswerComplete() {
        // A correct answer is submitted automatically, while a complete but wrong answer waits for
        // the check button.
        if (correctAnswer.equals(buildAnswer())) submitAnswer();
    }

    private void submitAnswer() {
        // The check button and the word buttons are disabled, so the card is answered once.
        disableControls();
        final String userAnswer = buildAnswer();
        cardCallback.showCard(correctAnswer, userAnswer, idKey, instantFeedback, hasImage);
    }

    /**
     * Joins the values in key order with single spaces and no trailing space; an empty answer
     * gives "".
     */
    private String buildAnswer() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answerParts.size(); ++i) {
            sb.append(answerParts.valueAt(i));
            if (i != answerParts.size() - 1) sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    protected void disableControls() {
        checkButton.setEnabled(false);
        // Disables every button in both rows, so no word can be added or removed after submission.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) optionsLayout.getChildAt(i).setEnabled(false);
        for (int i = 0; i < answerLayout.getChildCount(); i++) answerLayout.getChildAt(i).setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        // Ready only when every entry in partsLoaded is true.
        boolean allParts = true;
        for (int i = 0; i < partsLoaded.size(); ++i) {
            allParts = allParts && partsLoaded.valueAt(i);
        }
        return allParts;
    }

    @Override
    public void showHint(final Activity activity) {
        // The tooltips point at views that are filled only after all parts load, so the hint waits
        // until then.
        if (!isReady()) {
            Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        NavigationHelper.showTutorial(activity,
                NavigationHelper.buildStyledTooltip(activity, questionText, R.string.card_hint_translate_title, R.string.card_hint_assemble_description, questionText.getWidth(), questionText.getHeight()),
                NavigationHelper.buildTooltip(activity, optionsLayout, R.string.card_hint_select_title, R.string.card_hint_word_button_desc, optionsLayout.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, checkButton, R.string.card_hint_check_title, R.string.card_hint_check_description, checkButton.getWidth() / 2)
        );
    }
}
