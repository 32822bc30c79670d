/*
 * Shows a ranking of organizations. On view creation it requests the rankings array from the
 * repository on an IO thread, then on the main thread fills a non-scrolling list with one row per
 * organization: its name, average points, image and position counted from 1. Errors go to the
 * inherited handleError. The subscription is held in the injected CompositeDisposable, which
 * onDestroy clears. The host context must implement NavigationCallback, which getFragmentNavigator
 * hands to the base class.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.club.OrganizationRanking;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class ClubRankingFragment extends BaseReloadFragment {
    private NavigationCallback host;

    @Inject LenguasRepository repository;
    @Inject CompositeDisposable disposables;

    private RecyclerView rankingList;

    /**
     * The fragment reads no arguments, so the bundle stays empty.
     */
    public static ClubRankingFragment newInstance() {
        Bundle args = new Bundle();
        ClubRankingFragment fragment = new ClubRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected NavigationCallback getFragmentNavigator() {
        return host;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // Throws ClassCastException if the host context does not implement NavigationCallback.
        host = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.club_organizations_ranking_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rankingList = view.findViewById(R.id.ranking_org_recycler);

        initLoader(view);
        initReloadFrame(view);

        // Despite its name, showReloadFrame makes the ranking request, the only load this fragment
        // starts.
        showReloadFrame();
    }

    private void showReloadFrame() {
        Disposable disposable = repository.getOrganizationRankings()
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showRankings, this::handleError);
        // Kept so onDestroy can dispose a request that is still running.
        disposables.add(disposable);
    }

    private void showRankings(OrganizationRanking[] organizationRankings) {
        FragmentActivity activity = getActivity();
        // A null activity means the fragment was detached before the result arrived, so the views
        // are left alone.
        if (activity == null) {
            return;
        }

        loaderLayout.setVisibility(View.GONE);

        // Vertical scrolling is turned off for this list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        DividerItemDecoration separation = new DividerItemDecoration(activity, layoutManager.getOrientation());

        rankingList.addItemDecoration(separation);
        rankingList.setLayoutManager(layoutManager);
        rankingList.setAdapter(new RankingAdapter(organizationRankings));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    private class RankingAdapter extends RecyclerView.Adapter<RankingViewHolder> {
        private final OrganizationRanking[] rankings;

        RankingAdapter(OrganizationRanking[] rankings) {
            this.rankings = rankings;
        }

        @NonNull
        @Override
        public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranking_organization_item, parent, false);
            return new RankingViewHolder(view);
        }

        @Override public void onBindViewHolder(@NonNull RankingViewHolder holder, int position) {
            // Rows follow the array order as received; nothing is sorted here.
            OrganizationRanking ranking = rankings[position];
            holder.rankingName.setText(ranking.getName());
            holder.rankingPoints.setText(getString(R.string.ranking_points, ranking.getAverage()));
            // The same hourglass drawable is passed for both image arguments.
            repository.loadImage(holder.rankingImage, ranking.getImagePath(),
                ClubRankingFragment.this,
                R.drawable.ic_hourglass_grey, R.drawable.ic_hourglass_grey);

            // Adapter positions start at 0, so the first row shows badge 1.
            setNumberBadge(holder.position, position + 1);
        }

        @Override public int getItemCount() {
            return rankings.length;
        }
    }

    private class RankingViewHolder extends RecyclerView.ViewHolder {
        final TextView position;
        final ImageView rankingImage;
        final TextView rankingName;
        final TextView rankingPoints;

        RankingViewHolder(View view) {
            super(view);
            position = view.findViewById(R.id.ranking_position);
            rankingImage = view.findViewById(R.id.ranking_image);
            rankingName = view.findViewById(R.id.ranking_org_name);
            rankingPoints = view.findViewById(R.id.ranking_points);
        }
    }
}
