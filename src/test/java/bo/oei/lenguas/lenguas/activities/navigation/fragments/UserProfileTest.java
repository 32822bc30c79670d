/*
 * Checks the profile end to end: a logged-in session is started through the base class, the
 * profile menu item is tapped, and the header texts and per-language score rows are read back from
 * the window's views.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

/** The profile, from the Learn tab's menu: name, e-mail and alias, and per language the score and pet. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest extends ProfileTestBase {

    @Test
    public void profileShowsTheUserAndEachLanguagesScoreAndPet() {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq");
        tapMenu(R.id.action_profile);

        View root = navigation.getWindow().getDecorView();
        assertEquals("Hola, Ana Quispe", text(root, R.id.user_name_text_view));
        assertEquals("ana@example.org · @anaq", text(root, R.id.user_email_text_view));
        // Rows are found by their language label rather than by position, so the assertions hold
        // whatever order the list shows them in.
        View quechua = row(R.id.user_scores_recycler, R.id.score_language_text, "Quechua");
        assertEquals("Llamita\n100 puntos · 10 correctas · 0 incorrectas", text(quechua, R.id.score_language_points));
        View aymara = row(R.id.user_scores_recycler, R.id.score_language_text, "Aymara");
        assertEquals("Huevito\n30 puntos · 3 correctas · 0 incorrectas", text(aymara, R.id.score_language_points));
    }
}
