/*
 * Shared groundwork for the lesson card fragments. Subclasses load a word, its image and its audio
 * through the injected repository as RxJava streams, add each subscription to the shared
 * disposables container, and rely on onDestroy to clear them. The host activity is cast to the
 * lesson callback on attach, and it receives answers and dialogs and answers the answered-state
 * queries. One audio callback serves every playback: playSound fills in its view and key just
 * before each play, so its start and error handlers act on the latest request. Layout helpers
 * build table rows and size views from dimension resources.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.AnswerCallback;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.LessonCallback;
import bo.oei.lenguas.lenguas.models.game.Word;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Base card lesson fragment with common lesson functions
 */
public abstract class BaseCardFragment extends Fragment {

    private static final String TAG = "BaseCardFragment";

    /**
     * Host activity seen through its lesson interface; set in onAttach and used for dialogs,
     * answer submission and answered-state checks.
     */
    LessonCallback cardCallback;
    /**
     * These three are set from outside by the injector before use; the loaders here call
     * wordRepository and add to disposables without null checks.
     */
    io.reactivex.disposables.CompositeDisposable disposables;
    Gson gson;
    LenguasRepository wordRepository;

    private AnswerCallback audioCallback;
    /**
     * Once true it stays true, because setUserVisibleHint and subclasses only ask the callback
     * while it is still false.
     */
    boolean completed = false;
    /**
     * Position of this card in the lesson, read from the "cardPosition" argument; -1 when the
     * argument is absent.
     */
    int cardPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hacemos cast para obtener interfaz de la actividad y poder interactuar
        // con el manejador de cartas
        this.cardCallback = (LessonCallback) context;
        // Builds the single audio callback for this attachment; playSound fills in its view and
        // key later.
        initAudioCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so every subclass that calls super.onCreateView has its position before asking
        // whether the card is answered.
        cardPosition = BundleUtils.getIntOrDefault(getArguments(), "cardPosition", -1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The whole check is wrapped because it can run before the view or callback is usable;
            // any failure only logs a warning and leaves completed unchanged.
            try {
                if (isReady()) {
                    if (!completed) {
                        completed = cardCallback.isAnswered(cardPosition);
                    }

                }

            } catch (Exception e) {
                Log.w(TAG, "setUserVisibleHint: Error trying to check card completed");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending load so late results do not reach the destroyed views, and
        // it leaves the container reusable.
        disposables.clear();
    }

    protected abstract boolean isReady();

    protected abstract void disableControls();


    private void initAudioCallback() {
        audioCallback = new AnswerCallback() {

            @Override
            public void onPlayStarted() {
                final View view = audioCallback.getAudioView();
                // Only image views spin, and the floating sound button is one; a null view, as
                // passed on automatic replays, gets no animation.
                if (view != null && view instanceof ImageView) {
                    // One full turn from 0 to 360 degrees around the view's centre (0.5 of its own
                    // width and height), at linear speed, for the repository's audio duration.
                    final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(wordRepository.getAudioDuration());
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    view.startAnimation(rotateAnimation);
                }
            }

            @Override
            public void onPlayFinished() {
                // Nothing to do
            }

            @Override
            public void onPlayError() {
                // Removes the stored audio for the key that failed to play, then tells the user
                // audio is off for now.
                wordRepository.deleteWordAudio(audioCallback.getAudioKey());
                Toast.makeText(getContext(), "Audio desactivado momentáneamente", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Emits the key itself, not the file, once the repository has the audio file; subscribers pass
     * that key on to enableSound and playSound.
     */
    Single<String> loadAudio(final String key) {
        return wordRepository.getAudioFile(key)
                .map(file -> passThrough(key, file));
    }

    void enableSound(final String key, final View button) {

        // Audio arrives asynchronously, so if the fragment has left its activity the button is
        // left untouched.
        if (!isAdded()) {
            Log.i(TAG, "enableSound: fragment not added on audio");
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> onSoundClicked(key, button, view));
    }

    void handleAudioError(Throwable throwable) {
        final String message;

        // Logged before the attachment check, so failures are recorded even after the fragment is
        // detached; the dialog appears only while it is attached and has a callback.
        Log.e(TAG, "handleAudioError: Unable to download audio", throwable);

        if (getActivity() == null || !isAdded() || cardCallback == null) {
            return;
        }


        message = getResources().getString(R.string.dialog_network_error);
        final String details = getResources().getString(R.string.dialog_network_error_desc);

        cardCallback.showDialog(message, details);
    }

    Single<Word> loadWord(String key) {
        return wordRepository.getWord(key);
    }

    /**
     * Same as loadWord; the phrase cards call it under this name.
     */
    Single<Word> fetchWord(String key) {
        return loadWord(key);
    }

    void handleWordError(Throwable throwable) {
        final String message;

        // Unlike handleAudioError, nothing is logged when the fragment is no longer attached.
        if (getActivity() == null || !isAdded() || cardCallback == null) {
            return;
        }

        message = getResources().getString(R.string.dialog_network_error);
        final String details = getResources().getString(R.string.dialog_network_error_desc);
        Log.e(TAG, "wordError: Error at getting word: ", throwable);
        cardCallback.showDialog(message, details);
    }

    void loadImage(String key, ImageView imageView, WebView svgImageView) {
        // The path lookup runs on the io scheduler and the image is shown on the main thread; the
        // subscription joins disposables so onDestroy cancels it.
        final io.reactivex.disposables.Disposable disposable = wordRepository.getWordImagePath(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(url -> showImage(imageView, svgImageView, url),
                        throwable -> onImageError(key, throwable));
        disposables.add(disposable);
    }

    io.reactivex.Maybe<String> loadImageUrl(final String key) {
        // Same lookup as loadImage but as a Maybe, leaving threading and subscription to the
        // caller.
        return wordRepository.getWordImagePath(key)
                .toMaybe();
    }

    void displayImage(final String url, final ImageView imageView, final WebView svgImageView) {
        wordRepository.loadImageOrSvg(imageView, svgImageView, url, this);
    }

    void handleImageError(Throwable throwable) {
        Log.w(TAG, "wordImageError: Error loading images : ", throwable);
    }

    void setQuestionText(final TextView questionText, final Word word, final boolean graphemeTarget) {
        // The chosen grapheme is formatted into card_short_question and the result is rendered as
        // HTML, so markup in that string styles the word.
        if (graphemeTarget) {
            questionText.setText(Html.fromHtml(String.format(getResources().
                    getString(R.string.card_short_question), word.getGraphemeTarget())));
        } else {
            questionText.setText(Html.fromHtml(String.format(getResources().
                    getString(R.string.card_short_question), word.getGraphemeSource())));
        }
    }

    /**
     * In-place Fisher–Yates shuffle: from the last index down, each slot swaps with a random index
     * in 0..i. For length 3, i=2 picks from 0..2, then i=1 picks from 0..1. Arrays of length 0 or
     * 1 are left as they are.
     */
    void shuffleArray(String[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    View.OnClickListener showAlert(final String sourceWord, final String answer,
                                   final boolean instantFeedback, final boolean withImage) {
        // The returned listener sends the answer to the host and then disables this card's
        // controls.
        return (view) -> submitAnswer(sourceWord, answer, instantFeedback, withImage, view);
    }

    void setButtonLayout(final Button button, final int height, final int margin) {
        // Both arguments are dimension resource ids; getDimension converts them to pixels and the
        // cast drops fractions.
        final int buttonHeight = (int) getResources().getDimension(height);
        final int buttonMargin = (int) getResources().getDimension(margin);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        params.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        button.setLayoutParams(params);
    }


    void setViewMargins(View view, int size, int margin) {
        final float buttonSize = getResources().getDimension(size);
        final float buttonMargin = getResources().getDimension(margin);
        // Gives a square view of the given size with left and right margins only.
        TableRow.LayoutParams params = new TableRow.LayoutParams((int) buttonSize, (int) buttonSize);
        params.setMargins((int) buttonMargin, 0, (int) buttonMargin, 0);
        view.setLayoutParams(params);
    }

    void setSquareLayout(View view, int size, int horizontalMargin, int verticalMargin) {
        final float buttonSize = getResources().getDimension(size);
        final float xButtonMargin = getResources().getDimension(horizontalMargin);
        final float yButtonMargin = getResources().getDimension(verticalMargin);
        // Gives a square view with separate horizontal and vertical margins.
        TableRow.LayoutParams params = new TableRow.LayoutParams((int) buttonSize, (int) buttonSize);
        params.setMargins((int) xButtonMargin, (int) yButtonMargin, (int) xButtonMargin, (int) yButtonMargin);
        view.setLayoutParams(params);
    }

    TableRow addRow(TableLayout table, boolean centerRows) {
        // 4 dp converted to pixels for the row's top and bottom padding; at density 2.0 this is 8
        // px.
        final int rowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        TableRow rowAux = new TableRow(getActivity());
        if (centerRows) {
            rowAux.setGravity(Gravity.CENTER);
        }
        rowAux.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        rowAux.setPadding(0, rowMargin, 0, rowMargin);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // The row is attached to the table before it is returned, so callers only add cells to it.
        table.addView(rowAux, params);
        return rowAux;
    }

    List<Character> uniqueChars(String str) {
        char[] chars = str.toCharArray();
        // The hash set drops duplicates and loses order: "hello" gives h, e, l and o in
        // unspecified order.
        Set<Character> set = new HashSet<>();
        for (char c : chars) {
            set.add(c);
        }
        return new ArrayList<>(set);
    }

    List<Character> toCharList(String str) {
        char[] chars = str.toCharArray();
        // Keeps every character in order, duplicates included; "hello" gives five elements.
        List<Character> set = new ArrayList<>();
        for (char c : chars) {
            set.add(c);
        }
        return set;
    }

    void showFirstLessonError() {
        final String message = getResources().getString(R.string.dialog_first_lesson_error);
        final String details = getResources().getString(R.string.dialog_error_card_desc);

        // Unlike the error handlers, this does not check that the fragment is still attached or
        // that the callback is set.
        cardCallback.showDialog(message, details);
    }

    private void onSoundClicked(String key, View button, View view) {
        playSound(key, button);
    }

    void playSound(String key, View view) {
        // Before playback starts, the shared callback is told which view to animate and which key
        // to drop on error.
        audioCallback.setAudioView(view);
        audioCallback.setAudioKey(key);
        wordRepository.playWordAudio(key, audioCallback);
    }

    private void showImage(final ImageView imageView, final WebView svgImageView,
                           String url) throws Exception {
        wordRepository.loadImageOrSvg(imageView, svgImageView, url, this);
    }

    private void onImageError(String key, Throwable throwable) throws Exception {
        logImageError(throwable, key);
    }

    private void submitAnswer(String sourceName, String answer, boolean instantFeedback,
                              boolean withImage, View view) {
        // The answer goes to the host first, then the subclass disables its controls so it cannot
        // be submitted again.
        cardCallback.showAlert(sourceName, answer, instantFeedback, withImage);
        disableControls();
    }

    private void logImageError(Throwable throwable, String key) {
        Log.e(TAG, "wordImageError: Error at getting image for word : " + key, throwable);
    }

    private static String passThrough(String str, File file) throws Exception {
        // The file is ignored; only the key moves on down the stream.
        return str;
    }

}
