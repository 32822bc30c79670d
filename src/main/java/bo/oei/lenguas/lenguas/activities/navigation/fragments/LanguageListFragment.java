/*
 * Shows the list of course versions the user can pick from, and starts a card practice for the one
 * picked. When the view is created, it asks the repository for versions on an io thread. On the
 * main thread it then either shows the empty layout or fills a RecyclerView through the inner
 * adapter and view holder. Tapping a row's image or title saves the version id and language name
 * to shared preferences and stamps GameModes.defaultMode with the current time. It then asks the
 * host activity to launch CardPracticeActivity for a result. The host context must implement all
 * three callback interfaces cast in onAttach.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardPracticeActivity;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.inject.Inject;

public class LanguageListFragment extends BaseReloadFragment {

    /**
     * Injected in onAttach; selectLanguage writes the chosen version id and language name here.
     */
    @Inject
    SharedPreferences preferences;
    // Needed for the downloads of language logos
    @Inject
    LenguasRepository repository;
    /**
     * Holds the version load subscription so onDetach can cancel it.
     */
    @Inject
    io.reactivex.disposables.CompositeDisposable disposables;

    private RecyclerView recyclerView;
    private RelativeLayout loaderLayout;
    private LinearLayout emptyLayout;
    private AppBarLayout appBar;

    /**
     * Set from the host in onAttach and nulled in onDetach; the base class reaches it through
     * getFragmentNavigator.
     */
    private NavigationCallback navigator;
    @Override
    protected NavigationCallback getFragmentNavigator() {
        return navigator;
    }
    /**
     * Host callback used to start the practice activity with request code 3.
     */
    private NavigationHelper.ActivityResultCallback activityLauncher;

    public static LanguageListFragment newInstance() {
        Bundle args = new Bundle();

        LanguageListFragment fragment = new LanguageListFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the injected fields are set before any later
        // lifecycle step uses them.
        dagger.android.support.AndroidSupportInjection.inject(this);

        super.onAttach(context);

        // Each cast throws ClassCastException if the host does not implement that interface; the
        // last one sets the host's title to the practice label.
        navigator = (NavigationCallback) context;
        activityLauncher = (NavigationHelper.ActivityResultCallback) context;
        ((NavigationHelper.StringCallback) context).onValueSelected(getString(R.string.action_practice));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.practice_list_fragment, container, false);

        setUpReloadFrame(view);

        // Without this, onCreateOptionsMenu is never called and the profile action never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.languages_recycler_view);
        loaderLayout = view.findViewById(R.id.loader_layout);
        emptyLayout = view.findViewById(R.id.languages_empty_list_layout);
        appBar = view.findViewById(R.id.languages_app_bar);

        // Runs after the view fields are assigned, because showLanguages writes to them.
        loadLanguages();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        android.support.v4.app.FragmentActivity activity = getActivity();

        // With no host activity, the item goes straight to the default handling.
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }

        // Any other item falls through to the superclass with no action here.
        if (item.getItemId() == R.id.action_profile) {
            UserProfileFragment userProfileFragment = UserProfileFragment.newInstance();
            navigator.replaceFragment(userProfileFragment, "UserProfileFragment");
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadLanguages() {
        // The request runs on an io thread, and its result or error is delivered on the main
        // thread, where views may be touched; handleError is inherited from the base class.
        io.reactivex.disposables.Disposable languageDisposable = repository.getVersions(false)
                .subscribeOn (    io.reactivex.schedulers.Schedulers.io())
                .observeOn (    io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ).subscribe (   this::showLanguages
                    ,   this::handleError
                );
        disposables.add(languageDisposable);
    }

    private void showLanguages(List<Version> versions) {
        android.support.v4.app.FragmentActivity activity = getActivity();

        // Returns early when there is no activity or isAdded() is false, so late results touch no views.
        if (activity == null || !isAdded()) {
            return;
        }

        // Clearing the adapter first drops the old rows before the loader is hidden and the new
        // state is shown.
        recyclerView.setAdapter(null);
        loaderLayout.setVisibility(View.GONE);
        // An empty list shows the empty layout and hides the app bar; otherwise a new adapter
        // wraps the list, and the layout manager is set again on each call.
        if (versions.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            LanguageAdapter languageAdapter = new LanguageAdapter(versions);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(languageAdapter);
            recyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the host reference keeps the detached activity from being held through this
        // fragment.
        navigator = null;

        // Cancels a pending version load so that neither showLanguages nor handleError runs after
        // detach; a disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose();
    }

    /**
     * Adapter over the list handed in by showLanguages; each load builds a new adapter rather than
     * changing this one.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        private final List<Version> languages;

        private LanguageAdapter(List<Version> languages) {
            this.languages = languages;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.language_list_item, parent, false);

            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            Version version = languages.get(position);

            holder.bind(version);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    /**
     * Holds one row's views and the Version bound to it; the click handlers read that field, so a
     * recycled row opens the version it currently shows.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final FrameLayout menuLayout;

        private Version version;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.language_image);
            titleView = itemView.findViewById(R.id.language_title);
            descriptionView = itemView.findViewById(R.id.language_description);
            menuLayout = itemView.findViewById(R.id.language_menu_layout);

            menuLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
        }

        /**
         * The version is stored first, because loadImage and the click handlers read the field
         * rather than a parameter.
         */
        private void bind(Version version) {
            this.version = version;

            titleView.setText(version.getLanguage());
            descriptionView.setText(version.getDetail());

            loadImage();

            setClickListeners();
        }

        private void loadImage() {
            // Hands the logo download to the repository, passing this fragment and two drawables,
            // an hourglass and a default logo.
            repository.loadImage(imageView, version.getImagePath(), LanguageListFragment.this, R.drawable.ic_hourglass_grey, R.drawable.home_0);
        }

        private void setClickListeners() {
            // Only the image and the title react to taps; the description and the hidden menu
            // layout do not.
            imageView.setOnClickListener(this::onImageClick);
            titleView.setOnClickListener(this::onTitleClick);
        }

        private void onImageClick(View view) {
            selectLanguage();
        }

        private void onTitleClick(View view) {
            selectLanguage();
        }

        private void selectLanguage() {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process see the new values immediately.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version_id", version.getIdVersion());
            editor.putString("language_name", version.getLanguage());
            editor.apply();

            Date c = Calendar.getInstance().getTime();

            // The pattern yields a 19-character local timestamp, stored in the static
            // GameModes.defaultMode and overwriting any earlier value.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = dateFormat.format(c);

            GameModes.defaultMode = formattedDate;

            // The version id goes both into preferences above and into the intent; request code 3
            // is the same code LevelsFragment uses for its speed practice.
            Intent intent = CardPracticeActivity.createIntent(getActivity(), version.getIdVersion());

            activityLauncher.launchForResult(intent, 3);
        }
    }
}
