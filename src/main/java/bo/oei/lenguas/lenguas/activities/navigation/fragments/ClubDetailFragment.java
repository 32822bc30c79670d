/*
 * Shows one club that arrives as a JSON argument: its name, description, image, an invitation code
 * shown only to admins, a member list, and, when the club has an organization, a horizontal bar
 * chart ranking that organization's clubs. Data comes from the repository through RxJava streams
 * that run on the io scheduler and deliver on the main thread. Each subscription goes into the
 * shared disposables container, which onDestroy clears. Member data loads first. The organization
 * loads next, and the rankings are requested only once the organization arrives. The leave-club
 * menu item and the admin's remove-member action both open LeaveClubDialog with this fragment as
 * target, and onActivityResult tells their outcomes apart by request code. The host context must
 * implement both NavigationCallback and NavigationHelper.BooleanCallback.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.view.TruncatedLabelFormatter;
import bo.oei.lenguas.lenguas.models.club.Club;
import bo.oei.lenguas.lenguas.models.club.ClubMember;
import bo.oei.lenguas.lenguas.models.club.ClubRanking;
import bo.oei.lenguas.lenguas.models.club.Organization;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.dialog.InvitationDialog;
import bo.oei.lenguas.lenguas.dialog.LeaveClubDialog;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The loaderLayout field, setUpLoader, setUpReloadFrame2 and handleError used below are not
 * declared here, so they come from BaseReloadFragment.
 */
public class ClubDetailFragment extends BaseReloadFragment {

    /**
     * Request codes tell the two LeaveClubDialog uses apart when their results come back in onActivityResult(int,
     * int, Intent).
     */
    private static final int LEAVE_CLUB_REQUEST = 1;
    private static final int REMOVE_MEMBER_REQUEST = 2;

    /**
     * Set in onAttach to the same context object as parentListener, and used to replace this
     * fragment with the ranking or member-stats screen.
     */
    private NavigationCallback navigator;
    /**
     * Receives onToggled(true) once the user has successfully left the club.
     */
    private NavigationHelper.BooleanCallback parentListener;

    /**
     * Assigned only in onCreateView; every later method reads it without a null check, so it must
     * be parsed before the view is set up.
     */
    private Club club;

    /**
     * These fields are package-private so that ClubDetailFragmentInjector can assign them;
     * otherwise they are filled by the injection call in onAttach.
     */
    @Inject
    LenguasRepository repository;
    @Inject
    com.google.gson.Gson gson;
    @Inject
    io.reactivex.disposables.CompositeDisposable disposables;

    private RecyclerView membersRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView chartTitleView;
    private HorizontalBarChart rankingChart;
    private ImageView organizationImageView;
    private TextView invitationCodeView;

