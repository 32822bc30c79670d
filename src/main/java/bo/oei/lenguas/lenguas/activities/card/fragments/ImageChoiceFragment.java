/*
 * Shows a three-way choice card: the card's key item and two alternative words are shuffled onto
 * three option buttons, and each button has its own picture and sound view. onCreateView parses
 * the card JSON and wires the buttons. It then starts one image load and one audio load per
 * option, each kept in the shared disposables. A tap submits the card's key with the chosen word
 * through cardCallback, then disables the buttons and pictures so no further answer goes through
 * them.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.models.game.LessonCard;

import dagger.android.support.AndroidSupportInjection;

public class ImageChoiceFragment extends BaseCardFragment {

    private Button firstButton;
    private Button secondButton;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private Button thirdButton;
    /**
     * Key of the card's item. Every submission passes it alongside the chosen option.
     */
    private String idKey;

    public ImageChoiceFragment() {

    }

    /**
     * Stores the card JSON under "json_data", which onCreateView parses, and the card's position
     * under "cardPosition".
     */
    public static ImageChoiceFragment newInstance(String jsonData, int cardPosition) {
        Bundle arguments = new Bundle();
        arguments.putString("json_data", jsonData);
        arguments.putInt("cardPosition", cardPosition);
        ImageChoiceFragment fragment = new ImageChoiceFragment();
        fragment.setArguments(arguments);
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
        final View rootView = inflater.inflate(R.layout.card_prcomfra_item, container, false);

        final String jsonData = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");
        LessonCard card;

        // On a parse failure the error is shown and the base view is returned, so no options are
        // built or loaded.
        try {
            card = gson.fromJson(jsonData, LessonCard.class);
        } catch (Exception ex) {
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        firstImage = rootView.findViewById(R.id.prcomfra_image_option_1);
        firstButton = rootView.findViewById(R.id.prcomfra_button_option_1);
        secondImage = rootView.findViewById(R.id.prcomfra_image_option_2);
        secondButton = rootView.findViewById(R.id.prcomfra_button_option_2);
        thirdImage = rootView.findViewById(R.id.prcomfra_image_option_3);
        thirdButton = rootView.findViewById(R.id.prcomfra_button_option_3);

        // Instant feedback is on only when the feedback type is exactly "INSTAN". The null check
        // stops a missing value from throwing.
        final boolean instantFeedback = card.getCatFeedbackConf() != null && card.getCatFeedbackConf().equals("INSTAN");

        idKey = card.getIdKeyItem();

        // The key item and both alternatives go into one array so shuffleArray can reorder all
        // three together.
        String[] words = new String[3];
        words[0] = card.getIdKeyItem();
        words[1] = card.getOptionDictWord1();
        words[2] = card.getOptionDictWord2();
        shuffleArray(words);
        // The words are copied into finals after shuffling, so each option's listener, picture and
        // sound all capture the same word. For example, if the key lands at index 2, the third
        // button, third image and third sound view all belong to it.
        final String first = words[0], second = words[1], third = words[2];

        // The sound views are local to this method, so disableControls leaves them as they are.
        ImageView firstSound = rootView.findViewById(R.id.prcomfra_audio_hint_1);
        firstButton.setOnClickListener(v -> onFirstOptionClicked(instantFeedback, first, v));

        ImageView secondSound = rootView.findViewById(R.id.prcomfra_audio_hint_2);
        secondButton.setOnClickListener(v -> onSecondOptionClicked(instantFeedback, second, v));

        ImageView thirdSound = rootView.findViewById(R.id.prcomfra_audio_hint_3);
        thirdButton.setOnClickListener(v -> onThirdOptionClicked(instantFeedback, third, v));

        // Each option shows its word's picture and plays its word's sound.
        loadOptionImage(first, firstImage);
        loadOptionImage(second, secondImage);
        loadOptionImage(third, thirdImage);
        loadOptionSound(first, firstSound);
        loadOptionSound(second, secondSound);
        loadOptionSound(third, thirdSound);

        return rootView;
    }

    /**
     * The view has no WebView beside it, so the repository's plain image loading draws the picture.
     */
    private void loadOptionImage(String key, ImageView image) {
        // The image URL lookup runs on io. The URL is then handed to the word repository on the
        // main thread, with the same hourglass drawable passed twice. A failed lookup goes to
        // handleImageError.
        disposables.add(loadImageUrl(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(url -> wordRepository.loadImage(image, url, this,
                        R.drawable.ic_hourglass_grey, R.drawable.ic_hourglass_grey), this::handleImageError));
    }

    /**
     * Once the word's audio is downloaded, its sound view plays it on a tap.
     */
    private void loadOptionSound(String key, ImageView sound) {
        // The fetch runs on io and enableSound runs on the main thread. Audio failures go to
        // handleAudioError.
        io.reactivex.disposables.Disposable disposable = loadAudio(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(audio -> enableSound(audio, sound), this::handleAudioError);
        disposables.add(disposable);
    }

    /**
     * Each of the three handlers passes its captured word to selectOption. The view argument is
     * not read.
     */
    private void onFirstOptionClicked(boolean instantFeedback, String first, View v) {
        selectOption(instantFeedback, first);
    }

    private void onSecondOptionClicked(boolean instantFeedback, String second, View v) {
        selectOption(instantFeedback, second);
    }

    private void onThirdOptionClicked(boolean instantFeedback, String third, View v) {
        selectOption(instantFeedback, third);
    }

    /**
     * Sends the card's key as the first argument and the chosen word as the second, with the last
     * flag false. It then disables the options so the card cannot be answered again from them.
     */
    private void selectOption(boolean instantFeedback, String option) {
        cardCallback.submitAnswer(idKey, option, instantFeedback, false);
        disableControls();
    }

    @Override
    protected void disableControls() {
        // Disables all three buttons and their pictures together.
        firstButton.setEnabled(false);
        firstImage.setEnabled(false);
        secondButton.setEnabled(false);
        secondImage.setEnabled(false);
        thirdButton.setEnabled(false);
        thirdImage.setEnabled(false);
    }

    @Override
    protected boolean isReady() {
        return false;
    }
}
