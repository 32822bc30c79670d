package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.callbacks.HostCallbacks;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.models.game.EnrollRequest;
import bo.oei.lenguas.lenguas.models.game.EnrollResponse;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/** Fragment with a list of available versions of the course and buttons
 * to open theme levels.
 *
 */
public class LanguagesListFragment extends BaseReloadFragment {

    @Inject CompositeDisposable disposables;
    @Inject LenguasRepository languageService;
    @Inject SharedPreferences preferences;

    private NavigationCallback navigator;
    private HostCallbacks.ToolbarHost toolbarController;

    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBarLayout;
    private FloatingActionButton addButton;
    private Button emptyButton;
    private LinearLayout emptyListLayout;
    private RecyclerView recyclerView;
    private RelativeLayout loaderLayout;

    /** Default constructor */
    public LanguagesListFragment() {
    }

    /** Returns a new instance of LanguagesListFragment.
     * @return new instance of the fragment.
     */
    public static LanguagesListFragment newInstance() {
        Bundle args = new Bundle();

        LanguagesListFragment fragment = new LanguagesListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /** Returns an activity fragment callback.
     * @return NavigationCallback object to navigate and show messages.
     */
    @Override
    public NavigationCallback getFragmentNavigator() {
        return navigator;
    }

    /** Injects dependencies and initializes the navigator and toolbar host.
     *
     * @param context Context that hosts the fragment.
     */
    @Override public void onAttach(Context context) {
        // Injection runs before super.onAttach so the injected fields are already set when any
        // later lifecycle code uses them.
        AndroidSupportInjection.inject(this);

        super.onAttach(context);

        // The hosting activity must implement both ToolbarHost and NavigationCallback, or these
        // casts throw ClassCastException while attaching.
        this.toolbarController = (HostCallbacks.ToolbarHost)context;
        this.navigator = (NavigationCallback)context;
    }

    /** Creates the root view of the fragment, sets the toolbar title
     * and loads the languages.
     *
     * @param inflater LayoutInflater to initialize views from Xml.
     * @param container Parent ViewGroup or null.
     * @param savedInstanceState Previous state of the fragment.
     * @return The root view of this fragment.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.languages_list_fragment, container, false);

        toolbarController.setToolbarTitle(getString(R.string.languages_bar_title));
        // The first load passes false, so no reload is forced; pull-to-refresh and the reload
        // frame pass true.
        loadLanguages(false);

        setUpReloadFrame2(rootView);

        setHasOptionsMenu(true);

        return rootView;
    }

    /** Finds and initializes views in screen.
     *
     * @param view Root view of this fragment.
     * @param savedInstanceState Saved state of the fragment.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = view.findViewById(R.id.languages_swipe_refresh);
        recyclerView = view.findViewById(R.id.languages_recycler_view);
        loaderLayout = view.findViewById(R.id.loader_layout);
        emptyListLayout = view.findViewById(R.id.languages_empty_list_layout);
        emptyButton = view.findViewById(R.id.languages_empty_button);
        appBarLayout = view.findViewById(R.id.languages_app_bar);
        addButton = view.findViewById(R.id.languages_add_button);

        swipeRefresh.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        swipeRefresh.setOnRefreshListener(() -> refreshFragment());
        // The pull distance is 200 pixels before a refresh fires.
        swipeRefresh.setDistanceToTriggerSync(200);

        setHasOptionsMenu(true);
    }

    /**
     * Pull-to-refresh always asks for the latest versions instead of a previously loaded list.
     */
    private void refreshFragment() {
        loadLanguages(true);
    }

    /** Add options menu to activity.
     * @param menu Menu to inflate with menu items.
     * @param inflater Inflater to load menu from xml.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.profile_menu, menu);
    }

    /** Opens the user profile when its menu item is selected.
     * @param item Menu item selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // nothing to do without an attached activity
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }

        // go to user profile fragment
        if (item.getItemId() == R.id.action_profile) {
            final UserProfileFragment profileFragment = UserProfileFragment.newInstance();
            navigator.replaceFragment(profileFragment, "UserProfileFragment");
        }
        // Every item, including the profile one, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /** Loads all associated versions to this user account.
     * If no profile versions are found, then an empty list
     * is present.
     * @param latestData True to specify that the versions should be reloaded.
     */
    private void loadLanguages(boolean latestData) {
        // A successful list goes to showLanguages and any failure to handleError.
        Disposable disposable =
            languageService.getVersions(latestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLanguages,
                    this::handleError);

        disposables.add(disposable);
    }

    /** Shows the loader and reloads the languages. */
    private void reloadLanguages() {
        // showLanguages hides this loader again once a list arrives.
        loaderLayout.setVisibility(View.VISIBLE);
        loadLanguages(true);
    }

    /** Creates the RecyclerView with the list of languages
     * available to this user account profile. If there are
     * no languages available, shows a message with a button to
     * add them. Also, it initializes navigation with the FloatingActionButton.
     * @param languages List of all Version objects.
     */
    private void showLanguages(List<Version> languages) {
        final FragmentActivity activity = getActivity();
        // A list that arrives with no attached activity, or while isAdded() is false, is dropped, so
        // late results never touch the views.
        if (activity == null || !isAdded()) {
            return;
        }

        // Clearing the adapter first means an empty result leaves no old cards behind the empty
        // layout.
        recyclerView.setAdapter(null);
        swipeRefresh.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        // The add button gets its listener on both the empty and the non-empty path.
        addButton.setOnClickListener(this::onAddClick);

        // With an empty list the app bar and the swipe layout are hidden, so pull-to-refresh is
        // not reachable and only the empty button remains.
        if (languages.isEmpty()) {
            emptyListLayout.setVisibility(View.VISIBLE);
            emptyButton.setOnClickListener(this::onEmptyButtonClick);
            appBarLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
        } else {
            emptyListLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);

            // Each result builds a new adapter instead of updating the previous one.
            final LanguagesAdapter adapter = new LanguagesAdapter(languages);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
        }
    }

