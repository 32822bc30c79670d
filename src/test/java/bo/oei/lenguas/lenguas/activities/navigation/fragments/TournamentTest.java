/*
 * Drives the Tournament tab from the launcher for seeded users and checks the screens against what
 * the server then records. tournamentTab seeds a session from the server's account data, launches
 * the app and taps the tab. open taps a tournament card and returns the view of the
 * TournamentRoundFragment, and the other helpers read rows, attempts and cards from whatever is
 * currently shown. Rounds run in CardRoundActivity, where letTheCountdownRunOut advances the main
 * looper's clock so each card times out unanswered. A finished round's result reaches the
 * navigation activity only when the test passes it on with receiveResult.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardRoundActivity;
import bo.oei.lenguas.lenguas.activities.card.fragments.RoundEndFragment;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

/** The Tournament tab's tests, each from the launcher as a logged-in user against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest extends AppTestBase {

    /**
     * The two seed accounts the tests log in as. Each test seeds its own session for one of them.
     */
    private static final String LUIS = "luis@example.org", ROSA = "rosa@example.org";
    private static final String QUECHUA = "Torneo intercolegial de quechua"; // running, with a prize, rounds 801 and 802

    @Test
    public void browseTheTournamentsThatAreOnPastAndComing() {
        NavigationActivity navigation = tournamentTab(LUIS);
        // The first tab fills after its request returns, so names is polled; the next check then
        // reads the same loaded list.
        waitFor(() -> names(navigation).contains(QUECHUA));
        assertTrue(names(navigation).contains("Copa aymara"));

        // The second tab lists exactly one tournament. selectTab lets the pager finish scrolling
        // before anything is read.
        selectTab(navigation, 1);
        waitFor(() -> names(navigation).contains("Torneo aymara de invierno"));
        assertEquals(1, names(navigation).size());

        selectTab(navigation, 2);
        waitFor(() -> names(navigation).contains("Gran final de quechua"));
    }

    @Test
    public void enterATournamentReadItsRulesAndSeeItsRounds() {
        NavigationActivity navigation = tournamentTab(ROSA);
        View rounds = open(navigation, QUECHUA);
        // The rounds list fills after the server enrols the user, so the test waits for both rows.
        waitFor(() -> rows(rounds, R.id.rounds_recycler, R.id.round_number).size() == 2);
        assertEquals("[Ronda 1, Ronda 2]", rows(rounds, R.id.rounds_recycler, R.id.round_number).toString());
        assertEquals(2, server.tournamentRounds(ROSA, 701).size()); // entering enrolled her

        rounds.findViewById(R.id.round_rules_action).performClick();
        idle();
        // The rules open as a dialog fragment on the activity's fragment manager, under the tag
        // TournamentRules.
        DialogFragment rules = (DialogFragment) navigation.getSupportFragmentManager().findFragmentByTag("TournamentRules");
        assertEquals("Tienes 3 intentos por ronda. Cada tarjeta vale hasta 10 puntos.",
                text(rules.getView(), R.id.rules_points));
    }

    @Test
    public void enterATournamentThatAsksForAnIdNumberAndMorePoints() {
        NavigationActivity navigation = tournamentTab(ROSA);
        View rounds = open(navigation, "Copa aymara");
        waitFor(() -> rounds.findViewById(R.id.reload_frame).getVisibility() == View.VISIBLE); // refused: no CI yet

        // The CI button opens an alert dialog; the number is typed into its input and submitted
        // with the positive button.
        rounds.findViewById(R.id.tournament_ci_button).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.tournament_ci_input)).setText("7654321");
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form closes once the save succeeds. After that the server holds the number and the
        // CI prompt is hidden.
        waitFor(() -> !form.isShowing());
        assertEquals("7654321", server.ci(ROSA));
        assertEquals(View.GONE, rounds.findViewById(R.id.tournament_ci_layout).getVisibility());

        // Reloading retries the entry, and this time the server refuses on points. The fragment's
        // view is looked up again by tag before it is read.
        rounds.findViewById(R.id.reload_image).performClick();
        idle();
        View again = navigation.getSupportFragmentManager().findFragmentByTag("TournamentRoundFragment").getView();
        waitFor(() -> again.findViewById(R.id.round_points_error_layout).getVisibility() == View.VISIBLE);
        assertEquals("Puntos de práctica: necesitas 20, tienes 0", text(again, R.id.practice_points_error));
        // An empty lesson error line means only the practice points fall short.
        assertEquals("", text(again, R.id.lesson_points_error)); // her lesson points are enough
    }

    @Test
    public void playARoundToItsEndAndPrize() {
        NavigationActivity navigation = tournamentTab(LUIS);
        View rounds = open(navigation, QUECHUA);
        // round indexes the laid-out rows, so it returns null until the list has loaded.
        waitFor(() -> round(rounds, 1) != null);
        // No attempt check is filled before play.
        assertEquals(0, attemptsUsed(round(rounds, 1)));

        round(rounds, 1).findViewById(R.id.round_image).performClick();
        CardRoundActivity round = next(navigation, CardRoundActivity.class);
        // The round has five cards, and each one times out unanswered, so all five count as
        // incorrect.
        for (int card = 0; card < 5; card++) letTheCountdownRunOut(round);
        Fragment end = shownCard(round);
        assertTrue(end instanceof RoundEndFragment);
        // The end screen fills its counts after the result is saved, so the text is polled rather
        // than read once.
        waitFor(() -> text(end.getView(), R.id.incorrecto).equals("5 Incorrectas")); // saved and scored
        assertEquals("0 Correctas", text(end.getView(), R.id.correcto));
        // The server records exactly one attempt on the second round of tournament 701.
        assertEquals(1, server.tournamentRounds(LUIS, 701).get(1).get("attempts"));

        // The end button leads to a prize card in the same pager, and the prize button finishes
        // the activity.
        end.getView().findViewById(R.id.lesson_end_action_button).performClick();
        idle();
        View prize = shownCard(round).getView();
        assertEquals("Diccionario ilustrado", text(prize, R.id.prize_text));
        prize.findViewById(R.id.prize_button).performClick();
        assertTrue(round.isFinishing());

        // The finished activity's result is handed to the navigation activity by hand. It then
        // reloads the rounds, which now show one filled check.
        shadowOf(navigation).receiveResult(round.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> round(rounds, 1) != null && attemptsUsed(round(rounds, 1)) == 1); // the rounds reload
    }

    @Test
    public void continueARoundLeftHalfPlayed() {
        NavigationActivity navigation = tournamentTab(LUIS);
        View rounds = open(navigation, QUECHUA);
        waitFor(() -> round(rounds, 1) != null);
        round(rounds, 1).findViewById(R.id.round_image).performClick();
        CardRoundActivity round = next(navigation, CardRoundActivity.class);
        for (int card = 0; card < 2; card++) letTheCountdownRunOut(round);
        TextView countdown = round.findViewById(R.id.practice_countdown);
        // A count from 10 to 13 seconds means a card has just started; after two timeouts that is
        // the third card.
        waitFor(() -> countdown.getText().toString().matches("1[0-3] s")); // the third card is shown

        round.onBackPressed(); // leaves on the third card
        idle();
        // Confirming the leave dialog finishes the round. The result passed back is
        // RESULT_CANCELED, after which the rounds screen offers to continue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(round.isFinishing());
        shadowOf(navigation).receiveResult(round.getIntent(), Activity.RESULT_CANCELED, null);
        View continueButton = rounds.findViewById(R.id.round_continue_button);
        waitFor(() -> continueButton.getVisibility() == View.VISIBLE);

        continueButton.performClick();
        CardRoundActivity again = next(navigation, CardRoundActivity.class);
        ViewPager cards = again.findViewById(R.id.card_view_pager);
        // The continued round resumes at pager position 3, past the cards already seen, so only
        // the last two are timed out.
        waitFor(() -> cards.getAdapter() != null && cards.getCurrentItem() == 3); // after the three cards seen
        for (int card = 3; card < 5; card++) letTheCountdownRunOut(again);
        waitFor(() -> shownCard(again) instanceof RoundEndFragment
                && text(shownCard(again).getView(), R.id.incorrecto).equals("5 Incorrectas"));
        assertEquals(1, server.tournamentRounds(LUIS, 701).get(1).get("attempts")); // still the one attempt
    }

    @Test
    public void aRoundWithNoAttemptsLeftSaysSo() {
        // The used attempts are set on the server before the list loads, so round 801 shows as
        // having no attempts left.
        server.setRoundAttempts(LUIS, 801, 3);
        NavigationActivity navigation = tournamentTab(LUIS);
        View rounds = open(navigation, QUECHUA);
        waitFor(() -> round(rounds, 1) != null);
        assertEquals("Sin intentos", text(round(rounds, 0), R.id.round_action));
        assertEquals("Jugar", text(round(rounds, 1), R.id.round_action));

        round(rounds, 0).findViewById(R.id.round_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tooltip shows after a delay
        // The tooltip is not part of the rounds list, so every visible text view in the window is
        // searched for it.
        assertTrue(shownTexts(navigation.getWindow().getDecorView()).contains("Ya usaste todos tus intentos"));
        // A round with no attempts left must not start any activity.
        assertNull(shadowOf(navigation).getNextStartedActivity());

        // the attempts were used up elsewhere after the list loaded: the round refuses to start
        server.setRoundAttempts(LUIS, 802, 2);
        // The list loaded before the change and still offers play, so the activity starts; the
        // server's refusal then shows as an error dialog inside it.
        round(rounds, 1).findViewById(R.id.round_image).performClick();
        CardRoundActivity round = next(navigation, CardRoundActivity.class);
        waitFor(() -> round.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        DialogFragment error = (DialogFragment) round.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        assertEquals("Error en la ronda", text(error.getDialog().findViewById(R.id.dialog_error_title)));
    }

    @Test
    public void seeATournamentsParticipantsAndThemes() {
        NavigationActivity navigation = tournamentTab(LUIS);
        open(navigation, QUECHUA);

        // The info item opens the details fragment, whose themes and participants lists fill after
        // loading.
        chooseMenuItem(navigation, R.id.action_info);
        View details = navigation.getSupportFragmentManager().findFragmentByTag("TournamentDetailsFrag").getView();
        waitFor(() -> rows(details, R.id.tournament_themes_recycler, R.id.tournament_detail_text).size() == 2);
        assertEquals("[Saludos, La casa]", rows(details, R.id.tournament_themes_recycler, R.id.tournament_detail_text).toString());
        assertEquals("[Quechua 6to A]",
                rows(details, R.id.tournament_participants_recycler, R.id.tournament_detail_text).toString());
    }

    @Test
    @Config(qualifiers = "h1600dp") // a tall screen shows a whole page of the ranking
    public void seeATournamentsRankingsPageByPageByClubAndByOrganization() throws Exception {
        for (int i = 1; i <= 10; i++) { // with Luis and Rosa, 12 players: two pages of 10
            String email = "jugador" + i + "@example.org";
            server.registerUser(email, "secret", "Jugador", String.valueOf(i), "jugador" + i);
            // Each extra player joins tournament 704, so its ranking has 12 entries.
            server.joinTournament(email, 704);
        }
        NavigationActivity navigation = tournamentTab(LUIS);
        selectTab(navigation, 1);
        waitFor(() -> names(navigation).contains("Torneo aymara de invierno"));
        cards(navigation).get(0).performClick(); // a past tournament's card opens its ranking
        idle();
        Fragment ranking = navigation.getSupportFragmentManager().findFragmentByTag("TournamentRankingFrag");

        // The first page holds ten players, with the logged-in user on top. paginator_next then
        // loads positions 11 and 12.
        waitFor(() -> rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_username).size() == 10);
        assertEquals("Luis Mamani", rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_username).get(0));
        shownPage(ranking).findViewById(R.id.paginator_next).performClick();
        waitFor(() -> rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_username).size() == 2);
        assertEquals("[11, 12]", rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_position).toString());
        assertEquals("[Jugador 9, Jugador 10]", rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_username).toString());

        // Each nextRanking call moves the tournament ranking pager one ranking on: from players to
        // clubs, then from clubs to organizations.
        nextRanking(ranking);
        waitFor(() -> rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_club_name).size() == 1);
        assertEquals("[Aymara avanzado]", rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_club_name).toString());

        nextRanking(ranking);
        waitFor(() -> rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_org_name).size() == 1);
        assertEquals("[Instituto Tupak Katari]", rows(shownPage(ranking), R.id.ranking_recycler, R.id.ranking_org_name).toString());

        server.stop(); // a pull to refresh that fails stops its spinner
        SwipeRefreshLayout refresh = shownPage(ranking).findViewById(R.id.ranking_refresh);
        // The failed refresh must show the reload frame and also leave isRefreshing false.
        pullDown(refresh);
        waitFor(() -> shownPage(ranking).findViewById(R.id.reload_frame).getVisibility() == View.VISIBLE);
        assertFalse(refresh.isRefreshing());
    }

    // ---- helpers: log in as the app's login does, open the Tournament tab, read what it shows ----

    /** Seeds the preferences exactly as WebRepository.login writes them, then starts from the launcher. */
    private NavigationActivity tournamentTab(String email) {
        // The session is built from the server's own name, last name and alias for the account, so
        // the app shows the identity the server returns.
        Map<String, Object> account = server.account(email);
        seedSession(email, account.get("name") + " " + account.get("last"), (String) account.get("alias"));
        NavigationActivity navigation = next(launch().get(), NavigationActivity.class);
        // Launching lands on the navigation screen; the tab button then opens the Tournament tab.
        navigation.findViewById(R.id.action_tournament).performClick();
        idle();
        return navigation;
    }

    private static void selectTab(NavigationActivity navigation, int position) {
        TabLayout tabs = navigation.findViewById(R.id.tournament_tab);
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager scrolls to it
    }

    /** The view of the page a fragment's pager shows: the pager marks it visible to the user. */
    private static View shownPage(Fragment pagerHost) {
        // A pager keeps neighbouring pages alive, so the shown page is picked by its user-visible
        // hint. Before any page has a view this returns null, which the readers treat as an empty
        // list.
        for (Fragment page : pagerHost.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) return page.getView();
        }
        return null;
    }

    /** The tournament cards in the tab that is showing. */
    private static List<View> cards(NavigationActivity navigation) {
        View page = shownPage(navigation.getSupportFragmentManager().findFragmentByTag("TournamentHomeFragment"));
        List<View> cards = new ArrayList<>();
        RecyclerView list = page == null ? null : page.findViewById(R.id.tournament_recycler);
        // Only rows the RecyclerView has laid out are its children, so only the cards that are
        // currently laid out are returned.
        for (int i = 0; list != null && i < list.getChildCount(); i++) cards.add(list.getChildAt(i));
        return cards;
    }

    private static List<String> names(NavigationActivity navigation) {
        List<String> names = new ArrayList<>();
        for (View card : cards(navigation)) names.add(text(card, R.id.tournament_name));
        return names;
    }

    /** Taps the tournament's card in the tab that is showing and returns the rounds screen it opens. */
    private static View open(NavigationActivity navigation, String name) {
        waitFor(() -> names(navigation).contains(name));
        for (View card : cards(navigation)) {
            if (text(card, R.id.tournament_name).equals(name)) card.performClick();
        }
        idle();
        // The rounds screen is looked up by tag only after the click has been idled, once the
        // fragment has been added.
        return navigation.getSupportFragmentManager().findFragmentByTag("TournamentRoundFragment").getView();
    }

    /** The texts of the view textId in each row of the list listId. */
    private static List<String> rows(View root, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = root == null ? null : root.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), textId));
        return texts;
    }

    private static View round(View rounds, int position) {
        // The position indexes the list's laid-out children, so the result is null until the rows
        // exist; callers wait for it to be non-null.
        return ((RecyclerView) rounds.findViewById(R.id.rounds_recycler)).getChildAt(position);
    }

    /** The filled checks of a round: one per attempt used. */
    private static int attemptsUsed(View round) {
        ViewGroup checks = round.findViewById(R.id.round_attemtps_layout);
        int used = 0;
        for (int i = 0; i < checks.getChildCount(); i++) {
            ImageView check = (ImageView) checks.getChildAt(i);
            // A check counts as used when its drawable was created from ic_check_circle_24dp; any
            // other drawable counts as unused.
            if (shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle_24dp) used++;
        }
        return used;
    }

    /** The card the round's pager shows. */
    private static Fragment shownCard(CardRoundActivity round) {
        ViewPager pager = round.findViewById(R.id.card_view_pager);
        for (Fragment card : round.getSupportFragmentManager().getFragments()) {
            // The card must be user-visible, have a view, and sit directly in card_view_pager.
            // This excludes dialogs and any other fragments the activity holds.
            if (card.getUserVisibleHint() && card.getView() != null && card.getView().getParent() == pager) return card;
        }
        return null;
    }

    /** Waits until the shown card's countdown runs, then lets its 13 seconds pass. */
    private static void letTheCountdownRunOut(CardRoundActivity round) {
        TextView countdown = round.findViewById(R.id.practice_countdown);
        // Waiting for a shown card and a fresh count first means the 13-second jump times out
        // exactly that card.
        waitFor(() -> shownCard(round) != null);
        waitFor(() -> countdown.getText().toString().matches("1[0-3] s"));
        // idleFor advances the main looper's clock by 13 seconds, the card's full time, and runs
        // what falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
    }

    /** Chooses an item of the options menu, as a tap on it in the toolbar does. */
    private static void chooseMenuItem(NavigationActivity navigation, int itemId) {
        Menu menu = shadowOf(navigation).getOptionsMenu();
        // Passing FEATURE_OPTIONS_PANEL routes the item the way a toolbar tap does.
        navigation.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        idle();
    }

    /** Taps the ranking's tab strip right of the current title, which shows the next ranking. */
    private static void nextRanking(Fragment ranking) {
        ViewPager pager = ranking.getView().findViewById(R.id.tournament_ranking_pager);
        View strip = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PagerTabStrip) strip = pager.getChildAt(i);
        }
        // The touch lands 2 pixels inside the strip's right edge at mid height, where the next
        // title sits. A tap beside the current title makes PagerTabStrip move the pager one page.
        float x = strip.getWidth() - 2, y = strip.getHeight() / 2f;
        // A down event followed by an up event at the same point makes a tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager scrolls to it
    }

    /** The texts of the views shown under root. */
    private static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped along with its whole subtree. A TextView adds its own text, and
        // a ViewGroup recurses into its children in order.
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView) texts.add(text(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // A view that is missing or not a TextView makes this throw, which fails the test at that
        // read.
        return ((TextView) view).getText().toString();
    }
}
