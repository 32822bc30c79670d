/*
 * Checks that a club admin can remove another member through the member row's popup menu, but not
 * themselves. memberMenu climbs from the alias text to the row holding the menu button, taps it
 * and returns the latest popup Robolectric recorded. The removal reuses the leave dialog, with a
 * message that names the member.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveMemberTest extends ClubTestBase {

    @Test
    public void theAdminRemovesAMember() {
        openClubsAs("ana@example.org", "Ana Quispe", "anaq");
        openClub("Quechua 6to A");
        memberMenu("Ana Quispe");
        // On the admin's own row the delete item is hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.club_member_delete).isVisible());

        PopupMenu popup = memberMenu("Luis Mamani");
        // The delete item is chosen by calling the popup's click listener with it, as a tap on the
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.club_member_delete));
        idle();
        View dialog = dialogView("DialogLeaveClubAlert");
        assertEquals("¿Quieres quitar a Luis Mamani del club?",
                ((TextView) dialog.findViewById(R.id.club_leave_message)).getText().toString());
        dialog.findViewById(R.id.button_leave_club).performClick();

        // The member list reloads after the server accepts, so the test polls until only the admin
        // is left.
        waitFor(() -> texts(R.id.club_member_alias).equals(asList("Ana Quispe")));
        // On the server, the removed member keeps only the other seed club.
        assertEquals(asList(902), server.clubsOf("luis@example.org"));
        RecyclerView members = navigation.findViewById(R.id.club_members_recycler_view);
        // After the reload the list must still have exactly one item decoration, so reloading must
        // not add a second divider.
        assertEquals(1, members.getItemDecorationCount()); // the reload keeps a single divider between rows
    }

    private PopupMenu memberMenu(String name) {
        View row = withText(R.id.club_member_alias, name);
        while (row.findViewById(R.id.club_member_menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.club_member_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