    /** Shows cards with all available versions to enroll in the current user profile.
     *
     * @param view The FloatingActionButton with the listener.
     */
    private void onAddClick(View view) {
        navigator.navigateTo("LanguageSelectDialog");
    }

    /** Shows cards with all available versions to enroll in the current user profile.
     *
     * @param view The empty list Button with the listener.
     */
    private void onEmptyButtonClick(View view) {
        navigator.navigateTo("LanguageSelectDialog");
    }

    /** Enrolls current user to another language version.
     * @param languageId Version id to enroll to.
     */
    public void enroll(String languageId) {

        // Integer.valueOf throws NumberFormatException for a null or non-numeric id, before any
        // request is built.
        final EnrollRequest request = new EnrollRequest(Integer.valueOf(languageId));
        final Disposable disposable =
                languageService
                        .enroll(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onEnrolled,
                                this::onEnrollError);
        disposables.add(disposable);
    }

    /** Reloads the list after enrolling in the new version of
     * the course.
     */
    private void onEnrolled(EnrollResponse response) throws Exception {

        // on success, reload the list
        reloadLanguages();
    }

    /** Shows an error message when enrolling fails
     *  and passes the error on to the error handler.
     */
    private void onEnrollError(Throwable throwable) {

        // When isAdded() is false, both the toast and handleError are skipped.
        if (!isAdded()) {
            return;
        }

        // shows the enroll error message
        final Context context = getContext();
        Toast.makeText(context, R.string.error_enroll, Toast.LENGTH_SHORT).show();

        handleError(throwable);
    }

    /** Removes references to callbacks. */
    @Override
    public void onDetach() {
        // navigator and toolbarController are null after this point, so only code that runs before
        // it may use them.
        super.onDetach();
        toolbarController = null;
        navigator = null;

        disposables.dispose();
    }

    /**
     * Adapter over the list it is given, kept without copying; the item count always follows that
     * list's size.
     */
    private class LanguagesAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        private final List<Version> languages;

        /**
         * Initialize the adapter with the list of course
         * programs for this profile.
         * @param languages List of available programs.
         */
        private LanguagesAdapter(List<Version> languages) {
            this.languages = languages;
        }

