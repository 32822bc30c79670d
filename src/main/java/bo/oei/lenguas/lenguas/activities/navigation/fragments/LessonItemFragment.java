package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardLessonActivity;
import bo.oei.lenguas.lenguas.activities.card.CardReviewActivity;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.callbacks.HostCallbacks;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Fragment that shows a single lesson card with its rating
 * and the button to start it.
 *
 */
public class LessonItemFragment extends Fragment {

  private HostCallbacks.ActivityResultCallback launcher;
  @Inject LenguasRepository service;
  @Inject Gson gson;

  private Lesson lesson;

  private RelativeLayout loaderLayout;
  /**
   * True until the first review load, so memoryMode is set at most once per fragment instance.
   */
  private boolean firstLoad = true;
  private int lessonId;
  private int themeId;
  private CardView cardView;
  // The review cards load, released when the fragment detaches
  private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  /**
   * Constructor with defaults
   */
  public LessonItemFragment() {
  }

  /**
   * Creates a new instance of the Lesson Item Fragment
   *
   * @param lesson The lesson as JSON
   * @return The new instance of the Lesson Item Fragment
   */
  public static LessonItemFragment newInstance(String lesson) {

    Bundle args = new Bundle();
    // The key "json_data" must match the one read in onViewCreated.
    args.putString("json_data", lesson);
    final LessonItemFragment fragment = new LessonItemFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Injects the dependencies and keeps the activity callback.
   */
  @Override
  public void onAttach(Context activity) {
    AndroidSupportInjection.inject(this);

    super.onAttach(activity);
    // The activity must implement ActivityResultCallback, or this cast throws ClassCastException.
    this.launcher = (HostCallbacks.ActivityResultCallback) activity;
  }

  /**
   * Creates the initial view of the Lesson Item Cards
   *
   * @param inflater LayoutInflater.
   * @param container ViewGroup.
   * @param savedInstanceState Bundle.
   * @return View.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.lesson_item, container, false);

  }

  /**
   * Reads the lesson from the arguments and initializes the views
   *
   * @param view View.
   * @param savedInstanceState Bundle.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final String json = BundleUtils.getStringOrDefault(
        getArguments(), "json_data", "");

    // On any parse failure the method returns before any view is bound or the button gets its
    // listener.
    try {
      this.lesson = gson.fromJson(json, Lesson.class);
    } catch (Exception e) {
      return;
    }

    loaderLayout = view.findViewById(R.id.loader_layout);
    // INVISIBLE keeps the loader's space in the layout while it is hidden.
    loaderLayout.setVisibility(View.INVISIBLE);

    final ImageView imageView =  view.findViewById(R.id.lesson_image_button);
    service.loadImage(imageView, lesson.getIconUrl(), this, R.drawable.ic_hourglass_grey, R.drawable.ic_default_lesson);

    final AppCompatRatingBar ratingBar = view.findViewById(R.id.lesson_rating);
    final TextView textView = view.findViewById(R.id.lesson_title_text_view);
    textView.setText(lesson.getDescription());

    final Button button = view.findViewById(R.id.lesson_button);
    themeId = lesson.getIdTheme();
    lessonId = lesson.getIdLesson();

    Date currentTime = Calendar.getInstance().getTime();
      // Uses the device's default time zone; every view created overwrites this shared value.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      GameModes.defaultMode = sdf.format(currentTime);

    button.setOnClickListener(this::onButtonClick);

    // Ids above 1000000 count as review lessons, here and in onButtonClick, so both checks must
    // agree. A score of 1 shows 3 stars.
    if (lesson.getIdLesson() > 1000000) {
      ratingBar.setRating(lesson.getScore() * 3);

    } else {
      ratingBar.setRating(lesson.getScore() * 3);
      cardView = view.findViewById(R.id.lesson_cardView);
      // Only regular lessons set cardView, so getCardView returns null for review lessons. An
      // elevation of 2 gives a maximum of 16.
      cardView.setMaxCardElevation(cardView.getCardElevation() * 8);
    }
  }

  /**
   * Reviews the cards for review lessons or starts the lesson otherwise
   *
   * @param view View.
   */
  private void onButtonClick(View view) {
    if (lesson.getIdLesson() > 1000000) {
      loaderLayout.setVisibility(View.VISIBLE);
      loadCards();
    } else {
      startLesson();
    }
  }

  /**
   * Loads the cards to review for the current version
   */
  public void loadCards() {

    if (firstLoad) {
      // For example, theme 3 and lesson 1000005 give "MEMORIA - 3 - 1000005".
      GameModes.memoryMode = "MEMORIA - " + themeId + " - " + lessonId;
      firstLoad = false;
    }

    // Review cards are fetched for the repository's current version id, not for this lesson.
    disposables.add(service.getMemoryPracticeCards(service.getVersionId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showCards, this::onReviewError));
  }

  /**
   * Hides the Loader Layout and opens the card review screen
   *
   * @param cards A List of all the Lesson Cards
   */
  private void showCards(List<LessonCard> cards) {

    loaderLayout.setVisibility(View.INVISIBLE);

    final String json = gson.toJson(cards);
    final Intent intent = CardReviewActivity.createIntent(getActivity(), json);
    // Review uses request code 4; starting a lesson uses 2.
    launcher.launchForResult(intent, 4);
  }

  /** Show a warning on error when reviewing cards */
  private void onReviewError(Throwable error) {
    Log.w("LessonItemFragment", "reviewError: Error on review cards", error);
    loaderLayout.setVisibility(View.INVISIBLE);
  }

  /**
   * Loads the next Activity including the JSON of the Lesson Item
   */
  private void startLesson() {
    final String json = gson.toJson(lesson, Lesson.class);
    final Intent intent = CardLessonActivity.createIntent(getActivity(), 2, 0, json);
    launcher.launchForResult(intent, 2);

  }

  /**
   * Removes the reference to the activity callback
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // After this point, launcher is null.
    this.launcher = null;
    disposables.clear();
  }

  /**
   * Returns the card view of this lesson
   */
  public CardView getCardView() {
    return cardView;
  }

}
