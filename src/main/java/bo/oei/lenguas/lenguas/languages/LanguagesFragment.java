/*
 * Loads course versions from the repository and pages through them in a dialog, one
 * LanguageItemFragment per version. The content stays invisible behind the loader until the Rx
 * result arrives. A failure or an empty list shows a message and dismisses the dialog. With
 * versions, the pager, dot tabs and prev/next buttons are wired, and the start button sends the id
 * of the version on screen to the host. The injected disposables holds the request and is cleared
 * in onDetach.
 */
package bo.oei.lenguas.lenguas.languages;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.listeners.ItemSelectionListener;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import java.util.List;

/**
 * Dialog that pages through course versions. The Context must implement ItemSelectionListener, or
 * the cast in onAttach throws.
 */
public class LanguagesFragment extends DialogFragment {

    public LenguasRepository dataManager;
    /**
     * Injected, not created here. onDetach calls clear rather than dispose, so the container stays
     * usable for a later attach.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;
    Gson gson;

    private RelativeLayout loaderLayout;
    private LinearLayout contentView;
    private Button startCourseButton;

    private ItemSelectionListener listener;
    private ViewPager viewPager;
    private ImageView nextButton;
    private ImageView prevButton;

    @Override
    public void onAttach(Context context) {
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
        listener = (ItemSelectionListener) context;
    }

    public static LanguagesFragment newInstance() {
        return new LanguagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is the normal dialog style
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.languages_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startCourseButton = view.findViewById(R.id.start_course_button);
        loaderLayout = view.findViewById(R.id.loader_layout);
        contentView = view.findViewById(R.id.languages_content_view);
        // Hidden until showLanguages succeeds; the loader stays visible meanwhile.
        contentView.setVisibility(View.INVISIBLE);

        viewPager = view.findViewById(R.id.language_view_pager);

        TabLayout tabLayout = view.findViewById(R.id.language_tab_dots);
        // The true flag makes the dots rebuild when the adapter changes, so they appear once
        // setUpPager sets the adapter.
        tabLayout.setupWithViewPager(viewPager, true);

        prevButton = view.findViewById(R.id.language_prev_button);
        nextButton = view.findViewById(R.id.language_next_button);

        loadLanguages();
    }

    private void loadLanguages() {
        // Runs on an io thread and delivers on the main thread; the disposable is stored so
        // onDetach can drop it.
        io.reactivex.disposables.Disposable disposable = dataManager.getVersions()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showLanguages, this::onLoadError);

        disposables.add(disposable);
    }

    /**
     * Any load failure ends the same way: the error_no_courses message is shown, then dismiss() is
     * called.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        showNoCoursesError();
    }

    private void showNoCoursesError() {
        dataManager.showMessage(R.string.error_no_courses);
        dismiss();
    }

    private void showLanguages(List<Version> versions) {
        // Nothing is set up when isAdded() is false.
        if (!isAdded()) return;
        // With no course there is nothing to start, so this ends as a failed load does.
        if (versions.isEmpty()) {
            showNoCoursesError();
            return;
        }
        setUpPager(versions);
        setUpPageButtons(versions);
        contentView.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.GONE);

        // The click lambda captures the list, so pager positions map straight to list indexes.
        startCourseButton.setOnClickListener(view -> onStartCourseClick(versions, view));
    }

    private void onStartCourseClick(List<Version> versions, View view) {
        // The current pager index is the list index: on the third page of five, versions.get(2) is
        // sent.
        Version selectedVersion = versions.get(viewPager.getCurrentItem());
        listener.onItemSelected(selectedVersion.getIdVersion());
    }

    private void setUpPager(List<Version> versions) {
        FragmentManager fragmentManager = getChildFragmentManager();

        // getItem builds each page from its version serialized with gson. The child fragment
        // manager keeps these pages nested inside this dialog.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                Version version = versions.get(position);
                return LanguageItemFragment.newInstance(gson.toJson(version));
            }

            @Override
            public int getCount() {
                return versions.size();
            }
        };

        viewPager.setAdapter(adapter);
    }

    private void setUpPageButtons(List<Version> versions) {
        // With one version there is no next page, so the next button is hidden and no page
        // listener or click handlers are added.
        if (versions.size() <= 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // For example, with 3 versions: page 0 hides prev and shows next, page 1 shows
                    // both, and page 2 hides next.
                    if (position + 1 == versions.size()) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        prevButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                    super.onPageSelected(position);
                }
            });

            nextButton.setOnClickListener(view -> onNextClick(versions, view));
            prevButton.setOnClickListener(view -> onPrevClick(view));
        }
    }

    private void onNextClick(List<Version> versions, View view) {
        int nextPosition = viewPager.getCurrentItem() + 1;
        // On the last of 3 pages, nextPosition is 3, so nothing happens.
        if (nextPosition < versions.size()) viewPager.setCurrentItem(nextPosition);
    }

    private void onPrevClick(View view) {
        int prevPosition = viewPager.getCurrentItem();
        // On page 0 nothing happens; on any other page it moves back one.
        if (prevPosition > 0) viewPager.setCurrentItem(prevPosition - 1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        listener = null;
        // Clearing cancels a pending load without closing the container.
        disposables.clear();
    }

}