        @Override public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.language_list_item, parent, false));
        }

        @Override public void onBindViewHolder(LanguageViewHolder holder, int position) {
            // Positions run from 0 to getItemCount() - 1, so get never goes past the list.
            holder.bind(languages.get(position));
        }

        @Override public int getItemCount() {
            return languages.size();
        }
    }

    /**
     * Holders are reused across positions; bind replaces the version and every listener, so clicks
     * act on the version bound last.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        private Version version;

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final FrameLayout menuLayout;
        private final CardView cardView;


        /**
         * Creates a new RecyclerView holder.
         * @param view View layout for the list item.
         */
        private LanguageViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.language_image);
            titleView = view.findViewById(R.id.language_title);
            descriptionView = view.findViewById(R.id.language_description);
            menuLayout = view.findViewById(R.id.language_menu_layout);
            cardView = view.findViewById(R.id.language_card);

        }

        /** Initialize views and adds onClick listeners to the card.
         *
         * @param version Version object for this holder.
         */
        private void bind(Version version) {

            this.version = version;

            titleView.setText(version.getLanguage());
            descriptionView.setText(version.getDetail());

            loadImage();
            setClickListeners();
            setMenuListeners();
        }

        /** Loads the image associated to this version.
         */
        private void loadImage() {
            languageService.loadImage(imageView,
                version.getImagePath(), LanguagesListFragment.this,
                R.drawable.ic_hourglass_grey, R.drawable.home_0);
        }

        /** Opens the levels of this version.
         */
        private void onImageClick(View view) {
            openLevels();
        }

        /**
         * Listens to clicks on the image and the title.
         */
        private void setClickListeners() {
            imageView.setOnClickListener(this::onImageClick);
            titleView.setOnClickListener(this::onTitleClick);
        }
        
        private void onTitleClick(View view) {
            openLevels();
        }

        /** Shows the popup menu on a click of the menu layout
         * or a long click of the card.
         */
        private void setMenuListeners() {
            menuLayout.setOnClickListener(this::onMenuClick);
            cardView.setOnLongClickListener(this::onMenuLongClick);
        }

        /** Shows the popup menu.
         */
        private void onMenuClick(View view) {
            showPopupMenu();
        }

        /** On long click, shows the menu as well.
         * @return True if the menu is shown or false if
         * not.
         */
        private boolean onMenuLongClick(View view) {
            return showPopupMenu();
        }

        /** Shows the popup menu.
         * @return True when the menu is shown or false if
         * not.
         */
        private boolean showPopupMenu() {
            // The popup needs the activity as its context; without one, a long click is reported
            // as not handled.
            if (LanguagesListFragment.this.getActivity() == null) {
                return false;
            }

            final PopupMenu popup = new PopupMenu(LanguagesListFragment.this.getActivity(), menuLayout);
            popup.inflate(R.menu.language_menu);
            popup.setOnMenuItemClickListener(this::onPopupItemClick);
            popup.show();
            return true;
        }

        /** Opens the delete confirmation dialog.
         */
        private boolean onPopupItemClick(MenuItem item) {
            // Every item in language_menu leads to the delete dialog, and false reports the click
            // as not consumed.
            confirmDelete();
            return false;
        }

        /** Opens a dialog for delete confirmation
         * on this language.
         */
        private void confirmDelete() {
            if (LanguagesListFragment.this.getActivity() == null) {
                return;
            }

            // language_delete_body is a format string that receives the language name, and the
            // result is parsed as HTML.
            new AlertDialog.Builder(LanguagesListFragment.this.getActivity())
                .setTitle(R.string.language_delete_title)
                .setIcon(R.drawable.ic_delete_24dp)
                .setMessage(Html.fromHtml(String.format(LanguagesListFragment.this.getResources().getString(R.string.language_delete_body),
                        version.getLanguage())))
                .setPositiveButton(R.string.language_delete_menu, this::onDeleteConfirmed)
                .setNegativeButton(R.string.dialog_cancel, this::onDeleteCancelled)
                .create()
                .show();
        }

        /** Deletes this language when the dialog is confirmed.
         * @param dialog Dialog where the action is originated.
         * @param which Option selected.
         */
        private void onDeleteConfirmed(DialogInterface dialog, int which) {
            deleteLanguage();
        }


        /** Shows the loader and removes this version from the user profile.
         */
        private void deleteLanguage() {
            // The loader is shown before the request, and onDeleteComplete hides it again.
            loaderLayout.setVisibility(View.VISIBLE);

            // Removal sends the same EnrollRequest type, built from this holder's version id,
            // through unsubscribe.
            final EnrollRequest request = new EnrollRequest(version.getIdVersion());
            final Disposable disposable =
                languageService.unsubscribe(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe(this::onDeleted,
                   this::onDeleteError,
                   this::onDeleteComplete);
            disposables.add(disposable);
        }

        /** Reloads the list after the version is deleted.
         * @param response SuccessResponse object from server.
         */
        private void onDeleted(SuccessResponse response) throws Exception {
            // A successful delete shows the loader again and reloads the latest list.
            reloadLanguages();
        }

        /** Hides the loader layout.
         */
        private void onDeleteComplete() throws Exception {
            loaderLayout.setVisibility(View.GONE);
        }

        /** Shows an error message.
         * @param throwable Throwable with related error from API.
         */
        private void onDeleteError(Throwable throwable) {
            // handleError runs first, and the retry toast is shown after it.
            handleError(throwable);
            loaderLayout.setVisibility(View.GONE);

            final Context context = LanguagesListFragment.this.getContext();
            Toast.makeText(context, "Intenta nuevamente", Toast.LENGTH_SHORT).show();
        }

        /** Does nothing on cancel; the dialog closes by itself.
         * @param dialog Dialog where the action is originated.
         * @param which Option selected.
         */
        private void onDeleteCancelled(DialogInterface dialog, int which) {
        }


        /** Saves the selected version and opens its theme levels.
         */
        private void openLevels() {

            // version_id and language_name are stored before navigating, so later screens can read
            // the selected version; apply updates memory at once and writes to disk in the
            // background.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version_id", version.getIdVersion());
            editor.putString("language_name", version.getLanguage());
            editor.apply();

            // The levels screen also receives the version id directly as an argument.
            final LevelsFragment levelsFragment = LevelsFragment.newInstance(version.getIdVersion());
            navigator.replaceFragment(levelsFragment, "LevelsFragment");
        }
    }
}
