/*
 * Checks that a member can open another member's statistics from the club member list and switch
 * between their views. playLesson first posts a played lesson straight to the server's
 * saveProgress endpoint, using a token issued for that user, so the statistics have data to show.
 * The test then opens the club and taps that member's row menu. It toggles member_change_stats
 * twice: first from the per-course summary to skill percentages, then back to per-course frames,
 * which open the lesson attempts.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MemberStatsTest extends ClubTestBase {

    @Test
    public void aMemberSeesAnotherMembersSkillsByLevelAndLessonAttempts() throws Exception {
        // The progress body is sent in the form the lesson screen uses. The words and cards
        // strings are passed through unchanged for the server to score.
        playLesson("ana@example.org", "{\"progress\": {\"id_version\": 1, \"id_lesson\": 301, \"words\": \"napaykullayki:3:1\", "
                + "\"cards\": \"30104:a:1|30106:b:1\"}}");
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        openClub("Quechua 6to A");
        // withText returns the alias text view. The loop climbs parents until it reaches the view
        // that contains the row's menu button, which is the member row.
        View anaRow = withText(R.id.club_member_alias, "Ana Quispe");
        while (anaRow.findViewById(R.id.club_member_menu) == null) anaRow = (View) anaRow.getParent();
        anaRow.findViewById(R.id.club_member_menu).performClick();
        idle();
        waitFor(() -> texts(R.id.version_stat_title).size() == 2);
        assertEquals(asList("Ana Quispe"), texts(R.id.member_name));
        assertEquals(asList("Quechua", "Aymara"), texts(R.id.version_stat_title));
        // The first course summary joins the course name, its points and the pet into one line,
        // separated by middle dots.
        assertEquals("Curso de quechua para hispanohablantes · 130 pts · mascota Llamita", texts(R.id.version_stat_points).get(0));

        // The first tap switches to skills by level: each level heading is followed by its skills,
        // in the order the server lists them.
        navigation.findViewById(R.id.member_change_stats).performClick();
        waitFor(() -> !texts(R.id.member_skill_name).isEmpty());
        View quechua = views(navigation.getWindow().getDecorView(), R.id.version_stat_recycler).get(0);
        assertEquals(asList("Nivel básico", "Auditiva", "Lectura", "Escritura", "Nivel intermedio", "Lectura",
                "Escritura", "Auditiva"), texts(quechua, R.id.member_skill_name));
        // Percentages belong only to skill rows, not headings, so six values go with the eight
        // names. Only the first skill shows progress from the posted lesson.
        assertEquals(asList("66%", "0%", "0%", "0%", "0%", "0%"), texts(quechua, R.id.member_skill_percentage));

        navigation.findViewById(R.id.member_change_stats).performClick();
        // The second tap switches back: skill rows disappear and each of the two courses gets a
        // details frame. Tapping the first frame opens its lesson attempts.
        waitFor(() -> texts(R.id.member_skill_name).isEmpty() && views(navigation.getWindow().getDecorView(), R.id.version_stat_details_frame).size() == 2);
        views(navigation.getWindow().getDecorView(), R.id.version_stat_details_frame).get(0).performClick();
        idle();
        waitFor(() -> !texts(R.id.lesson_stat_name).isEmpty());
        assertEquals(asList("Saludar"), texts(R.id.lesson_stat_name));
        assertEquals(asList("75%"), texts(R.id.lesson_stat_percentage));
        assertTrue(texts(R.id.version_stat_title).contains("Quechua"));
    }

    /** The member's app saves a played lesson, as the lesson screen sends it. */
    private void playLesson(String email, String json) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "client/user/saveProgress")
                .header("Authorization", "Bearer " + server.issueToken(email))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response. The assertion message is the response body, so a
        // failed save shows what the server answered.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string(), response.isSuccessful());
        }
    }
}