    /**
     * The JSON is stored under "club_json" and parsed with the injected Gson in onCreateView, so
     * it must be a serialized Club.
     */
    public static ClubDetailFragment newInstance(@NonNull String clubJson) {
        Bundle arguments = new Bundle();
        arguments.putString("club_json", clubJson);
        ClubDetailFragment fragment = new ClubDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    protected NavigationCallback getFragmentNavigator() {
        return navigator;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that repository, gson and disposables are set
        // before any lifecycle code can use them.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement these interfaces.
        parentListener = (NavigationHelper.BooleanCallback) context;
        navigator = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        Bundle args = getArguments();
        // A missing argument falls back to the empty-string default instead of throwing here.
        String clubJson = BundleUtils.getStringOrDefault(args, "club_json", "");
        // If parsing throws, the superclass view is returned and the options menu is never enabled
        // for this fragment.
        try {
            club = gson.fromJson(clubJson, Club.class);
        } catch (Exception e) {
            Log.e("ClubDetailFragment", "onCreateView: Error parsing club from JSON", e);
            return super.onCreateView(inflater, container, savedInstances);
        }

        // Allow the fragment to contribute to action bar options
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.club_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads started below deliver their results on the main thread only after this method
        // returns, so the views set up here are in place before showMembers or onLoadError touch
        // them.
        super.onViewCreated(view, savedInstanceState);

        // Set up club info views
        TextView nameView = view.findViewById(R.id.club_name_detail);
        nameView.setText(club.getName());
        TextView membersView = view.findViewById(R.id.club_members_detail);
        membersView.setText(club.getDescription());
        invitationCodeView = view.findViewById(R.id.club_invitation_code);
        TextView rankingView = view.findViewById(R.id.club_ranking);
        membersRecyclerView = view.findViewById(R.id.club_members_recycler_view);
        refreshLayout = view.findViewById(R.id.club_detail_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        // Each pull-to-refresh starts a fresh members subscription, which is added to disposables
        // like the first one.
        refreshLayout.setOnRefreshListener(this::loadMembers);

        rankingView.setOnClickListener(this::onRankingClick);

        ImageView image = view.findViewById(R.id.club_image_detail);
        repository.loadImage(image,
                        club.getImagePath(),
                        this,
                        R.drawable.ic_hourglass_grey,
                        R.drawable.ic_oei_square_logo);

        organizationImageView = view.findViewById(R.id.club_members_org_image);
        chartTitleView = view.findViewById(R.id.club_members_chart_title);
        rankingChart = view.findViewById(R.id.club_members_chart);
        // This must run after invitationCodeView is assigned above.
        setupInvitationCode();

        loadMembers();
        loadOrganization();
        setUpLoader(view);
        setUpReloadFrame2(view);
    }

    private void onRankingClick(View rankingView) {
        openRanking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() cancels pending loads but leaves the container usable; because it runs in
        // onDestroy, responses may still arrive between onDestroyView and onDestroy.
        disposables.clear();
    }

    private void openRanking() {
        // Opens the ranking for this club, passing false as its third argument, in place of the
        // current fragment.
        RankingFragment rankingFragment = RankingFragment.newInstance(club.getIdClub(), club.getName(), false);
        navigator.replaceFragment(rankingFragment, "RankingFragment");
    }

    /**
     * Only admins see the code and can click it; for other users the view is removed from layout
     * with GONE.
     */
    private void setupInvitationCode() {
        if (club.isAdmin()) {
            invitationCodeView.setVisibility(View.VISIBLE);
            invitationCodeView.setOnClickListener(this::onInvitationCodeClick);
        } else {
            invitationCodeView.setVisibility(View.GONE);
        }
    }

    private void onInvitationCodeClick(View inviteView) {
        showInvitationCode();
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    private void showInvitationCode() {
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        InvitationDialog dialog = InvitationDialog.newInstance(club.getIdClub());
        dialog.show(activity.getSupportFragmentManager(), "DialogCodeInvitation");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds this screen's items, including action_leave_club, to whatever the superclass
        // contributed.
        inflater.inflate(R.menu.club_detail_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        // When getActivity() or its getSupportFragmentManager() is null, the leave dialog cannot be shown, so the item goes straight
        // to the superclass.
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return super.onOptionsItemSelected(item);
        }
        // The leave dialog receives member id 0, an empty name and 1; the admin remove-member path
        // passes a real member id, name and 2. LEAVE_CLUB_REQUEST routes its result back to
        // onActivityResult.
        if (item.getItemId() == R.id.action_leave_club) {
            LeaveClubDialog dialog = LeaveClubDialog.newInstance(club.getIdClub(), 0, "", 1);
            dialog.setTargetFragment(this, LEAVE_CLUB_REQUEST);
            dialog.show(activity.getSupportFragmentManager(), "DialogLeaveClubAlert");
        }
        // The superclass result is returned even after the leave dialog has been shown, so this
        // method never reports the item as handled itself.
        return super.onOptionsItemSelected(item);
    }

    private void loadMembers() {
        // Every subscription joins disposables, the same container that onDestroy() acts on. Errors go to
        // onLoadError.
        io.reactivex.disposables.Disposable disposable = repository
                .getClubMembers(club.getIdClub())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showMembers, this::onLoadError);
        disposables.add(disposable);
    }

    private void showMembers(List<ClubMember> members) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        // Results are dropped when getActivity() is null or isAdded() is false. The refresh spinner is then left
        // as it was.
        if (activity == null || !isAdded()) {
            return;
        }

        refreshLayout.setRefreshing(false);

        // Set recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        android.support.v7.widget.DividerItemDecoration itemDecoration = new android.support.v7.widget.DividerItemDecoration(activity, layoutManager.getOrientation());
        // Each load builds a new adapter around the received list, so a reload replaces all rows
        // at once.
        MembersAdapter adapter = new MembersAdapter(members);

        membersRecyclerView.setLayoutManager(layoutManager);
        // A reload replaces the divider the last load added rather than stacking another.
        if (membersRecyclerView.getItemDecorationCount() > 0) membersRecyclerView.removeItemDecorationAt(0);
        membersRecyclerView.addItemDecoration(itemDecoration);
        membersRecyclerView.setAdapter(adapter);
        membersRecyclerView.setVisibility(View.VISIBLE);
        // Hides the loading view once the first set of members is on screen.
        loaderLayout.setVisibility(View.GONE);
    }

    private void onLoadError(Throwable throwable) {
        // The refresh spinner and the loader stop; handleError shows the reload frame, or the
        // login when the session has expired.
        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        handleError(throwable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come from LeaveClubDialog instances that set this fragment as their target with
        // one of the two request codes.
        switch (requestCode) {
            case REMOVE_MEMBER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Start loading members
                    refreshLayout.setRefreshing(true);
                    loadMembers();
                }
                break;
            case LEAVE_CLUB_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Show toast on exit success
                    repository.showToast(R.string.club_exit_success);
                    // Only the parent is told about the exit; this fragment stays in place for it
                    // to react.
                    parentListener.onToggled(true);
                } else if (resultCode == 0) {
                    // Leaving failed, the dialog sends the error code
                    int error = data.getIntExtra("bo.oei.lenguas.club.error", 0);
                    showLeaveError(error);
                }
                break;
        }
    }

