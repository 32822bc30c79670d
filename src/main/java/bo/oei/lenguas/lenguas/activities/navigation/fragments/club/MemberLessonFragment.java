/*
 * Shows one club member's progress in one language version: a header with pet image, language and
 * points line, then a non-scrolling list of lesson results fetched from the repository.
 * newInstance stores the version as JSON plus the club id in the arguments. onCreateView parses
 * that JSON and falls back to the base fragment's view when parsing throws or yields null.
 * onViewCreated fills the header and starts the stats request, whose result fills the list through
 * LessonStatsAdapter and hides the loader. Dagger injection happens in onAttach, before any of
 * these steps use repository, gson or disposables, and requests held in the injected composite are
 * cleared in onDestroy.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments.club;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.club.ClubMemberVersion;
import bo.oei.lenguas.lenguas.models.stats.UserLessonStats;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MemberLessonFragment extends BaseReloadFragment {
    private TextView languageView;
    private TextView pointsView;
    private RecyclerView statsRecycler;
    private ImageView petImage;
    private ClubMemberVersion memberVersion;
    private NavigationCallback listener;
    /**
     * Read from the arguments in onCreateView and sent with every stats request.
     */
    private int clubId;
    @Inject
    LenguasRepository repository;
    @Inject
    Gson gson;
    @Inject
    CompositeDisposable disposables;

    /**
     * The member version travels as a JSON string and is only parsed in onCreateView, so a
     * malformed string shows up there rather than here.
     */
    public static MemberLessonFragment newInstance(String memberVersion, int idClub) {
        Bundle args = new Bundle();
        args.putString("member_version", memberVersion);
        args.putInt("id_club", idClub);

        MemberLessonFragment fragment = new MemberLessonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected NavigationCallback getFragmentNavigator() {
        return listener;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, so the injected fields are set before any later
        // callback runs; the cast throws ClassCastException when the host does not implement
        // NavigationCallback.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        listener = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to an empty string and club 0.
        String jsonVersion = BundleUtils.getStringOrDefault(getArguments(), "member_version", "");
        clubId = BundleUtils.getIntOrDefault(getArguments(), "id_club", 0);

        try {
            memberVersion = gson.fromJson(jsonVersion, ClubMemberVersion.class);
        } catch (Exception ex) {
            Log.w("MemberLessonFragment", "onCreateView: Unable to convert Json version", ex);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // A missing or empty JSON parses to null without throwing: it gets the same base view.
        if (memberVersion == null) return super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.club_member_lesson_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        petImage = view.findViewById(R.id.version_stat_image);
        languageView = view.findViewById(R.id.version_stat_title);
        pointsView = view.findViewById(R.id.version_stat_points);
        statsRecycler = view.findViewById(R.id.version_stat_recycler);

        showVersionHeader();
        // The header is filled at once from the parsed version while the lesson list waits for the
        // request; both read memberVersion set in onCreateView.
        loadStats(memberVersion.getIdVersion());

        this.setUpLoader(view);
        this.setUpReloadFrame2(view);
    }

    private void showVersionHeader() {
        repository.loadImage(petImage, memberVersion.getPetImage(), this, R.drawable.ic_hourglass_grey, R.drawable.ic_pet_placeholder);
        languageView.setText(memberVersion.getLanguage());

        pointsView.setText(getString(R.string.club_version_stats, memberVersion.getCourse(), memberVersion.getPoints(), memberVersion.getPetLevel()));

    }

    private void loadStats(int versionId) {
        // Network work runs on the io scheduler and both callbacks run on the main thread, where
        // views may be touched; failures go to handleError.
        Disposable ds = repository.getUserLessonStats(clubId, memberVersion.getIdUser(), versionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStats, this::handleError);

        // The request is kept in the injected composite so it is handled together with the others
        // in onDestroy().
        disposables.add(ds);
    }

    private void showStats(UserLessonStats[] data) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // fragment was probably closed
            return;
        }

        LinearLayoutManager layout = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                // Evita el scroll y permite que el RecyclerView muestre todos los elementos
                return false;
            }
        };
        statsRecycler.setLayoutManager(layout);
        DividerItemDecoration separator = new DividerItemDecoration(activity, layout.getOrientation());

        statsRecycler.setLayoutManager(layout);
        statsRecycler.addItemDecoration(separator);
        statsRecycler.setAdapter(new LessonStatsAdapter(data));

        // The loader stays visible until the list adapter is set.
        loaderLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending request but leaves the composite usable.
        disposables.clear();
    }
}
