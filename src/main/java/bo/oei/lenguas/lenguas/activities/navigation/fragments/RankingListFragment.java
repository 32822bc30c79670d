package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.game.Ranking;
import bo.oei.lenguas.lenguas.models.game.RankingSelf;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

/**
 * Ranking List Fragment
 */
public class RankingListFragment extends BaseReloadFragment {

    private LinearLayout rankingLayout;
    private ImageView topIconView; //Top Ranking icon
    private TextView topTitleView; //Top Ranking title
    private TextView selfPositionView; //User's position message
    private TextView statsView; //Ranking's statistics
    private RecyclerView recyclerView; //Rankings
    private FrameLayout emptyFrame; //Empty Rankings Frame
    private NavigationCallback listener; //Navigation callback

    /**
     * These fields are package-visible, not private, because RankingListFragmentMembersInjector
     * assigns them directly.
     */
    @Inject LenguasRepository imageLoader; //Rankings and images repository
    @Inject CompositeDisposable disposables; //Rx subscriptions

    public RankingListFragment() {
    }

    //Create new instance
    public static RankingListFragment newInstance(int id_ranking, String intervalTime, boolean isVersion) {

        Bundle args = new Bundle();

        args.putString("interval_time", intervalTime);
        args.putInt("id_ranking", id_ranking);
        args.putBoolean("is_version", isVersion);

        RankingListFragment fragment = new RankingListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public NavigationCallback getFragmentNavigator() {

        return listener;
    }

    //On Attach fragment
    @Override
    public void onAttach(Context context) {

        // Injection runs first so that imageLoader and disposables are set before the view
        // callbacks use them.
        AndroidSupportInjection.inject(this); //Dagger injector
        super.onAttach(context);

        // The host context must implement NavigationCallback, or this cast throws
        // ClassCastException.
        listener = (NavigationCallback) context; //Navigation callback
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ranking_general_item, container, false);
    }

    // Bind views
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //Binds main views
        rankingLayout = view.findViewById(R.id.ranking_layout);
        emptyFrame = view.findViewById(R.id.ranking_empty_frame);

        //Binds rankings views
        recyclerView = view.findViewById(R.id.ranking_recycler);
        topIconView = view.findViewById(R.id.ranking_top_icon);
        topTitleView = view.findViewById(R.id.ranking_top_title);
        selfPositionView = view.findViewById(R.id.ranking_self_position);
        statsView = view.findViewById(R.id.ranking_general_stats);

        // The loader is set up before the request starts, so it is in place when showRanking hides
        // it.
        setUpLoaderAndReloadFrame(view); //Setup loader

