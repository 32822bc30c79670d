/*
 * Drives the club screen's leave action through the app and checks both what it shows and what the
 * server records afterwards. Each test logs a seed user in with openClubsAs, opens a club by name
 * and picks the leave menu item. leave returns the confirmation dialog, and refusal reads the
 * error dialog the club detail screen raises when the server turns the request down. Both helpers
 * depend on the screen state ClubTestBase keeps, so openClub must run before either.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class LeaveClubTest extends ClubTestBase {

    @Test
    public void aMemberLeavesAClubAndItGoesFromHisClubs() {
        // The new club includes the member, which the final checks need. Its id is kept to prove
        // afterwards that the membership is gone.
        int club = server.addClub("rosa@example.org", "Lectores de aymara", 2, "luis@example.org");
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        openClub("Lectores de aymara");
        View dialog = leave();
        assertEquals("¿Quieres salir de este club?", ((TextView) dialog.findViewById(R.id.club_leave_message)).getText().toString());
        dialog.findViewById(R.id.button_leave_club).performClick();

        // The list reloads asynchronously after the server accepts, so waitFor polls until only
        // the two seed clubs remain, in that order.
        waitFor(() -> texts(R.id.club_name_text).equals(asList("Quechua 6to A", "Aymara avanzado")));
        assertEquals("Saliste del club", ShadowToast.getTextOfLatestToast());
        // The server's own record must match the screen: only the two seed club ids are left for
        // the member.
        assertEquals(asList(901, 902), server.clubsOf("luis@example.org"));
        assertTrue(!server.clubsOf("luis@example.org").contains(club));
    }

    @Test
    public void leavingAClubInATournamentIsRefusedWithItsMessage() {
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        openClub("Quechua 6to A");
        leave().findViewById(R.id.button_leave_club).performClick();
        // The server refuses this club because it takes part in a tournament, so the membership in
        // club 901 must survive the attempt.
        assertEquals("El club participa en un torneo.", refusal());
        assertTrue(server.clubsOf("luis@example.org").contains(901));
    }

    @Test
    public void theAdminIsRefusedWithTheAdminMessage() {
        openClubsAs("ana@example.org", "Ana Quispe", "anaq");
        openClub("Quechua 6to A");
        leave().findViewById(R.id.button_leave_club).performClick();
        // The club's admin gets the admin message instead. The shared title is checked inside
        // refusal for every refusal case.
        assertEquals("Eres el administrador del club.", refusal());
    }

    /**
     * Selects the leave item from the options menu and returns the root view of the dialog
     * fragment tagged DialogLeaveClubAlert, whose message and button the tests read and tap.
     */
    private View leave() {
        chooseMenuItem(R.id.action_leave_club);
        return dialogView("DialogLeaveClubAlert");
    }

    /** The message of the dialog the club screen shows when the server refuses. */
    private String refusal() {
        ClubDetailFragment detail = (ClubDetailFragment) fragment("ClubDetailFragment");
        // The error dialog is a child fragment of the club detail screen and is added only after
        // the server replies, so it is polled for before being read. The title is the same for
        // every refusal; only the description differs.
        waitFor(() -> detail.getChildFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag("ErrorDialogFragment");
        View view = dialog.getDialog().getWindow().getDecorView();
        assertEquals("No puedes salir del club", ((TextView) view.findViewById(R.id.dialog_error_title)).getText().toString());
        return ((TextView) view.findViewById(R.id.dialog_error_desc)).getText().toString();
    }
}
