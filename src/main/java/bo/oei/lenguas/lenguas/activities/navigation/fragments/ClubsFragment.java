/*
 * Shows the user's clubs in a scrolling list and sends taps to other screens through the host
 * activity. Clubs come from the repository's getClubs stream, which runs on an IO thread and
 * delivers to showClubs on the main thread; showClubs then shows either the list or an empty-state
 * layout. A swipe-to-refresh or a call to refreshClubs repeats the load with force set to true.
 * Each row's view holder keeps its bound club, so a card tap can serialize that club to JSON for
 * the detail screen. Every subscription goes into the injected composite, which is cleared on
 * destroy.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.navigation.StringCallback;
import bo.oei.lenguas.lenguas.models.club.Club;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.dialog.JoinClubDialog;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ClubsFragment extends BaseReloadFragment {
    @Inject
    Gson gson;

    @Inject
    LenguasRepository clubRepository;

    @Inject
    CompositeDisposable disposables;

    private RecyclerView recycler;
    /**
     * Set in onAttach from the host context and used to set the toolbar title.
     */
    private StringCallback toolbarListener;
    /**
     * Set in onAttach from the host context; every screen change made here goes through it.
     */
    private NavigationCallback navigator;
    private FloatingActionButton addButton;
    private RelativeLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;

    public static ClubsFragment newInstance() {
        ClubsFragment fragment = new ClubsFragment();
        return fragment;
    }

    @Override
    protected NavigationCallback getFragmentNavigator() {
        return navigator;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that the injected fields are set before any
        // later lifecycle step reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // The host activity must implement both StringCallback and NavigationCallback, or these
        // casts throw ClassCastException when the fragment attaches.
        toolbarListener = (StringCallback)context;
        navigator = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar title is set again each time the view is recreated, for example on returning
        // to this screen.
        toolbarListener.onValueSelected("Tus Clubes");
        // Without this call the system never calls onCreateOptionsMenu, and the invitation-code
        // item would not appear.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.clubs_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.user_club_recycler);

        addButton = view.findViewById(R.id.club_add_button);
        addButton.setOnClickListener(v -> openCreateClub(v));
        emptyLayout = view.findViewById(R.id.club_empty_layout);

        swipeRefresh = view.findViewById(R.id.club_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        // The pull distance is given in pixels.
        swipeRefresh.setDistanceToTriggerSync(200);

        ImageView rankingButton = view.findViewById(R.id.club_ranking_button);
        // The ranking button does not reload the list; it replaces this fragment with the club
        // ranking screen.
        rankingButton.setOnClickListener(v -> onReloadClick(v));

        setUpLoader(view);
        setUpReloadFrame2(view);
        // The first load passes force as false, while swipe and refresh calls pass true.
        loadClubs(false);
    }

    private void openCreateClub(View view) {
        navigator.navigateTo("ClubCreateFragment");
    }

    private void onRefresh(){
        loadClubs(true);
    }

    private void onReloadClick(View view){
        refreshFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.item_invitation_code, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // Without a host activity, or when getSupportFragmentManager() returns null, no dialog is shown and default
        // handling runs.
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_invitation_code) {
            JoinClubDialog dialog = new JoinClubDialog();
            // Setting the target fragment lets the dialog report a result back to this fragment
            // through onActivityResult.
            dialog.setTargetFragment(this, 1);
            dialog.show(activity.getSupportFragmentManager(), "DialogJoinClub");
        }
        // The default handling runs for every item, including after the dialog has been shown.
        return super.onOptionsItemSelected(item);
    }

    public void showReloadFrame() {
        // Reloads with force set to true and shows the loader while the request is pending.
        loadClubs(true);
    }

    /** Reloads the club list from the server; the host calls it after a club was created or left. */
    public void refreshClubs() {
        showReloadFrame();
    }

    private void refreshFragment() {
        ClubRankingFragment rankingFragment = ClubRankingFragment.newInstance();
        navigator.replaceFragment(rankingFragment, "ClubOrgRankingFragment");
    }

    private void loadClubs(boolean force) {
        // The loader becomes visible before the request starts; showClubs hides it again on
        // success.
        loaderLayout.setVisibility(View.VISIBLE);
        Disposable disposable = clubRepository.getClubs(force)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showClubs, this::handleError);
        // Keeping the subscription lets onDestroy cancel it if the fragment goes away before the
        // result arrives.
        disposables.add(disposable);
    }

    private void showClubs(List<Club> clubs) {
        FragmentActivity activity = getActivity();
        // A result can arrive after the fragment has lost its activity. Returning early here, or
        // when isAdded() is false, keeps stale views from being touched.
        if (activity == null || !isAdded()) return;
        // Stops the swipe spinner whether the load came from a swipe or not.
        swipeRefresh.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        // For an empty list, the list view is hidden and the empty-state layout is shown in its
        // place.
        if (clubs.isEmpty()) {
            recycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Each successful load builds a new adapter and layout manager, which fully replace the
        // previous list.
        ClubAdapter adapter = new ClubAdapter(clubs);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        recycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 with RESULT_OK opens the detail screen; the string extra from the
        // returned intent is passed to it as is.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            ClubDetailFragment detailFragment = ClubDetailFragment.newInstance(data.getStringExtra("bo.oei.lenguas.join_club_extra"));
            navigator.replaceFragment(detailFragment, "ClubDetailFragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending load and leaves the composite usable afterwards.
        disposables.clear();
    }

    /**
     * Keeps a direct reference to the list it is given and never changes it.
     */
    private class ClubAdapter extends RecyclerView.Adapter<ClubViewHolder> {
        private final List<Club> clubs;

        ClubAdapter(List<Club> clubs) {
            this.clubs = clubs;
        }

        @Override
        public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.club_item, parent, false);
            return new ClubViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ClubViewHolder holder, int position) {
            holder.bind(clubs.get(position));
        }

        @Override
        public int getItemCount() {
            return clubs.size();
        }
    }

    private class ClubViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView membersText;
        private final TextView languageText;
        private final ImageView userImage;
        private final ImageView typeIcon;
        private final ImageView adminIcon;
        private final CardView cardView;

        /**
         * Set in bind and read when the card is tapped, so a recycled holder always opens the club
         * it currently shows.
         */
        private Club club;

        ClubViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.club_name_text);
            userImage = itemView.findViewById(R.id.club_user_image);
            membersText = itemView.findViewById(R.id.club_number_members);
            adminIcon = itemView.findViewById(R.id.club_admin_icon);
            typeIcon = itemView.findViewById(R.id.club_type_icon);
            cardView = itemView.findViewById(R.id.club_card_item);
            languageText = itemView.findViewById(R.id.club_language_text);
        }

        void bind(Club club) {
            nameText.setText(club.getName());
            bindDetails(club);
            clubRepository.loadImage(userImage, club.getImagePath(),
                    ClubsFragment.this, R.drawable.ic_hourglass_grey, R.drawable.ic_hourglass_grey);
            cardView.setOnClickListener(this::onCardClick);
            // The field is stored after the listener is attached; this is fine because the
            // listener only reads it later, on a tap.
            this.club = club;
        }

        private void onCardClick(View view) {
            openClubDetail();
        }

        void bindDetails(Club club) {
            int clubNumber = club.getMembers();
            // The member count both picks the plural form and fills the format argument; in
            // English, for example, 1 selects the singular string and 5 the plural one.
            String tot = ClubsFragment.this.getResources().getQuantityString(R.plurals.club_member_number,
                    clubNumber, clubNumber);
            membersText.setText(tot);
            languageText.setText(club.getLanguage());
            // Only the exact value "ACADEMIC" gets the academic icon, and every other value gets
            // the private-club icon; a null type would throw NullPointerException.
            if (club.getCatClubType().equals("ACADEMIC")) {
                typeIcon.setImageResource(R.drawable.ic_academic);
            } else {
                typeIcon.setImageResource(R.drawable.ic_private_club);
            }
            // Both branches set the visibility because holders are reused, so a row must not keep
            // the admin icon of a club bound earlier; INVISIBLE keeps the icon's space in the
            // layout.
            if (club.isAdmin()) {
                adminIcon.setVisibility(View.VISIBLE);
            } else {
                adminIcon.setVisibility(View.INVISIBLE);
            }
        }

        void openClubDetail() {
            // The whole bound club is sent as JSON, so the detail screen gets its data without
            // another request.
            ClubDetailFragment detailFragment = ClubDetailFragment.newInstance(gson.toJson(club));
            navigator.replaceFragment(detailFragment, "ClubDetailFragment");
        }
    }
}
