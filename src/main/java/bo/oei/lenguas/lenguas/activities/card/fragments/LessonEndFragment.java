/*
 * Provides the shared end screen for the card activities. It inflates the result layout, binds the
 * views, and turns the host's per-card counts into a rating and a confetti burst before handing
 * off to the subclass's saveProgress. The host activity must implement both LessonCallback and
 * NavigationCallback, which supply the card results, dialogs and navigation. The tally runs once,
 * when the fragment both has its views and is visible to the user, so whichever of onViewCreated
 * or setUserVisibleHint comes second triggers it. It also tries to capture the last known location
 * for the save request, and it offers result animations and a network-error dialog to subclasses.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.callbacks.LessonCallback;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.models.game.CardProgress;
import bo.oei.lenguas.lenguas.models.game.ProgressResponse;
import bo.oei.lenguas.lenguas.models.tournament.CardAnswer;
import bo.oei.lenguas.lenguas.dialog.LessonEndDialog;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import javax.inject.Inject;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Subclasses implement bindContent, which sets texts and buttons each time the views are bound,
 * and saveProgress, which makes the network call once the tally is done.
 */
public abstract class LessonEndFragment extends Fragment {

    @Inject LenguasRepository progressRepository;
    @Inject com.google.gson.Gson gson;
    @Inject Context context;
    /**
     * This container is shared with subclasses, which add their save subscriptions to it; it is
     * cleared in onDestroy.
     */
    @Inject CompositeDisposable disposables;

    LessonCallback listener;
    NavigationCallback navigator;

    AppCompatRatingBar ratingBar;
    TextView title;
    TextView nextAction;
    TextView correctText;
    TextView incorrectText;

    Button actionButton;
    ImageView hintButton;

    ImageView petImage;
    TextView congratsText;
    private KonfettiView confettiView;

    /**
     * This holds one "key:right:wrong|" entry per card. It stays empty until updateProgressSummary
     * runs, and subclasses hash and send it.
     */
    String progressDetails = "";

    /**
     * visible and initialized together make the summary and save run once, after the fragment is
     * both shown and bound.
     */
    private boolean visible = false;
    private boolean initialized = false;
    /**
     * These stay null until a location arrives. The fetch is asynchronous, so a save can go out
     * without them.
     */
    String latitude = null;
    String longitude = null;

    boolean loggedIn;

