/*
 * Fill-in-the-blanks card. onCreateView parses the card JSON, then onViewCreated binds the views
 * and starts loading the word and the audio. When the word arrives, buildAnswerBoxes lays out one
 * cell per character of the card's configuration string, with '_' marking a blank.
 * buildLetterButtons then makes a shuffled keyboard of the missing letters. Taps fill blanks left
 * to right and erasing clears them right to left. The answer goes to the host as soon as it
 * matches the word, or through the check button once every blank is filled. Cells are found by the
 * tag "editableLetter" plus a running index, tracked with letterCount and blankIndexes.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment to completed sentences lessons
 */
public class LessonCompleteFragment extends BaseCardFragment implements HintProvider {


    /**
     * True only when the card's feedback configuration is exactly "INSTAN"; passed along with
     * every submitted answer.
     */
    private boolean instantFeedback;
    private Button eraseButton, checkButton;
    private String sourceWord, idKeyItem;
    private TableLayout wordsTable, answerTable;
    private LessonCard lessonCard;
    private ImageView questionHint;
    private View rootView;
    private FloatingActionButton soundButton;
    /**
     * Cell indexes of the blanks in left-to-right order; filling, erasing and checking all walk
     * this list.
     */
    private List<Integer> blankIndexes;
    /**
     * Set once the audio is ready, so that becoming visible replays it.
     */
    private boolean soundLoaded = false;


    /**
     * The argument keys match those read in onCreateView here and in the base class.
     */
    public static LessonCompleteFragment newInstance(String lessonString, int cardPosition) {
        final Bundle arguments = new Bundle();
        arguments.putString("json_data", lessonString);
        arguments.putInt("cardPosition", cardPosition);
        final LessonCompleteFragment cardFragment = new LessonCompleteFragment();
        cardFragment.setArguments(arguments);
        return cardFragment;
    }

    @Override
    public void onAttach(Context context) {
        // Inicializamos injector para dependencias del fragmento
        dagger.android.support.AndroidSupportInjection.inject(this);
        // Dependencies are injected before the base attach, so gson, the repository and
        // disposables are set before any view is created.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.card_lccomfra_item, container, false);

        final String cardData = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");

        try {
            // A parse failure shows the first-lesson error dialog and returns the base class's
            // view instead of the inflated layout, leaving lessonCard unset.
            lessonCard = gson.fromJson(cardData, LessonCard.class);
        } catch (Exception e) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // The item key drives the word, audio and hint loads.
        idKeyItem = lessonCard.getIdKeyItem();
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceStated) {
        super.onViewCreated(view, savedInstanceStated);
        final TextView questionText = (TextView) view.findViewById(R.id.prarfra_question);
        questionHint = (ImageView) view.findViewById(R.id.prarfra_question_hint);
        soundButton = (FloatingActionButton) view.findViewById(R.id.lccomfra_sound_button);
        wordsTable = (TableLayout) view.findViewById(R.id.lccomfra_words_table);
        answerTable = (TableLayout) view.findViewById(R.id.lccomfra_answer_table);
        eraseButton = (Button) view.findViewById(R.id.lccomfra_erase_button);
        checkButton = (Button) view.findViewById(R.id.prarfra_check_button);
        // Reset with each new view, because cell tags restart at editableLetter0 and the new cells
        // must be counted afresh.
        blankIndexes = new ArrayList<>();
        letterCount = 0;

        instantFeedback = (lessonCard.getCatFeedbackConf() != null) && lessonCard.getCatFeedbackConf().equals("INSTAN");

        // Both loads run in parallel; the boxes and buttons appear only once the word arrives.
        loadWordData();
        loadSound();
        eraseButton.setOnClickListener(this::onEraseClick);
        checkButton.setOnClickListener(this::onCheckClick);

        // The question text stays only on tablets; the hint icon's tooltip shows the question on
        // any device.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            questionText.setVisibility(View.GONE);
        }


