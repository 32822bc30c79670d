/*
 * Fetches a tournament's individual, club or organization ranking from the repository and shows it
 * in a RecyclerView with pull-to-refresh. onAttach injects the collaborators, onCreateView reads
 * the tournament id and kind from the arguments, and onViewCreated wires the views and starts the
 * first load. Each load runs on the io scheduler and its subscription goes into
 * compositeDisposable. On the main thread, the result replaces the list's layout manager, divider
 * and adapter. For the individual kind, the response meta redraws a three-slot pager whose buttons
 * request the neighbouring pages, and it sets pageOffset, which the row adapter adds to each
 * displayed rank.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.LenguasPagination;
import bo.oei.lenguas.lenguas.models.LenguasResponse;
import bo.oei.lenguas.lenguas.models.tournament.TournamentClubRanking;
import bo.oei.lenguas.lenguas.models.tournament.TournamentIndividualRanking;
import bo.oei.lenguas.lenguas.models.tournament.TournamentOrganizationRanking;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import dagger.android.support.AndroidSupportInjection;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows one tournament's ranking in one of three kinds, picked by rankingType. Only the individual
 * kind is paged; club and organization rankings come back as one whole list.
 */
public class TournamentRankingListFragment extends BaseReloadFragment {

    /**
     * Both keys are written by newInstance and read back in onCreateView. Changing one side alone
     * makes the read fall back to its default.
     */
    private static final String KEY_ID = "tournament_id";
    private static final String KEY_IS_INDIVIDUAL = "is_individual";

    /**
     * Holds every load subscription, including the ones started by page buttons and refresh, until
     * onDestroy clears them.
     */
    @Inject
    CompositeDisposable compositeDisposable;
    /**
     * Serves the three ranking requests, and the row holders also use it to load images and build
     * avatar URLs.
     */
    @Inject
    LenguasRepository repository;
    /**
     * Used here only to resolve the pagination tint colours.
     */
    @Inject
    Context context;

