/*
 * Runs a lesson card on which the learner chooses one of three options, each shown as text, as
 * text with an image, or with audio. The card type selects the mode: for "PRMIIAMA" cards the
 * options show source graphemes, the title shows the target grapheme, and audio hints are loaded.
 * onViewCreated shuffles the key item with two distractor keys into the optionKeys field and binds
 * a button to each slot. It then zips the three word lookups, the three image URLs (or hides the
 * web views), and the three audios. Readiness is reported through cardCallback as soon as the
 * words arrive. The title comes from whichever loaded word carries the key item's id.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import io.reactivex.Single;
import io.reactivex.Maybe;
import it.sephiroth.android.library.tooltip.Tooltip;

public class PrmiCardFragment extends BaseCardFragment implements HintProvider {

    private LessonCard lessonCard;
    /**
     * True only when the card type is exactly "PRMIIAMA"; it switches which grapheme goes on
     * options versus title and whether audio is loaded.
     */
    private boolean isPrmiama;
    private String idKeyItem;
    private TextView titleTextView;
    private TextView textOption1;
    private TextView textOption2;
    private TextView textOption3;
    /**
     * Shuffled option keys shared by the word, image and audio loaders; slot i feeds button, text,
     * image and audio hint i+1.
     */
    private String[] optionKeys;
    private ImageView questionHint;
    private ImageView imageOption1;
    private ImageView imageOption2;
    private ImageView imageOption3;
    private Button option1Button;
    private Button option2Button;
    private Button option3Button;
    private TextView noImageText1;
    private TextView noImageText2;
    private TextView noImageText3;
    private WebView webView1;
    private WebView webView2;
    private WebView webView3;
    private ImageView audioHint1;
    private ImageView audioHint2;
    private ImageView audioHint3;

    /**
     * Stores the JSON under "jsonData", the key onCreateView reads; PrmauCardFragment uses
     * "jsonCardData" instead.
     */
    public static PrmiCardFragment newInstance(String jsonData, int position) {
        Bundle arguments = new Bundle();
        arguments.putString("jsonData", jsonData);
        arguments.putInt("cardPosition", position);

        PrmiCardFragment fragment = new PrmiCardFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection precedes super.onAttach as dagger-android prescribes, so gson is available
        // when onCreateView parses.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.card_prmi_item, container, false);
        String jsonData = BundleUtils.getStringOrDefault(this.getArguments(), "jsonData", "");

        try {
            this.lessonCard = gson.fromJson(jsonData, LessonCard.class);
        } catch (Exception ex) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrmiama = lessonCard.getCatCardType().equals("PRMIIAMA");

        titleTextView = view.findViewById(R.id.prmi_title_text_view);
        questionHint = view.findViewById(R.id.prmi_question_hint);
        textOption1 = view.findViewById(R.id.prmi_text_option_1);
        imageOption1 = view.findViewById(R.id.prmi_image_option_1);
        option1Button = view.findViewById(R.id.prmi_button_option_1);
        audioHint1 = view.findViewById(R.id.prmi_audio_hint_1);
        textOption2 = view.findViewById(R.id.prmi_text_option_2);
        imageOption2 = view.findViewById(R.id.prmi_image_option_2);
        option2Button = view.findViewById(R.id.prmi_button_option_2);
        audioHint2 = view.findViewById(R.id.prmi_audio_hint_2);
        textOption3 = view.findViewById(R.id.prmi_text_option_3);
        imageOption3 = view.findViewById(R.id.prmi_image_option_3);
        option3Button = view.findViewById(R.id.prmi_button_option_3);
        audioHint3 = view.findViewById(R.id.prmi_audio_hint_3);
        webView1 = view.findViewById(R.id.prmi_web_view_1);
        webView2 = view.findViewById(R.id.prmi_web_view_2);
        webView3 = view.findViewById(R.id.prmi_web_view_3);
        noImageText1 = view.findViewById(R.id.prmi_no_image_text_1);
        noImageText2 = view.findViewById(R.id.prmi_no_image_text_2);
        noImageText3 = view.findViewById(R.id.prmi_no_image_text_3);

        // Instant feedback only when the config equals "INSTAN"; null means not instant.
        boolean isInstant = lessonCard.getCatFeedbackConf() != null && lessonCard.getCatFeedbackConf().equals("INSTAN");
        idKeyItem = lessonCard.getIdKeyItem();

        // The key item is placed among the options, so one slot normally holds the answer that
        // showMatchingWord later finds.
        String[] optionKeys = new String[]{
                lessonCard.getIdKeyItem(),
                lessonCard.getOptionDictWord1(),
                lessonCard.getOptionDictWord2()
        };

        shuffleArray(optionKeys);

        // Must be stored before loadOptionWords and the image and audio loads, which read this
        // field rather than the local array.
        this.optionKeys = optionKeys;

        // Listeners capture the shuffled key, the instant flag and hasImage at creation time.
        option1Button.setOnClickListener(showAlert(
                idKeyItem, this.optionKeys[0], isInstant, lessonCard.hasImage()
        ));
        option2Button.setOnClickListener(showAlert(
                idKeyItem, this.optionKeys[1], isInstant, lessonCard.hasImage()
        ));
        option3Button.setOnClickListener(showAlert(
                idKeyItem, this.optionKeys[2], isInstant, lessonCard.hasImage()
        ));

        // Words always load; images load only for cards with an image, otherwise the three web
        // views are removed from layout.
        loadOptionWords();
        if (lessonCard.hasImage()) {
            loadOptionImages();
        } else {
            hideWebViews();
        }

        // Audio hints are fetched only in PRMIIAMA mode; otherwise the audio hint views are left
        // untouched.
        if (isPrmiama) loadAudioHints();
        questionHint.setOnClickListener(this::showQuestionHint);
    }

    private void showQuestionHint(View v) {
        NavigationHelper.showTooltip(
                getActivity(),
                questionHint,
                getResources().getString(R.string.card_select_hint_question),
                Tooltip.Gravity.BOTTOM,
                4000L,
                true
        );
    }

    /**
     * With an image, the text goes under the image. Without one, the no-image text is shown, the
     * image becomes INVISIBLE so it keeps its space, and the image caption is GONE. isReady
     * accepts either state.
     */
    private void showTextOption(String option, TextView noImageText, TextView optionText, ImageView optionImage) {
        if (lessonCard.hasImage()) {
            optionText.setText(option);
        } else {
            noImageText.setText(option);
            noImageText.setVisibility(View.VISIBLE);
            optionImage.setVisibility(View.INVISIBLE);
            optionText.setVisibility(View.GONE);
        }
    }

    private void loadOptionWords() {
        Single<Word> fo1 = loadWord(this.optionKeys[0]);
        Single<Word> fo2 = loadWord(this.optionKeys[1]);
        Single<Word> fo3 = loadWord(this.optionKeys[2]);
        PrmiCardFragment fragment = this;

        // zip waits for all three words and keeps slot order, so words[i] matches optionKeys[i];
        // any failed lookup goes to handleWordError and nothing is shown.
        io.reactivex.disposables.Disposable disposable = Single.zip(
                fo1, fo2, fo3,
                (o1, o2, o3) -> fragment.toWordArray(o1, o2, o3)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onWordsLoaded, this::handleWordError);

        this.disposables.add(disposable);
    }

    /**
     * Readiness is reported as soon as all three words arrive, without checking isReady first;
     * completed stays false if onCardReady returns false, so a later load could ask again.
     */
    private void onWordsLoaded(Word[] words) throws Exception {
        if (!this.completed) {
            this.completed = cardCallback.onCardReady(cardPosition);
        }
        // Runs after the readiness report, so the callback fires before the options are on screen.
        showWords(words);
    }

    private void loadOptionImages() {
        Maybe<String> mo1 = loadImageUrl(this.optionKeys[0]);
        Maybe<String> mo2 = loadImageUrl(this.optionKeys[1]);
        Maybe<String> mo3 = loadImageUrl(this.optionKeys[2]);
        combineStrings(mo1, mo2, mo3);
    }

    private void hideWebViews() {
        webView1.setVisibility(View.GONE);
        webView2.setVisibility(View.GONE);
        webView3.setVisibility(View.GONE);
    }

    private void combineStrings(Maybe<String> url0, Maybe<String> url1, Maybe<String> url2) {
        PrmiCardFragment fragment = this;

        // Maybe.zip emits only if all three URLs are present; if any lookup completes empty,
        // nothing is emitted and the web views keep their state, while an error goes to
        // handleImageError.
        io.reactivex.disposables.Disposable disposable = Maybe.zip(
                url0, url1, url2, (a, b, c) -> fragment.toStringArray(a, b, c)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe( urls -> fragment.loadWebViewOption(urls), this::handleImageError);

        this.disposables.add(disposable);
    }

    private String[] toStringArray(String a, String b, String c) {
        return new String[]{ a, b, c };
    }

    private void loadWebViewOption(String[] urls) {
        // Each URL is paired with the image view and web view of the same slot.
        displayImage(urls[0], imageOption1, webView1);
        displayImage(urls[1], imageOption2, webView2);
        displayImage(urls[2], imageOption3, webView3);
    }

    private Word[] toWordArray(Word a, Word b, Word c) {
        return new Word[]{ a, b, c };
    }

    private void showWords(Word[] words) {
        showMatchingWord(words);
        // PRMIIAMA options use the source grapheme and other cards the target grapheme, the
        // reverse of showTabletTitle.
        showTextOption(isPrmiama ? words[0].getGraphemeSource() : words[0].getGraphemeTarget(), noImageText1, textOption1, imageOption1);
        showTextOption(isPrmiama ? words[1].getGraphemeSource() : words[1].getGraphemeTarget(), noImageText2, textOption2, imageOption2);
        showTextOption(isPrmiama ? words[2].getGraphemeSource() : words[2].getGraphemeTarget(), noImageText3, textOption3, imageOption3);
    }

    /**
     * Every slot is checked with no early exit; if two slots carried the key id, for example slots
     * 0 and 2, the title would be set twice and words[2] would remain.
     */
    private void showMatchingWord(Word[] words) {
        if (words[0].getIdDictionaryWord().equals(this.idKeyItem))
            this.showWordTitle(words[0]);

        if (words[1].getIdDictionaryWord().equals(this.idKeyItem))
            this.showWordTitle(words[1]);

        if (words[2].getIdDictionaryWord().equals(this.idKeyItem))
            this.showWordTitle(words[2]);
    }

    private void loadAudioHints() {
        Single<String> audio1 = this.loadAudio(this.optionKeys[0]);
        Single<String> audio2 = this.loadAudio(this.optionKeys[1]);
        Single<String> audio3 = this.loadAudio(this.optionKeys[2]);
        PrmiCardFragment fragment = this;

        // Audio is zipped in slot order so urls[i] belongs to button i+1; any failure goes to
        // handleAudioError and no hint is enabled.
        io.reactivex.disposables.Disposable disposable = Single.zip(
                audio1, audio2, audio3,
                (a, b, c) -> fragment.toStringArray(a, b, c)
                ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setAudioHints, this::handleAudioError);

        this.disposables.add(disposable);
    }

    /**
     * Unlike the audio card, enabling the sounds here does not affect readiness, which was already
     * reported when the words loaded.
     */
    private void setAudioHints(String[] urls) {
        enableSound(urls[0], audioHint1);
        enableSound(urls[1], audioHint2);
        enableSound(urls[2], audioHint3);
    }

    private void showWordTitle(Word word) {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            showTabletTitle(word);
            return;
        }

        // On phones, isPrmiama is passed on so setQuestionText can pick the matching form of the
        // word.
        setQuestionText(titleTextView, word, isPrmiama);
    }

    /**
     * Both branches use the same format string; PRMIIAMA titles show the target grapheme and other
     * titles the source grapheme.
     */
    private void showTabletTitle(Word word) {
        String wordTitle;
        if (isPrmiama) {
            wordTitle = String.format(
                    getResources().getString(R.string.card_prmiama_question),
                    word.getGraphemeTarget()
            );
            titleTextView.setText(Html.fromHtml(wordTitle));
        } else {
            wordTitle = String.format(
                    getResources().getString(R.string.card_prmiama_question),
                    word.getGraphemeSource()
            );
            titleTextView.setText(Html.fromHtml(wordTitle));
        }
    }

    @Override
    protected void disableControls() {
        // Only the buttons and option images are disabled; the audio hints are left as they are.
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        imageOption1.setEnabled(false);
        imageOption2.setEnabled(false);
        imageOption3.setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        // Each slot counts as filled when its caption has text (image layout) or its no-image text
        // is visible (text-only layout).
        return  (!TextUtils.isEmpty(textOption1.getText()) || noImageText1.getVisibility() == View.VISIBLE) &&
                (!TextUtils.isEmpty(textOption2.getText()) || noImageText2.getVisibility() == View.VISIBLE) &&
                (!TextUtils.isEmpty(textOption3.getText()) || noImageText3.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showHint(Activity activity) {
        if (!isReady()) {
            Toast.makeText(
                    activity,
                    R.string.card_hint_wait,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // Two tutorial steps, the title and the first button, with the button step given half its
        // width (a 200 px button gives 100).
        NavigationHelper.showTutorial(
                activity,
                NavigationHelper.buildStyledTooltip(
                        activity,
                        titleTextView,
                        R.string.card_hint_selection_title,
                        R.string.card_hint_multiple_image_desc,
                        titleTextView.getWidth(),
                        titleTextView.getHeight()
                ),
                NavigationHelper.buildTooltip(
                        activity,
                        option1Button,
                        R.string.card_hint_select_title,
                        R.string.card_hint_select_description,
                        (option1Button.getWidth()) / 2
                )
        );
    }
}
