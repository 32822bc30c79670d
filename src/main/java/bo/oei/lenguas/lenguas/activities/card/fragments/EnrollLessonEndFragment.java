/*
 * Shows the end of a lesson and saves the learner's progress. It reads the lesson title, id,
 * version and type from the fragment arguments, then shows a congratulation or hides it. For a
 * logged-in user it saves progress: type 2 lessons post progress directly, while type 1 lessons
 * first enroll in the version, store the returned version id in the repository and then post
 * progress in the same reactive chain. The base class calls bindContent from onViewCreated and
 * saveProgress only after building progressDetails, so the argument fields must be filled in
 * onCreateView first. On success, type 1 navigates away; other types arm the finish button and
 * show the points earned.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.models.game.EnrollRequest;
import bo.oei.lenguas.lenguas.models.game.EnrollResponse;
import bo.oei.lenguas.lenguas.models.game.ProgressRequest;
import bo.oei.lenguas.lenguas.models.game.ProgressResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnrollLessonEndFragment extends LessonEndFragment {
    private int versionId;
    private int lessonId;
    private int lessonType;

    /**
     * The bundle keys written here must match the ones read in onCreateView and
     * showLessonCongrats, or those reads fall back to their defaults.
     */
    public static EnrollLessonEndFragment newInstance(String name,
                                                      int lessonId,
                                                      int versionId,
                                                      int lessonType) {
        Bundle args = new Bundle();
        args.putString("LessonTitle", name);
        args.putInt("LessonId", lessonId);
        args.putInt("VersionId", versionId);
        args.putInt("LessonType", lessonType);

        EnrollLessonEndFragment fragment = new EnrollLessonEndFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are read before super.onCreateView, so bindContent and saveProgress, which run
        // later in the lifecycle, see them. Missing arguments give id 0 and type 1, which sends a
        // logged-in user through enrollment.
        lessonId = BundleUtils.getIntOrDefault(getArguments(), "LessonId", 0);
        lessonType = BundleUtils.getIntOrDefault(getArguments(), "LessonType", 1);
        versionId = BundleUtils.getIntOrDefault(getArguments(), "VersionId", 0);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void bindContent() {
        showLessonCongrats();
        bindActions();
    }

    /**
     * Only type 2 shows the congratulation, with the title substituted into the format string; an
     * absent title gives an empty name. Every other type hides the view.
     */
    private void showLessonCongrats() {
        String name = BundleUtils.getStringOrDefault(getArguments(), "LessonTitle", "");

        if (lessonType == 2) {
            congratsText.setText(String.format(getResources().getString(R.string.lesson_congrats), name));
        } else {
            congratsText.setVisibility(View.GONE);
        }
    }

    /**
     * Guests get a sign-up prompt wired to the login screen. Logged-in users only get the Continue
     * text here; the click listener is attached later, in onProgressSaved, once saving has
     * succeeded.
     */
    private void bindActions() {
        if (!loggedIn) {
            nextAction.setText(getResources().getString(R.string.lesson_next_action_text));
            actionButton.setText(getResources().getString(R.string.lesson_sign_up_button));
            actionButton.setOnClickListener(v -> onSignUpClicked(v));
        } else {
            actionButton.setText(getResources().getString(R.string.continue_button));
        }
    }

    private void onSignUpClicked(View v) {
        navigator.navigateTo("LoginContainerFragment");
    }

    /**
     * Guests, and lesson types other than 1 or 2, send nothing, so the screen stays as bindContent
     * left it.
     */
    @Override
    void saveProgress() {
        if (loggedIn && lessonType == 2) { // logged user: save the lesson progress
            submitProgress();
        } else if (loggedIn && lessonType == 1) { // logged user: enroll first, then save the progress
            enrollLesson();
        }
    }

    /**
     * flatMap makes the progress save start only after the enroll call succeeds, and a failure in
     * either step reaches onEnrollError. Both calls run on the io scheduler, and their results
     * come back on the main thread. The subscription joins the shared container that onDestroy
     * clears.
     */
    public void enrollLesson() {
        showSaving();

        EnrollRequest request = new EnrollRequest(versionId);
        Disposable disposable = progressRepository.enroll(request)
                .flatMap((response) -> onEnrolled(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((progressResponse) -> onProgressSaved(progressResponse), (e) -> onEnrollError(e));

        disposables.add(disposable);
    }

    private void onEnrollError(Throwable e) throws Exception {
        showNetworkError();
    }

    /**
     * The version id must be stored before createProgressRequest runs, because that method reads
     * it back from the repository and overwrites the versionId field with it.
     */
    private Single<ProgressResponse> onEnrolled(EnrollResponse response) {
        // Store the version id returned by the enroll request
        progressRepository.setVersionId(response.getIdVersion());

        return progressRepository.saveProgress(createProgressRequest());
    }

    private void submitProgress() {
        // This returns without doing anything while the fragment is not added, since showSaving
        // touches views and resources.
        if (!isAdded()) return;

        showSaving();

        Disposable disposable = progressRepository
                .saveProgress(createProgressRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onProgressSaved(response), (e) -> onSaveError(e));

        disposables.add(disposable);
    }

    private void onSaveError(Throwable e) throws Exception {
        showNetworkError();
    }

    /**
     * The hash is the MD5 of a fixed prefix followed by userId, versionId, lessonId and
     * progressDetails, joined with no separators. Example: userId 7, versionId 3, lessonId 12 and
     * details "a:2:1|" hash the prefix plus "7312a:2:1|". The timestamp uses the device's local
     * time.
     */
    private ProgressRequest createProgressRequest() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTimeString = dateFormat.format(now);

        int userId = progressRepository.getUserId();
        versionId = progressRepository.getVersionId();

        StringBuilder hashStringBuilder = new StringBuilder();
        hashStringBuilder.append("<LESSON_HASH_SALT>")
                .append(userId)
                .append(versionId)
                .append(lessonId)
                .append(progressDetails);
        String toHash = hashStringBuilder.toString();
        String hashedProgressDetails = progressRepository.computeMd5(toHash);

        String answers = serializeAnswers();

        // Latitude and longitude are still null here if no location has arrived yet. The last
        // argument is the literal type tag for lessons.
        return new ProgressRequest(versionId,
                lessonId,
                progressDetails,
                hashedProgressDetails,
                latitude,
                longitude,
                answers,
                GameModes.defaultMode,
                currentDateTimeString,
                "LECCION");
    }

    /**
     * Type 1 leaves the screen as soon as progress is saved. Other types re-enable the button,
     * bind it to this response and animate the results.
     */
    private void onProgressSaved(ProgressResponse response) {
        if (!isAdded()) return;

        nextAction.setText(R.string.lesson_end_saved_successful);
        actionButton.setEnabled(true);

        if (lessonType == 1) {
            navigator.navigateTo("NavigationActivity");
        } else {
            actionButton.setOnClickListener((v) -> onFinishClicked(response, v));
            showResults(response);
        }
    }

    /**
     * The host's loading flag is set to true only when this response awarded new points.
     */
    private void onFinishClicked(ProgressResponse response, View v) {
        listener.setLoading(response.getNewPoints() > 0);
    }
}
