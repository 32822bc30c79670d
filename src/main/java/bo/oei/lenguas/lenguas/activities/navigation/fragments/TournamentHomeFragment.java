/*
 * Hosts the tournament screen: a TabLayout bound to a ViewPager with three pages, one
 * TournamentListFragment per tab. Each page's position is passed to
 * TournamentListFragment.newInstance, which uses it as the index of the tournament category to
 * load. The tab order, the three title strings and getCount must therefore stay aligned. The host
 * must implement the title and navigation callbacks; the profile action in the options menu
 * replaces this screen with UserProfileFragment.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;

public class TournamentHomeFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;

    private NavigationHelper.StringCallback callback;
    private NavigationCallback navigator;

    @Override
    public void onAttach(Context context) {
        // These casts throw unless the host implements both callback interfaces.
        super.onAttach(context);
        callback = (NavigationHelper.StringCallback) context;
        navigator = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournament_home_fragment, container, false);
        tabLayout = view.findViewById(R.id.tournament_tab);
        viewPager = view.findViewById(R.id.tournament_view_pager);

        // Order matches page positions 0, 1 and 2: active, past and future.
        tabTitles = new String[] {
                getResources().getString(R.string.tournaments_active),
                getResources().getString(R.string.tournaments_past),
                getResources().getString(R.string.tournaments_future)};
        setupPager();

        // Sets the toolbar title, then enables the options menu; without setHasOptionsMenu the
        // profile action would never be added.
        callback.onValueSelected("Torneos"); // TODO use string
        // podemos llamar al profile
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Without an activity nothing is navigated.
        if(appCompatActivity == null)
            return super.onOptionsItemSelected(item);

        if(item.getItemId() == R.id.action_profile) {
            // llamamos al fragment profile
            UserProfileFragment profileFragment = UserProfileFragment.newInstance();
            navigator.replaceFragment(profileFragment, "UserProfileFragment");
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupPager() {

        // Uses the child fragment manager so the pages belong to this fragment. A state pager
        // adapter may destroy off-screen pages and keep only their saved state, so each page
        // rebuilds itself from its arguments.
        android.support.v4.app.FragmentStatePagerAdapter pagerAdapter = new android.support.v4.app.FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TournamentListFragment.newInstance(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public int getCount() {
                // Fixed at three, matching tabTitles and the category keys that
                // TournamentListFragment indexes.
                return 3;
            }

        };

        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager, so tab labels come from getPageTitle and tapping a tab
        // switches pages.
        tabLayout.setupWithViewPager(viewPager);
    }

}
