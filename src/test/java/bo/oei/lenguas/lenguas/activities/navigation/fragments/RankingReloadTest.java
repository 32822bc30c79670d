/*
 * Checks that a ranking page left in its error state, and then reloaded, does not break back
 * navigation. After a club is opened, the server is stopped and a fresh one started, so the
 * ranking request fails and the pager shows its reload frame. After the reload tap and navigating
 * up, the club screen's ranking button must still be there.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.stubserver.LenguasServer;

/** A ranking page that failed to load offers a reload; after it the user can still go back. */
@RunWith(RobolectricTestRunner.class)
public class RankingReloadTest extends ProfileTestBase {

    @Test
    public void aRankingPageReloadedAfterAnErrorStillLetsTheUserGoBack() {
        startLoggedIn("luis@example.org", "Luis Mamani", "luism");
        navigation.findViewById(R.id.action_clubs).performClick();
        idle();
        row(R.id.user_club_recycler, R.id.club_name_text, "Quechua 6to A").findViewById(R.id.club_card_item).performClick();
        idle();
        server.stop(); // the connection is lost
        // Port 0 asks for any free port. The new server goes back into the shared field, while the
        // ranking request the app sends next fails.
        server = LenguasServer.start(0);
        navigation.findViewById(R.id.club_ranking).performClick();
        idle();
        ViewPager pager = navigation.findViewById(R.id.ranking_view_pager);
        waitFor(() -> pager.findViewById(R.id.reload_frame).getVisibility() == View.VISIBLE);

        pager.findViewById(R.id.reload_image).performClick();
        idle();
        navigation.onSupportNavigateUp();
        idle();
        // The ranking button exists only on the club screen, so finding it proves that navigating
        // up returned there.
        assertNotNull(navigation.findViewById(R.id.club_ranking));
    }
}
