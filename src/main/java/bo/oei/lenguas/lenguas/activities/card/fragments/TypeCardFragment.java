/*
 * Shows a typing card: the learner builds the answer word from shuffled letter buttons, and it is
 * compared with the expected spelling. onCreateView only parses the lesson JSON from the arguments
 * into fields. onViewCreated binds the views and starts two async loads, the word and its audio,
 * and both deliver on the main thread. When the word arrives, bindWord picks the answer from the
 * card type, builds the letter buttons, attaches a watcher that submits once the typed text
 * matches, and reports the card ready. The check button submits whatever has been typed,
 * case-insensitively.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

import java.util.Collections;
import java.util.List;

public class TypeCardFragment extends BaseCardFragment implements HintProvider {

    private String itemId;
    private boolean hasImage;
    private String cardType;
    private boolean instantFeedback;
    private ImageView imageView;
    private TextView noImageText;
    private WebView webView;
    private ImageView audioHint;
    private ImageView questionHint;
    private Button checkButton, eraseButton;
    private EditText answerInput;
    /**
     * Lowercased answer, null until the word loads. isReady reads it, so hints and readiness wait
     * for the word.
     */
    private String expectedAnswer;
    private TableLayout buttonsTable;
    private TextView titleView;

    /**
     * This fragment stores its JSON under "json_data", which must match the key read in
     * onCreateView.
     */
    public static TypeCardFragment newInstance(String itemJson, int cardPosition){
        Bundle bundle=new Bundle();
        bundle.putString("json_data", itemJson);
        bundle.putInt("cardPosition", cardPosition);

        TypeCardFragment newFragment=new TypeCardFragment();

        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.card_prtr_item, container, false);

        // Missing arguments or a missing key give an empty string instead of null.
        final String itemJson = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");

        LessonCard item;
        // If parsing throws, an error is shown and the base view is returned, and the fields below
        // stay unset.
        try {
            item = gson.fromJson(itemJson, LessonCard.class);
        } catch (Exception e) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        itemId = item.getIdKeyItem();
        hasImage = item.hasImage();
        // True only when the feedback setting is exactly "INSTAN". A null setting gives false.
        instantFeedback = item.getCatFeedbackConf() != null && item.getCatFeedbackConf().equals("INSTAN");
        cardType = item.getCatCardType();

        return view;
    }

    /**
     * Views are bound here, after onCreateView has set cardType. loadAudioHint reads cardType, so
     * this order must hold.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.prtr_title_text_view);
        questionHint = view.findViewById(R.id.prtr_question_hint);
        imageView = view.findViewById(R.id.prtr_image_view);
        audioHint = view.findViewById(R.id.prtr_audio_hint);
        answerInput = view.findViewById(R.id.prtr_edit_text);
        buttonsTable = view.findViewById(R.id.prtr_buttons_table);
        eraseButton = view.findViewById(R.id.prtr_erase_button);
        checkButton = view.findViewById(R.id.prtr_check_button);
        webView = view.findViewById(R.id.prtr_web_view);
        noImageText = view.findViewById(R.id.prtr_no_image_text);

        loadWord();
        loadAudioHint();
        // The erase button calls eraseLastChar, which removes the last typed character.
        eraseButton.setOnClickListener(this::onEraseClicked);
        questionHint.setOnClickListener(this::showKeyboardTooltip);
    }

    private void onEraseClicked(View view) {
        eraseLastChar();
    }

    private void showKeyboardTooltip(View view) {
        NavigationHelper.showTooltip(getActivity(), questionHint,
                getResources().getString(R.string.card_word_keyboard_question), Tooltip.Gravity.BOTTOM, 4000L, true);
    }

    private void eraseLastChar() {
        // Removes one character from the end: "casa" has length 4, delete(3, 4) leaves "cas".
        // Empty input is left as it is.
        final int length = answerInput.getText().length();
        if (length <= 0) {
            return;
        }

        answerInput.getText().delete(length - 1, length);
    }

    /**
     * With an image, the item's image is loaded. Without one, the given text replaces the image
     * and the web view is collapsed.
     */
    private void showAnswerText(String answerText) {
        if (hasImage) {
            loadImage(itemId, imageView, webView);
        } else {
            noImageText.setText(answerText);
            noImageText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void loadWord() {
        Disposable disposable = loadWord(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindWord,
                        this::handleWordError);
        disposables.add(disposable);
    }

    private void bindWord(Word word) {
        showQuestion(word);
        expectedAnswer = prepareAnswer(word);
        // The watcher holds its own copy of the expected answer and submits as soon as the input
        // matches it.
        answerInput.addTextChangedListener(new AnswerWatcher(expectedAnswer));
        checkButton.setOnClickListener(this::onCheckClicked);
        // The target grapheme is shown only when the card has no image.
        showAnswerText(word.getGraphemeTarget());
        // This runs after expectedAnswer is set, so isReady can already be true here.
        notifyReady();
    }

    private void onCheckClicked(View view) {
        submitAnswer(expectedAnswer);
    }

    /**
     * "PRTRTEAM" expects the target grapheme and other types expect the source grapheme. Letter
     * buttons are built from the text as given, while the returned answer is lowercased. Typed
     * text is also lowercased before comparison, so "Casa" matches "casa".
     */
    private String prepareAnswer(Word word) {
        final String answer = cardType.equals("PRTRTEAM") ? word.getGraphemeTarget() : word
                .getGraphemeSource();
        buildLetterButtons(answer);
        return answer.toLowerCase();
    }

    private void loadAudioHint() {
        // Only "PRTRTEAM" enables the audio hint. enableAudioHint ignores every other type.
        final boolean targetToSource = cardType.equals("PRTRTEAM");
        loadWordAudio(targetToSource);
    }

    /**
     * The flag is captured in the success lambda. Load errors go to handleAudioError.
     */
    private void loadWordAudio(final boolean targetToSource) {
        Disposable disposable = loadAudio(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audioUrl -> onAudioLoaded(targetToSource, audioUrl),
                        this::handleAudioError);
        disposables.add(disposable);
    }

    private void onAudioLoaded(boolean targetToSource, String audioUrl) throws Exception {
        enableAudioHint(targetToSource);
    }

    private void enableAudioHint(boolean targetToSource) {
        if (!targetToSource) {
            return;
        }
        enableSound(itemId, audioHint);
    }

    private void notifyReady() {
        if (!isReady() || completed) {
            return;
        }
        // completed takes the callback's return value. A false result lets a later call report
        // again.
        completed = cardCallback.onCardReady(cardPosition);
    }

    /**
     * On a tablet the title always shows the formatted question. It includes a grapheme only when
     * there is an image (source for "PRTRTEAM", target otherwise), and an empty string fills the
     * format without one. A phone with an image uses setQuestionText with the flag true for
     * "PRTRTEMA". A phone without an image hides the title with GONE, collapsing its space.
     */
    private void showQuestion(Word word) {
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        if (isTablet) {
            final String text = hasImage ? (cardType.equals("PRTRTEAM") ? word.getGraphemeSource()
                    : word.getGraphemeTarget()) : "";
            final int question = cardType.equals("PRTRTEAM")
                    ? R.string.card_prtrteam_question : R.string.card_prtrtema_question;
            titleView.setText(Html.fromHtml(String.format(getResources().getString(question), text)));
        } else if (hasImage) {
            setQuestionText(titleView, word, cardType.equals("PRTRTEMA"));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHint(Activity activity) {
        if (!isReady()) {
            // Before the word loads, a wait message is shown through wordRepository instead of the
            // tutorial.
            wordRepository.showMessage(R.string.card_hint_wait);

            return;
        }

        // The tutorial has three steps: the question or the image, the letter table, then the
        // check button. With an image the first step targets the title at its full size, and
        // otherwise it targets the image view. The other tooltips are half their view's width, so
        // a 400 px table gives 200.
        NavigationHelper.showTutorial(activity,
                hasImage
                        ? NavigationHelper.buildStyledTooltip(activity, titleView,
                        R.string.card_hint_translate_title, R.string.card_hint_translate_description,
                        titleView.getWidth(), titleView.getHeight())
                        : NavigationHelper.buildTooltip(activity, imageView,
                        R.string.card_hint_translate_title, R.string.card_hint_translate_description,
                        imageView.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, buttonsTable,
                        R.string.card_hint_keyboard_title, R.string.card_hint_keyboard_description,
                        buttonsTable.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, checkButton,
                        R.string.card_hint_check_title, R.string.card_hint_check_description,
                        checkButton.getWidth() / 2));
    }

    /**
     * Submits automatically when the lowercased input equals the expected answer exactly. A prefix
     * or extra characters do nothing. With expected "casa", typing "Cas" and then "a" gives "casa"
     * and submits.
     */
    private class AnswerWatcher implements TextWatcher {

        private final String expected;

        private AnswerWatcher(String expected) {
            this.expected = expected;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String text = String.valueOf(s.toString().toLowerCase());
            if (!text.equals(expected)) {
                return;
            }
            submitAnswer(expected);
        }
    }

    /**
     * Both the check button and the watcher end here. The callback gets the expected answer, the
     * lowercased input, the item id and both flags. Check and erase are then disabled.
     */
    private void submitAnswer(String expected) {
        cardCallback.onAnswerSubmitted(expected, answerInput.getText().toString().toLowerCase(), itemId,
                instantFeedback, hasImage);
        disableControls();
    }

    @Override
    protected void disableControls() {
        checkButton.setEnabled(false);
        eraseButton.setEnabled(false);
    }

    /**
     * Rows hold letter_buttons_count buttons each. With a count of 5 and 7 letters, the first row
     * gets 5 and the second gets 2. When the letter count is an exact multiple, such as 5, a
     * trailing empty row is added. Letter order is random on each build.
     */
    private void buildLetterButtons(String expectedAnswer) {
        final List<Character> characters = uniqueChars(expectedAnswer);

        Collections.shuffle(characters);

        TableRow row = addRow(buttonsTable, true);

        for (int i = 0; i < characters.size(); i++) {
            final Button button = (Button) getLayoutInflater().inflate(R.layout.template_card_button, null);

            setSquareLayout(button, R.dimen.card_prtr_button_size,
                    R.dimen.card_prtr_x_button_margin, R.dimen.card_prtr_y_button_margin);

            final String letter = String.valueOf(characters.get(i));

            button.setText(letter);

            row.addView(button);

            // Clicking appends the letter to the input, which runs the watcher, so the final
            // correct letter submits the answer.
            button.setOnClickListener(v -> appendLetter(letter, v));

            // Start another row when the button count is a multiple of the maximum buttons per row
            final int number = i + 1;
            if (number % getResources().getInteger(R.integer.letter_buttons_count) == 0) {
                row = addRow(buttonsTable, true);
            }
        }
    }

    private void appendLetter(String letter, View v) {
        answerInput.append(letter);
    }

    @Override
    protected boolean isReady() {
        // An empty answer keeps the card not ready, the same as a word that has not loaded yet.
        return !TextUtils.isEmpty(expectedAnswer);
    }
}
