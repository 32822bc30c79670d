/*
 * Shows one category of tournaments in a grid; the category is chosen by the index stored in the
 * fragment's arguments. Loading is lazy: the request starts only once the view exists and the page
 * has been made visible, whichever happens last, and loadRequested limits it to one request until
 * an error clears it. Results fill a TournamentAdapter, and in the current category a random
 * tournament with both a prize and a banner is promoted in an alert banner. Tapping a card or the
 * banner serializes the tournament with Gson and opens its rounds or, for past tournaments, its
 * ranking.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class TournamentListFragment extends BaseReloadFragment {

    /**
     * tournamentType must be 0, 1 or 2, because it indexes TOURNAMENT_TYPES and selects the date
     * and action texts.
     */
    public static TournamentListFragment newInstance(int tournamentType) {
        Bundle bundle = new Bundle();
        bundle.putInt("tournaments_type", tournamentType);
        TournamentListFragment tournamentListFragment = new TournamentListFragment();
        tournamentListFragment.setArguments(bundle);
        return tournamentListFragment;
    }

    /**
     * Category keys sent to the repository, indexed by tournamentType.
     */
    private static final String[] TOURNAMENT_TYPES = {"current", "previous", "soon"};

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView tournamentRecycler;
    private RelativeLayout loaderLayout;
    private ConstraintLayout emptyFrame;

    private ConstraintLayout alertLayout;
    private ImageView alertImage;
    private TextView alertTitle;
    private TextView alertDesc;
    private TextView alertEnter;
    private ImageView alertExit;

    private int tournamentType;
    /**
     * loadRequested blocks repeated automatic loads; viewReady and visibleToUser record the two
     * conditions that the first load waits for.
     */
    private boolean loadRequested = false;
    private boolean viewReady = false;
    private boolean visibleToUser = false;

    @Inject Gson gson;
    @Inject CompositeDisposable disposables;
    @Inject LenguasRepository repository;
    private NavigationCallback navigator;


    @Override
    protected NavigationCallback getFragmentNavigator() {
        return navigator;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, as dagger-android expects.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        navigator = (NavigationCallback) context;
        NavigationHelper.StringCallback callback = (NavigationHelper.StringCallback) context;
        // Every attached page sets the same tournaments title on the host, so the title does not
        // depend on which tab is created.
        callback.onValueSelected(getResources().getString(R.string.tournaments_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.tournament_home_item, container, false);
        // Missing arguments fall back to 0, the current category. loadRequested is reset so that a
        // recreated view loads its data again.
        tournamentType = BundleUtils.getIntOrDefault(getArguments(), "tournaments_type", 0);
        loadRequested = false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tournamentRecycler = view.findViewById(R.id.tournament_recycler);
        loaderLayout = view.findViewById(R.id.loader_layout);
        emptyFrame = view.findViewById(R.id.tournament_empty_frame);
        refreshLayout = view.findViewById(R.id.tournament_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        // Pull to refresh forces a reload.
        refreshLayout.setOnRefreshListener( this::refreshTournaments);
        setUpReloadFrame2(view);
        alertLayout = view.findViewById(R.id.tournament_alert_layout);
        alertImage = view.findViewById(R.id.tournament_alert_image);
        alertTitle = view.findViewById(R.id.tournament_alert_title);
        alertDesc = view.findViewById(R.id.tournament_alert_desc);
        alertEnter = view.findViewById(R.id.tournament_alert_enter);
        alertExit = view.findViewById(R.id.tournament_alert_exit);

        // Marks the view as ready, then loads immediately if the page was already shown before the
        // view existed; otherwise setUserVisibleHint starts the load later.
        viewReady = true;
        if(getUserVisibleHint() && !loadRequested && visibleToUser)
            loadTournaments(false);
    }

    private void refreshTournaments() {
        loadTournaments(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            visibleToUser  = true;
        if(isVisibleToUser && !loadRequested && viewReady)   // make sure to be ready!
            loadTournaments(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * Sets loadRequested before subscribing, so overlapping visibility calls do not start a second
     * request. forceReload is true only from pull to refresh; automatic loads pass false.
     */
    private void loadTournaments(boolean forceReload) {
        loadRequested = true;
        Disposable disposable = repository.getTournaments(TOURNAMENT_TYPES[tournamentType], forceReload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTournaments, this::onTournamentsError);
        disposables.add(disposable);
    }

    /**
     * Results can arrive after the fragment leaves its activity, so it returns early in that case.
     * The refresh spinner and loader are hidden for any result. An empty list shows the empty
     * frame and keeps the previous adapter; otherwise a new layout manager and adapter replace the
     * old ones on every load.
     */
    private void showTournaments(List<Tournament> tournaments) {
        if(getActivity() == null || !isAdded())
            return;

        refreshLayout.setRefreshing(false);

        loaderLayout.setVisibility(View.GONE);

        if(tournaments.size() == 0) {
            emptyFrame.setVisibility(View.VISIBLE);
            return;
        }
        emptyFrame.setVisibility(View.GONE);

        tournamentRecycler.setLayoutManager(
                new GridLayoutManager(getActivity(), getColumnCount()));
        tournamentRecycler.setAdapter(new TournamentAdapter(tournaments));

        // Only the current category gets the banner.
        if(TOURNAMENT_TYPES[tournamentType].equals("current") && tournaments.size() > 0)
            showRandomBanner(tournaments);

    }

    /**
     * Shuffles the list in place and shows the first tournament that has both a prize and a
     * banner, so the pick is random among the eligible ones. If none qualifies, no banner is
     * shown.
     */
    private void showRandomBanner(List<Tournament> tournaments) {
        Collections.shuffle(tournaments);
        for(int i = 0, l = tournaments.size(); i < l; i++) {
            Tournament tournament = tournaments.get(i);
            if(tournament.getPrize() != null && tournament.getBanner() != null) {
                showBanner(tournament);
                break;
            }
        }
    }

    /**
     * Fills the alert with the tournament's banner, name and prize. Exit only hides the alert;
     * enter opens the rounds screen, as a card tap in the current tab does.
     */
    private void showBanner(Tournament tournament) {
        alertLayout.setVisibility(View.VISIBLE);
        repository.loadImage(alertImage,
                tournament.getBanner(), this,
                R.drawable.ic_hourglass_grey, R.drawable.tournament_banner);
        alertTitle.setText(tournament.getName());
        alertDesc.setText(tournament.getPrize());
        alertExit.setOnClickListener(this::hideBanner);
        alertEnter.setOnClickListener(v -> onBannerEnter(tournament, v));
    }

    private void hideBanner(View view) {
        alertLayout.setVisibility(View.GONE);
    }

    private void onBannerEnter(Tournament tournament, View view) {
        openTournament(tournament);
    }

    /**
     * Clears loadRequested so the page tries again the next time it becomes visible, then passes
     * the error to handleError.
     */
    private void onTournamentsError(Throwable error) {
        if(!isAdded())
            return;
        refreshLayout.setRefreshing(false);
        loaderLayout.setVisibility(View.GONE);
        loadRequested = false;
        handleError(error);
    }

    /**
     * Three columns where the is_tablet resource is true, otherwise two.
     */
    private int getColumnCount() {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if(isTablet)
            return 3;
        else
            return 2;
    }

    /**
     * Adapter over the list passed in, held by reference, with one tournament_list_item card per
     * entry.
     */
    private class TournamentAdapter extends RecyclerView.Adapter<TournamentHolder> {
        private final List<Tournament> tournaments;

        @Override
        public TournamentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TournamentHolder holder, int position) {
            bindHolder(holder, position);
        }

        private TournamentAdapter(List<Tournament> tournaments) {
            this.tournaments = tournaments;
        }

        public TournamentHolder inflateHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.tournament_list_item, parent,false);
            return new TournamentHolder(view);
        }

        public void bindHolder(TournamentHolder holder, int position) {
            Tournament tournament = tournaments.get(position);
            holder.bind(tournament);
        }

        @Override
        public int getItemCount() {
            return tournaments.size();
        }
    }

    /**
     * Hands the whole tournament to the rounds screen as a Gson JSON string.
     */
    private void openTournament(Tournament tournament) {
        String tournamentJson = gson.toJson(tournament);
        TournamentRoundsFragment roundsFragment = TournamentRoundsFragment.newInstance(tournamentJson);
        navigator.replaceFragment(roundsFragment, "TournamentRoundFragment");
    }

    /**
     * Besides its views, the holder keeps the bound tournament, which the click handlers read when
     * a card is tapped.
     */
    private class TournamentHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView typeIcon;
        private final TextView languageText;
        private final TextView dateText;
        private final TextView stateText;
        private final CardView card;

        private Tournament tournament;

        private TournamentHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.tournament_card);
            nameText = itemView.findViewById(R.id.tournament_name);
            typeIcon = itemView.findViewById(R.id.tournament_image);
            languageText = itemView.findViewById(R.id.tournament_language);
            dateText = itemView.findViewById(R.id.tournament_date);
            stateText = itemView.findViewById(R.id.tournament_state);
        }

        /**
         * Holders are recycled, so every text, colour and listener is set again here. The
         * tournament is stored last, and taps read it only later.
         */
        private void bind(Tournament tournament) {
            nameText.setText(tournament.getName());
            setTypeIcon(tournament.getCatTournamentType());
            languageText.setText(tournament.getLanguage());
            setDates(tournament.getStartDate(), tournament.getExpirationDate());
            setActionState();
            this.tournament = tournament;
        }

        /**
         * String.valueOf turns a null type into the text null, so a missing type gets the
         * tournament icon instead of throwing.
         */
        private void setTypeIcon(String catTournamentType) {
            if(String.valueOf(catTournamentType).equals("PRACTICA"))
                typeIcon.setImageResource(R.drawable.icon_type_practice);
            else
                typeIcon.setImageResource(R.drawable.icon_type_tournament);
        }

        /**
         * Reformats both dates from year-month-day to day/month/year, then shows one of them by
         * category: the end date for active and past, the start date for future. If either date
         * fails, the date line is hidden. A ParseException is dropped quietly, while other
         * exceptions, such as the NullPointerException from a null text, are logged.
         */
        private void setDates(String startDateText, String expiratoryDateText) {

            String startDate, expiratoryDate;

            try {
                // Locale.US keeps digit handling independent of the device locale.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                Date sdate = inputFormat.parse(startDateText);
                Date edate = inputFormat.parse(expiratoryDateText);

                startDate = outputFormat.format(sdate);
                expiratoryDate = outputFormat.format(edate);
            } catch (ParseException pe) {
                this.dateText.setVisibility(View.INVISIBLE);
                return;
            } catch (Exception e) {
                dateText.setVisibility(View.INVISIBLE);
                Log.e("TournamentListFragment", "setTournamentDate: Unknown error trying to parse dates", e);
                return;
            }
            // Made visible again because a recycled holder may have hidden it for an earlier
            // tournament.
            dateText.setVisibility(View.VISIBLE);

            // A tournamentType other than 0, 1 or 2 leaves the previous text in place.
            switch (tournamentType) {
                case 0:
                    dateText.setText(String.format(getResources().getString(R.string.tournament_active_date), expiratoryDate));
                    break;
                case 1:
                    dateText.setText(String.format(getResources().getString(R.string.tournament_past_date), expiratoryDate));
                    break;
                case 2:
                    dateText.setText(String.format(getResources().getString(R.string.tournament_future_date), startDate));
                    break;
            }

        }

        /**
         * Past tournaments open their ranking; active and future ones both open rounds, with the
         * same enter label and blue colour.
         */
        private void setActionState() {
            switch (tournamentType) {
                case 0:
                    stateText.setText(R.string.tournament_enter);
                    setStateColor(R.color.secondary_blue);
                    card.setOnClickListener( this::onEnterClick );
                    break;
                case 1:
                    stateText.setText(R.string.tournament_ended_ranking);
                    setStateColor(R.color.secondary_yellow);
                    card.setOnClickListener( this::onRankingClick);
                    break;
                case 2:
                    stateText.setText(R.string.tournament_enter);
                    setStateColor(R.color.secondary_blue);
                    card.setOnClickListener( this::onEnterClick );
                    break;
            }
        }

        private void onEnterClick(View view) {
            openRound();
        }

        private void onRankingClick(View view) {
            openRanking();
        }

        /**
         * Takes a colour resource id rather than a colour value and resolves it without a theme.
         */
        private void setStateColor(int colorRes) {
            final int color = ResourcesCompat.getColor(getResources(), colorRes, null);
            stateText.setTextColor(color);
        }

        private void openRound() {
            openTournament(tournament);
        }

        /**
         * Hands the tournament to the ranking screen as Gson JSON, the same way openTournament
         * does for rounds.
         */
        private void openRanking() {
            String json = gson.toJson(tournament);
            TournamentRankingFragment rankingFragment = TournamentRankingFragment.newInstance(json);
            navigator.replaceFragment(rankingFragment, "TournamentRankingFrag");
        }


    }


}
