/*
 * Checks a member's club list and the empty state of a user with no clubs. Each test then adds a
 * club on the server and pulls the list to refresh, so the new club appears.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class ClubsListTest extends ClubTestBase {

    @Test
    public void aMemberSeesHisClubsAndPullsToRefreshThem() throws Exception {
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        assertEquals(asList("Quechua 6to A", "Aymara avanzado"), texts(R.id.club_name_text));
        assertEquals(asList("2 miembros", "2 miembros"), texts(R.id.club_number_members));

        // Added on the server after the list has loaded, so it can only show up if the pull really
        // fetches again.
        server.addClub("rosa@example.org", "Lectores de aymara", 2, "luis@example.org");
        pullDown(navigation.findViewById(R.id.club_swipe_refresh));
        // The refresh completes asynchronously, so the test waits for the third row before
        // comparing the list.
        waitFor(() -> texts(R.id.club_name_text).size() == 3);
        assertEquals(asList("Quechua 6to A", "Aymara avanzado", "Lectores de aymara"), texts(R.id.club_name_text));
    }

    @Test
    public void aUserWithNoClubsSeesTheEmptyStateUntilHeIsInOne() throws Exception {
        // A user registered here belongs to no club, so the Clubs tab shows the empty layout.
        server.registerUser("eva@example.org", "secret4", "Eva", "Choque", "evac");
        openClubsAs("eva@example.org", "Eva Choque", "evac");
        assertTrue(shown(R.id.club_empty_layout));

        server.addClub("rosa@example.org", "Lectores de aymara", 2, "eva@example.org");
        // The refresh must also hide the empty layout once a club exists.
        pullDown(navigation.findViewById(R.id.club_swipe_refresh));
        waitFor(() -> texts(R.id.club_name_text).equals(asList("Lectores de aymara")));
        assertFalse(shown(R.id.club_empty_layout));
    }
}
