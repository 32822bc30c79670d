/*
 * Shows an audio question card: a button plays the prompt sound, and the learner picks between two
 * written words, the card's key item and one alternative from the card. onCreateView parses the
 * card JSON, starts the sound load and the word loads in parallel on the io scheduler, and wires
 * both buttons to showAlert with the key item and that button's word. Both loads report back on
 * the main thread through completeIfReady. It asks the card callback about completion only once
 * the sound button and both word texts are visible. Until then, showHint only shows a wait toast.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import it.sephiroth.android.library.tooltip.Tooltip;

public class AudioQuestionFragment extends BaseCardFragment implements HintProvider {

    private Button firstButton;
    private Button secondButton;
    private TextView firstWordText;
    private TextView secondWordText;
    private FloatingActionButton playSoundButton;
    private ImageView questionHintImage;
    /**
     * Set only after the prompt audio URL arrives. setUserVisibleHint reads it to decide whether
     * to autoplay.
     */
    private boolean soundLoaded;
    /**
     * Key of the card's item. It fetches the prompt audio, it is one of the two choices, and every
     * showAlert call is passed it as the first argument.
     */
    private String idKey;

    public AudioQuestionFragment() {
    }

    /**
     * Stores the card JSON under "json_data", which onCreateView parses, and the card's position
     * under "cardPosition".
     */
    public static AudioQuestionFragment newInstance(String jsonStringData, int cardPosition) {

        Bundle args = new Bundle();
        args.putString("json_data", jsonStringData);
        args.putInt("cardPosition", cardPosition);
        AudioQuestionFragment fragment = new AudioQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injects dependencies before super.onAttach, the order AndroidSupportInjection expects
        // for support fragments.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.card_prasauej_item, container, false);

        final String jsonData = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");
        LessonCard card;

        // On a parse failure the error is shown and the base view is returned, so none of the view
        // lookups, loads or listeners below are set up.
        try {
            card = gson.fromJson(jsonData, LessonCard.class);
        } catch (Exception ex) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        questionHintImage = rootView.findViewById(R.id.prasuej_question_hint);
        firstButton = rootView.findViewById(R.id.prasauej_first_button);
        secondButton = rootView.findViewById(R.id.prasauej_second_button);
        firstWordText = rootView.findViewById(R.id.prasauej_no_image_text_1);
        secondWordText = rootView.findViewById(R.id.prasauej_no_image_text_2);
        playSoundButton = rootView.findViewById(R.id.prasauej_play_sound_button);

        soundLoaded = false;
        idKey = card.getIdKeyItem();

        final boolean icAudio = card.hasImage();
        // Instant feedback is on only when the configured feedback type is exactly "INSTAN". The
        // null check keeps a missing value from throwing.
        final boolean instantFeedback = card.getCatFeedbackConf() != null && card.getCatFeedbackConf().equals("INSTAN");

        //sonido
        loadSound();

        // Two choices: index 0 starts as the key item and index 1 as the card's first alternative
        // word. After shuffleArray, the indices decide which button and text show which word.
        String[] words = new String[2];
        words[0] = idKey;
        words[1] =  card.getOptionDictWord1();

        shuffleArray(words);

        loadWords(words[0], words[1]);

        // Each listener receives the key item together with its own button's word, so judging the
        // answer does not depend on where the key ended up after shuffling.
        firstButton.setOnClickListener(showAlert(idKey, words[0], instantFeedback, icAudio));
        secondButton.setOnClickListener(showAlert(idKey, words[1], instantFeedback, icAudio));
        questionHintImage.setOnClickListener(v -> showAudioHint(v));
        return rootView;
    }

    /**
     * Tooltip under the hint icon with the question's instruction text, shown for 4000 ms.
     */
    private void showAudioHint(View v) {
        NavigationHelper.showTooltip(this.getActivity(), questionHintImage, getResources().getString(R.string.card_select_audio_question), Tooltip.Gravity.BOTTOM, 4000L, true);
    }

    /**
     * zip waits for both words and emits them as one pair, so the two texts appear together. If
     * either load fails, handleWordError runs and neither text is shown.
     */
    private void loadWords(String firstId, String secondId) {
        Single<Word> firstWord = loadWord(firstId);
        Single<Word> secondWord = loadWord(secondId);

        Disposable disposable = Single.zip(
                firstWord,
                secondWord,
                (word, word2) -> new Word[]{word, word2})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                words -> {
                    showWords(words);
                },
                this::handleWordError);

        // Kept in the shared disposables next to the sound subscription.
        disposables.add(disposable);
    }

    /**
     * Element order matches the shuffled words from onCreateView: element 0 labels the first text
     * and element 1 the second. Making them visible is part of what isReady checks.
     */
    private void showWords(Word[] words) {
        firstWordText.setText(words[0].getGraphemeSource());
        firstWordText.setVisibility(View.VISIBLE);

        secondWordText.setText(words[1].getGraphemeSource());
        secondWordText.setVisibility(View.VISIBLE);

        completeIfReady();
    }

    private void loadSound() {
        Disposable disposable = loadAudio(idKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                this::onSoundLoaded,
                this::handleAudioError);

        disposables.add(disposable);
    }

    /**
     * soundLoaded is set only after enableSound has the URL, so autoplay in setUserVisibleHint
     * never runs ahead of it.
     */
    private void onSoundLoaded(String url) {
        enableSound(url, playSoundButton);
        soundLoaded = true;
        completeIfReady();
    }

    /**
     * Both callbacks call this because the sound and the words can finish in either order; the
     * check waits until isReady holds. Once isCompleted returns true, completed stays true and the
     * callback is not asked again.
     */
    private void completeIfReady() {
        if (isReady() && !completed) {
            completed = cardCallback.isCompleted(cardPosition);
        }
    }

    @Override
    protected void disableControls() {
        playSoundButton.setEnabled(false);
        firstButton.setEnabled(false);
        secondButton.setEnabled(false);
    }

    @Override
    protected boolean isReady(){
        // Ready means the sound button and both word texts are visible. The texts become visible
        // only in showWords.
        return (playSoundButton.getVisibility() == View.VISIBLE) && (firstWordText.getVisibility() == View.VISIBLE) && (secondWordText.getVisibility() == View.VISIBLE);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Autoplays the prompt when the page becomes visible, but only if the audio is already
        // loaded. A load that finishes later does not trigger playback from here.
        if (isVisibleToUser && soundLoaded) {
            playSound(idKey, null);
        }
    }

    @Override
    public void showHint(Activity activity) {
        // Until the card is ready, only a wait toast is shown, since the tutorial tooltips anchor
        // on the sound and choice buttons.
        if (!isReady()) {Toast.makeText(activity, R.string.card_hint_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // Two-step tutorial: the sound button first, then the first choice button, each tooltip
        // offset by half its anchor's width.
        NavigationHelper.showTutorial(activity,
            NavigationHelper.buildTooltip(activity, playSoundButton, R.string.card_hint_audio_title, R.string.card_hint_audio_description, playSoundButton.getWidth() / 2),
            NavigationHelper.buildTooltip(activity, firstButton, R.string.card_hint_select_title, R.string.card_hint_select_description, firstButton.getWidth() / 2));
    }
}