    /**
     * Injection runs before super.onAttach. The casts throw ClassCastException if the host does
     * not implement both callback interfaces.
     */
    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        listener = (LessonCallback) context;
        navigator = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_end_item, container, false);
        // This is read here so that it is set before onViewCreated calls bindContent, which
        // subclasses branch on.
        loggedIn = progressRepository.isLoggedIn();

        int hasFineLocationPermission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!(hasFineLocationPermission == PackageManager.PERMISSION_GRANTED)) {
            // Request for permission since we don't have it yet.
            String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};

            // Request code 100 must match the case in onRequestPermissionsResult. Calling the
            // fragment's requestPermissions routes the result back to this fragment.
            requestPermissions(permissions, 100);
        } else {
            // We have permission so we can get the location.
            fetchLocation();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratingBar = view.findViewById(R.id.lesson_end_rating);
        title = view.findViewById(R.id.lesson_end_title);
        nextAction = view.findViewById(R.id.lesson_end_next_action);
        actionButton = view.findViewById(R.id.lesson_end_action_button);

        petImage = view.findViewById(R.id.lesson_end_image);
        congratsText = view.findViewById(R.id.lesson_end_congrats);
        confettiView = view.findViewById(R.id.lesson_end_confetti);
        hintButton = view.findViewById(R.id.lesson_end_hint);
        hintButton.setOnClickListener(v -> onHintClicked(v));

        correctText = view.findViewById(R.id.correcto);
        incorrectText = view.findViewById(R.id.incorrecto);

        // This runs after every view is looked up, because subclasses use title, congratsText,
        // actionButton and hintButton inside it.
        bindContent();

        // This covers the case where the fragment was made visible before its views existed, so
        // setUserVisibleHint could not run the summary then.
        if (visible && !initialized) {
            initialized = true;

            updateProgressSummary();
        }
    }

    private void onHintClicked(View v) {
        showPointsDialog();
    }

    private void showPointsDialog() {
        LessonEndDialog dialog = new LessonEndDialog();
        dialog.show(getChildFragmentManager(), "DialogPoints");
    }

    @Override
    public void onDestroy() {
        // Clearing the container cancels saves still in flight, so their callbacks never touch a
        // destroyed fragment.
        super.onDestroy();
        // Cancel the pending requests
        disposables.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // A grant fetches the location. A denial with no rationale left to show means
                // "never ask again" and is recorded in the repository. A plain denial records
                // nothing, so the app can ask again later, and an empty result array is ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The user just gave us permission.
                    fetchLocation();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // They denied us AND pressed "Never Ask Again".
                        progressRepository.denyLocation();
                    }
                }
                break;
            default:
                Log.i("LessonEnd", "onRequestPermissionsResult: No request found");
                break;
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void fetchLocation() {
        // The activity is needed as the lifecycle owner of the success listener, so nothing is
        // fetched without one.
        if (getActivity() == null) return;

        com.google.android.gms.location.FusedLocationProviderClient fusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);

        try {
            // getLastLocation can yield null, which storeLocation ignores. A SecurityException
            // thrown if the permission is revoked between the check and this call is logged and
            // otherwise ignored.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(),
                    (com.google.android.gms.tasks.OnSuccessListener<Location>) location -> storeLocation(location));
        } catch (SecurityException ex) {
            // location permission is not granted
            Log.e("LessonEnd", "onRequestPermissionsResult: Some error on location permissions", ex);

        }
    }

    private void storeLocation(Location loc) {
        if (loc == null) return;

        // The coordinates are stored as decimal strings, so -16.5 becomes "-16.5".
        latitude = String.valueOf(loc.getLatitude());
        longitude = String.valueOf(loc.getLongitude());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;

        // While the fragment is not added this does nothing, which leaves the summary to
        // onViewCreated.
        if (visible && isAdded() && !initialized) {
            initialized = true;

            updateProgressSummary();
        }
    }

    /**
     * Each entry is written as "sessionId:answer:1|" or "…:0|", in the ascending key order of
     * SparseArray. Example: key 4 with answer "casa" answered correctly gives "4:casa:1|". No
     * answers gives "".
     */
    String serializeAnswers() {
        StringBuilder answersBuilder = new StringBuilder();
        SparseArray<CardAnswer> cardAnswers = listener.getCardAnswers();
        for (int i = 0; i < cardAnswers.size(); i++) {
            int sessionId = cardAnswers.keyAt(i);
            CardAnswer answer = cardAnswers.get(sessionId);

            answersBuilder.append(sessionId)
                    .append(':')
                    .append(answer.getAnswer())
                    .append(':')
                    .append(answer.isCorrect() ? 1 : 0)
                    .append('|');
        }

        return answersBuilder.toString();
    }

    abstract void bindContent();

    /**
     * This sums right and wrong counts over all cards and builds progressDetails in the map's
     * iteration order. The rating is on a 0–3 scale: 6 right and 2 wrong give 0.75, so 2.25 stars
     * and 0.75 to the confetti. With no counts the rating and confetti are 0, which avoids
     * dividing by zero. It always ends with saveProgress, so saving follows the tally.
     */
    void updateProgressSummary() {
        int rightCount = 0;
        int wrongCount = 0;
        float ratingPercent = 0;

        StringBuilder progressBuilder = new StringBuilder();
        Map<String, CardProgress> progressMap = listener.getCardProgress();

        for (Map.Entry<String, CardProgress> entry : progressMap.entrySet()) {
            rightCount += entry.getValue().getRightCount();
            wrongCount += entry.getValue().getWrongCount();

            progressBuilder.append(entry.getKey())
                    .append(":")
                    .append(entry.getValue().getRightCount())
                    .append(":")
                    .append(entry.getValue().getWrongCount())
                    .append("|");
        }

        progressDetails = progressBuilder.toString();

        int count = rightCount + wrongCount;
        if (count == 0) {
            ratingBar.setRating(ratingPercent);
            showConfetti(0);
        } else {
            ratingPercent = rightCount * 1.0f / count;
            ratingBar.setRating(ratingPercent * 3);
            showConfetti(ratingPercent);
        }

        saveProgress();
    }

    /**
     * The confetti streams (int)(percent × 90) particles per second for 10 seconds, so 0.75 gives
     * 67 and 0 gives none. They are emitted from just above the top edge, across the view's
     * current width plus 20 pixels on each side.
     */
    void showConfetti(float percent) {
        listener.refreshView();
        confettiView.build()
                .addColors(new int[]{getResources().getColor(R.color.amber_500), getResources().getColor(R.color.red_500), getResources().getColor(R.color.blue_grey_500)})
                .setDirection(0.0, 359.0)
                .setSpeed(1.0f, 3.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(getResources().getInteger(R.integer.confetti_size), 5f))
                .setPosition(-20f, confettiView.getWidth() + 20f, -20f, -20f)
                .streamFor((int) (percent * 90), 10000L);
    }

    abstract void saveProgress();

    /**
     * The dialog itself is shown by the host through the listener.
     */
    void showNetworkError() {
        String title = getResources().getString(R.string.dialog_network_error);
        String description = getResources().getString(R.string.dialog_network_error_desc);

        listener.showDialog(title, description);
    }

    /**
     * The button stays disabled until a success handler re-enables it; only the success handlers
     * do.
     */
    void showSaving() {
        nextAction.setText(R.string.lesson_end_saving_progress);
        actionButton.setEnabled(false);
    }

    /**
     * Counts and messages are shown only when new points were awarded. getCorrectas is parsed for
     * the plural quantity, so a non-numeric value throws NumberFormatException. A pet is shown
     * only when the flag is set and the image name is non-empty.
     */
    void showResults(ProgressResponse response) {
        if (response.getNewPoints() > 0) {
            int amount = Integer.parseInt(response.getCorrectas());
            animateText(nextAction, getResources().getQuantityString(R.plurals.lesson_end_new_score, amount, amount));

            correctText.setText(response.getCorrectas() + " Correctas");
            incorrectText.setText(response.getIncorrectas() + " Incorrectas");

            if (response.isNewPet() &&
                    !response.getNewPetImage().isEmpty()) {
                showNewPet(response.getNewPetImage(), response.getNewPetName());
            }
        }
    }

    /**
     * The image fades out over 1 s and is replaced in the end action; the congratulation text
     * animates at the same time. The pet name is put into an HTML string resource.
     */
    private void showNewPet(String imageUrl, String imageName) {
        petImage.animate()
                .alpha(0f)
                .setDuration(1000)
                .withEndAction(() -> loadPetImage(imageUrl))
                .start();

        Spanned text = Html.fromHtml(String.format(getResources().getString(R.string.lesson_end_new_pet), imageName));
        animateText(congratsText, text);
    }

    private void loadPetImage(String imageUrl) {
        // the fade-out can end after the card was left or rebuilt, with no screen to load into
        if (getActivity() == null) return;
        petImage.setImageResource(R.drawable.ic_pet_placeholder);
        progressRepository.loadImage(petImage,
                imageUrl,
                this,
                R.drawable.ic_pet_placeholder,
                R.drawable.ic_pet_placeholder);

        petImage.animate()
                .alpha(1f)
                .setDuration(1500)
                .start();
    }

    /**
     * The text slides out to the left while fading, is swapped in the slide-out's end listener so
     * the change happens while it is invisible, and then slides back in from the right. The whole
     * change takes about two seconds.
     */
    void animateText(final TextView target, final CharSequence text) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        AnimatorSet slideOut = slideOutAnimation(target, metrics);
        slideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setText(text);
            }
        });

        AnimatorSet slideIn = slideInAnimation(target, metrics);
        AnimatorSet finalAnim = new AnimatorSet();
        finalAnim.play(slideIn).after(slideOut);
        finalAnim.start();
    }

    /**
     * Moving by the full screen width pushes the view off screen to the left. The fade (666 ms)
     * ends before the slide (1000 ms).
     */
    private AnimatorSet slideOutAnimation(View target, DisplayMetrics metrics) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator ratingAnim1 = ObjectAnimator.ofFloat(target, "translationX", -metrics.widthPixels);
        ratingAnim1.setDuration(1000);
        ratingAnim1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator ratingAnim1alpha = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        ratingAnim1alpha.setDuration(666);

        set.play(ratingAnim1).with(ratingAnim1alpha);
        return set;
    }

    /**
     * This mirrors slideOutAnimation: it starts one screen width to the right at alpha 0 and
     * returns to translationX 0.
     */
    private AnimatorSet slideInAnimation(View target, DisplayMetrics metrics) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator ratingAnim2alpha = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        ratingAnim2alpha.setDuration(666);

        ObjectAnimator ratingAnim2 = ObjectAnimator.ofFloat(target, "translationX", metrics.widthPixels, 0f);
        ratingAnim2.setDuration(1000);
        ratingAnim2.setInterpolator(new AccelerateInterpolator());

        set.play(ratingAnim2).with(ratingAnim2alpha);
        return set;
    }
}
