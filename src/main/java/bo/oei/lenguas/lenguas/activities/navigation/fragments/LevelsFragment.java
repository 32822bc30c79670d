/*
 * Shows the levels of one course version, each with a two-column grid of themes, together with the
 * user's pet score, answer ratios and an optional review button. onCreateView reads the course
 * name from preferences for the title and the version id from the arguments. onViewCreated then
 * starts three repository loads: pet score, review cards and levels. Each runs on an io thread, is
 * delivered on the main thread, and is kept in one CompositeDisposable that onDetach clears. Pull
 * to refresh reloads only the levels. Tapping an enabled theme opens its lessons or, for large
 * theme ids, a speed practice, while the review button launches a review with the cards serialized
 * to JSON.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardPracticeActivity;
import bo.oei.lenguas.lenguas.activities.card.CardReviewActivity;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.PetScore;
import bo.oei.lenguas.lenguas.models.game.Theme;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.inject.Inject;

public class LevelsFragment extends BaseReloadFragment {

    /**
     * Argument key for the version id; it matches the preferences key the language list writes,
     * but here the id is read only from the fragment arguments.
     */
    private static final String VERSION_ID = "version_id";

    /**
     * Serializes the review cards and the clicked theme into JSON strings for the next screens.
     */
    @Inject
    public com.google.gson.Gson gson;
    @Inject
    SharedPreferences preferences;
    @Inject
    public LenguasRepository repository;
    @Inject
    io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Read in onCreateView, and 0 when no arguments were set; every repository request and the
     * ranking screen use it.
     */
    private int versionId;

    private FloatingActionButton practiceButton;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ImageView petImage;
    private TextView petDescription;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loaderLayout;
    private RecyclerView recyclerView;
    private DotProgressBar petLoader;
    /**
     * Starts empty so the ranking menu never gets null, even before showTitle runs.
     */
    private String languageName = "";

    /**
     * Set in onAttach from the host; used to swap in the profile, ranking and lessons fragments.
     */
    private NavigationCallback navigator;
    @Override
    public NavigationCallback getFragmentNavigator() {
        return navigator;
    }
    /**
     * Host callback that receives the title string from showTitle.
     */
    private NavigationHelper.StringCallback titleHost;
    /**
     * Host callback that starts the practice activity (request code 3) and the review activity
     * (request code 4).
     */
    private NavigationHelper.ActivityResultCallback activityLauncher;

    public static LevelsFragment newInstance(int versionId) {
        // The version id travels in the arguments bundle, so it is available again when the system
        // recreates the fragment.
        Bundle args = new Bundle();

        args.putInt(VERSION_ID, versionId);

        LevelsFragment fragment = new LevelsFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection before super.onAttach ensures preferences is set before showTitle reads it in
        // onCreateView; the three casts require the host to implement these interfaces.
        dagger.android.support.AndroidSupportInjection.inject(this);

        super.onAttach(context);

        titleHost = (NavigationHelper.StringCallback) context;
        navigator = (NavigationCallback) context;
        activityLauncher = (NavigationHelper.ActivityResultCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so the title is read from preferences again whenever the
        // fragment comes back from the back stack.
        showTitle();

        versionId = getArguments() != null ? getArguments().getInt(VERSION_ID) : 0;

        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.levels_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up before the loads below start, because loadReviewCards and the
        // load callbacks use these fields.
        petDescription = view.findViewById(R.id.level_pet_desc);
        petImage = view.findViewById(R.id.level_pet_image);
        petLoader = view.findViewById(R.id.level_pet_loader);
        practiceButton = view.findViewById(R.id.practice_button);
        progressBar1 = view.findViewById(R.id.progressBar1);
        progressBar2 = view.findViewById(R.id.progressBar2);
        progressBar1.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        progressBar2.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        loaderLayout = view.findViewById(R.id.loader_layout);
        recyclerView = view.findViewById(R.id.level_recycler_view);
        // Turns off vertical scrolling for the level list, as each row's theme grid does for
        // itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = view.findViewById(R.id.level_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        refreshLayout.setOnRefreshListener(this::refreshLevels);
        // A pull must travel 200 pixels before refreshLevels fires.
        refreshLayout.setDistanceToTriggerSync(200);

        // The three loads are independent and may finish in any order; each callback touches only
        // its own views.
        loadPetScore();

        loadReviewCards();

        loadLevels(false);

        setUpReloadFrame(view);
    }

    /**
     * Passes forceNet as true on refresh, while the first load in onViewCreated passes false.
     */
    private void refreshLevels() {
        loadLevels(true);
    }

    /** Reloads the levels from the server; the host calls it after a practice or review. */
    public void reloadLevels() {
        refreshLevels();
    }

    /** Reloads the pet score and progress bars; the host calls it after a review. */
    public void refreshLevelProgress() {
        loadPetScore();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.levels_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        android.support.v4.app.FragmentActivity activity = getActivity();

        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        // Other item ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_profile:
                UserProfileFragment userProfileFragment = UserProfileFragment.newInstance();
                navigator.replaceFragment(userProfileFragment, "UserProfileFragment");
                break;
            case R.id.action_ranking:
                // Passes the course name read by showTitle, which may be the fallback title.
                RankingFragment rankingFragment = RankingFragment.newInstance(versionId, languageName, true);
                navigator.replaceFragment(rankingFragment, "RankingFragment");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Loads the course name and shows it as the title
    private void showTitle() {
        // Reads the name the language list saved under "language_name"; if none was saved, "Tu
        // curso" is both shown and later passed to the ranking screen.
        languageName = preferences.getString("language_name","Tu curso");
        titleHost.onValueSelected(languageName);
    }

    //obteniendo todos los niveles de un idioma

    private void loadLevels(boolean forceNet) {
        // Errors go to the inherited handleError rather than to showLevels.
        io.reactivex.disposables.Disposable levelsDisposable = repository.getLevels(versionId, forceNet)
                .subscribeOn (io.reactivex.schedulers.Schedulers.io())
                .observeOn (    io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ).subscribe (   this::showLevels
                    ,   this::handleError
                );

        disposables.add(levelsDisposable);
    }

    private void showLevels(List<Level> levels) {
        // Hides the first-load loader and stops the pull spinner, then replaces the whole adapter,
        // so each load rebinds every level row.
        loaderLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        LevelAdapter adapter = new LevelAdapter(levels);

        recyclerView.setAdapter(adapter);
    }

    //Mascota: puntaje y nombre
    public void loadPetScore() {
        // Hides the pet image and text behind the dot loader until showPetScore or showPetError
        // runs.
        showPetLoading();

        io.reactivex.disposables.Disposable petScoreDisposable = repository.getPetScore(versionId)
                .subscribeOn (io.reactivex.schedulers.Schedulers.io())
                .observeOn (    io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ).subscribe (   this::showPetScore
                    ,   this::showPetError
                );

        disposables.add(petScoreDisposable);
    }

    private void showPetScore(PetScore petScore) {
        // A result arriving after the fragment has left its activity is dropped, since
        // getResources below needs an attached fragment.
        if (!isAdded()){
            return;
        }

        hidePetLoading();

        Resources resources = getResources();
        // Example: a next pet at 500 points with 320 course points gives 180 points still needed;
        // the value is shown exactly as computed.
        int pointsToUnlockNextMascot = petScore.getNextPetPoints() - petScore.getCoursePoints();
        // Without a current pet, the name falls back to the encouragement text, and the progress
        // bars below keep their previous values.
        String petName = petScore.getCurrentPetName() == null ? "¡Acumula puntos!" : petScore.getCurrentPetName();
        String desc = String.format(resources.getString(R.string.levels_pet_data), petName, petScore.getCoursePoints(), pointsToUnlockNextMascot);

        // At least one count is non-zero inside this block, so total is never 0. Integer division
        // truncates: 7 right and 3 wrong give 70 and 30, while 1 and 2 give 33 and 66.
        if (petScore.getCurrentPetName() != null && (petScore.getCorrectas() != 0 || petScore.getIncorrectas() != 0)) {
            int total = petScore.getCorrectas() + petScore.getIncorrectas();
            int porcentaje1 = (100 * petScore.getCorrectas()) / total;
            int porcentaje2 = (100 * petScore.getIncorrectas()) / total;

            progressBar1.setProgress(porcentaje1);
            progressBar2.setProgress(porcentaje2);
        }

        // The string resource is filled with the name, points and remaining points, then parsed as
        // HTML so its markup is rendered.
        petDescription.setText(Html.fromHtml(desc));
        petDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The same placeholder drawable is passed for both image states.
        repository.loadImage(petImage, petScore.getCurrentPetImage(), this, R.drawable.ic_pet_placeholder, R.drawable.ic_pet_placeholder);
    }

    private void showPetError(Throwable e) {
        // Errors are ignored unless the fragment is visible, a stricter test than the isAdded
        // check in showPetScore.
        if (!isVisible()){
            return;
        }

        hidePetLoading();

        petImage.setImageResource(R.drawable.ic_pet_placeholder);
        petDescription.setText(R.string.levels_pet_empty);
    }

    private void showPetLoading() {
        petLoader.setVisibility(View.VISIBLE);
        petImage.setVisibility(View.INVISIBLE);
        petDescription.setVisibility(View.INVISIBLE);
    }

    private void hidePetLoading() {
        petLoader.setVisibility(View.GONE);
        petImage.setVisibility(View.VISIBLE);
        petDescription.setVisibility(View.VISIBLE);
    }

    //boton de carta tutor
    public void loadReviewCards() {
        // The button stays invisible unless a successful load returns enough cards; on error it
        // stays hidden, and the failure is only logged.
        practiceButton.setVisibility(View.INVISIBLE);

        io.reactivex.disposables.Disposable tutorDisposable = repository.getPracticeCards(versionId)
                .subscribeOn (io.reactivex.schedulers.Schedulers.io())
                .observeOn (    io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ).subscribe (   this::showReviewButton
                    ,   this::logReviewError
                );

        disposables.add(tutorDisposable);
    }

    private void showReviewButton(List<LessonCard> lessonCards) {
        // The review is only offered once at least 12 cards are available
        if (!isAdded() || lessonCards.size() < 12) {
            return;
        }

        // The JSON is built once here and captured by the click listener, so every click opens the
        // same card set until the next load.
        String json = gson.toJson(lessonCards);

        practiceButton.setVisibility(View.VISIBLE);
        practiceButton.setOnClickListener(view -> openReview(json, view));

        // Shows the review hint as a tooltip beside the button on each successful load that
        // reaches this point.
        NavigationHelper.showTooltip(getActivity(), practiceButton, getResources().getString(R.string.level_review_tooltip), it.sephiroth.android.library.tooltip.Tooltip.Gravity.LEFT, 5000, true);
    }

    private void openReview(String json, View view) {
        // Sets the static GameModes.memoryMode before launching; request code 4 marks the review,
        // distinct from the practice code 3.
        GameModes.memoryMode = "MEMORIA";
        Intent intent = CardReviewActivity.createIntent(getActivity(), json);

        activityLauncher.launchForResult(intent, 4);
    }

    private void logReviewError(Throwable e) {
        Log.w("LevelsFragment", "reviewError: Error on review cards", e);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear cancels every running load but keeps the composite usable, so loads started after
        // a later attach are still tracked.
        disposables.clear();
    }

    private class LevelAdapter extends RecyclerView.Adapter<LevelViewHolder> {

        private final List<Level> levels;

        private LevelAdapter(List<Level> levels) {
            this.levels = levels;
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.level_item, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            Level level = levels.get(position);
            holder.bind(level);
        }

        @Override
        public int getItemCount() {
            return levels.size();
        }

    }

    private class LevelViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView themesRecycler;
        private final TextView titleView;
        private final TextView emptyView;

        private LevelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.level_title_text_view);
            themesRecycler = itemView.findViewById(R.id.level_recycler_view);
            emptyView = itemView.findViewById(R.id.level_empty_text_view);
        }

        /**
         * A level with no themes shows the empty text instead of the grid; both visibilities are
         * set in each branch because row holders are recycled.
         */
        private void bind(Level level) {
            titleView.setText(level.getDescription());

            if (level.getThemes().isEmpty()) {
                themesRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            emptyView.setVisibility(View.GONE);
            themesRecycler.setVisibility(View.VISIBLE);
            // Two columns with vertical scrolling turned off, and nested scrolling disabled below,
            // so the grid does not scroll inside its row.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            // The first theme spans both columns
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with five themes, position 0 fills a full row, and positions 1 to 4
                    // form two rows of two.
                    return (position == 0 ? 2 : 1);
                }
            });
            themesRecycler.setNestedScrollingEnabled(false);
            themesRecycler.setLayoutManager(layoutManager);
            // A new ThemeAdapter is built on every bind.
            ThemeAdapter themeAdapter = new ThemeAdapter(level.getThemes());
            themesRecycler.setAdapter(themeAdapter);
        }

    }

    private class ThemeAdapter extends RecyclerView.Adapter {

        private final List<Theme> themes;

        private ThemeAdapter(List<Theme> themes) {
            this.themes = themes;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an enabled theme and type 0 a disabled one; the type chooses the layout
            // and, through the holder flag, whether taps do anything.
            return themes.get(position).isEnabled() ? 1 : 0;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == 1) {
                itemView = inflater.inflate(R.layout.theme_item, parent, false);
            } else {
                itemView = inflater.inflate(R.layout.theme_item_disabled, parent, false);
            }

            // viewType 0 becomes the holder's disabled flag, which onThemeClicked checks first.
            return new ThemeViewHolder(itemView, viewType == 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Theme theme = themes.get(position);
            // The cast holds because onCreateViewHolder returns only ThemeViewHolder instances.
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            themeViewHolder.bind(theme);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView titleView;
        private final ImageView iconView;
        private final ImageView doneView;
        private final boolean disabled;
        /**
         * These shadow the fragment's versionId and are copied from the theme in bind;
         * openPractice uses the theme's own version id.
         */
        private int versionId;
        private int themeId;
        /**
         * Lets openPractice set the speed mode label only on the first tap through this holder; a
         * holder rebound to another theme keeps its earlier flag.
         */
        private boolean primero = true;

        private ThemeViewHolder(View itemView, boolean disabled) {
            super(itemView);

            this.disabled = disabled;

            titleView = itemView.findViewById(R.id.theme_title_text_view);
            progressBar = itemView.findViewById(R.id.theme_progress);
            iconView = itemView.findViewById(R.id.theme_round_image_view);
            doneView = itemView.findViewById(R.id.theme_done_image);
        }

        private void bind(Theme theme) {
            titleView.setText(theme.getDescription());

            // Tints the bar's progress drawable blue on every bind.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primary_blue), PorterDuff.Mode.SRC_IN);
            // Example: a percentage of 0.456 gives 45, because the cast truncates; 1.0 gives 100,
            // which reveals the done mark when the animation ends.
            int percentage = (int) (100 * theme.getPercentage());
            animateProgress(percentage);

            repository.loadImage(iconView, theme.getIconUrl(), LevelsFragment.this, R.drawable.ic_hourglass_grey, R.drawable.ic_default_theme);

            versionId = theme.getIdVersion();
            themeId = theme.getIdTheme();

            // Every bind overwrites the static GameModes.defaultMode with the current time, in the
            // same format the language list uses.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String formattedDate = dateFormat.format(c);
            GameModes.defaultMode = formattedDate;

            // The listener is set on the icon only and captures this bind's theme.
            iconView.setOnClickListener(view -> onThemeClicked(theme, view));
        }

        // Theme 1000000001 does nothing; ids above 1000000 open the speed practice
        private void onThemeClicked(Theme theme, View view) {
            if (disabled || theme.getIdTheme() == 1000000001) {
                return;
            }

            if (theme.getIdTheme() > 1000000) {
                openPractice();
            } else {
                openLessons(theme);
            }
        }

        private void openPractice() {
            if (primero) {
                // Built from the holder's themeId; for example, theme 1000005 gives "VELOCIDAD -
                // 1000005".
                GameModes.speedMode = "VELOCIDAD - "+themeId;
                primero = false;
            }

            Intent intent = CardPracticeActivity.createIntent(getActivity(), versionId);

            // The extra marks the practice as the speed variant; request code 3 matches the one
            // the language list uses.
            intent.putExtra("velocidad", "velocidad");

            activityLauncher.launchForResult(intent, 3);
        }

        private void animateProgress(int progress) {
            // With a single target value, the animator runs from the bar's current progress to the
            // target over one second with deceleration, and the listener reveals the done mark at
            // 100 or more.
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animator.setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (progress >= 100) {
                        doneView.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        }

        private void openLessons(Theme theme) {
            // The whole theme is passed to LessonsFragment as JSON, not just its id.
            String json = gson.toJson(theme, Theme.class);
            LessonsFragment lessonsFragment = LessonsFragment.newInstance(json);

            navigator.replaceFragment(lessonsFragment, "LessonsFragment");
        }

    }

}