        questionHint.setOnClickListener(this::onHintClick);
    }

    private void onEraseClick(View view) {
        eraseLastLetter();
    }

    private void onCheckClick(View view) {
        checkAnswer();
    }

    private void onHintClick(View view) {
        // Shows the question string below the hint icon for 4000 ms.
        NavigationHelper.showTooltip(getActivity(), questionHint,
                getResources().getString(R.string.card_complete_phrase_question),
                it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 4000L, true);
    }

    private void loadWordData() {
        io.reactivex.disposables.Disposable disposable = loadWord(idKeyItem)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showWord, this::handleWordError);
        disposables.add(disposable);
    }

    private void showWord(Word word) {
        sourceWord = word.getGraphemeSource();
        final String configuration = lessonCard.getConfiguration1();
        // Boxes are built before the keyboard, so the blanks exist before any letter can be
        // tapped.
        buildAnswerBoxes(configuration);
        buildLetterButtons(sourceWord, configuration);
        // Checked again here because isReady only becomes true once sourceWord is set, so an
        // earlier visibility check may have skipped it.
        if (!completed) {
            completed = cardCallback.isAnswered(cardPosition);
        }
    }

    private void loadSound() {
        io.reactivex.disposables.Disposable disposable = loadAudio(idKeyItem)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onSoundLoaded, this::handleAudioError);
        disposables.add(disposable);
    }

    private void onSoundLoaded(String path) {
        // The value received is the item key emitted by loadAudio, not a file path.
        enableSound(path, soundButton);
        soundLoaded = true;
    }


    private void buildLetterButtons(String sourceWord, String translateWord) {
        // The parameter named translateWord receives the configuration string with blanks;
        // sourceWord is the full answer.
        final List<Character> sentenceLetters = toCharList(translateWord);
        List<Character> translateLetters = toCharList(sourceWord);
        // When the lengths are equal, the keyboard holds exactly the answer's letters at blank
        // positions: "casa" with "c_s_" gives {a}. Otherwise it holds the answer's distinct
        // letters minus every character of the configuration: "perro" with "pe__" gives {r, o}.
        // Either way each letter appears once and can be tapped repeatedly.
        if (translateLetters.size() == sentenceLetters.size()) {
            Set<Character> set = new HashSet<>();
            for (int i = 0; i < translateLetters.size(); i++) {
                if (sentenceLetters.get(i) == '_') {
                    set.add(translateLetters.get(i));
                }
            }
            translateLetters.clear();
            translateLetters.addAll(set);
        } else {
            translateLetters = uniqueChars(sourceWord);
            translateLetters.removeAll(uniqueChars(translateWord));
        }
        // Shuffled, so the button order differs from the order of the letters in the answer.
        Collections.shuffle(translateLetters);
        TableRow rowAux = addRow(answerTable, true);
        for (int i = 0; i < translateLetters.size(); i++) {
            Button button = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);
            // Informacion para la configuración de los botones de la rejilla de letras
            setSquareLayout(button, R.dimen.card_prtr_button_size, R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);
            final String value = String.valueOf(translateLetters.get(i));
            button.setText(value);
            rowAux.addView(button);
            button.setOnClickListener((view) -> onLetterClick(value, view));
            // A new row starts after every letter_buttons_count buttons; with 5, buttons 5 and 10
            // close their rows.
            if ((i + 1) % getResources().getInteger(R.integer.letter_buttons_count) == 0) {
                rowAux = addRow(answerTable, true);
            }
            // On phones, a backspace button follows the last letter and the separate erase button
            // is hidden; with no letters the loop never runs, so the erase button stays.
            if (i == (translateLetters.size() - 1) && !getResources().getBoolean(R.bool.is_tablet)) {
                // Añadir borrador en celular
                Button backspaceButton = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);
                setSquareLayout(backspaceButton, R.dimen.card_prtr_button_size, R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);
                backspaceButton.setBackgroundResource(R.drawable.button_card_backspace);
                backspaceButton.setOnClickListener(this::onBackspaceClick);
                rowAux.addView(backspaceButton);
                eraseButton.setVisibility(View.GONE);
            }
        }
    }

    private void onLetterClick(String value, View button) {
        fillNextBlank(value);
    }

    private void onBackspaceClick(View view) {
        eraseLastLetter();
    }

    /**
     * Total number of cells and the next tag index. It is reset with the view, and currentAnswer uses it
     * as the answer length.
     */
    private int letterCount = 0;

    private void buildAnswerBoxes(String sentence) {
        // Each character becomes one cell tagged with its overall index, counted across rows, so
        // currentAnswer can read the cells back in order.
        char[] letters = sentence.toCharArray();
        TableRow tableRow = addRow(wordsTable, false);
        int letterTableCount = 0;

        for (char ch : letters) {
            final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.template_card_text_view, null);
            textView.setTag("editableLetter" + letterCount);
            setViewMargins(textView, R.dimen.card_prcompal_letter_size, R.dimen.card_prcompal_letter_margin);

            // Given characters are shown; blanks start empty and green, with their index recorded.
            if (ch != '_') {
                textView.setText(String.valueOf(ch));
            } else {
                textView.setTextColor(getResources().getColor(R.color.secondary_green));
                blankIndexes.add(letterCount);
            }
            letterCount++;
            tableRow.addView(textView);
            letterTableCount++;

            // Rows break after compal_letter_count cells; letterTableCount counts only the current
            // row.
            if (letterTableCount % getResources().getInteger(R.integer.compal_letter_count) == 0) {
                tableRow = addRow(wordsTable, false);
            }
            // A space cell keeps its " " text but is hidden, and the next word starts on a fresh
            // row. For "mi _asa", cells 0–1 share a row, the hidden space is index 2, and cells
            // 3–6 go on the next row.
            if (ch == ' ') {
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setVisibility(View.GONE);
                tableRow = addRow(wordsTable, false);
                letterTableCount = 0;
            }
        }
    }

    @Override
    protected boolean isReady() {
        // Ready once attached and the word has loaded; showHint and the base visibility check wait
        // for this.
        return getActivity() != null && !TextUtils.isEmpty(sourceWord);
    }

    private void fillNextBlank(String letter) {
        // Only the first empty blank, in left-to-right order, takes the letter; if all blanks are
        // filled the tap does nothing.
        for (int i = 0; i < blankIndexes.size(); i++) {
            final TextView textView = (TextView) rootView.findViewWithTag("editableLetter" + blankIndexes.get(i));
            if (textView.getText().toString().isEmpty()) {
                textView.setText(letter);
                final String currentAnswer = currentAnswer();
                // Compared case-insensitively with the full word; on a match the card submits
                // itself without the check button.
                if (currentAnswer.toLowerCase().equals(sourceWord.toLowerCase())) {
                    disableControls();
                    cardCallback.showCard(sourceWord.toLowerCase(), currentAnswer.toLowerCase(), idKeyItem, instantFeedback, lessonCard.hasImage());
                }
                break;
            }

        }
    }

    private void eraseLastLetter() {
        // Walks the blanks from the right and clears only the last filled one; with none filled,
        // nothing changes.
        for (int i = blankIndexes.size() - 1; i >= 0; i--) {
            final TextView textView = (TextView) rootView.findViewWithTag("editableLetter" + blankIndexes.get(i));
            if (!textView.getText().toString().isEmpty()) {
                textView.setText("");
                break;
            }
        }
    }

    private void checkAnswer() {
        boolean isMissing = false;
        // Empty blanks are highlighted and filled ones reset to grey, so repeated checks refresh
        // the marks.
        for (int i = 0; i < blankIndexes.size(); i++) {
            final TextView textView = (TextView) rootView.findViewWithTag("editableLetter" + blankIndexes.get(i));
            if (textView.getText().toString().isEmpty()) {
                textView.setBackgroundColor(getResources().getColor(R.color.prcompal_empty_letter));
                isMissing = true;
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.grey_100));
            }
        }
        if (isMissing) {
            Toast.makeText(getActivity(), getString(R.string.card_prcompal_incomplete), Toast.LENGTH_SHORT).show();
        } else {
            String userAnswer = currentAnswer();
            disableControls();
            cardCallback.showCard(sourceWord.toLowerCase(), userAnswer.toLowerCase(), idKeyItem, instantFeedback, lessonCard.hasImage());
        }
    }

    private String currentAnswer() {
        // One character per cell, so the string lines up with the configuration; empty blanks read
        // as spaces and the hidden space cells give their space.
        char[] charAnswer = new char[letterCount];
        for (int i = 0; i < letterCount; i++) {
            final TextView textView = (TextView) rootView.findViewWithTag("editableLetter" + i);
            charAnswer[i] = (textView.getText().toString().isEmpty()) ? ' ' : textView.getText().charAt(0);
        }

        return new String(charAnswer);
    }

    @Override
    protected void disableControls() {
        // Every keyboard row is disabled too, including the phone backspace button.
        soundButton.setEnabled(false);
        eraseButton.setEnabled(false);
        checkButton.setEnabled(false);
        for (int i = 0; i < answerTable.getChildCount(); i++) {
            TableRow row = (TableRow) answerTable.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) row.getChildAt(j).setEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Replays the audio each time the card becomes visible; the null view means there is
            // no spin animation.
            if (soundLoaded) {
                playSound(idKeyItem, null);
            }
        }
    }

    @Override
    public void showHint(Activity activity) {
        // Waits for the word to load, so the tutorial points at a built keyboard.
        if (!isReady()) {
            Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        // Three tooltips in order, on the sound button, the keyboard and the check button, each
        // placed at the horizontal centre of its view.
        NavigationHelper.showTutorial(activity,
                NavigationHelper.buildTooltip(activity, soundButton,
                        R.string.card_hint_audio_title,
                        R.string.card_hint_audio_description,
                        soundButton.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, answerTable,
                        R.string.card_hint_keyboard_title,
                        R.string.card_hint_keyboard_description,
                        answerTable.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, checkButton,
                        R.string.card_hint_check_title,
                        R.string.card_hint_check_description,
                        checkButton.getWidth() / 2));
    }
}