        loadRankings(); //Load rankings from repository
    }

    private void loadRankings() {

        //get id_ranking and interval_time
        int id = BundleUtils.getIntOrDefault(getArguments(), "id_ranking", 0);
        // Missing arguments fall back to id 0, an empty interval and a version ranking.
        String intervalo = BundleUtils.getStringOrDefault(getArguments(), "interval_time", "");
        boolean isVersion = BundleUtils.getBooleanOrDefault(getArguments(), "is_version", true);

        //Version ranking | Club ranking
        Single<RankingSelf> rankingComponent = isVersion ? imageLoader.getVersionRanking(id, intervalo)
                : imageLoader.getClubRanking(id, intervalo);

        subscribeRanking(rankingComponent);
    }

    //Subscribe to ranking source
    private void subscribeRanking(Single<RankingSelf> rankingComponent) {

        Disposable sub = rankingComponent
                .subscribeOn(Schedulers.io()) //Set the sub thread
                .observeOn(AndroidSchedulers.mainThread()) //Set the observable thread
                .subscribe(this::showRanking, this::handleError); //Update view

        // Keeping the subscription in disposables lets onDetach() clear it along with every other
        // subscription this fragment holds.
        disposables.add(sub); //Add to CompositeDisposable
    }

    //Show rankings
    private void showRanking(RankingSelf rankings) {

        Context context = getContext();
        // A result that arrives when getContext() gives null or isAdded() is false is dropped, so no view below
        // is touched in that state.
        if (context == null || !isAdded()) {
            return;
        }

        //Hide loader
        loaderLayout.setVisibility(View.GONE);

        // The non-empty check is what allows showRankingList to read element 0 without bounds
        // trouble.
        if (rankings.getRanking().size() > 0) {

            //Show rankings
            rankingLayout.setVisibility(View.VISIBLE);

            //Show ranking list
            showRankingList(rankings.getRanking(), context);

            //Show user position
            showSelfPosition(rankings.getSelfPosition(), rankings.getSelfPoints());

            //Show general stats
            showStats(rankings.getAverage(), rankings.getTotalUsers());

        } else {

            //Show empty rankings
            emptyFrame.setVisibility(View.VISIBLE);
        }
    }

    //Show user Self position and points
    private void showSelfPosition(int posicion, int puntos) {

        // The personal line only appears when both values are positive. If either is 0, the
        // empty-self message is shown instead, e.g. position 3 with 0 points.
        if (puntos > 0 && posicion > 0) {

            // The format string takes position first, then points, e.g. (3, 120).
            String message = String.format(getResources().getString(R.string.ranking_self), posicion, puntos);

            selfPositionView.setText(message);

        } else {

            selfPositionView.setText(R.string.ranking_empty_self);
        }
    }

    //Show Version or Club rankings statistics
    private void showStats(int average, int totalUsers) {

        // The arguments are average, then total users; swapping them swaps the numbers in the
        // text.
        String message = String.format(getResources().getString(R.string.ranking_general_stats),
                average, totalUsers);

        statsView.setText(message);
    }

    //Show rankings list
    private void showRankingList(List<Ranking> rankings, Context context) {

        //Show the top ranked entry
        showTopRanking(rankings.get(0));

        // Divider line
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The divider follows the layout manager's orientation, so both use the same value.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new RankingAdapter(rankings));
    }

    // Show the top ranked entry
    private void showTopRanking(Ranking topRanking) {

        if (!isAdded()) {
            return;
        }

        // When the first entry has 0 points, the placeholder icon and the empty-best text are
        // shown instead of a name and image.
        if (topRanking.getPoints() == 0) {

            showEmptyTopRanking();

        } else {

            //Load top ranking image
            imageLoader.loadImage(topIconView,
                    imageLoader.getImageUrl(topRanking.getName()),
                    this,
                    R.drawable.ic_pet_placeholder, R.drawable.ic_pet_placeholder);

            //Show top ranking points
            String message = getString(R.string.ranking_best_title, topRanking.getName(), topRanking.getPoints());

            // The formatted string is passed through Html.fromHtml, so markup in
            // ranking_best_title is rendered rather than shown literally.
            topTitleView.setText(Html.fromHtml(message));
        }
    }

    //Shows the placeholder when the top ranking has no points
    private void showEmptyTopRanking() {

        topIconView.setImageResource(R.drawable.ic_pet_placeholder);
        topTitleView.setText(R.string.ranking_club_empty_best);
    }

    // On error handler
    @Override
    public void onGenericError() {
        // reloadFrame is inherited from BaseReloadFragment. Hiding rankingLayout keeps stale rows
        // from showing behind it.
        reloadFrame.setVisibility(View.VISIBLE);
        rankingLayout.setVisibility(View.GONE);
    }

    // Release Rx subscriptions
    @Override
    public void onDetach() {
        super.onDetach();

        // This clears every subscription added through subscribeRanking.
        disposables.clear();
    }

    //Rankings Adapter
    private class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {
        private final List<Ranking> rankings;

        RankingAdapter(List<Ranking> rankings) {

            this.rankings = rankings;
        }

        @Override
        public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Default item layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_list_item, parent, false);

            return new RankingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RankingViewHolder holder, int position) {

            Ranking ranking = rankings.get(position);

            holder.nameView.setText(ranking.getName());
            holder.pointsView.setText(getString(R.string.ranking_points, ranking.getPoints()));

            // A reused holder first gets back the default text color.
            holder.nameView.setTextColor(holder.defaultColors);
            holder.pointsView.setTextColor(holder.defaultColors);
            // Only the signed-in user's own row gets the blue text color.
            if (ranking.isSelf()) {

                // Marca al usuario en azul
                holder.nameView.setTextColor(Color.parseColor("#0277bd"));
                holder.pointsView.setTextColor(Color.parseColor("#0277bd"));
            }

            // Muestra el numero de posición en el ranking
            setNumberBadge(holder.positionView, position + 1);

            //Load User's avatar
            imageLoader.loadImage(holder.avatarView,
                    imageLoader.getImageUrl(ranking.getName()),
                    RankingListFragment.this,
                    R.drawable.ic_hourglass_grey,
                    R.drawable.ic_account_circle_blue_100_dp);

            //Load Pet's avatar
            imageLoader.loadImage(holder.petView,
                    ranking.getPetFile(),
                    RankingListFragment.this,
                    R.drawable.ic_hourglass_grey,
                    R.drawable.ic_pet_placeholder);

        }

        @Override
        public int getItemCount() {

            return rankings.size();
        }

        class RankingViewHolder extends RecyclerView.ViewHolder {
            final TextView positionView;
            final TextView nameView;
            final TextView pointsView;
            final ImageView avatarView;
            final ImageView petView;
            final android.content.res.ColorStateList defaultColors;

            RankingViewHolder(View itemView) {
                super(itemView);
                positionView = itemView.findViewById(R.id.ranking_position);
                nameView = itemView.findViewById(R.id.ranking_name);
                defaultColors = nameView.getTextColors();
                pointsView = itemView.findViewById(R.id.ranking_points);

                avatarView = itemView.findViewById(R.id.ranking_user_picture);
                petView = itemView.findViewById(R.id.ranking_pet);

            }

        }
    }

}
