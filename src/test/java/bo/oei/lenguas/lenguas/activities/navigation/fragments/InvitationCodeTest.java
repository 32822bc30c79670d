/*
 * Acting as the club's admin, opens the invitation dialog and checks that the code it loads equals
 * the server's code for club 901. Copying the code puts it on the clipboard and shows a toast.
 * Sharing starts a chooser that wraps a send intent carrying the code.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest extends ClubTestBase {

    @Test
    public void theAdminShowsCopiesAndSharesTheInvitationCode() {
        openClubsAs("ana@example.org", "Ana Quispe", "anaq");
        openClub("Quechua 6to A");
        navigation.findViewById(R.id.club_invitation_code).performClick();
        idle();
        View dialog = dialogView("DialogCodeInvitation");
        TextView code = dialog.findViewById(R.id.invitation_code_text);
        // The code loads after the dialog opens, so the test waits until the text is both shown
        // and not empty.
        waitFor(() -> code.isShown() && code.getText().length() > 0);
        assertEquals(server.invitationCode(901), code.getText().toString());

        dialog.findViewById(R.id.invitation_copy_image).performClick();
        ClipboardManager clipboard = navigation.getSystemService(ClipboardManager.class);
        // Robolectric keeps the clipboard in memory, so the copied clip can be read straight back.
        assertEquals(server.invitationCode(901), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Código copiado", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.invitation_button_share).performClick();
        Intent chooser = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.invitationCode(901), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
