/*
 * Shows a paged ranking screen for one club or version id, with one page per time interval.
 * newInstance packs the id, name and kind into the arguments. onAttach casts the host to
 * StringCallback, and onCreateView reads the id and kind back. onViewCreated then sets the
 * heading, sends the list title to the host and installs the pager. The adapter builds a
 * RankingListFragment for each page from its interval tag, passing the same id and kind. Version
 * rankings get four pages (day, week, month, all times) and clubs get three.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;

/**
 * Main Ranking Fragment
 */
public class RankingFragment extends Fragment {

    private ViewPager viewPager; //Ranking ViewPager
    private int rankingId; //Club/Version Id
    private boolean isVersion; //Version | Club
    private TextView titleView; //Ranking title
    private NavigationHelper.StringCallback titleHost; //Toolbar title

    public RankingFragment() {
    }

    // Create new instance
    public static RankingFragment newInstance(int rankingId, String rankingName, boolean isVersion) {

        // onCreateView and onViewCreated read back these three keys; renaming one on either side
        // silently yields the defaults 0, true and an empty string.
        Bundle args = new Bundle();

        args.putInt("id_ranking", rankingId);
        args.putString("ranking_name", rankingName);
        args.putBoolean("is_version", isVersion);

        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Host that sets the toolbar title
        titleHost = (NavigationHelper.StringCallback) context;
    }

    /**
     * The id and kind are read here, before onViewCreated runs, because setTitle and the pager
     * adapter both use these fields; missing arguments fall back to id 0 and a version ranking.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get rankingid
        rankingId = BundleUtils.getIntOrDefault(getArguments(), "id_ranking", 0);

        //Is version
        isVersion = BundleUtils.getBooleanOrDefault(getArguments(), "is_version", true);

        return inflater.inflate(R.layout.ranking_general_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds views
        viewPager = view.findViewById(R.id.ranking_view_pager);
        //  Get ranking name
        String rankingName = BundleUtils.getStringOrDefault(getArguments(), "ranking_name", "");
        titleView = view.findViewById(R.id.ranking_title_text);

        // Must follow the titleView lookup, since setTitle writes into it; isVersion picks the
        // heading format.
        setTitle(rankingName);

        // Set main title
        titleHost.onValueSelected(getString(R.string.ranking_list));

        // Setup rankings viewpager
        setupViewPager();
    }

    //Sets the ranking title
    private void setTitle(String rankingName) {

        if (isVersion) {
            titleView.setText(getString(R.string.ranking_title, rankingName));
        } else {
            titleView.setText(getString(R.string.ranking_club_title, rankingName));
        }

    }

    // Creates ranking's viewpager
    private void setupViewPager() {

        FragmentStatePagerAdapter adapter = createPagerAdapter();

        viewPager.setAdapter(adapter);
    }

    //Creates ranking's viewpager adapter
    private FragmentStatePagerAdapter createPagerAdapter() {

        // The child fragment manager keeps the page fragments nested in this fragment, and the
        // state adapter may destroy off-screen pages and rebuild them later through getItem.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                //Get time interval tag
                String timeName = getIntervalName(position);
                return RankingListFragment.newInstance(rankingId, timeName, isVersion);
            }

            @Override
            public int getCount() {

                return getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return RankingFragment.this.getPageTitle(position);
            }
        };
    }


    // Returns view pages count
    private int getPageCount() {

        // 3 pages if ranking is club or 4 if it is version
        return isVersion ? 4 : 3;
    }

    // Returns time interval page title
    private String getPageTitle(int position) {

        // Positions follow getPageCount: a club pager only asks for 0 to 2, so the all-times title
        // appears only on version rankings; any other position gets an empty title.
        switch (position) {
            case 0:
                return getResources().getString(R.string.ranking_general_day);
            case 1:
                return getResources().getString(R.string.ranking_general_week);
            case 2:
                return getResources().getString(R.string.ranking_general_month);
            case 3:
                return getResources().getString(R.string.ranking_general_all_times);
            default:
                return "";
        }
    }

    // Returns time interval page tag
    private String getIntervalName(int position) {

        // Position 3 matches no case and keeps the empty tag, so the all-times page of a version
        // ranking passes "" as its interval to RankingListFragment.
        String timeName = "";

        switch (position) {
            case 0:
                timeName = "day";
                break;
            case 1:
                timeName = "week";
                break;
            case 2:
                timeName = "month";
                break;
        }

        return timeName;
    }
}
