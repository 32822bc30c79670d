/*
 * Shows a tournament's ranking screen. The tournament arrives as JSON in the fragment arguments
 * and is parsed in onCreateView; onViewCreated then sets the name, builds a pager of ranking lists
 * and shows an "ended" banner when the tournament's system date is past its expiration date. The
 * host activity must implement both NavigationHelper.StringCallback and NavigationCallback,
 * because onAttach casts the context to each. The menu actions turn the held tournament back into
 * JSON and pass it to the details or rounds fragment through the navigator.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TournamentRankingFragment extends Fragment
{
    private Tournament tournament;

    private FrameLayout rankingMessageLayout;
    private TextView rankingMessage;
    private ViewPager pager;
    private NavigationCallback navigator;

    /**
     * Stores the JSON under the same "tournament_json" key that onCreateView reads, so the
     * tournament is rebuilt whenever the fragment is recreated from its arguments.
     */
    public static TournamentRankingFragment newInstance(String tournamentJson)
    {
        Bundle args = new Bundle();
        args.putString("tournament_json", tournamentJson);
        TournamentRankingFragment instance = new TournamentRankingFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context)
    {
        // Both casts below throw ClassCastException if the host lacks the interface; the first one
        // hands the ranking title to the host on every attach.
        super.onAttach(context);
        ((NavigationHelper.StringCallback) context)
                .onValueSelected(getResources().getString(R.string.tournament_ranking_title));
        navigator = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A missing argument falls back to an empty string instead of null.
        String tournamentJson = BundleUtils
                .getStringOrDefault(getArguments(), "tournament_json", "");
        try
        {
            tournament = new Gson().fromJson(tournamentJson, Tournament.class);
        }
        catch (Exception exception)
        {
            Log.e("TournamentRankingFrag", "onCreateView: Error parsing tournament from JSON",
                  exception);
            // On malformed JSON this returns the base Fragment view, which is null by default, so
            // no layout is inflated and onViewCreated is not reached.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The menu is registered only after parsing succeeds.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tournament_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager) view.findViewById(R.id.tournament_ranking_pager);
        rankingMessageLayout = (FrameLayout) view.findViewById(R.id.ranking_message_layout);
        rankingMessage = (TextView) view.findViewById(R.id.ranking_message);

        TextView tournamentName = (TextView) view.findViewById(R.id.tournament_name);
        tournamentName.setText(tournament.getName());

        // Both calls rely on the views looked up above, so they must stay after those lookups.
        setupPager();
        showEndedMessage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tournaments_menu, menu);
        MenuItem rankingAction = menu.findItem(R.id.action_ranking);
        // The ranking action is hidden because this screen is already the ranking.
        rankingAction.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity == null || activity.getSupportFragmentManager() == null)
            return super.onOptionsItemSelected(item);

        // Serialized once here and shared by whichever destination the item selects.
        String tournamentJson = new Gson().toJson(tournament);

        switch (item.getItemId())
        {
            case R.id.action_info:
                TournamentDetailsFragment tournamentDetailsFragment =
                        TournamentDetailsFragment.newInstance(tournamentJson);
                navigator.replaceFragment(tournamentDetailsFragment, "TournamentDetailsFrag");
                break;
            case R.id.action_rounds:
                TournamentRoundsFragment tournamentRoundsFragment =
                        TournamentRoundsFragment.newInstance(tournamentJson);
                // The current back-stack entry is popped first, so the rounds screen takes this
                // screen's place; the details screen above instead stacks on top and can return
                // here.
                activity.getSupportFragmentManager().popBackStack();
                navigator.replaceFragment(tournamentRoundsFragment, "TournamentRoundFragment");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showEndedMessage()
    {
        try
        {
            // Locale.US keeps the pattern's digits independent of the device locale; both strings
            // must begin with a yyyy-MM-dd date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date expirationDate = dateFormat.parse(tournament.getExpirationDate());
            Date systemDate = dateFormat.parse(tournament.getSystemDate());

            // after() is strict: a system date equal to the expiration date leaves the banner
            // hidden, and one day later shows it.
            boolean expired = systemDate.after(expirationDate);

            if (expired)
            {
                rankingMessageLayout.setVisibility(View.VISIBLE);
                rankingMessage.setText(R.string.tournament_ended_message);
            }
        }
        catch (ParseException exception)
        {
            // On a parse failure the banner keeps whatever visibility the layout gave it.
            Log.e("TournamentRankingFrag", "setMessage: Error parsing tournament dates",
                  exception);
        }
    }

    private void setupPager()
    {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Each page asks for level position + 1: 0 gives 1, 1 gives 2, 2 gives 3; any
                // other position also gives level 1.
                switch (position)
                {
                    case 1:
                        return TournamentRankingListFragment
                                .newInstance(tournament.getId(), 2);
                    case 2:
                        return TournamentRankingListFragment
                                .newInstance(tournament.getId(), 3);
                    case 0:
                    default:
                        return TournamentRankingListFragment
                                .newInstance(tournament.getId(), 1);
                }
            }

            @Override
            public int getCount()
            {
                // String.valueOf turns a null level into "null", which falls to the default of two
                // pages. PRIVADO shows only the individual page, INTERORG shows all three, and any
                // other level shows individual and club.
                switch (String.valueOf(tournament.getCatTournamentLevel()))
                {
                    case "PRIVADO":
                        return 1;
                    case "INTERORG":
                        return 3;
                    default:
                        return 2;
                }
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                switch (position)
                {
                    case 0:
                        return TournamentRankingFragment.this.getString(R.string.tournament_ranking_individual);
                    case 1:
                        return TournamentRankingFragment.this.getString(R.string.tournament_ranking_club);
                    case 2:
                        // The third title is a literal rather than a string resource, so it is not
                        // translated.
                        return "Organizaciones";
                    default:
                        return "";
                }
            }
        };

        pager.setAdapter(adapter);
    }
}
