/*
 * Builds a form for creating a club: it fetches language versions, fills a spinner with their
 * names, then fetches club icons into a three-column grid where one icon can be selected. Loading
 * is chained, so icons are requested only after a non-empty language list arrives; an empty list
 * shows the reload frame as a message whose image leads back. The spinner listener and the icon
 * holders write selectedLanguageId and selectedIconId, which submitClub checks against 0 before
 * building a private ClubCreateRequest. The host context must implement the title, navigation and
 * boolean callbacks: a successful create reports true and a back tap reports false. Every
 * subscription goes into one CompositeDisposable that onDestroy clears.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.club.ClubCreateRequest;
import bo.oei.lenguas.lenguas.models.club.ClubIcon;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

public class ClubCreateFragment extends BaseReloadFragment implements AdapterView.OnItemSelectedListener {

    @Inject LenguasRepository repository;

    /**
     * Version id of the chosen language; 0 means none is chosen and makes submitClub refuse to
     * send.
     */
    private int selectedLanguageId = 0;
    /**
     * Maps version id to language name. onItemSelected turns a spinner position into an id with
     * the name shown at that position, so the order the versions arrive in does not matter.
     */
    private final SparseArray<String> languageIds = new SparseArray<>();

    private RecyclerView clubIconsRecycler;
    private List<ClubIcon> clubIcons;
    private ClubIconAdapter iconAdapter;
    /**
     * Club image id of the chosen icon; 0 means none and blocks submitClub. Each holder reads it
     * during bind to pick its card colour.
     */
    private int selectedIconId = 0;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private RelativeLayout creatingLayout;
    /**
     * Language names in the order received, indexed by spinner position; built in showLanguages
     * and used as the spinner adapter's data.
     */
    private String[] languageNames;

    private Spinner languageSpinner;
    private Button registerButton;

    private ImageView reloadImage;
    private TextView reloadText;

    /**
     * Host callback told true after a club is created and false when the user backs out of the
     * no-languages message.
     */
    private NavigationHelper.BooleanCallback clubCreatedListener;
    @Override
    protected NavigationCallback getFragmentNavigator() {
        return navigator;
    }

    @Inject CompositeDisposable disposables;
    private NavigationHelper.StringCallback toolbarHost;
    private NavigationCallback navigator;


    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, as dagger-android expects, so repository and
        // disposables are set before anything below uses them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // These casts throw ClassCastException unless the hosting activity implements all three
        // callback interfaces.
        toolbarHost = (NavigationHelper.StringCallback) context;
        navigator = (NavigationCallback) context;

        clubCreatedListener = (NavigationHelper.BooleanCallback) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.club_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarHost.onValueSelected("Crear Club");

        clubIconsRecycler = view.findViewById(R.id.club_icons_recycler);
        nameEdit = view.findViewById(R.id.club_name_edit_text);
        descriptionEdit = view.findViewById(R.id.club_description_name_edit_text);
        creatingLayout = view.findViewById(R.id.club_creating_layout);
        languageSpinner = view.findViewById(R.id.spinner_languages);
        registerButton = view.findViewById(R.id.club_register_button);
        registerButton.setOnClickListener(this::onRegisterClick);

        reloadImage = view.findViewById(R.id.reload_image);
        reloadText = view.findViewById(R.id.reload_text);

        // Starts the language request; icons are only requested later, from showLanguages, once
        // languages have arrived.
        loadLanguages();
        setUpLoader(view);
        setUpReloadFrame2(view);

    }

    private void onRegisterClick(View view) {
        submitClub();
    }

    /**
     * Runs the request on the io scheduler and delivers the list to showLanguages, or a failure to
     * handleError, on the main thread. The subscription is kept so onDestroy can dispose it.
     */
    private void loadLanguages() {
        // Requiere de las versiones
        Disposable reloadDisposable = repository.getVersions(false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showLanguages, this::handleError);
        disposables.add(reloadDisposable);
    }

    /**
     * Fills languageIds and languageNames, then sets up the spinner and starts the icon request.
     * It returns early if the fragment is no longer added, since the response can arrive after
     * detachment. Example: versions (id 7, Aymara) and (id 3, Quechua) give languageNames [Aymara,
     * Quechua] and a map sorted by key, 3 then 7.
     */
    private void showLanguages(List<Version> versions) {
        languageNames = new String[versions.size()];
        if(!isAdded())
            return;
        // With no versions nothing could be chosen, so the icon request is skipped and the empty
        // message is shown instead.
        if(versions.isEmpty()) {
            showNoLanguages();
            return;
        }
        for(int i = 0; i < versions.size(); i++) {
            Version version = versions.get(i);
            languageIds.append(version.getIdVersion(), version.getLanguage());
            languageNames[i] = version.getLanguage();
        }
        setupLanguageSpinner();
        loadClubIcons();
    }

    /**
     * Reuses the reload frame as an empty-state message; its image becomes a back button that
     * sends false to the host.
     */
    private void showNoLanguages() {
        reloadText.setText(R.string.club_empty_language);
        reloadImage.setImageResource(R.drawable.prev_button);
        reloadImage.setOnClickListener(this::onBackClick);
        reloadFrame.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        clubCreatedListener.onToggled(false);
    }

    /**
     * Binds languageNames to the spinner and registers this fragment as its selection listener;
     * skipped when there is no activity to serve as the adapter's context.
     */
    private void setupLanguageSpinner() {
        //use an ArrayAdapter to show the spinner items
        if(getActivity() == null)
            return;
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, languageNames );
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(spinnerArrayAdapter);
        // A Spinner reports its initial selection as well, so the first language becomes selected
        // without a tap.
        languageSpinner.setOnItemSelectedListener(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedLanguageId = languageIds.keyAt(languageIds.indexOfValue(languageNames[position]));
    }


    /**
     * Requests the club icons the same way as the languages and hands them to showClubIcons.
     */
    private void loadClubIcons() {
        Disposable disposable = repository.getClubIcons()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showClubIcons, this::handleError);
        disposables.add(disposable);
    }

    /**
     * Keeps the list for findIconPosition, builds the adapter over it, lays it out in three
     * columns and swaps the loader for the grid. Skipped once the fragment is detached.
     */
    private void showClubIcons(List<ClubIcon> clubIcons) {

        if(!isAdded())
            return;

        this.clubIcons = clubIcons;
        iconAdapter = new ClubIconAdapter(clubIcons);
        clubIconsRecycler.setAdapter(iconAdapter);
        clubIconsRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager =
                new GridLayoutManager(getContext(), 3);
        clubIconsRecycler.setLayoutManager(layoutManager);
        clubIconsRecycler.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.GONE);

    }

    /**
     * Linear scan for the adapter position of the icon with the given id. It returns -1 when none
     * matches, as with the initial id 0 unless an icon uses 0, and the last match if ids repeat.
     */
    private int findIconPosition(int id) {
        int iconPos = -1;
        for(int i = 0; i < clubIcons.size(); i++) {
            ClubIcon icon = clubIcons.get(i);
            if(icon.getIdClubImage() == id)
                iconPos = i;
        }
        return iconPos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    /**
     * Both ids must be non-zero and both texts non-empty; any failure shows a single toast and
     * sends nothing. Text made only of spaces passes the check.
     */
    private void submitClub() {

        String clubName = nameEdit.getText().toString();
        String clubDescription = descriptionEdit.getText().toString();
        if(selectedLanguageId == 0 || clubName.equals("") ||
                clubDescription.equals("") || selectedIconId == 0) {
            repository.showToast(R.string.club_create_invalid);
            return;
        }

        // The visibility sent is always the fixed value PRIVATE.
        ClubCreateRequest request = new ClubCreateRequest(selectedLanguageId,
                clubName, clubDescription, "PRIVATE", selectedIconId);

        createClub(request);

    }


    /**
     * Shows the creating overlay and disables the button so a second tap cannot send a duplicate
     * request while this one is pending; only the error path re-enables it.
     */
    private void createClub(ClubCreateRequest request) {
        creatingLayout.setVisibility(View.VISIBLE);
        registerButton.setEnabled(false);
        Disposable disposable = repository.createClub(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onClubCreated, this::onClubCreateError);
        disposables.add(disposable);
    }

    /**
     * The response value is ignored; reaching this callback is enough to treat the club as
     * created.
     */
    private void onClubCreated(Object object) throws Exception {
        showCreatedMessage();
    }

    private void showCreatedMessage() {
        repository.showToast(R.string.club_created_meessage);
        clubCreatedListener.onToggled(true);
    }

    /**
     * Undoes createClub's busy state so the user can edit the form and retry.
     */
    private void onClubCreateError(Throwable throwable) {
        creatingLayout.setVisibility(View.GONE);
        repository.showToast(R.string.club_no_created_message);
        registerButton.setEnabled(true);
    }


    /**
     * Adapter over the list from showClubIcons, kept by reference, with one club_icon_item card
     * per entry.
     */
    private class ClubIconAdapter extends RecyclerView.Adapter<ClubIconHolder> {
        private final List<ClubIcon> icons;

        @Override
        public ClubIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ClubIconHolder holder, int position) {
            bindHolder(holder, position);
        }

        private ClubIconAdapter(List<ClubIcon> icons) {
            this.icons = icons;
        }

        public ClubIconHolder inflateHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.club_icon_item, parent,false);
            return new ClubIconHolder(view);
        }

        public void bindHolder(ClubIconHolder holder, int position) {
            ClubIcon icon = icons.get(position);
            holder.bind(icon);
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }
    }


    /**
     * Non-static holder, so bind and selectIcon can read and change the fragment's selectedIconId,
     * repository and iconAdapter.
     */
    class ClubIconHolder extends RecyclerView.ViewHolder {

        private final ImageView iconImage;
        private final CardView cardView;

        ClubIconHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.club_icon_image);
            cardView = itemView.findViewById(R.id.club_icon_card);
        }



        /**
         * Holders are recycled, so each bind reloads the image, repaints the card from
         * selectedIconId and replaces the click listener with one bound to this icon.
         */
        private void bind(ClubIcon icon) {
            repository.loadImage(iconImage, icon.getImagePath(), ClubCreateFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_hourglass_grey);
            setSelectedState(selectedIconId == icon.getIdClubImage());

            cardView.setOnClickListener( (v) -> onIconClick(icon, v) );
        }

        private void onIconClick(ClubIcon icon, View view) {
            selectIcon(icon.getIdClubImage());
        }

        private void setSelectedState(boolean isSelected) {
            if(isSelected)
                cardView.setCardBackgroundColor(getResources().getColor(R.color.disabled_blue));
            else
                cardView.setCardBackgroundColor(getResources().getColor(R.color.white));

        }

        /**
         * Looks up the old selection's position before overwriting the id, paints this card
         * directly, and rebinds only the old position so it turns white. Example: ids [4, 9, 12]
         * with 9 chosen; tapping 12 gives lastIconPos 1, stores 12, colours this card and rebinds
         * position 1. With nothing chosen yet the position is -1 and no rebind happens.
         */
        private void selectIcon(int idIcon) {
            int lastIconPos = findIconPosition(selectedIconId);
            selectedIconId = idIcon;
            cardView.setCardBackgroundColor(getResources().getColor(R.color.disabled_blue));
            if(lastIconPos >= 0)
                iconAdapter.notifyItemChanged(lastIconPos);
        }

    }

    /**
     * clear disposes every pending request so its callbacks no longer run, and leaves the
     * container usable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
