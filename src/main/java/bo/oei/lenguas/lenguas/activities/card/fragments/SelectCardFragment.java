/*
 * Shows a multiple-choice card: the correct item id and up to three other word ids go onto four
 * buttons, and each button's text loads asynchronously. The card counts as ready once the word
 * whose id matches the correct item has arrived. Lesson data is a JSON string from the arguments,
 * parsed with the inherited gson. The card type string decides which word field fills the buttons,
 * the title and the text shown in place of a missing image. Answer clicks use listeners built by
 * the inherited showAlert, and every subscription is added to the inherited disposables.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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

public class SelectCardFragment extends BaseCardFragment implements HintProvider {

    /**
     * Id of the correct word. checkAnswer compares each loaded word's id with it, so it must be
     * set before bindOptions starts any load.
     */
    private String itemId;
    private boolean hasImage;
    /**
     * True only when the feedback setting is exactly "INSTAN". A null setting gives false.
     */
    private boolean instantFeedback;
    private String cardType;
    /**
     * Becomes true when the correct word's data arrives. isReady returns it, so words that arrive
     * earlier never make the card ready on their own.
     */
    private boolean keyWordLoaded = false;
    private TextView noImageText;
    private Button firstButton, secondButton, thirdButton, fourthButton;
    private ImageView imageView;
    private WebView webView;
    private ImageView audioHint;
    private ImageView questionHint;
    private TextView titleView;

    /**
     * The argument keys written here must match the ones read back in onCreateView.
     */
    public static SelectCardFragment newInstance(String itemJson, int cardPosition){
        Bundle bundle=new Bundle();
        bundle.putString("jsonData", itemJson);
        bundle.putInt("cardPosition", cardPosition);

        SelectCardFragment selectCardFragment=new SelectCardFragment();

        selectCardFragment.setArguments(bundle);
        return selectCardFragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so injected fields are set before any later
        // lifecycle step reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.card_prse_item, container, false);

        // Missing arguments or a missing key give an empty string instead of null.
        final String itemJson = BundleUtils.getStringOrDefault(getArguments(), "jsonData", "");

        LessonCard item;
        // If parsing throws, an error is shown and the base view is returned, and none of the
        // fields below are set.
        try {
            item = gson.fromJson(itemJson, LessonCard.class);
        } catch (Exception e) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        cardType = item.getCatCardType();
        hasImage = item.hasImage();
        titleView = view.findViewById(R.id.prse_title_text_view);
        questionHint = view.findViewById(R.id.prse_question_hint);
        imageView = view.findViewById(R.id.prse_image_view);
        audioHint = view.findViewById(R.id.prse_audio_hint);
        firstButton = view.findViewById(R.id.prse_first_button);
        secondButton = view.findViewById(R.id.prse_second_button);
        thirdButton = view.findViewById(R.id.prse_third_button);
        fourthButton = view.findViewById(R.id.prse_fourth_button);
        webView = view.findViewById(R.id.prse_web_view);
        noImageText = view.findViewById(R.id.prse_no_image_text);

        instantFeedback = item.getCatFeedbackConf() != null && item.getCatFeedbackConf().equals("INSTAN");
        itemId = item.getIdKeyItem();

        // Slot 0 holds the correct id and the other slots hold the three options. The array is
        // passed through shuffleArray before binding, so button order follows the array
        // afterwards.
        final String[] words = {item.getIdKeyItem(), item.getOptionDictWord1(), item.getOptionDictWord2(),
                item.getOptionDictWord3()};
        shuffleArray(words);

        bindOptions(words);
        loadImage(itemId, imageView, webView);

        // "PRDEIAAM" cards ask for a definition. Every other type uses the hint question.
        int questionRes = cardType.equals("PRDEIAAM")
                ? R.string.card_select_definition_question
                : R.string.card_select_hint_question;
        this.questionHint.setOnClickListener(v -> showQuestionTooltip(questionRes, v));

        initAudioCallback();

        return view;
    }

    private void showQuestionTooltip(int questionRes, View view) {
        NavigationHelper.showTooltip(getActivity(), questionHint,
                getResources().getString(questionRes), Tooltip.Gravity.BOTTOM, 4000L, true);
    }

    /**
     * "PRSEIAMA" cards load no audio. Every other type loads the item's audio.
     */
    private void initAudioCallback() {
        if (cardType.equals("PRSEIAMA")) {
            return;
        }
        loadWordAudio();
    }

    private void loadWordAudio() {
        // The audio loads on the io scheduler and is delivered on the main thread, because
        // enableSound works on a view. Failures go to handleImageError.
        Disposable disposable = loadAudio(itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWordAudio,
                        this::handleImageError);
        disposables.add(disposable);
    }

    private void showWordAudio(String url) throws Exception {
        enableSound(url, audioHint);
    }

    private void bindOptions(String[] words) {
        bindOption(words[0], firstButton);
        bindOption(words[1], secondButton);
        bindOption(words[2], thirdButton);
        bindOption(words[3], fourthButton);
    }

    /**
     * A null id hides the button with GONE and skips the load and the listener, so a card with
     * fewer options shows fewer buttons.
     */
    private void bindOption(String wordId, Button button) {
        if (wordId == null) {
            button.setVisibility(View.GONE);

            return;
        }

        loadOptionWord(wordId, button);
        // The click listener is attached at once, before the word's text has arrived.
        button.setOnClickListener(showAlert(itemId, wordId, instantFeedback, hasImage));
    }

    private void loadOptionWord(String wordId, Button button) {
        Disposable disposable = loadWord(wordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(word -> applyOptionWord(button, word),
                        this::handleWordError);
        disposables.add(disposable);
    }

    private void applyOptionWord(Button button, Word word) throws Exception {
        applyWord(word, button);
    }

    /**
     * checkAnswer runs first so that keyWordLoaded is already set when notifyReady checks isReady.
     * Each word load calls notifyReady, but only loads after the correct word's has arrived can
     * report.
     */
    private void applyWord(Word word, Button button) {
        checkAnswer(word);
        button.setText(getAnswerText(word));
        notifyReady();
    }

    private void checkAnswer(Word word) {
        boolean isCorrect = word.getIdDictionaryWord().equals(itemId);

        if (!isCorrect) {
            return;
        }

        keyWordLoaded = true;
        showQuestionText(word);
        // Used only when the card has no image. "PRSEIAMA" shows the target grapheme, and other
        // types show the source grapheme.
        showTextOnly(
                cardType.equals("PRSEIAMA") ? word.getGraphemeTarget() : word.getGraphemeSource(),
                noImageText,
                imageView
        );
    }

    /**
     * An unknown card type gives the button an empty label.
     */
    private String getAnswerText(Word word) {
        String text = "";

        switch (cardType) {
            case "PRSEIAAM":
                text = word.getGraphemeTarget();
                break;
            case "PRDEIAAM":
                text = word.getMeaningTarget();
                break;
            case "PRSEIAMA":
                text = word.getGraphemeSource();
                break;
        }

        return text;
    }

    private void showTextOnly(String wordText, TextView noImageText, ImageView imageView) {
        if (hasImage) {
            return;
        }
        noImageText.setText(wordText);
        noImageText.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * A tablet with an image shows a full formatted question: "PRSEIAMA" uses the target grapheme
     * and the other two types use the source grapheme. A phone with an image uses setQuestionText,
     * with the flag true only for "PRSEIAMA". Without an image the title becomes INVISIBLE,
     * keeping its space, since the word text already shows in noImageText.
     */
    private void showQuestionText(Word word) {
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet && hasImage) {
            switch (cardType) {
                case "PRSEIAAM":
                    titleView.setText(Html.fromHtml(String.format(getResources()
                            .getString(R.string.card_prseiaam_question), word.getGraphemeSource())));
                    break;
                case "PRDEIAAM":
                    titleView.setText(Html.fromHtml(String.format(getResources()
                            .getString(R.string.card_prdeiaam_question), word.getGraphemeSource())));
                    break;
                case "PRSEIAMA":
                    titleView.setText(Html.fromHtml(String.format(getResources()
                            .getString(R.string.card_prseiama_question), word.getGraphemeTarget())));
                    break;

            }

        } else if (!isTablet && hasImage) {
            setQuestionText(titleView, word, cardType.equals("PRSEIAMA"));
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * completed takes the callback's return value. If the callback returns false, a later word
     * load can report again.
     */
    private void notifyReady() {
        if (!isReady() || completed) {
            return;
        }
        completed = cardCallback.onCardReady(cardPosition);
    }

    @Override
    protected void disableControls() {
        // The image view is disabled too, not only the four answer buttons.
        imageView.setEnabled(false);
        firstButton.setEnabled(false);
        secondButton.setEnabled(false);
        thirdButton.setEnabled(false);
        fourthButton.setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        return keyWordLoaded;
    }

    @Override
    public void showHint(Activity activity) {
        // Until the correct word has loaded, a toast asks the user to wait and no tutorial is
        // shown.
        if (!isReady()) {
            Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();

            return;
        }

        // Each tooltip is two thirds the width of its target view: a 300 px wide image gives 200.
        // The widths are 0 if the views have not been laid out yet.
        NavigationHelper.showTutorial(activity,
                NavigationHelper.buildTooltip(activity, imageView,
                        R.string.card_hint_selection_title, R.string.card_hint_selection_description,
                        imageView.getWidth() * 2 / 3),
                NavigationHelper.buildTooltip(activity, secondButton,
                        R.string.card_hint_select_title, R.string.card_hint_select_description,
                        secondButton.getWidth() * 2 / 3));
    }
}
