/*
 * Runs a fill-in-the-missing-letters card. The card's configuration string shows the word with '_'
 * for each hidden letter, and a shuffled keyboard offers the hidden letters. onCreateView only
 * parses the card JSON; onViewCreated finds the views and starts the image, word and sound loads.
 * When the word arrives, onWordLoaded builds the letter slots and the keyboard, and every editing
 * method relies on that having run. Taps fill blanks left to right and erase clears them right to
 * left. A full case-insensitive match submits at once, while the check button submits any fully
 * filled answer.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.Word;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LetterCompletionFragment extends BaseCardFragment implements HintProvider {

    private boolean instantFeedback;
    private LessonCard card;
    private ImageView questionImage;
    private FloatingActionButton playSoundButton;
    private ImageView questionHint;
    private TextView noImageText;
    private TableLayout wordsTable;
    private TableLayout answerTable;
    private Button eraseButton;
    private Button checkButton;
    private WebView webView;

    /**
     * Slot positions, in left-to-right order, that were '_' in the configuration. Only these slots
     * are filled, erased or highlighted.
     */
    private List<Integer> blankIndices;
    private String idKey;
    /**
     * The word's grapheme source. Filled slots are compared with it case-insensitively, and
     * isReady treats a non-empty value as a sign that the word has loaded.
     */
    private String answerWord;
    /**
     * Kept from onCreateView so click handlers can look slots up by tag.
     */
    private View rootView;
    /**
     * Number of slots, one per configuration character. Each slot's tag is "editableLetter" plus
     * its position, counting from 0.
     */
    private int letterCount = 0;

    public LetterCompletionFragment() {

    }

    public static LetterCompletionFragment newInstance(String jsonData, int cardPosition) {
        Bundle arguments = new Bundle();
        arguments.putString("json_data", jsonData);
        arguments.putInt("cardPosition", cardPosition);

        LetterCompletionFragment fragment = new LetterCompletionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.card_prcompal_item, container, false);

        final String jsonData = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");
        // On a parse failure the base view is returned instead of this layout.
        try {
            card = gson.fromJson(jsonData, LessonCard.class);
        } catch (Exception ex) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        idKey = card.getIdKeyItem();

        return rootView;

    }

    /**
     * The view passed in is the rootView returned by onCreateView, so looking views up through
     * either gives the same result.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView questionText = view.findViewById(R.id.prcompal_question_text);
        questionHint = view.findViewById(R.id.prcompal_question_hint);
        questionImage = rootView.findViewById(R.id.prcompal_image);
        playSoundButton = rootView.findViewById(R.id.prcompal_play_sound_button);
        wordsTable = view.findViewById(R.id.prcompal_words_table);
        answerTable = view.findViewById(R.id.prcompal_answer_table);
        eraseButton = rootView.findViewById(R.id.prcompal_erase_button);
        checkButton = rootView.findViewById(R.id.prcompal_check_button);
        noImageText = rootView.findViewById(R.id.prcompal_no_image_text);
        webView = rootView.findViewById(R.id.prcompal_web_view);

        // Reset before the word loads, because buildWordRow appends to blankIndices and advances
        // letterCount while building the slots.
        blankIndices = new ArrayList<>();
        letterCount = 0;

        instantFeedback = card.getCatFeedbackConf() != null && card.getCatFeedbackConf().equals("INSTAN");

        //Carga la imagen
        loadQuestionImage();

        //carga la palabra
        loadAnswerWord();

        //Carga el sonido
        loadSound();

        eraseButton.setOnClickListener(v -> onEraseClicked(v));

        checkButton.setOnClickListener(v -> onCheckClicked(v));

        questionHint.setOnClickListener(v -> showQuestionHint(v));

        // The question text is kept only on tablet layouts.
        if (!(getResources().getBoolean(R.bool.is_tablet))) {
            questionText.setVisibility(View.GONE);
        }
    }


    private void onEraseClicked(View v) {
        eraseLetter();
    }

    private void onCheckClicked(View v) {
        checkAnswer();
    }

    private void showQuestionHint(View v) {
        NavigationHelper.showTooltip(this.getActivity(), questionHint, getResources().getString(R.string.card_complete_word_question), Tooltip.Gravity.BOTTOM, 4000L, true);
    }

    /**
     * Applies only to cards without an image. The word's target grapheme replaces the picture, and
     * the image is made INVISIBLE so it still holds its space.
     */
    private void showNoImageText(String word, TextView noImageText, ImageView image) {
        if (!card.hasImage()) {
            noImageText.setText(word);
            noImageText.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);
        }
    }

    private void loadQuestionImage() {
        // This method only loads the question image when the card has one;
        // otherwise it hides the web view.
        if (card.hasImage()) {
            loadImage(idKey, questionImage, webView);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    private void loadAnswerWord() {
        Disposable disposable = loadWord(idKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                this::onWordLoaded,
                this::handleWordError);

        disposables.add(disposable);
    }

    /**
     * Both tables are built only here, once the word is known. Completion is asked only while not
     * yet completed, and the result stays in completed.
     */
    private void onWordLoaded(Word word) {
        answerWord = word.getGraphemeSource();
        String configuration = card.getConfiguration1();

        buildWordRow(configuration);
        buildLetterButtons(answerWord, configuration);

        showNoImageText(word.getGraphemeTarget(), noImageText, questionImage);

        if (!completed) {
            completed = cardCallback.isCompleted(cardPosition);
        }
    }

    private void loadSound() {
        Disposable disposable = loadAudio(idKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                this::showPromptSound,
                this::handleAudioError);

        disposables.add(disposable);
    }

    /**
     * The throws clause fits RxJava's Consumer, whose accept may throw Exception.
     */
    private void showPromptSound(String url) throws Exception {
        enableSound(url, playSoundButton);
    }

    /**
     * Chooses the keyboard letters. When the word and configuration have the same length, each
     * letter under a '_' is offered once. For example, word "casa" with configuration "c_s_" hides
     * 'a' twice, and the set leaves a single 'a' button that is tapped for both blanks. Otherwise
     * uniqueChars of the word, minus those of the configuration, are offered.
     */
    private void buildLetterButtons(String word, String configuration) {
        List<Character> config = toCharList(configuration);
        List<Character> chars = toCharList(word);
        if (chars.size() == config.size()) {
            // Only the letters hidden by '_' in the configuration are offered
            Set<Character> removedChars = new HashSet<>();
            for (int i = 0; i < chars.size(); i++) {
                if (config.get(i) == '_')
                    removedChars.add(chars.get(i));
            }
            chars.clear();
            chars.addAll(removedChars);

        } else {
            chars = uniqueChars(word);
            chars.removeAll(uniqueChars(configuration));
        }

        // Shuffled so the keyboard order does not reveal the order of the blanks.
        Collections.shuffle(chars);

        // A new row starts after every letter_buttons_count buttons. For example, if the count
        // were 5, buttons 1 to 5 fill the first row and the sixth starts the next.
        TableRow row = addRow(answerTable, true);
        for (int i = 0; i < chars.size(); i++) {
            Button button = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);
            setSquareLayout(button, R.dimen.card_prtr_button_size, R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);
            String val = String.valueOf(chars.get(i));

            button.setText(val);
            row.addView(button);

            // Each listener captures its own letter, so a tap always inserts the letter shown on
            // that button.
            final String answer = val;
            button.setOnClickListener(v -> onLetterClicked(answer, v));

            if ((i + 1) % getResources().getInteger((R.integer.letter_buttons_count)) == 0) {
                row = addRow(answerTable, true);
            }
        }
    }

    private void onLetterClicked(String answer, View v) {
        onLetterPicked(answer);
    }

    /**
     * Builds one slot per configuration character. Fixed letters get their text, while '_' slots
     * stay empty in the green colour and have their position recorded in blankIndices. Each slot
     * is tagged with its running position from letterCount, which currentAnswer uses to read the
     * slots in order.
     */
    private void buildWordRow(String configuration) {
        char[] chars = configuration.toCharArray();
        TableRow row = addRow(wordsTable, true);
        int currentCount = 0;
        for (char val : chars) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.template_card_text_view, null);
            tv.setTag("editableLetter" + letterCount);
            setViewMargins(tv, R.dimen.card_prcompal_letter_size, R.dimen.card_prcompal_letter_margin);
            if (val != '_') {
                tv.setText(String.valueOf(val));
            } else {
                tv.setTextColor(getResources().getColor(R.color.secondary_green));
                blankIndices.add(letterCount);
            }
            letterCount++;
            row.addView(tv);
            // Wraps to a new row after compal_letter_count slots. A space slot gets a white
            // background and resets the count after the wrap check, so the next part of the phrase
            // starts counting fresh.
            if (++currentCount % getResources().getInteger(R.integer.compal_letter_count) == 0) {
                row = addRow(wordsTable, true);
            }

            if (val == ' ') {
                tv.setBackgroundColor(getResources().getColor(R.color.white));
                currentCount = 0;
            }

        }
    }

    /**
     * Fills the leftmost empty blank with the tapped letter and stops. After each fill, the whole
     * slot row is compared case-insensitively with the answer word. A match disables the controls
     * and submits right away, without the check button. For example, with "c_s_" and answer
     * "casa", the first 'a' gives "cas " and the second gives "casa", which submits. When no blank
     * is empty, the tap does nothing.
     */
    private void onLetterPicked(String letter) {
        for (int i = 0; i < blankIndices.size(); i++) {
            TextView textview = (TextView) rootView.findViewWithTag("editableLetter" + String.valueOf(blankIndices.get(i)));
            if (textview.getText().toString().isEmpty()) {
                textview.setText(letter);
                String currentAnswer = currentAnswer();
                if (currentAnswer.toLowerCase().equals(answerWord.toLowerCase())) {
                    disableControls();
                    cardCallback.submitTextAnswer(answerWord.toLowerCase(), currentAnswer.toLowerCase(), idKey, instantFeedback, card.hasImage());
                }
                break;
            }
        }
    }

    /**
     * Clears the rightmost filled blank, undoing fills in reverse order. Fixed letters are never
     * cleared because only blank positions are searched.
     */
    private void eraseLetter() {
        for (int i = blankIndices.size() - 1; i >= 0; i--) {
            TextView textview = (TextView) rootView.findViewWithTag("editableLetter" + String.valueOf(blankIndices.get(i)));
            if (!(textview.getText().toString().isEmpty())) {
                textview.setText("");
                break;
            }
        }
    }

    /**
     * Paints every empty blank in the empty-letter colour and resets filled ones to grey, so a
     * second check clears earlier highlights. If any blank is empty, it only shows a toast.
     * Otherwise it submits whatever is filled, right or wrong, and disables the controls.
     */
    private void checkAnswer() {
        boolean isEmpty = false;
        for (int i = 0; i < blankIndices.size(); i++) {
            TextView textView = (TextView) rootView.findViewWithTag("editableLetter" + String.valueOf(blankIndices.get(i)));
            if (textView.getText().toString().isEmpty()) {
                isEmpty = true;
                textView.setBackgroundColor(getResources().getColor(R.color.prcompal_empty_letter));
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.grey_100));
            }
        }

        if (isEmpty) {
            Toast.makeText(this.getActivity(), getString(R.string.card_prcompal_incomplete), Toast.LENGTH_SHORT).show();
            return;
        }

        String currentAnswer = currentAnswer();
        disableControls();
        cardCallback.submitTextAnswer(answerWord.toLowerCase(), currentAnswer.toLowerCase(), idKey, instantFeedback, card.hasImage());
    }

    /**
     * Reads every slot in position order, fixed letters included, and turns an empty slot into a
     * space. The result has the configuration's length, so it can equal the answer only when the
     * word and configuration have the same length.
     */
    private String currentAnswer() {
        char[] answer = new char[letterCount];
        for (int i = 0; i < letterCount; i++) {
            TextView textview = (TextView) rootView.findViewWithTag("editableLetter" + i);
            answer[i] = textview.getText().toString().isEmpty() ? ' ' : textview.getText().charAt(0);
        }
        return new String(answer);
    }

    @Override
    protected void disableControls() {
        playSoundButton.setEnabled(false);
        eraseButton.setEnabled(false);
        checkButton.setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        // Ready once the fragment is attached and the answer word has loaded, which is also when
        // both tables have been built.
        return getActivity() != null && !TextUtils.isEmpty(answerWord);
    }

    @Override
    public void showHint(Activity activity) {
        // Before the word loads the tables are empty, so only a wait toast is shown.
        if (!isReady()) {
            Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // Three-step tutorial: the slot table, then the letter keyboard, then the check button.
        NavigationHelper.showTutorial(activity,
            NavigationHelper.buildStyledTooltip(activity, wordsTable, R.string.card_hint_translate_title, R.string.card_hint_completion_description, wordsTable.getWidth(), wordsTable.getHeight()),
            NavigationHelper.buildTooltip(activity, answerTable, R.string.card_hint_keyboard_title, R.string.card_hint_keyboard_description, answerTable.getWidth() / 2),
            NavigationHelper.buildTooltip(activity, checkButton, R.string.card_hint_check_title, R.string.card_hint_check_description, checkButton.getWidth() / 2));
    }
}