    /**
     * Set from the host activity in onAttach and handed to BaseReloadFragment through
     * getFragmentNavigator.
     */
    private NavigationCallback listener;
    private RecyclerView rankingList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once in onCreateView and sent with every request, including page changes and refreshes.
     */
    private int tournamentId;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView pageOneView;
    private TextView pageTwoView;
    private TextView pageThreeView;
    private LinearLayout paginationLayout;
    /**
     * Written only by updatePagination and read by the individual adapter each time a row binds.
     * It stays 0 while the ranking has a single page.
     */
    private int pageOffset = 0;
    /**
     * Chosen once in onCreateView, so a refresh always reloads the same kind.
     */
    private int rankingType;//1 Individual; 2 club; 3 organization
    /**
     * isIndividual is stored as an int and read back as rankingType, so it takes 1, 2 or 3 and is
     * not a boolean. Any other value makes loadRankings load nothing.
     */
    public static TournamentRankingListFragment newInstance(int id, int isIndividual) {
        Bundle b = new Bundle();
        b.putInt(KEY_ID, id);
        b.putInt(KEY_IS_INDIVIDUAL, isIndividual);
        TournamentRankingListFragment fragment = new TournamentRankingListFragment();
        // The values travel in the arguments Bundle rather than in fields because the framework
        // keeps arguments when it recreates the fragment.
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns null if onAttach has not run yet.
     */
    @Override
    protected NavigationCallback getFragmentNavigator() {
        return listener;
    }

    @Override
    public void onAttach(Context context) {
        // This sets repository, compositeDisposable and context, which every load below relies on,
        // so it must run before any view is created.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // The host activity must implement NavigationCallback or this cast throws
        // ClassCastException.
        listener = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // A missing id falls back to 0 and a missing type falls back to 1, the individual ranking.
        tournamentId = BundleUtils.getIntOrDefault(getArguments(), KEY_ID, 0);
        rankingType = BundleUtils.getIntOrDefault(getArguments(), KEY_IS_INDIVIDUAL, 1);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tournament_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rankingList = view.findViewById(R.id.ranking_recycler);
        refreshLayout = view.findViewById(R.id.ranking_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        // Pull-to-refresh reruns the same load as the first display, so an individual ranking
        // always goes back to page 1.
        refreshLayout.setOnRefreshListener(this::loadRankings);
        refreshLayout.setDistanceToTriggerSync(200);
        setUpLoader(view);
        setUpReloadFrame2(view);
        // This only looks up the pagination views. It must run before the first load, because
        // updatePagination writes to them.
        findPaginationViews(view);
        // With the views wired, the first display uses the same path as a pull-to-refresh.
        loadRankings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every pending request, so no show or error handler runs for a destroyed
        // fragment. The container itself stays usable.
        compositeDisposable.clear();
    }

    private void findPaginationViews(View view) {
        paginationLayout = view.findViewById(R.id.ranking_pagination_layout);
        prevButton = view.findViewById(R.id.paginator_prev);
        nextButton = view.findViewById(R.id.paginator_next);
        pageOneView = view.findViewById(R.id.paginator_one);
        pageTwoView = view.findViewById(R.id.paginator_two);
        pageThreeView = view.findViewById(R.id.paginator_three);
    }

    /**
     * 1 loads page 1 of the individual ranking, 2 the club ranking and 3 the organization ranking.
     * Only the individual load shows loaderLayout.
     */
    private void loadRankings() {
        switch (rankingType){
            case 1:
                loadIndividualRankings(1);
                break;
            case 2:
                loadClubRankings();
                break;
            case 3:
                loadOrganizationRankings();
                break;
        }
    }

    //region Individual ranking

    private void loadIndividualRankings(int pageNumber) {
        // Every individual request shows the loader: first load, refresh and page buttons.
        // showIndividualRankings or showError hides it again.
        loaderLayout.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result arrives on the main thread, so both
        // handlers may change views.
        Disposable disposable = repository.getIndividualRanking(tournamentId, pageNumber)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showIndividualRankings, this::showError);
        // The subscription is kept in compositeDisposable together with the fragment's other
        // subscriptions.
        compositeDisposable.add(disposable);
    }

    private void showIndividualRankings(LenguasResponse<List<TournamentIndividualRanking>> rankingList) {
        // The response can arrive after the view is gone, so this returns before touching any view
        // when getActivity() is null or isAdded() is false.
        if (getActivity() == null || !isAdded()) return;
        // Stops the pull-to-refresh spinner when this load came from a swipe. Otherwise it has no
        // visible effect.
        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        // A new layout manager and adapter are set on every load, so the previous page's rows are
        // replaced, not appended.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        this.rankingList.setLayoutManager(layoutManager);
        // Only one divider is kept. Without removing the old one, each reload would stack another
        // divider under every row.
        if (this.rankingList.getItemDecorationCount() > 0) this.rankingList.removeItemDecorationAt(0);
        this.rankingList.addItemDecoration(dividerItemDecoration);
        // Here rankingList is the response parameter, which shadows the field, while
        // this.rankingList is the RecyclerView. The adapter is set before updatePagination, but
        // rows bind in a later layout pass, so they read the pageOffset set for this page.
        this.rankingList.setAdapter(new IndividualRankingAdapter(rankingList.getData()));
        // Without meta the pagination controls and pageOffset keep whatever the previous page set.
        if (rankingList.getMeta() != null) {
            updatePagination(rankingList.getMeta());
        }
    }

    /**
     * Hides the loader and passes the throwable to handleError, unless isAdded() is false.
     */
    private void showError(final Throwable t) {
        if (!isAdded()) return;
        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        handleError(t);
    }

    /**
     * Draws three slots: slot one is the previous page, slot two the current page and slot three
     * the next page. pageOffset is the number of rows before this page. For example, page 3 at 20
     * per page gives (3 - 1) * 20 = 40. With one page or none, this returns before changing the
     * controls or pageOffset.
     */
    private void updatePagination(LenguasPagination page) {
        // The paging numbers sit one level down, inside the response meta.
        LenguasPagination.LenguasPaginationData data = page.getMeta();
        if (data.getTotalPages() <= 1) return;
        // paginationLayout is only ever made visible here and never hidden, so for one-page
        // rankings its visibility is whatever the layout declares.
        paginationLayout.setVisibility(View.VISIBLE);
        pageOffset = (data.getCurrentPage() - 1) * data.getPerPage();
        // The middle slot always shows the current page number, in all three cases below.
        pageTwoView.setText(String.valueOf(data.getCurrentPage()));
        // totalPages is at least 2 here, so page 1 and the last page can never be the same page.
        if (data.getCurrentPage() == 1) {
            // For example, page 1 of 5 hides slot one and shows 2 in slot three.
            showFirstPageControls(data);
        } else if (data.getCurrentPage() == data.getTotalPages()) {
            // For example, page 5 of 5 shows 4 in slot one and hides slot three.
            showLastPageControls(data);
        } else {
            // For example, page 3 of 5 shows 2, 3 and 4.
            showMiddlePageControls(data);
        }
    }

    private void showFirstPageControls(LenguasPagination.LenguasPaginationData data) {
        // The colours are resolved from the injected context on every redraw.
        int activeColor = android.support.v4.content.ContextCompat.getColor(context,R.color.primary_blue);
        int disabledColor = android.support.v4.content.ContextCompat.getColor(context,R.color.text_secondary);
        // Page 1 has no previous page, so slot one is hidden and the previous arrow disabled.
        pageOneView.setVisibility(View.GONE);
        prevButton.setEnabled(false);
        pageThreeView.setText(String.valueOf(data.getCurrentPage() + 1));
        nextButton.setEnabled(true);
        pageThreeView.setVisibility(View.VISIBLE);
        // Listeners are replaced on every update, so they always capture this page's data and
        // overwrite handlers left by an earlier page.
        nextButton.setOnClickListener(v -> onNextFromFirstPage(data, v));
        // The disabled previous button still gets a handler, which replaces the one a middle page
        // may have set.
        prevButton.setOnClickListener(TournamentRankingListFragment::onPrevNoOp);
        ImageViewCompat.setImageTintList(nextButton, ColorStateList.valueOf(activeColor));
        ImageViewCompat.setImageTintList(prevButton, ColorStateList.valueOf(disabledColor));
    }

    /**
     * data is the meta captured when these controls were drawn, so this asks for that page plus
     * one.
     */
    private void onNextFromFirstPage(LenguasPagination.LenguasPaginationData data, View v) {
        // For controls drawn for page 1, this requests page 2.
        loadIndividualRankings(data.getCurrentPage() + 1);
    }

    /**
     * Target for the disabled previous arrow. It ignores the view and does nothing.
     */
    private static void onPrevNoOp(View v) {
        // no op
    }

    private void showLastPageControls(LenguasPagination.LenguasPaginationData data) {
        int activeColor = android.support.v4.content.ContextCompat.getColor(context,R.color.primary_blue);
        int disabledColor = android.support.v4.content.ContextCompat.getColor(context,R.color.text_secondary);
        // The last page has no next page, so slot three is hidden and the next arrow disabled.
        pageThreeView.setVisibility(View.GONE);
        nextButton.setEnabled(false);
        // For example, on page 7 of 7 slot one reads 6.
        pageOneView.setText(String.valueOf(data.getCurrentPage() - 1));
        prevButton.setEnabled(true);
        pageOneView.setVisibility(View.VISIBLE);
        // Mirrors the first-page case: next gets a no-op handler that overwrites any earlier one.
        prevButton.setOnClickListener(v -> onPrevFromLastPage(data, v));
        nextButton.setOnClickListener(TournamentRankingListFragment::onNextNoOp);
        ImageViewCompat.setImageTintList(nextButton, ColorStateList.valueOf(disabledColor));
        ImageViewCompat.setImageTintList(prevButton, ColorStateList.valueOf(activeColor));
    }

    private void onPrevFromLastPage(LenguasPagination.LenguasPaginationData data, View v) {
        // For controls drawn for page 7, this requests page 6.
        loadIndividualRankings(data.getCurrentPage() - 1);
    }

    /**
     * Does nothing. It only replaces a next handler left by an earlier page.
     */
    private static void onNextNoOp(View v) {

    }

    private void showMiddlePageControls(LenguasPagination.LenguasPaginationData data) {
        // Both arrows are enabled on a middle page, so only the active colour is needed.
        int activeColor = android.support.v4.content.ContextCompat.getColor(context,R.color.primary_blue);
        pageOneView.setText(String.valueOf(data.getCurrentPage() - 1));
        pageThreeView.setText(String.valueOf(data.getCurrentPage() + 1));
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
        pageThreeView.setVisibility(View.VISIBLE);
        pageOneView.setVisibility(View.VISIBLE);
        // Both handlers capture this page's data. On page 3, next asks for page 4 and previous for
        // page 2.
        nextButton.setOnClickListener(v -> onNextFromMiddlePage(data, v));
        prevButton.setOnClickListener(v -> onPrevFromMiddlePage(data, v));
        ImageViewCompat.setImageTintList(nextButton, ColorStateList.valueOf(activeColor));
        ImageViewCompat.setImageTintList(prevButton, ColorStateList.valueOf(activeColor));
    }

    private void onNextFromMiddlePage(LenguasPagination.LenguasPaginationData data, View v) {
        loadIndividualRankings(data.getCurrentPage() + 1);
    }

    private void onPrevFromMiddlePage(LenguasPagination.LenguasPaginationData data, View v) {
        loadIndividualRankings(data.getCurrentPage() - 1);
    }


    /**
     * Rows for one page of the individual ranking. Displayed ranks include pageOffset so they
     * continue across pages.
     */
    private class IndividualRankingAdapter extends RecyclerView.Adapter {

        /**
         * Held as given. A new adapter is built for each page instead of this list being updated.
         */
        private final List<TournamentIndividualRanking> individualRankings;

        IndividualRankingAdapter(List<TournamentIndividualRanking> individualRankings) {
            this.individualRankings = individualRankings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single row type, so viewType is not used.
            return inflateIndividualItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates IndividualViewHolder.
            bindIndividualItem((IndividualViewHolder) holder, position);
        }

        public IndividualViewHolder inflateIndividualItem(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new IndividualViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tournament_individual_ranking, parent, false));
        }

