/*
 * Shows one club member's avatar and name above a list of their language versions, in a lessons
 * mode or a skills mode that a button switches between. The member comes as JSON in the fragment
 * arguments and is decoded in onCreateView. onViewCreated binds the views and calls loadStats,
 * which delivers results to showVersions on the main thread and sends errors to the inherited
 * handleError. Each version row reads the shared showingLessons flag and the version count to
 * choose among a skills list, lesson stats loaded inline, or a details frame that opens
 * MemberLessonFragment. Every subscription goes into the injected CompositeDisposable, which each
 * mode reload and onDestroy clear.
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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.club.LessonStatsAdapter;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.club.MemberLessonFragment;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.club.ClubMember;
import bo.oei.lenguas.lenguas.models.club.ClubMemberVersion;
import bo.oei.lenguas.lenguas.models.stats.Skill;
import bo.oei.lenguas.lenguas.models.stats.UserLessonStats;
import bo.oei.lenguas.lenguas.models.stats.UserSkillsByLevel;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ClubMemberStatsFragment extends BaseReloadFragment {
    /**
     * Shared by the version loads and the per-row lesson loads, so clearing it cancels both kinds
     * of pending request.
     */
    @Inject CompositeDisposable disposables;
    @Inject LenguasRepository repository;
    @Inject Gson gson;

    /**
     * Set in onAttach; used to replace this fragment with MemberLessonFragment and handed to the
     * base class through getFragmentNavigator.
     */
    private NavigationCallback host;

    /**
     * Decoded in onCreateView; bindMember, loadStats and loadLessons all read its alias or club
     * member id.
     */
    private ClubMember member;

    private RecyclerView versionList;
    private TextView changeButton;

    private RelativeLayout emptyView;

    /**
     * True selects the non-dated query and lesson or details rows; false selects the dated query
     * and skills rows. VersionViewHolder.bind reads it when rows bind, so toggleStats changes it
     * before starting the new load.
     */
    private boolean showingLessons = true;

    /**
     * Sent with every repository query and to MemberLessonFragment; it is 0 when the arguments
     * lack "id_club".
     */
    private int clubId;

    /**
     * The keys "json_member" and "id_club" must match the ones onCreateView reads back.
     */
    public static ClubMemberStatsFragment newInstance(String jsonMember, int idClub) {
        Bundle args = new Bundle();
        args.putString("json_member", jsonMember);
        args.putInt("id_club", idClub);
        ClubMemberStatsFragment fragment = new ClubMemberStatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Dagger fills the @Inject fields before super.onAttach, so they are set before any later
        // lifecycle step uses them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        ((NavigationHelper.StringCallback) context).onValueSelected(getString(R.string.club_member_stats));

        host = (NavigationCallback) context;
    }

    @Override
    protected NavigationCallback getFragmentNavigator() {
        return host;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        Bundle payload = getArguments();
        String jsonMember = BundleUtils.getStringOrDefault(payload, "json_member", "");
        // A missing argument becomes an empty string. Malformed JSON makes Gson throw, which is
        // caught below.
        try {
            member = gson.fromJson(jsonMember, ClubMember.class);
            clubId = BundleUtils.getIntOrDefault(payload, "id_club", 0);
        } catch (Exception e) {
            Log.e("ClubMemberStats", "onCreateView: Error converting member json", e);
            // On a decoding failure this returns the view from BaseReloadFragment.onCreateView
            // instead of this fragment's layout.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.club_member_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        versionList = view.findViewById(R.id.member_version_stats);
        emptyView = view.findViewById(R.id.member_empty_stats);
        changeButton = view.findViewById(R.id.member_change_stats);

        changeButton.setOnClickListener(this::onChangeClick);

        // bindMember needs the decoded member. The loader and reload frame are set up before the
        // first loadStats because that call changes the inherited loaderLayout at once.
        bindMember(view);
        initLoader(view);
        initReloadFrame(view);

        // The first load uses the non-dated query, matching showingLessons = true.
        loadStats(false);
    }

    private void onChangeClick(View v) {
        toggleStats();
    }

    /**
     * Flips the mode, relabels the button and reloads. From the initial state, the first click
     * sets showingLessons to false and loads versions by date.
     */
    private void toggleStats() {
        if (showingLessons) {
            changeButton.setText(R.string.club_stats_change_lessons);
            showingLessons = false;
            loadStats(true);
        } else {
            changeButton.setText(R.string.club_stats_change_skills);
            showingLessons = true;
            loadStats(false);
        }
    }

    private void bindMember(@NonNull View view) {
        ImageView memberImage = view.findViewById(R.id.member_image);
        TextView memberName = view.findViewById(R.id.member_name);

        // The avatar URL comes from repository.getAvatarUrl applied to the member alias, not from
        // a field of the member JSON.
        repository.loadImage(memberImage, repository.getAvatarUrl(member.getAlias()),
            this, R.drawable.ic_hourglass_grey, R.drawable.ic_account_circle_blue_100_dp);

        memberName.setText(member.getName());
    }

    private void loadStats(boolean byDate) {
        // byDate is true only when toggleStats has switched to skills mode.
        Single<List<ClubMemberVersion>> observable = byDate ?
            repository.getClubMemberVersionsByDate(clubId, member.getIdClubMember()) :
            repository.getClubMemberVersions(clubId, member.getIdClubMember());

        // The loader is shown and any earlier empty view hidden before the request, so an empty
        // result from the previous mode does not linger.
        loaderLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // A pending load of the other mode is cancelled, so it cannot replace this one.
        disposables.clear();
        Disposable disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showVersions, this::handleError);
        // Kept so the next loadStats or onDestroy can dispose it.
        disposables.add(disposable);
    }

    private void showVersions(List<ClubMemberVersion> versions) {
        // A null activity means the fragment is no longer attached when the result arrives, so no
        // views are touched.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        loaderLayout.setVisibility(View.GONE);

        // An empty result shows only the empty view and empties versionList.
        if (versions.size() == 0) {
            versionList.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // This layout manager refuses vertical scrolling, so the version list does not scroll by
        // itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        DividerItemDecoration separation = new DividerItemDecoration(activity, layoutManager.getOrientation());

        versionList.setLayoutManager(layoutManager);
        // showVersions runs again after every toggle, so the previous divider is removed first;
        // otherwise one more divider would pile up on each reload.
        if (versionList.getItemDecorationCount() > 0) versionList.removeItemDecorationAt(0);
        versionList.addItemDecoration(separation);
        // A new adapter on each result makes every row bind again and read the current
        // showingLessons.
        versionList.setAdapter(new VersionsAdapter(versions));
        versionList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    private class VersionsAdapter extends RecyclerView.Adapter<VersionViewHolder> {
        private final List<ClubMemberVersion> versions;

        VersionsAdapter(List<ClubMemberVersion> versions) {
            this.versions = versions;
        }

        @NonNull
        @Override public VersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.club_member_version_item, parent, false);
            // singleVersion is taken from the list size, which this adapter never changes, so all
            // its holders get the same value. One version gives true and its lessons load inline;
            // two or more give false and each row shows its details frame.
            return new VersionViewHolder(itemView, versions.size() == 1);
        }

        @Override public void onBindViewHolder(@NonNull VersionViewHolder holder, int position) {
            holder.bind(versions.get(position));
        }

        @Override public int getItemCount() {
            return versions.size();
        }
    }

    /**
     * Holds one version row. Its nested versionRecycler shows either the skills list or lesson
     * stats, depending on the branch bind takes.
     */
    private class VersionViewHolder extends RecyclerView.ViewHolder {
        private final boolean singleVersion;
        private final ImageView versionImage;
        private final TextView versionTitle;
        private final TextView versionPoints;
        private final RecyclerView versionRecycler;
        private final FrameLayout versionDetailsFrame;

        VersionViewHolder(View itemView, boolean singleVersion) {
            super(itemView);
            versionImage = itemView.findViewById(R.id.version_stat_image);
            versionTitle = itemView.findViewById(R.id.version_stat_title);
            versionPoints = itemView.findViewById(R.id.version_stat_points);
            versionRecycler = itemView.findViewById(R.id.version_stat_recycler);
            versionDetailsFrame = itemView.findViewById(R.id.version_stat_details_frame);
            this.singleVersion = singleVersion;
        }

        void bind(ClubMemberVersion version) {
            repository.loadImage(versionImage, version.getPetImage(),
                ClubMemberStatsFragment.this, R.drawable.ic_hourglass_grey,
                R.drawable.ic_pet_placeholder);
            versionTitle.setText(version.getLanguage());
            versionPoints.setText(getString(R.string.club_version_stats, version.getCourse(),
                version.getPoints(), version.getPetLevel()));

            // Skills mode shows processed skills when present, while a version with null processed
            // skills falls through to the details frame. Lessons mode loads lessons inline only
            // for a single version. For example, lessons mode with three versions shows three
            // clickable details frames.
            if (!showingLessons && version.getProcessedSkills() != null) {
                showSkillsList(version.getProcessedSkills());
            } else if (showingLessons && singleVersion) {
                // Each time this row binds, a new lesson request starts.
                loadLessons(version.getIdVersion());
            } else {
                versionDetailsFrame.setVisibility(View.VISIBLE);
                // The click passes the bound version to openLessonsFragment.
                versionDetailsFrame.setOnClickListener(view -> onDetailsClick(version, view));
            }
        }

        private void onDetailsClick(ClubMemberVersion version, View view) {
            openLessonsFragment(version);
        }

        /**
         * Flattens the skills grouped by level into one list: a header Skill from
         * createLevelSkill, then that level's skills, with levels in ascending key order as
         * SparseArray.valueAt gives them. Two levels with two skills and one skill give five rows:
         * header, skill, skill, header, skill.
         */
        private void showSkillsList(SparseArray<UserSkillsByLevel> skillTypes) {
            List<Skill> skills = new ArrayList<>();
            for (int i = 0, size = skillTypes.size(); i < size; i++) {
                UserSkillsByLevel bySkill = skillTypes.valueAt(i);
                skills.add(Skill.createLevelSkill(bySkill.getLevel()));
                skills.addAll(bySkill.getSkills());
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(ClubMemberStatsFragment.this.getActivity()) {
                @Override public boolean canScrollVertically() {
                    return false;
                }
            };
            versionRecycler.setLayoutManager(layoutManager);
            // SkillsAdapter gets the headers and skills in one list; SkillViewHolder.bind tells
            // headers apart by the marker values described there.
            versionRecycler.setAdapter(new SkillsAdapter(skills));
        }

        /**
         * Errors here are logged, then hide the loader and go to handleError.
         */
        private void loadLessons(int idVersion) {
            loaderLayout.setVisibility(View.VISIBLE);
            // Lessons are fetched by club, member and version id. The subscription joins the
            // shared disposables, so the next loadStats or onDestroy cancels it.
            Disposable disposable = repository.getMemberVersionLessons(clubId, member.getIdClubMember(), idVersion)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showLessons,
                    this::logLessonError);
            disposables.add(disposable);
        }

        private void logLessonError(Throwable err) throws Exception {
            Log.w("ClubMemberStats", "getLessons: Error getting lessons", err);
            loaderLayout.setVisibility(View.GONE);
            handleError(err);
        }

        /**
         * Fills this row's nested recycler with LessonStatsAdapter, then hides the loader that
         * loadLessons showed.
         */
        private void showLessons(UserLessonStats[] lessonStats) {
            FragmentActivity activity = ClubMemberStatsFragment.this.getActivity();
            if (activity == null) {
                return;
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            versionRecycler.setLayoutManager(layoutManager);

            DividerItemDecoration separation = new DividerItemDecoration(activity, layoutManager.getOrientation());

            versionRecycler.setLayoutManager(layoutManager);
            versionRecycler.addItemDecoration(separation);
            versionRecycler.setAdapter(new LessonStatsAdapter(lessonStats));

            loaderLayout.setVisibility(View.GONE);
        }

        /**
         * The selected version goes to MemberLessonFragment as JSON together with clubId. The host
         * swaps it in under the tag "MemberLessonFragment".
         */
        private void openLessonsFragment(ClubMemberVersion selected) {
            MemberLessonFragment fragment = MemberLessonFragment.newInstance(gson.toJson(selected),
                clubId);
            host.replaceFragment(fragment, "MemberLessonFragment");
        }
    }

    /**
     * One row for each entry of the flattened list, level headers included.
     */
    private class SkillsAdapter extends RecyclerView.Adapter<SkillViewHolder> {
        private final List<Skill> skills;

        SkillsAdapter(List<Skill> skills) {
            this.skills = skills;
        }

        @NonNull @Override
        public SkillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.club_member_skills_item, parent, false);
            return new SkillViewHolder(itemView);
        }

        @Override public void onBindViewHolder(@NonNull SkillViewHolder holder, int position) {
            holder.bind(skills.get(position));
        }

        @Override public int getItemCount() {
            return skills.size();
        }
    }

    /**
     * Binds either a level header or a skill row with its icon, name, colored progress bar and
     * percentage.
     */
    private class SkillViewHolder extends RecyclerView.ViewHolder {
        private final ImageView skillImage;
        private final TextView skillName;
        private final ProgressBar skillBar;
        private final TextView skillPercentage;

        SkillViewHolder(View itemView) {
            super(itemView);

            skillImage = itemView.findViewById(R.id.member_skill_image);
            skillName = itemView.findViewById(R.id.member_skill_name);
            skillBar = itemView.findViewById(R.id.member_skill_bar);
            skillPercentage = itemView.findViewById(R.id.member_skill_percentage);
        }

        void bind(Skill skill) {
            // Level header rows are marked with total -1 and completed 1
            if (skill.getTotal() == -1 && skill.getCompleted() == 1) {
                showLevelTitle(skill);
            } else {
                // The holder may have been recycled from a header row that hid these views, so
                // they are made visible again before a skill is bound.
                setDetailsVisibility(View.VISIBLE);
                bindProgress(skill);
                bindSkillType(skill);
            }
        }

        private void showLevelTitle(Skill level) {
            // The formatted resource string goes through Html.fromHtml so its markup renders. The
            // level label is read from the header row's getCatSkillType.
            Spanned spanned = Html.fromHtml(getString(R.string.stats_level_title,
                level.getCatSkillType()));
            skillName.setText(spanned);
            setDetailsVisibility(View.GONE);
        }

        private void setDetailsVisibility(int visibility) {
            skillBar.setVisibility(visibility);
            skillPercentage.setVisibility(visibility);
            skillImage.setVisibility(visibility);
        }

        private void bindSkillType(Skill skill) {
            // Matches the three known category strings to an icon, a label and a bar color. Any
            // other value shows a default icon with the raw type string as its name and sets no
            // bar drawable.
            switch (skill.getCatSkillType()) {
                case "AUDITIVA":
                    skillImage.setImageResource(R.drawable.ic_skill_listen);
                    skillName.setText(R.string.stats_skill_audio);
                    setProgressDrawable(R.drawable.progress_bar_horizontal_red);
                    break;
                case "ESCRITURA":
                    skillImage.setImageResource(R.drawable.ic_skill_write);
                    skillName.setText(R.string.stats_skill_write);
                    setProgressDrawable(R.drawable.progress_bar_horizontal_amber);
                    break;
                case "LECTURA":
                    skillImage.setImageResource(R.drawable.ic_skill_read);
                    skillName.setText(R.string.stats_skill_read);
                    setProgressDrawable(R.drawable.progress_bar_horizontal_blue);
                    break;
                default:
                    skillImage.setImageResource(R.drawable.ic_default_theme);
                    skillName.setText(skill.getCatSkillType());
            }
        }

        private void setProgressDrawable(int resDrawable) {
            skillBar.setProgressDrawable(ClubMemberStatsFragment.this.getResources().getDrawable(resDrawable));
        }

        private void bindProgress(Skill skill) {
            // Float division, capped at 100 when the ratio reaches 1 and truncated otherwise: 3 of
            // 7 gives 0.428 and so 42; 8 of 5 gives 100. With total 0, a positive completed count
            // gives Infinity and so 100, while 0 of 0 gives NaN, which casts to 0.
            float percentage = (float) skill.getCompleted() / skill.getTotal();
            int convertedPercentage = (percentage >= 1) ? 100 : (int) (percentage * 100);

            skillPercentage.setText(getString(R.string.stats_percentage, convertedPercentage));
            skillBar.setProgress(convertedPercentage);
        }
    }
}
