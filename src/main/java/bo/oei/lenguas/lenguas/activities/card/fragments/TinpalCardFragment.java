/*
 * Shows a word card built from a LessonCard JSON argument. The card's item key drives two
 * asynchronous loads, one for the word and one for its audio, each delivered on the main thread.
 * The is_feedback argument selects the plain layout or the feedback layout for the word. A card
 * without an image shows the source grapheme as fallback text instead. Once audio has arrived,
 * each time the visibility hint turns true the sound is replayed and the title runs a grow
 * animation.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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

public class TinpalCardFragment extends BaseCardFragment implements HintProvider {

    private WebView webView;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView meanTextView;
    private TextView noImageText;
    private Button nextButton;
    private FloatingActionButton playSoundButton;

    /**
     * Parsed in onCreateView. When parsing fails this stays null.
     */
    private LessonCard lessonCard;
    /**
     * The item key passed to loadWord, loadAudio, loadImage and playSound, so all four refer to
     * the same item.
     */
    private String idKey;
    private boolean soundLoaded;
    private boolean isFeedback;

    @SuppressWarnings("ConstantConditions")
    public static TinpalCardFragment newInstance(String json, boolean feedbackOptions, int cardPosition) {
        Bundle args = new Bundle();
        args.putString("json_card", json);
        args.putBoolean("is_feedback", feedbackOptions);
        args.putInt("cardPosition", cardPosition);

        TinpalCardFragment fragment = new TinpalCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_tinpal_item, container, false);

        String jsonCard = BundleUtils.getStringOrDefault(getArguments(), "json_card", "");
        isFeedback = BundleUtils.getBooleanOrDefault(getArguments(), "is_feedback", false);

        try {
            lessonCard = gson.fromJson(jsonCard, LessonCard.class);
        } catch (Exception e) {
            // A parse failure shows the first-lesson error and returns the superclass view instead
            // of the inflated v.
            showFirstLessonError();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        idKey = lessonCard.getIdKeyItem();
        // The flag is reset for each new view, so replay in setUserVisibleHint waits for this view's audio.
        soundLoaded = false;

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = view.findViewById(R.id.tinpal_title_text_view);
        meanTextView = view.findViewById(R.id.tinpal_mean_text_view);
        descriptionTextView = view.findViewById(R.id.tinpal_description_text_view);
        imageView = view.findViewById(R.id.tinpal_image_view);
        noImageText = view.findViewById(R.id.tinpal_no_image_text);
        nextButton = view.findViewById(R.id.card_next_button);
        playSoundButton = view.findViewById(R.id.tinpal_play_sound_button);
        webView = view.findViewById(R.id.tinpal_web_view);

        nextButton.setOnClickListener(this::onNextClick);

        // Both loads start here, after onCreateView has set idKey. Each result arrives
        // independently, so the word can show before or after the sound is ready.
        initWordCallback();
        initAudioCallback();
    }

    private void onNextClick(View v) {
        cardCallback.showSummary();
    }

    private void startGrowAnimation(TextView textView) {
        // The animation is reloaded on each call. reset and clearAnimation cancel any running
        // grow, so repeated visibility restarts it from the beginning.
        Animation growAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_animation);
        growAnimation.reset();
        textView.clearAnimation();
        textView.startAnimation(growAnimation);
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected void disableControls() {

    }

    private void initAudioCallback() {
        Disposable disposable = loadAudio(idKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onAudioLoaded, this::handleAudioError);

        disposables.add(disposable);
    }

    private void onAudioLoaded(String audioFile) throws Exception {
        enableSound(audioFile, playSoundButton);
        // The flag is set only after the button is enabled, so setUserVisibleHint never replays a sound that has
        // not loaded.
        soundLoaded = true;
    }

    private void initWordCallback() {
        Disposable disposable = loadWord(idKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showWord, this::handleWordError);

        disposables.add(disposable);
    }

    private void showWord(Word word) {
        // isFeedback is fixed by the argument read in onCreateView and decides the layout for the
        // card's whole life.
        if (isFeedback) {
            showFeedbackWord(word);
        } else {
            showWordCard(word);
        }
    }

    private void showFeedbackWord(Word word) {
        if (lessonCard.hasImage()) {
            // In feedback mode, the source grapheme is formatted into card_feedback_tinpal_title
            // and parsed as HTML. Without an image, an empty string is formatted in instead and
            // the grapheme moves to noImageText.
            titleTextView.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_feedback_tinpal_title), word.getGraphemeSource())));
            loadImage(idKey, imageView, webView);
        } else { // Don't show image, show text instead
            titleTextView.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_feedback_tinpal_title), "")));
            noImageText.setText(word.getGraphemeSource());
            noImageText.setVisibility(View.VISIBLE);
            // The image view becomes INVISIBLE and keeps its space, while the web view becomes
            // GONE and collapses.
            imageView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.GONE);
        }
        meanTextView.setText(Html.fromHtml(String.format(getResources().getString(R.string.card_feedback_tinpal_meaning), word.getGraphemeTarget())));
        // The description is hidden only in feedback mode. showWordCard leaves it as inflated.
        descriptionTextView.setVisibility(View.GONE);
    }

    private void showWordCard(Word word) {
        if (lessonCard.hasImage()) {
            // In plain mode the title is set only when there is an image. Without one, the title
            // keeps its layout text and the grapheme shows in noImageText.
            titleTextView.setText(word.getGraphemeSource());
            loadImage(idKey, imageView, webView);
        } else {
            noImageText.setText(word.getGraphemeSource());
            noImageText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.GONE);
        }
        meanTextView.setText(word.getGraphemeTarget());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Replay the sound once it has been loaded
        if (isVisibleToUser && soundLoaded) {
            playSound(idKey, null);
            startGrowAnimation(titleTextView);
        }
    }

    @Override
    public void showHint(Activity activity) {
        // The title tooltip uses the title's full width as its offset, while the button tooltip
        // uses half the button's width. Both widths are read at call time.
        NavigationHelper.showTutorial(activity,
                NavigationHelper.buildTooltip(activity, titleTextView,
                        R.string.card_hint_info_title,
                        R.string.card_hint_info_description,
                        titleTextView.getWidth()),
                NavigationHelper.buildTooltip(activity, nextButton,
                        R.string.card_hint_continue_title,
                        R.string.card_hint_continue_description,
                        nextButton.getWidth() / 2));
    }
}