        public void bindIndividualItem(IndividualViewHolder holder, int position) {
            // pageOffset is read when a row binds, not when the adapter is built. Rank is index +
            // 1 + pageOffset; for example, index 0 with offset 40 shows 41.
            holder.bind(individualRankings.get(position), position + 1 + pageOffset);
        }

        @Override
        public int getItemCount() {
            return individualRankings.size();
        }
    }

    private class IndividualViewHolder extends RecyclerView.ViewHolder {

        private final TextView positionView;
        private final ImageView userPictureView;
        private final TextView usernameView;
        private final TextView pointsView;
        private final ImageView organizationView;
        /**
         * Not final because they are assigned only in the tablet branch of the constructor.
         */
        private TextView clubNameView;
        private TextView orgNameView;
        private final ImageView adminBadgeView;

        /**
         * Looks up every row view once, so bind only sets values.
         */
        IndividualViewHolder(View itemView) {
            super(itemView);
            positionView = itemView.findViewById(R.id.ranking_position);
            userPictureView = itemView.findViewById(R.id.ranking_user_picture);
            usernameView = itemView.findViewById(R.id.ranking_username);
            pointsView = itemView.findViewById(R.id.ranking_points);
            organizationView = itemView.findViewById(R.id.ranking_organization);
            adminBadgeView = itemView.findViewById(R.id.ranking_user_admin);
            // The club and organization name views exist only in the tablet layout. On other
            // layouts they stay null, so they must be used only behind the same is_tablet check.
            if (TournamentRankingListFragment.this.getResources().getBoolean(R.bool.is_tablet)) {
                clubNameView = itemView.findViewById(R.id.ranking_club_name);
                orgNameView = itemView.findViewById(R.id.ranking_org_name);
            }
        }

        void bind(TournamentIndividualRanking player, int position) {
            // getString and getResources below need the fragment to be attached, so a row that
            // binds without an activity is left as it was.
            if (TournamentRankingListFragment.this.getActivity() == null) return;
            // Both branches set the colour because holders are recycled. Without the else, a
            // reused row would keep the highlight of the player's own row.
            if (player.getSelf()) {
                pointsView.setTextColor(Color.parseColor("#0277bd"));
                usernameView.setTextColor(Color.parseColor("#0277bd"));
            } else {
                pointsView.setTextColor(Color.parseColor("#333333"));
                usernameView.setTextColor(Color.parseColor("#333333"));
            }
            // The position already includes pageOffset, as computed in bindIndividualItem.
            setPosition(position);
            usernameView.setText(player.getName());
            repository.loadImage(organizationView, player.getClubImage(), TournamentRankingListFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_hourglass_grey);
            // The avatar URL is built from the player's name.
            repository.loadImage(userPictureView, repository.getAvatarUrl(player.getName()), TournamentRankingListFragment.this,
                    R.drawable.ic_account_circle_blue_100_dp, R.drawable.ic_account_circle_blue_100_dp);
            // These three setters touch separate views, so their order does not matter.
            setPoints(player);
            setClubInfo(player);
            setAdminBadge(player);
        }

        private void setPosition(int offsetPosition) {
            // Uses setNumberBadge, the same routine the club and organization rows use.
            setNumberBadge(positionView, offsetPosition);
        }

        private void setPoints(TournamentIndividualRanking player) {
            // The attempt count both picks the plural form and fills its format argument.
            String tries = TournamentRankingListFragment.this.getResources()
                    .getQuantityString(R.plurals.round_tries, player.getAttempts(), player.getAttempts());
            // For example, 3 attempts select the quantity-3 plural form, which is filled with 3.
            // That text and the points fill the two arguments of ranking_points_individual.
            pointsView.setText(TournamentRankingListFragment.this.getString(R.string.ranking_points_individual, player.getPoints(), tries));
        }

        private void setAdminBadge(TournamentIndividualRanking player) {
            // Hiding it again matters because a recycled holder may have shown the badge for an
            // earlier admin.
            if (!player.isAdmin()) {
                adminBadgeView.setVisibility(View.GONE);
            } else {
                adminBadgeView.setVisibility(View.VISIBLE);
                // The badge listener is only set for admins. A badge set to GONE for another
                // player cannot be tapped, so any old listener left on it never fires.
                adminBadgeView.setOnClickListener(this::showAdminTooltip);
            }
        }

        private void showAdminTooltip(View v) {
            // Unlike the club tooltip, this one is anchored to the tapped badge.
            NavigationHelper.showTooltip(TournamentRankingListFragment.this.getActivity(), v,
                    TournamentRankingListFragment.this.getString(R.string.club_administrator_member),
                    it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 3000L, true);
        }

        /**
         * Tablets show club and organization inline. Other layouts show them in a tooltip when the
         * club image is tapped. The listener is set on every bind, so a recycled row always shows
         * its current player.
         */
        private void setClubInfo(TournamentIndividualRanking player) {
            if (TournamentRankingListFragment.this.getResources().getBoolean(R.bool.is_tablet)) {
                // clubNameView and orgNameView are non-null here because the constructor ran the
                // same is_tablet check.
                clubNameView.setText(player.getClubName());
                orgNameView.setText(player.getOrganizationName());
            } else {
                // The lambda captures this bind's player, so a tap describes the row as it is
                // shown now.
                organizationView.setOnClickListener(v -> showClubTooltip(player, v));
            }
        }

        private void showClubTooltip(TournamentIndividualRanking player, View v) {
            // The club name and the organization name fill the two arguments of the format string.
            String message = TournamentRankingListFragment.this.getString(R.string.tournament_ranking_tooltip,
                    player.getClubName(), player.getOrganizationName());
            showTooltip(message);
        }

        /**
         * The tooltip is always anchored to the club image, whichever view was tapped.
         */
        private void showTooltip(String text) {
            NavigationHelper.showTooltip(TournamentRankingListFragment.this.getActivity(), organizationView, text,
                    it.sephiroth.android.library.tooltip.Tooltip.Gravity.LEFT, 5000L, true);
        }

    }

    //endregion

    //region Club ranking

    private void loadClubRankings() {
        // The club ranking comes in one request, with no paging and without showing loaderLayout.
        Disposable disposable = repository.getClubRanking(tournamentId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showClubRankings, this::showError);
        // Tracked like the individual load, so onDestroy also disposes it.
        compositeDisposable.add(disposable);
    }

    /**
     * Shares the attached check, spinner stop, divider swap and adapter replacement with
     * showIndividualRankings, but never touches the pager or pageOffset.
     */
    private void showClubRankings(List<TournamentClubRanking> rankings) {
        if (getActivity() == null || !isAdded()) return;
        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        this.rankingList.setLayoutManager(layoutManager);
        if (this.rankingList.getItemDecorationCount() > 0) this.rankingList.removeItemDecorationAt(0);
        this.rankingList.addItemDecoration(dividerItemDecoration);
        // A new adapter replaces the previous one, so a refresh shows only the new list.
        this.rankingList.setAdapter(new ClubRankingAdapter(rankings));
    }

    private class ClubRankingAdapter extends RecyclerView.Adapter {

        /**
         * Held as given. Its size is the row count.
         */
        private final List<TournamentClubRanking> clubRankings;

        ClubRankingAdapter(List<TournamentClubRanking> clubRankings) {
            this.clubRankings = clubRankings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateClubItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ClubViewHolder.
            bindClubItem((ClubViewHolder) holder, position);
        }

        public ClubViewHolder inflateClubItem(ViewGroup parent, int viewType) {
            return new ClubViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tournament_club_ranking, parent, false));
        }

        public void bindClubItem(ClubViewHolder holder, int position) {
            // For example, position 0 binds the first club and shows rank 1.
            TournamentClubRanking clubRanking = clubRankings.get(position);
            holder.clubNameView.setText(clubRanking.getClubName());
            holder.orgNameView.setText(clubRanking.getOrganizationName());
            // The club's average fills the only argument of ranking_points_club.
            holder.pointsView.setText(TournamentRankingListFragment.this.getString(R.string.ranking_points_club, clubRanking.getAverage()));
            repository.loadImage(holder.clubPictureView, clubRanking.getClubImage(), TournamentRankingListFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_oei_square_logo);
            // Ranks start at 1 and ignore pageOffset, because club rankings are not paged.
            setNumberBadge(holder.positionView, position + 1);
        }

        @Override
        public int getItemCount() {
            return clubRankings.size();
        }
    }

    private class ClubViewHolder extends RecyclerView.ViewHolder {

        private final TextView positionView;
        private final ImageView clubPictureView;
        private final TextView clubNameView;
        private final TextView orgNameView;
        private final TextView pointsView;

        /**
         * Looks up every row view once, so bindClubItem only sets values.
         */
        ClubViewHolder(View itemView) {
            super(itemView);
            positionView = itemView.findViewById(R.id.ranking_position);
            clubPictureView = itemView.findViewById(R.id.ranking_club_picture);
            clubNameView = itemView.findViewById(R.id.ranking_club_name);
            orgNameView = itemView.findViewById(R.id.ranking_org_name);
            pointsView = itemView.findViewById(R.id.ranking_points);
        }

    }

    //endregion
    //region Organization ranking

    private void loadOrganizationRankings() {
        // The organization ranking likewise comes in one request, unpaged and without the loader.
        Disposable disposable = repository.getOrganizationRanking(tournamentId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showOrganizationRankings, this::showError);

        // Tracked with the other loads, so onDestroy also disposes it.
        compositeDisposable.add(disposable);
    }

    /**
     * This response is an array, unlike the lists the other two rankings receive, so it gets its
     * own adapter.
     */
    private void showOrganizationRankings(TournamentOrganizationRanking[] organizationRankings) {
        if (getActivity() == null || !isAdded()) return;

        // Logs the name and image of every organization at info level before showing them.
        for (TournamentOrganizationRanking list:organizationRankings) {
            Log.i("TournamentRankingItem","organizationRankingResponse: ranking: "+(list.getName())+" "+list.getImage());
        }

        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        this.rankingList.setLayoutManager(layoutManager);
        if (this.rankingList.getItemDecorationCount() > 0) this.rankingList.removeItemDecorationAt(0);
        this.rankingList.addItemDecoration(dividerItemDecoration);
        // A new adapter replaces the previous one, so a refresh shows only the new array.
        this.rankingList.setAdapter(new OrganizationRankingAdapter(organizationRankings));
    }

    private class OrganizationRankingAdapter extends RecyclerView.Adapter {

        /**
         * Held as given. Its length is the row count.
         */
        private final TournamentOrganizationRanking[] rankings;

        OrganizationRankingAdapter(TournamentOrganizationRanking[] rankings) {
            this.rankings = rankings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateOrganizationItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates OrganizationViewHolder.
            bindOrganizationItem((OrganizationViewHolder) holder, position);
        }

        public OrganizationViewHolder inflateOrganizationItem(ViewGroup parent, int viewType) {
            return new OrganizationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_organization_item, parent, false));
        }

        public void bindOrganizationItem(OrganizationViewHolder holder, int position) {
            // Rows map one-to-one to array indexes. For example, position 2 reads rankings[2] and
            // shows rank 3.
            TournamentOrganizationRanking ranking = rankings[position];
            holder.orgNameView.setText(ranking.getName());
            // Reuses the club points format, filled with the organization's average.
            holder.pointsView.setText(TournamentRankingListFragment.this.getString(R.string.ranking_points_club, ranking.getAverage()));
            // Ranks start at 1; pageOffset does not apply to this list.
            setNumberBadge(holder.positionView, position + 1);
            repository.loadImage(
                    holder.imageView, ranking.getImage(), TournamentRankingListFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_oei_square_logo
            );
        }

        @Override
        public int getItemCount() {
            return rankings.length;
        }
    }

    private class OrganizationViewHolder extends RecyclerView.ViewHolder {

        private final TextView positionView;
        private final ImageView imageView;
        private final TextView orgNameView;
        private final TextView pointsView;

        /**
         * Looks up every row view once, so bindOrganizationItem only sets values.
         */
        OrganizationViewHolder(View itemView) {
            super(itemView);
            positionView = itemView.findViewById(R.id.ranking_position);
            imageView = itemView.findViewById(R.id.ranking_image);
            orgNameView = itemView.findViewById(R.id.ranking_org_name);
            pointsView = itemView.findViewById(R.id.ranking_points);
        }
    }

    //endregion

}
