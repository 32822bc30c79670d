/*
 * Shows the lessons of one theme, passed in as JSON, as a swipeable stack of cards. The theme is
 * parsed in onCreateView, and onViewCreated reads it right after to fill the header and start the
 * first load. The result arrives on the main thread in showLessons, which either shows the empty
 * message or builds a new pager adapter, then flashes a hint and, after a short delay, scrolls to
 * the lowest-scoring lesson. Every subscription goes into the injected CompositeDisposable, which
 * is cleared on detach. The host activity must implement both NavigationCallback and
 * NavigationHelper.StringCallback, because onAttach casts it to each.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.view.CardPageTransformer;
import bo.oei.lenguas.lenguas.helpers.view.CardStack;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.Theme;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class LessonsFragment extends BaseReloadFragment {

    @Inject
    public LenguasRepository lessonRepository;
    @Inject
    public Gson gson;

    private FrameLayout lessonContentHint;
    private RelativeLayout loaderLayout;
    private TextView emptyTextView;
    private ViewPager viewPager;

    @Inject
    android.content.Context context;
    @Inject
    public CompositeDisposable disposables;
    @Inject
    SharedPreferences preferences;
    private SwipeRefreshLayout refreshLayout;

    private Theme theme;
    private NavigationCallback navigationListener;
    private List<Lesson> lessons;
    private NavigationHelper.StringCallback toolbarTitleListener;

    /**
     * Stores the theme JSON under "json_data"; onCreateView parses it back into a Theme with the
     * injected Gson.
     */
    public static LessonsFragment newInstance(String jsonData) {
        Bundle args = new Bundle();
        args.putString("json_data", jsonData);

        LessonsFragment fragment = new LessonsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public NavigationCallback getFragmentNavigator() {
        return navigationListener;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before anything else here, so the injected fields are set before any
        // later callback reads them; each cast below throws ClassCastException if the host lacks
        // that interface.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        navigationListener = (NavigationCallback) context;
        toolbarTitleListener = (NavigationHelper.StringCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lessons_fragment, container, false);

        String jsonString = BundleUtils.getStringOrDefault(getArguments(), "json_data", "");
        // theme has to be set here, since onViewCreated, the menu and both loaders all read it.
        theme = gson.fromJson(jsonString, Theme.class);

        showTitle();
        setHasOptionsMenu(true);
        setUpReloadFrame2(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lessonContentHint = view.findViewById(R.id.lesson_content_hint);
        loaderLayout = view.findViewById(R.id.loader_layout);
        emptyTextView = view.findViewById(R.id.lesson_empty_text_view);
        viewPager = view.findViewById(R.id.theme_lessons_view_pager);

        ((TextView) view.findViewById(R.id.theme_title_text_view)).setText(theme.getDescription());
        ((TextView) view.findViewById(R.id.theme_description_text_view)).setText(theme.getDetail());
        ImageView roundImageView = view.findViewById(R.id.theme_round_image_view);
        lessonRepository.loadImage(roundImageView, theme.getIconUrl(), this, R.drawable.ic_hourglass_grey, R.drawable.ic_default_theme);

        refreshLayout = view.findViewById(R.id.lesson_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        // A pull-to-refresh reloads with forceExternalUpdate set to true, while the first load in
        // onViewCreated passes false.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        loadLessons(false);
    }

    private void onRefresh() {
        loadLessons(true);
    }

    // Shows the stored language name as the toolbar title
    private void showTitle() {
        final String languageName = preferences.getString("language_name", "Lecciones");
        toolbarTitleListener.onValueSelected(languageName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.levels_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fallback differs from the "Lecciones" default in showTitle.
        final String languageName = preferences.getString("language_name", "Ranking");
        // Only the profile and ranking items are handled; every item, handled or not, returns
        // whatever the superclass returns.
        switch (item.getItemId()) {
            case R.id.action_profile:
                UserProfileFragment userProfileFragment = UserProfileFragment.newInstance();
                navigationListener.replaceFragment(userProfileFragment, "UserProfileFragment");
                break;
            case R.id.action_ranking:
                // The ranking screen gets the theme's version id and the stored language name.
                RankingFragment rankingFragment = RankingFragment.newInstance(theme.getIdVersion(), languageName, true);
                navigationListener.replaceFragment(rankingFragment, "RankingFragment");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loader, runs the repository query on the io scheduler and delivers the list or the
     * error on the main thread; showLessons hides the loader again.
     */
    private void loadLessons(boolean forceExternalUpdate) {

        loaderLayout.setVisibility(View.VISIBLE);

        Disposable disposable = lessonRepository.getLessons(theme.getIdTheme(), forceExternalUpdate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showLessons, this::handleError);
        disposables.add(disposable);
    }

    /**
     * Same flow as loadLessons, but it queries getLessonsForLevel and takes no force flag;
     * releaseAdapter is its only caller.
     */
    private void loadLessonsForLevel() {

        loaderLayout.setVisibility(View.VISIBLE);

        Disposable disposable = lessonRepository.getLessonsForLevel(theme.getIdTheme())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showLessons, this::handleError);
        disposables.add(disposable);
    }

    private void showLessons(List<Lesson> lessons) {
        // Returns before any view is touched when isAdded() is false.
        if (!isAdded()) return;

        refreshLayout.setRefreshing(false);

        loaderLayout.setVisibility(View.GONE);

        this.lessons = lessons;
        // On an empty list the previous cards are dropped and the empty message is shown.
        if (this.lessons.isEmpty()) {
            viewPager.setAdapter(null);
            emptyTextView.setVisibility(View.VISIBLE);
            return;
        }

        // The base elevation is 2dp in pixels: a density of 3.0 gives 6px.
        final float mBaseElevation = context.getResources().getDisplayMetrics().density * 2;
        // The adapter copies the lessons field in its constructor, so this.lessons must already
        // hold the new list at this point.
        LessonsPagerAdapter lessonsPagerAdapter = new LessonsPagerAdapter(getChildFragmentManager(), mBaseElevation);
        CardPageTransformer transformer = new CardPageTransformer(viewPager, lessonsPagerAdapter);
        transformer.scaleCurrentCard();

        emptyTextView.setVisibility(View.GONE);
        viewPager.setAdapter(lessonsPagerAdapter);
        viewPager.setPageTransformer(false, transformer);
        // Keeps three pages on each side of the current card alive, so their card fragments are
        // not destroyed while nearby.
        viewPager.setOffscreenPageLimit(3);

        showLessonsHint();
    }

    private void showLessonsHint() {
        // A hint needs at least two lessons, since a single card has nowhere to scroll.
        if (lessons.size() <= 1) return;

        int index = findLowestScoreIndex();

        lessonContentHint.setVisibility(View.VISIBLE);
        // Fades the hint to alpha 0 over one second and then sets it to GONE.
        lessonContentHint.animate()
            .alpha(0)
            .setDuration(1000)
            .withEndAction(this::hideLessonsHint);

        // Index 0 is already the current page, so the scroll is scheduled only for a later card.
        if (index > 0) {
            scheduleHintPage(index);
        }
    }

    private void hideLessonsHint() {
        lessonContentHint.setVisibility(View.GONE);
    }

    /**
     * Returns the first lesson with the lowest score, because the strict comparison keeps the
     * earlier index on ties: scores 5, 2, 2 give index 1. The loop compares element 0 with itself,
     * which never changes the result.
     */
    private int findLowestScoreIndex() {
        float score = lessons.get(0).getScore();
        int index = 0;

        for (int i = 0; i < lessons.size(); i++) {
            float tmpScore = lessons.get(i).getScore();
            if (score > tmpScore) {
                index = i;
                score = tmpScore;
            }
        }

        return index;
    }

    /**
     * Waits 250 ms on the main thread, then animates the pager to the page; the disposable is
     * added so that clearing on detach cancels a pending scroll.
     */
    private void scheduleHintPage(final int index) {
        Disposable disposable = Completable.timer(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(() -> scrollToPage(index), LessonsFragment::logHintError);
        disposables.add(disposable);
    }

    /**
     * Declared to throw Exception so it fits the Action that Completable.subscribe expects.
     */
    private void scrollToPage(int index) throws Exception {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Logs a warning only; it matches the error Consumer signature of Completable.subscribe.
     */
    private static void logHintError(Throwable error) throws Exception {
        Log.w("LessonsFragment", "showLessonsHint: error on viewPager timer", error);
    }

    /**
     * Does nothing until onViewCreated has set the pager; otherwise it drops the current cards and
     * loads again through getLessonsForLevel, whose result rebuilds the adapter in showLessons.
     */
    public void releaseAdapter() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            loadLessonsForLevel();
        }
    }

    /** Reloads the lessons after a lesson is played; the host calls it. */
    public void reloadLessons() {
        releaseAdapter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear disposes pending loads and the hint timer so none calls back into the detached
        // fragment, and it leaves the container usable for a later attach.
        disposables.clear();
    }

    /**
     * Builds one LessonItemFragment per lesson, each from that lesson's JSON, when it is
     * constructed, and acts as the CardStack that CardPageTransformer queries for elevation and
     * card views.
     */
    private class LessonsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter implements CardStack {
        private final float scale;
        private final List<LessonItemFragment> fragments;

        private LessonsPagerAdapter(FragmentManager fm, float scale) {
            super(fm);
            this.scale = scale;
            this.fragments = new ArrayList<>();
            for (Lesson lesson : lessons) {
                fragments.add(LessonItemFragment.newInstance(gson.toJson(lesson, Lesson.class)));
            }
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            // The count comes from the fragments built from the lessons this adapter was made
            // with, so a later list never changes it.
            return fragments.size();
        }

        @Override
        public float getBaseElevation() {
            // The base elevation in pixels, passed in from showLessons.
            return scale;
        }

        @Override
        public CardView getCardView(int position) {
            // The pager may still ask for a position of the adapter it held before this one
            return position < fragments.size() ? fragments.get(position).getCardView() : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may hand back a fragment restored from saved state instead
            // of the one built here, so the list entry is replaced to keep getCardView pointing at
            // the fragment actually shown.
            Object obj = super.instantiateItem(container, position);
            fragments.set(position, (LessonItemFragment) obj);
            return obj;
        }
    }


}
