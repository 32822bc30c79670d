/*
 * Creates a club end to end through the Clubs tab. It opens the create form and checks its two
 * language choices, then submits once without an icon to get the validation toast. It then picks
 * an icon and submits again. Afterwards the server holds the new club among the user's, and the
 * new row shows its language, the private-type icon and the admin badge. Its detail screen shows
 * the description.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class ClubCreateTest extends ClubTestBase {

    @Test
    public void aUserCreatesAClubAndFindsItInHisClubs() {
        openClubsAs("ana@example.org", "Ana Quispe", "anaq");
        navigation.findViewById(R.id.club_add_button).performClick();
        idle();
        // Waits until the form's three icon cards are laid out, since one of them is picked by
        // index below.
        waitFor(() -> views(navigation.getWindow().getDecorView(), R.id.club_icon_card).size() == 3);

        Spinner languages = navigation.findViewById(R.id.spinner_languages);
        assertEquals("Aymara", languages.getAdapter().getItem(0));
        assertEquals("Quechua", languages.getAdapter().getItem(1));
        // Index 1 is Quechua, as the adapter checks above show.
        languages.setSelection(1);
        idle();
        ((EditText) navigation.findViewById(R.id.club_name_edit_text)).setText("Quechua en casa");
        ((EditText) navigation.findViewById(R.id.club_description_name_edit_text)).setText("Practicamos en familia");
        // No icon has been picked yet, so this first submit is refused with the toast checked
        // next.
        navigation.findViewById(R.id.club_register_button).performClick();
        assertEquals("Completa idioma, nombre, descripción e icono", ShadowToast.getTextOfLatestToast());
        views(navigation.getWindow().getDecorView(), R.id.club_icon_card).get(1).performClick();
        navigation.findViewById(R.id.club_register_button).performClick();

        waitFor(() -> texts(R.id.club_name_text).contains("Quechua en casa"));
        assertEquals("Club creado", ShadowToast.getTextOfLatestToast());
        // Two clubs: the new one is stored on the server beside the club the user already belonged
        // to.
        assertEquals(2, server.clubsOf("ana@example.org").size());
        // Climbs from the name text through its parents until the view holding the type icon,
        // which is the whole row.
        View row = (View) withText(R.id.club_name_text, "Quechua en casa").getParent();
        while (row.findViewById(R.id.club_type_icon) == null) row = (View) row.getParent();
        assertEquals("Quechua", ((TextView) row.findViewById(R.id.club_language_text)).getText().toString());
        ImageView type = row.findViewById(R.id.club_type_icon);
        assertEquals(R.drawable.ic_private_club, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertTrue(row.findViewById(R.id.club_admin_icon).getVisibility() == View.VISIBLE);
        openClub("Quechua en casa");
        assertEquals("Practicamos en familia", ((TextView) navigation.findViewById(R.id.club_members_detail)).getText().toString());
    }
}
