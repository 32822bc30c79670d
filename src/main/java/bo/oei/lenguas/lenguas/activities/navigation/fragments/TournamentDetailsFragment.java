/*
 * Shows the details of one tournament whose JSON arrives as a fragment argument and is parsed with
 * Gson in onCreateView. onViewCreated finds the views, fills the header, prize and stats straight
 * from the parsed tournament, then calls loadData. loadData zips two repository Singles for
 * participants and themes, stores both lists in fields, and on the main thread hides the loader
 * and fills two recyclers that share one row layout and holder. Pulling to refresh reloads with
 * forceRefresh true. Tapping the small banner fades in a full-size banner, and tapping that fades
 * it out again.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.tournament.ThemeTournament;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.Single;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TournamentDetailsFragment extends BaseReloadFragment {

    /**
     * Used only to turn the "jsonTournament" argument back into a Tournament.
     */
    @Inject Gson gson;
    /**
     * Serves both as the image loader for every ImageView here and as the source of the
     * participant and theme Singles.
     */
    @Inject LenguasRepository imageLoader;
    /**
     * Each loadData subscription is added here, and onDestroy clears them all.
     */
    @Inject io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Set from the host context in onAttach, so the host must implement NavigationCallback or the
     * cast throws ClassCastException; handed to the base class through getFragmentNavigator.
     */
    private NavigationCallback callback;

    /**
     * All bind methods look their views up from this, so it must be set before bindHeader,
     * bindPrize and bindStats run.
     */
    private View rootView;

    private Tournament tournament;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView participantsRecycler;
    private RecyclerView themesRecycler;
    /**
     * Full-size banner overlay, shown and hidden only through the alpha animations in showBanner
     * and fadeOutBanner.
     */
    private ImageView bannerImage;

    /**
     * Both lists are null until the first load succeeds; storeLists writes them and showContent
     * reads them, and the bind methods skip a null list.
     */
    private List<ThemeTournament> themes;
    private List<TournamentParticipant> participants;

    /**
     * The key used here must match the one onCreateView reads back.
     */
    public static TournamentDetailsFragment newInstance(String jsonTournament) {
        Bundle args = new Bundle();
        args.putString("jsonTournament", jsonTournament);
        TournamentDetailsFragment fragment = new TournamentDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        // Injecting before super.onAttach fills the @Inject fields before any later lifecycle step
        // can use them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        callback = (NavigationCallback) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing argument yields the empty-string default rather than null.
        String jsonTournament = BundleUtils.getStringOrDefault(getArguments(), "jsonTournament", "");

        // parse json to tournament
        try {
            tournament = gson.fromJson(jsonTournament, Tournament.class);
        } catch (Exception e) {
            // Any exception from parsing is logged, and the base class view is returned in place
            // of the details layout.
            Log.e("TournamentDetailsFrag", "onCreateView: Error trying to parse tournament", e);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return inflater.inflate(R.layout.tournament_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        participantsRecycler = view.findViewById(R.id.tournament_participants_recycler);
        themesRecycler = view.findViewById(R.id.tournament_themes_recycler);

        refreshLayout = view.findViewById(R.id.tournament_refresh_layout);

        refreshLayout.setColorSchemeResources(R.color.primary_blue, R.color.primary_green);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // bannerImage has to be found before bindHeader, which loads the banner URL into it.
        bannerImage = view.findViewById(R.id.tournament_banner_full);
        bannerImage.setOnClickListener(this::onBannerTapped);

        rootView = view;

        bindHeader();
        bindPrize();
        bindStats();

        // Both setup calls come before loadData, which immediately shows loaderLayout.
        setUpLoader(view);
        setUpReloadFrame2(view);

        // The first load passes false, so the repository may answer from cache; only a
        // pull-to-refresh forces a reload.
        loadData(false);
    }

    private void onRefresh() {
        loadData(true);
    }

    /**
     * Tapping the full-size banner closes it with a fade.
     */
    private void onBannerTapped(View view) {
        fadeOutBanner();
    }

    private void bindHeader() {

        // name
        TextView mTitle = rootView.findViewById(R.id.tournament_name);
        mTitle.setText(tournament.getName());

        // description
        TextView description = rootView.findViewById(R.id.tournament_description);
        description.setText(tournament.getDescription());

        // banner
        ImageView banner = rootView.findViewById(R.id.tournament_banner);

        // With no banner URL the local drawable is shown and no click listener is set, so the
        // full-size banner can't be opened.
        if(tournament.getBanner() == null || tournament.getBanner().isEmpty()) {
            banner.setImageResource(R.drawable.tournament_banner);
        } else {

            // The same URL goes into both the small header banner and the full-size overlay, with
            // the same two drawables passed to each call.
            imageLoader.loadImage(
                    banner, tournament.getBanner(), this,
                    R.drawable.logo2, R.drawable.tournament_banner);

            imageLoader.loadImage(
                    bannerImage, tournament.getBanner(), this,
                    R.drawable.logo2, R.drawable.tournament_banner);

            banner.setOnClickListener(this::onBannerImageClick);
        }

        // dates
        bindDates();
    }

    private void onBannerImageClick(View view) {
        showBanner();
    }

    private void bindDates() {

        final TextView mTextView = rootView.findViewById(R.id.tournament_dates);

        try {

            // parse date strings
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Dates come in as yyyy-MM-dd and are shown as dd/MM/yyyy, day and month swapped to
            // the front.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            Date start = parseFormat.parse(tournament.getStartDate());
            Date end = parseFormat.parse(tournament.getExpirationDate());

            String startS = dateFormat.format(start);
            String endS = dateFormat.format(end);

            String format = getResources().getString(R.string.tournament_dates);
            mTextView.setText(String.format(format, startS, endS));

        } catch (ParseException e) {
            // A bad date hides the text with INVISIBLE, so the view keeps its space in the layout.
            mTextView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            mTextView.setVisibility(View.INVISIBLE);
            Log.e("TournamentDetailsFrag", "setTournamentDate: Unknown error trying to parse dates", e);
        }
    }

    private void bindPrize() {

        // The prize section is made visible only for a non-null, non-empty prize; otherwise its
        // views keep whatever visibility the layout gives them.
        if(tournament.getPrize() == null || String.valueOf(tournament.getPrize()).isEmpty()) return;

        final View view = rootView.findViewById(R.id.tournament_prize_view);
        view.setVisibility(View.VISIBLE);

        // get prize text view
        final TextView prize = rootView.findViewById(R.id.tournament_prize);

        // get prize description
        String prizeText = tournament.getPrize();

        // show change in text view
        prize.setText(prizeText);
        prize.setVisibility(View.VISIBLE);

        // get prize icon image view
        final ImageView prizeIcon = rootView.findViewById(R.id.tournament_prize_icon);
        prizeIcon.setVisibility(View.VISIBLE);
    }

    private void bindStats() {

        // bind text to tournament participants text view
        final TextView participantsCount = rootView.findViewById(R.id.tournament_details_participants);

        // The string resource is a format pattern whose result is passed through Html.fromHtml, so
        // markup in the resource is rendered as styled text.
        participantsCount.setText(Html.fromHtml(String.format(
                getString(R.string.tournament_user_count),
                tournament.getUserCount())));

        // find duration in days
        bindDuration(rootView.findViewById(R.id.tournament_details_duration));

        // set tournament card points
        TextView pointsText = rootView.findViewById(R.id.tournament_details_points);

        pointsText.setText(Html.fromHtml(String.format(
                getString(R.string.tournament_card_points),
                tournament.getLessonCardPoints())));

        // set number of tries
        final TextView triesText = rootView.findViewById(R.id.tournament_details_tries);

        int tries = getTries();
        // The tries count comes from the prize type, as mapped in getTries.
        triesText.setText(Html.fromHtml(String.format(getString(R.string.tournament_tries), tries)));
    }

    private void bindDuration(TextView durationText) {

        // parse dates
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Days in UTC are all 24 hours long, so a daylight saving change loses no day below.
            dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            final Date startDate = dateFormat.parse(tournament.getStartDate());
            final Date endDate = dateFormat.parse(tournament.getExpirationDate());

            // Both dates parse to UTC midnight, so the difference is a whole number of days;
            // toDays then truncates without rounding error.
            final long msInterval = endDate.getTime() - startDate.getTime();
            long days = TimeUnit.MILLISECONDS.toDays(msInterval);

            final String format = getString(R.string.tournament_duration);
            // Adding one counts both the start and end day: equal dates give 0 ms, 0 days and show
            // 1, while an end three days later gives 259200000 ms, 3 days and shows 4.
            durationText.setText(Html.fromHtml(String.format(format, days + 1)));

        } catch (ParseException pe) {
            // Unlike bindDates, failure here uses GONE, so the duration line gives up its space.
            durationText.setVisibility(View.GONE);
        } catch (Exception e) {
            durationText.setVisibility(View.GONE);
            Log.w("TournamentDetailsFrag", "setTournamentDate: Unknown error trying to parse dates", e);
        }
    }

    private void showBanner() {

        // The view must be VISIBLE before the alpha animation, since a GONE view would not be
        // drawn while it fades in.
        bannerImage.setVisibility(View.VISIBLE);

        bannerImage.animate()
                .alpha(1.0f)
                .setDuration(300L)
                .start();
    }

    private void fadeOutBanner() {

        bannerImage.animate()
                .alpha(0.0f)
                .setDuration(300L)
                .withEndAction(this::hideBanner)
                .start();
    }

    private void hideBanner() {
        bannerImage.setVisibility(View.GONE);
    }

    private int getTries() {

        // "FINAL" gives 1 try, "ELIMINTR" gives 2, and any other type gives 3. A null type makes
        // the string switch see "null", so it also gives 3.
        switch (String.valueOf(tournament.getCatPrizeType())) {
            case "FINAL": return 1;
            case "ELIMINTR": return 2;
            default: return 3;
        }
    }

    private void loadData(boolean forceRefresh) {

        // show loader layout
        loaderLayout.setVisibility(View.VISIBLE);

        // Both requests use the id of the tournament parsed from the argument.
        int tournamentId = tournament.getId();

        // zip waits for both Singles; if either fails, handleError gets the error and storeLists
        // is not called. storeLists runs as the zip function before observeOn, so the fields are
        // written before the main-thread onRefreshComplete reads them.
        io.reactivex.disposables.Disposable disposable = Single.zip(imageLoader.getTournamentParticipants(tournamentId, forceRefresh),
                imageLoader.getThemeTournaments(tournamentId, forceRefresh),
                this::storeLists)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshComplete, this::handleError);

        // Tracking the subscription lets onDestroy dispose a load that is still pending.
        disposables.add(disposable);
    }

    /**
     * The Boolean is always true from storeLists and is not read; reaching here just means both
     * lists were stored.
     */
    private void onRefreshComplete(Boolean success) throws Exception {
        showContent();
    }

    private boolean storeLists(List<TournamentParticipant> tournamentParticipants, List<ThemeTournament> themeTournaments) {
        participants = tournamentParticipants;
        themes = themeTournaments;
        return true;
    }

    private void showContent() {

        // hide loader layout
        loaderLayout.setVisibility(View.GONE);

        // Stops the swipe spinner after a pull-to-refresh; on the first load it is not spinning.
        refreshLayout.setRefreshing(false);

        // show participants and themes in recyclers
        bindParticipants();
        bindThemes();
    }

    private void bindParticipants() {

        if(participants == null) return;

        // Each successful load installs a new layout manager and adapter, replacing the previous
        // ones instead of notifying an existing adapter.
        participantsRecycler.setLayoutManager(createLayoutManager());
        participantsRecycler.setAdapter(new ParticipantAdapter(participants));
    }

    private void bindThemes() {

        if(themes == null) return;

        themesRecycler.setLayoutManager(createLayoutManager());
        themesRecycler.setAdapter(new ThemeAdapter(themes));
    }

    private LinearLayoutManager createLayoutManager() {
        // Vertical scrolling is turned off, so each recycler does not scroll its own rows.
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes every tracked subscription, so a load finishing after destruction
        // never reaches showContent.
        disposables.clear();
    }

    /**
     * Extends the raw Adapter type, so onBindViewHolder casts to ItemViewHolder, which is the only
     * holder inflateHolder creates.
     */
    private class ParticipantAdapter extends RecyclerView.Adapter {

        private final List<TournamentParticipant> participants;

        ParticipantAdapter(List<TournamentParticipant> participants) {
            this.participants = participants;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tournament_detail_item, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindHolder(ItemViewHolder holder, int position) {

            // Rows are skipped while the fragment has no activity, since loadImage is handed this
            // fragment.
            if (TournamentDetailsFragment.this.getActivity() == null) return;

            TournamentParticipant participant = participants.get(position);

            // Loads the participant's image with the hourglass and account-circle drawables passed
            // as the two drawable arguments.
            imageLoader.loadImage(
                    holder.image, participant.getImage(), TournamentDetailsFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_account_circle_blue_100_dp);

            holder.text.setText(participant.getName());
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }
    }

    /**
     * Same row layout and holder as ParticipantAdapter, but shows each theme's icon URL and
     * description.
     */
    private class ThemeAdapter extends RecyclerView.Adapter {

        private final List<ThemeTournament> themes;

        ThemeAdapter(List<ThemeTournament> themes) {

            this.themes = themes;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tournament_detail_item, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindHolder(ItemViewHolder holder, int position) {

            // Same guard as in ParticipantAdapter: no binding while the fragment has no activity.
            if (TournamentDetailsFragment.this.getActivity() == null) return;

            final ThemeTournament theme = themes.get(position);

            imageLoader.loadImage(
                    holder.image, theme.getIconUrl(), TournamentDetailsFragment.this,
                    R.drawable.ic_hourglass_grey, R.drawable.ic_default_theme);

            holder.text.setText(theme.getDescription());
        }

        @Override
        public int getItemCount() { return themes.size(); }

    }

    /**
     * Shared by both adapters; the image and text views are looked up once when a row is inflated
     * and reused on every rebind.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView text;

        ItemViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.tournament_detail_image);
            text = itemView.findViewById(R.id.tournament_detail_text);
        }
    }

    /**
     * Returns the host activity cast in onAttach, so it is null before the fragment is attached.
     */
    @Override
    protected NavigationCallback getFragmentNavigator() {
        return callback;
    }
}
