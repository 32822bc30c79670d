/*
 * Runs a lesson card on which three audio clips are offered and the learner picks one of three
 * buttons for the shown word. onCreateView parses the card from the JSON argument. onViewCreated
 * then shuffles the card's key item together with two distractor word keys, and starts two
 * background loads: the question word and the three option audios. It also binds each button to
 * the key in its slot. After the audio zip delivers, the card reports itself ready once through
 * the shared completed flag and cardCallback. Until all three audio hint views are visible, hint
 * requests get a toast instead of the tutorial.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.Single;
import it.sephiroth.android.library.tooltip.Tooltip;

public class PrmauCardFragment extends BaseCardFragment implements HintProvider {

    private LessonCard lessonCard;
    private ImageView questionHint;
    private TextView titleTextView;
    private ImageView audioHint1;
    private ImageView audioHint2;
    private ImageView audioHint3;
    private Button option1Button;
    private Button option2Button;
    private Button option3Button;
    /**
     * Key of the item the card asks about; it loads the title word, and every button listener
     * receives it together with that button's own option key.
     */
    private String idKeyItem;


    /**
     * The JSON goes under "jsonCardData", the key onCreateView reads back; PrmiCardFragment uses
     * "jsonData" instead, so the two factories are not interchangeable.
     */
    public static PrmauCardFragment newInstance(String jsonData, int position) {
        Bundle arguments = new Bundle();
        arguments.putString("jsonCardData", jsonData);
        arguments.putInt("cardPosition", position);

        PrmauCardFragment fragment = new PrmauCardFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, the order dagger-android prescribes, so injected
        // fields such as gson exist before the base lifecycle runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.card_prmau_item, container, false);
        // A missing argument yields an empty string rather than null before parsing.
        String jsonData = BundleUtils.getStringOrDefault(this.getArguments(), "jsonCardData", "");

        try {
            this.lessonCard = gson.fromJson(jsonData, LessonCard.class);
        } catch (Exception ex) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        idKeyItem = lessonCard.getIdKeyItem();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = view.findViewById(R.id.prmau_title_text_view);
        questionHint = view.findViewById(R.id.prmau_question_hint);
        audioHint1 = view.findViewById(R.id.prmau_audio_hint_1);
        audioHint2 = view.findViewById(R.id.prmau_audio_hint_2);
        audioHint3 = view.findViewById(R.id.prmau_audio_hint_3);
        option1Button = view.findViewById(R.id.prmau_button_option_1);
        option2Button = view.findViewById(R.id.prmau_button_option_2);
        option3Button = view.findViewById(R.id.prmau_button_option_3);

        // Slot i of this array drives audio hint i+1 and button i+1 alike, so the sound and the
        // button in one position always refer to the same key after shuffling.
        String[] optionKeys = new String[]{
                lessonCard.getIdKeyItem(),
                lessonCard.getOptionDictWord1(),
                lessonCard.getOptionDictWord2()
        };

        shuffleArray(optionKeys);

        // Feedback is instant only when the config equals "INSTAN"; a null config counts as not
        // instant.
        boolean isInstant = lessonCard.getCatFeedbackConf() != null && lessonCard.getCatFeedbackConf().equals("INSTAN");
        loadQuestionWord();
        loadOptionAudio(optionKeys);

        // Each listener is built now, so the shuffled key, the instant flag and hasImage are fixed
        // per button at view creation.
        option1Button.setOnClickListener(showAlert(
                idKeyItem, optionKeys[0], isInstant, lessonCard.hasImage()
        ));
        option2Button.setOnClickListener(showAlert(
                idKeyItem, optionKeys[1], isInstant, lessonCard.hasImage()
        ));
        option3Button.setOnClickListener(showAlert(
                idKeyItem, optionKeys[2], isInstant, lessonCard.hasImage()
        ));

        questionHint.setOnClickListener(this::showQuestionHint);
    }

    private void showQuestionHint(View v) {
        // Shows the select-audio prompt below the question icon for 4000 ms.
        NavigationHelper.showTooltip(
                getActivity(),
                questionHint,
                getResources().getString(R.string.card_select_audio_question),
                Tooltip.Gravity.BOTTOM,
                4000L,
                true
        );
    }

    private void loadQuestionWord() {
        // The word lookup runs on the io scheduler and its result is delivered on the main thread;
        // the disposable joins the shared container so it can be cancelled with the others.
        io.reactivex.disposables.Disposable disposable = loadWord(idKeyItem)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showQuestion, this::handleWordError);
        this.disposables.add(disposable);
    }

    private void showQuestion(Word word) {
        // Tablets get an HTML-formatted title built from the target grapheme; other devices go
        // through setQuestionText with true.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            String wordTitle = String.format(
                    getResources().getString(R.string.card_prmiama_question),
                    word.getGraphemeTarget()
            );

            titleTextView.setText(Html.fromHtml(wordTitle));
            return;
        }
        setQuestionText(titleTextView, word, true);
    }

    private void loadOptionAudio(String[] optionKeys) {
        Single<String> audio0 = loadAudio(optionKeys[0]);
        Single<String> audio1 = loadAudio(optionKeys[1]);
        Single<String> audio2 = loadAudio(optionKeys[2]);
        combineAudio(audio0, audio1, audio2);
    }

    private void combineAudio(Single<String> audio0, Single<String> audio1, Single<String> audio2) {
        // zip emits only after all three audio lookups succeed, keeping argument order so audio[i]
        // matches optionKeys[i]; if any one fails, handleAudioError runs and no hint is enabled.
        io.reactivex.disposables.Disposable disposable = Single.zip(audio0, audio1, audio2, PrmauCardFragment::toStringArray)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setAudioHints, this::handleAudioError);
        disposables.add(disposable);
    }

    private static String[] toStringArray(String a, String b, String c) {
        return new String[]{a, b, c};
    }

    private void setAudioHints(String[] audio) {
        enableSound(audio[0], audioHint1);
        enableSound(audio[1], audioHint2);
        enableSound(audio[2], audioHint3);
        // Runs after the three enableSound calls so that isReady sees the hint views in their
        // updated state.
        markCompleted();
    }

    // Reports the card as ready once all option audios are shown
    private void markCompleted() {
        // completed only turns true when onCardReady returns true, so a false answer lets a later
        // call try again.
        if (!this.isReady() || this.completed) {
            return;
        }
        this.completed = cardCallback.onCardReady(cardPosition);
    }

    @Override
    protected void disableControls() {
        // Both the audio hints and the answer buttons are locked.
        audioHint1.setEnabled(false);
        audioHint2.setEnabled(false);
        audioHint3.setEnabled(false);
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        // Readiness is judged only by the three audio hint views being visible.
        return audioHint1.getVisibility() == View.VISIBLE &&
               audioHint2.getVisibility() == View.VISIBLE &&
               audioHint3.getVisibility() == View.VISIBLE;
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

        // Three tutorial steps: the title, the first audio hint and the first button; the audio
        // step gets two thirds of its width (a 90 px hint gives 60) and the button step half (200
        // px gives 100).
        NavigationHelper.showTutorial(
                activity,
                NavigationHelper.buildStyledTooltip(
                        activity,
                        titleTextView,
                        R.string.card_hint_multiple_audio_title,
                        R.string.card_hint_multiple_audio_desc,
                        titleTextView.getWidth(),
                        titleTextView.getHeight()
                ),
                NavigationHelper.buildTooltip(
                        activity,
                        audioHint1,
                        R.string.card_hint_audio_title,
                        R.string.card_hint_audio_description,
                        (audioHint1.getWidth() * 2) / 3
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
