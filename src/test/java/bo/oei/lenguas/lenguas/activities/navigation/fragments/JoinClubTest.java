/*
 * Exercises the join-club dialog opened from the options menu. An empty code is refused at once,
 * and unknown or already-joined codes bring back their error texts. A valid code opens the club's
 * detail and adds the membership on the server. The second test replaces the test server with one
 * on the same port that answers every request with status 500, to check the generic error text.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class JoinClubTest extends ClubTestBase {

    @Test
    public void aUserJoinsAClubByItsCodeAndWrongCodesShowTheirErrors() {
        // Club 901's code is taken up front; the user is not yet in that club, as the final
        // membership check relies on.
        String code = server.invitationCode(901);
        openClubsAs("rosa@example.org", "Rosa Condori", "rosac");
        chooseMenuItem(R.id.action_invitation_code);
        View dialog = dialogView("DialogJoinClub");
        TextView error = dialog.findViewById(R.id.join_dialog_error);

        EditText input = dialog.findViewById(R.id.join_dialog_edit_text);
        // The empty field is refused without a request, so the error is checked right away rather
        // than waited for.
        dialog.findViewById(R.id.button_join_club).performClick();
        assertEquals("Escribe el código del club", error.getText().toString());

        input.setText("ZZZZ");
        dialog.findViewById(R.id.button_join_club).performClick();
        // Server answers arrive asynchronously, hence a wait for each of these errors.
        waitFor(() -> error.getText().toString().equals("No existe un club con ese código"));

        input.setText(server.invitationCode(902)); // a club she already belongs to
        dialog.findViewById(R.id.button_join_club).performClick();
        waitFor(() -> error.getText().toString().equals("No se pudo unir al club"));

        input.setText(code);
        dialog.findViewById(R.id.button_join_club).performClick();
        // A successful join leaves the dialog for the club's detail screen.
        waitFor(() -> shown(R.id.club_name_detail));
        assertEquals("Quechua 6to A", ((TextView) navigation.findViewById(R.id.club_name_detail)).getText().toString());
        assertTrue(server.clubsOf("rosa@example.org").contains(901));
    }

    @Test
    public void aServerErrorOnJoiningSaysSo() throws Exception {
        openClubsAs("rosa@example.org", "Rosa Condori", "rosac");
        chooseMenuItem(R.id.action_invitation_code);
        View dialog = dialogView("DialogJoinClub");
        TextView error = dialog.findViewById(R.id.join_dialog_error);
        dialog.findViewById(R.id.button_join_club).performClick(); // the empty-code warning shows first

        // Reuses the test server's port so requests the app sends to that base URL now reach the
        // failing server.
        int port = new URL(server.baseUrl()).getPort();
        server.stop(); // in its place, a server that answers every request with an internal error
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            ((EditText) dialog.findViewById(R.id.join_dialog_edit_text)).setText("ZZZZ");
            dialog.findViewById(R.id.button_join_club).performClick();
            // The join button being enabled again marks the end of the request, after which the
            // error text is final.
            waitFor(() -> dialog.findViewById(R.id.button_join_club).isEnabled());
            assertEquals("Ocurrió un error. Inténtalo de nuevo", error.getText().toString());
        } finally {
            // Stopped without delay in finally so the port is freed even when an assertion fails.
            failing.stop(0);
        }
    }
}