    /**
     * Maps the dialog's error code to a message: 2 gives the admin message, 1 the tournament
     * message, and any other value (for example 0) the unknown-error message under a different
     * title.
     */
    private void showLeaveError(int error) {
        String title = getString(R.string.dialog_club_leave_error);
        switch (error) {
            case 2:
                NavigationHelper.showMessageDialog(
                        getChildFragmentManager(), title,
                        getString(R.string.club_leave_admin_error),
                        getString(R.string.ok_button),
                        0
                );
                break;
            case 1:
                NavigationHelper.showMessageDialog(
                        getChildFragmentManager(), title,
                        getString(R.string.club_leave_tournament_error),
                        getString(R.string.ok_button),
                        0
                );
                break;
            default:
                NavigationHelper.showMessageDialog(
                        getChildFragmentManager(),
                        getString(R.string.dialog_first_lesson_error),
                        getString(R.string.club_leave_unknown_error),
                        getString(R.string.ok_button),
                        0
                );
        }
    }

    /**
     * Clubs whose organization id is 0 or negative never load the organization or ranking, so this
     * path never makes the chart views visible.
     */
    private void loadOrganization() {
        if (club.getIdOrganization() <= 0) {
            return;
        }

        // A successful organization load calls showOrganization, which starts the ranking load, so
        // the chart depends on both requests succeeding.
        io.reactivex.disposables.Disposable orgDisposable = repository.getOrganization(club.getIdOrganization())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showOrganization, ClubDetailFragment::logOrganizationError);
        disposables.add(orgDisposable);
    }

    /**
     * A failure is only logged. No reload frame is shown, unlike with the member list.
     */
    private static void logOrganizationError(Throwable throwable) throws Exception {
        Log.i("ClubDetailFragment", "getOrganization: error getting organization from DB");
    }

    private void showOrganization(Organization organization) {
        // The ranking request starts before the title and image are set; the chart itself appears
        // only when the rankings arrive.
        loadRanking(organization.getIdOrganization());
        chartTitleView.setText(getString(R.string.ranking_clubs_organization, organization.getName()));
        repository.loadImage(organizationImageView,
                organization.getImageUrl(),
                this,
                R.drawable.ic_hourglass_grey,
                R.drawable.ic_hourglass_grey);
    }

    private void loadRanking(int idOrganization) {
        io.reactivex.disposables.Disposable rankingDisposable = repository
                .getClubRankings(idOrganization)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showRanking, ClubDetailFragment::logRankingError);
        disposables.add(rankingDisposable);
    }

    private static void logRankingError(Throwable throwable) throws Exception {
        Log.w("ClubDetailFragment", "getRanking: error getting club stats", throwable);
    }

    private void showRanking(ClubRanking[] clubRanking) {
        drawRankingChart(clubRanking);
        configureAxes();
    }

    /**
     * Entry i sits at x = i with the club's average as its value. A bar is amber when its id
     * matches this club and blue otherwise. For example, three rankings with this club second give
     * the colors blue, amber, blue.
     */
    private void drawRankingChart(ClubRanking[] rankingList) {
        int clubCount = rankingList.length;
        List<BarEntry> entries = new ArrayList<>();
        String[] clubNames = new String[clubCount];
        int[] colors = new int[clubCount];
        for (int i = 0; i < clubCount; i++) {
            ClubRanking ranking = rankingList[i];
            entries.add(new BarEntry(i, ranking.getAverage()));
            clubNames[i] = ranking.getName();
            if (ranking.getIdClub() == club.getIdClub()) {
                colors[i] = getResources().getColor(R.color.amber_400);
            } else {
                colors[i] = getResources().getColor(R.color.primary_blue);
            }
        }

        // Create a dataset
        BarDataSet set = new BarDataSet(entries, "Promedio Logros");
        set.setColors(colors);

        BarData data = new BarData(set);
        // Width is measured in x units, and bars are one unit apart, so 0.85 leaves a gap of 0.15
        // between neighbours.
        data.setBarWidth(0.85f); // set custom bar width

        XAxis xAxis = rankingChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Labels are looked up from clubNames by each bar's x index, so the array order must match
        // the entry order.
        xAxis.setValueFormatter(new TruncatedLabelFormatter(clubNames));
        // Asks for one label per bar, so every club name can be shown.
        xAxis.setLabelCount(clubCount);

        // getDimension returns pixels as a float; the cast truncates it to whole pixels.
        int dimension = (int) getResources().getDimension(R.dimen.club_organizations_chart);
        // The chart grows with the number of clubs, for example 5 clubs at 40 px each give 200 px.
        // An empty ranking gives height 0, but the chart views are still made visible.
        rankingChart.getLayoutParams().height = clubCount * dimension;

        configureChart(data);
    }

    private void configureChart(BarData data) {
        rankingChart.getDescription().setEnabled(false);
        rankingChart.getLegend().setEnabled(false);
        rankingChart.setPinchZoom(false);
        rankingChart.setDrawBarShadow(false);
        rankingChart.setDrawValueAboveBar(true);
        // Fitting the bars pads the x range so that the first and last bars are not cut off at the
        // edges.
        rankingChart.setFitBars(true);
        rankingChart.setData(data);

        // invalidate chart to refresh
        rankingChart.invalidate();

        showChartViews();
    }

    private void showChartViews() {
        organizationImageView.setVisibility(View.VISIBLE);
        chartTitleView.setVisibility(View.VISIBLE);
        rankingChart.setVisibility(View.VISIBLE);
    }

    private void configureAxes() {
        YAxis leftAxis = rankingChart.getAxisLeft();
        // Both value axes start at 0, so bar lengths are measured from zero; the left axis keeps
        // its line but hides its labels and grid.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = rankingChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(false);
    }

    /**
     * Keeps the list it receives; a refresh replaces the whole adapter instead of changing this
     * list.
     */
    private class MembersAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        private final List<ClubMember> members;

        private MembersAdapter(List<ClubMember> members) {
            this.members = members;
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.club_member_item, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int index) {
            ClubMember clubMember = members.get(index);
            // Rows are numbered from their position in the list, so index 0 shows "1".
            holder.numberView.setText(String.valueOf(index + 1));
            holder.bind(clubMember);
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private final TextView numberView;
        private final ImageView avatarView;
        private final TextView aliasView;
        private final TextView adminView;
        private final TextView pointsView;
        private final FrameLayout menuView;
        private final ImageView actionImageView;
        private final ImageView petImageView;

        MemberViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.club_member_number);
            avatarView = itemView.findViewById(R.id.club_member_avatar);
            aliasView = itemView.findViewById(R.id.club_member_alias);
            adminView = itemView.findViewById(R.id.club_member_admin);
            petImageView = itemView.findViewById(R.id.club_member_score_pet_image);
            pointsView = itemView.findViewById(R.id.club_member_points);
            menuView = itemView.findViewById(R.id.club_member_menu);
            actionImageView = itemView.findViewById(R.id.club_member_action_image);
        }

        void bind(ClubMember member) {
            // When getActivity() is null nothing is bound, and a recycled row keeps its previous contents.
            if (ClubDetailFragment.this.getActivity() == null) {
                return;
            }

            aliasView.setText(member.getName());
            if (member.getAdmin()) {
                adminView.setVisibility(View.VISIBLE);
            } else {
                adminView.setVisibility(View.GONE);
            }
            // The ranking_points string is used as a format pattern with the member's points as
            // its only argument.
            pointsView.setText(String.format(ClubDetailFragment.this.getString(R.string.ranking_points), member.getPoints()));

            // The avatar URL is built by the repository from the member's alias, while the label
            // shows getName().
            repository.loadImage(avatarView,
                    repository.getAvatarUrl(member.getAlias()),
                    ClubDetailFragment.this,
                    R.drawable.ic_hourglass_grey,
                    R.drawable.ic_account_circle_blue_100_dp);

            repository.loadImage(petImageView,
                    member.getPetFile(),
                    ClubDetailFragment.this,
                    R.drawable.ic_hourglass_grey,
                    R.drawable.ic_pet_placeholder);

            // The click listener is set again on every bind, so a recycled row always acts on the
            // member it currently shows.
            setupMenu(member);
        }

        private void setupMenu(ClubMember member) {
            // Admins get an overflow icon that opens a popup; everyone else gets a chevron that
            // goes straight to the member's stats.
            if (club.isAdmin()) {
                actionImageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                menuView.setOnClickListener(view -> onAdminMenuClick(member, view));
            } else {
                actionImageView.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                menuView.setOnClickListener(view -> onMemberClick(member, view));
            }
        }

        private void onAdminMenuClick(ClubMember clubMember, View menu) {
            showMemberMenu(clubMember);
        }

        private void onMemberClick(ClubMember clubMember, View menu) {
            openMemberStats(clubMember);
        }

        private void showMemberMenu(ClubMember member) {
            if (ClubDetailFragment.this.getActivity() == null) {
                return;
            }
            int currentUserId = repository.getCurrentUserId();
            PopupMenu popup = new PopupMenu(ClubDetailFragment.this.getActivity(), menuView);
            popup.inflate(R.menu.club_member_menu);

            // Set item click handler and show
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(member, item));
            // Delete is hidden when the viewer is not an admin or when the row is the current
            // user, so an admin cannot remove themselves from this menu.
            if (!club.isAdmin() || member.getIdClubMember() == currentUserId) {
                hideDeleteItem(popup);
            }
            popup.show();
        }

        private boolean onMenuItemSelected(ClubMember member, MenuItem item) {
            handleMenuAction(item.getItemId(), member);
            // Returning false means the popup item click is not reported as consumed.
            return false;
        }

        private void handleMenuAction(int actionId, ClubMember member) {
            if (ClubDetailFragment.this.getActivity() == null) {
                return;
            }
            if (actionId == R.id.club_member_delete) {
                // The dialog result returns with REMOVE_MEMBER_REQUEST; RESULT_OK then refreshes
                // the member list with the spinner showing.
                LeaveClubDialog dialog = LeaveClubDialog.newInstance(
                        club.getIdClub(), member.getIdClubMember(), member.getName(), 2
                );
                dialog.setTargetFragment(ClubDetailFragment.this, REMOVE_MEMBER_REQUEST);
                dialog.show(ClubDetailFragment.this.getActivity().getSupportFragmentManager(), "DialogLeaveClubAlert");
            } else if (actionId == R.id.club_member_stats) {
                openMemberStats(member);
            }
        }

        private void hideDeleteItem(PopupMenu popup) {
            // Both disabling and hiding are applied, so the item can neither be seen nor
            // triggered.
            MenuItem deleteAction = popup.getMenu().findItem(R.id.club_member_delete);
            deleteAction.setEnabled(false);
            deleteAction.setVisible(false);
        }

        private void openMemberStats(ClubMember member) {
            // The member is passed on as Gson JSON together with the club id.
            ClubMemberStatsFragment statsFragment = ClubMemberStatsFragment.newInstance(
                    gson.toJson(member), club.getIdClub()
            );
            navigator.replaceFragment(statsFragment, "ClubMemberStats");
        }
    }

}
