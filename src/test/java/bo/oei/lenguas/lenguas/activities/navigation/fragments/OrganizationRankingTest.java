/*
 * Checks that the clubs screen's ranking button opens the organizations ranking, listing names,
 * points and positions in the server's ranked order.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class OrganizationRankingTest extends ClubTestBase {

    @Test
    public void aUserSeesTheRankingOfOrganizations() {
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        navigation.findViewById(R.id.club_ranking_button).performClick();
        idle();
        // The list fills only after the request returns, so the test waits for both rows before
        // reading.
        waitFor(() -> texts(R.id.ranking_org_name).size() == 2);
        assertEquals(asList("Instituto Tupak Katari", "Unidad Educativa Bolívar"), texts(R.id.ranking_org_name));
        assertEquals(asList("120 pts", "95 pts"), texts(R.id.ranking_points));
        assertEquals(asList("1", "2"), texts(R.id.ranking_position));
    }
}
