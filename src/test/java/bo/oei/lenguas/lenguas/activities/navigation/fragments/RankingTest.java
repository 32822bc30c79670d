/*
 * Checks the ranking screens for a course and for a club, page by page. The course ranking has
 * four period pages and the club ranking three; each page shows the user's own line, and the last
 * course page also names the leader. page moves the pager without animation, takes the fragment
 * for that position from the adapter and waits until its loader is gone. The trailing comments
 * give the seed points behind each expected line.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

/** The ranking of a course and of a club, page by page, with the user's own position. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest extends ProfileTestBase {

    @Test
    public void courseRankingByDayWeekMonthAndAllTime() {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq");
        // Tapping the course title opens the course screen, whose options menu holds the ranking
        // item.
        row(R.id.languages_recycler_view, R.id.language_title, "Aymara").findViewById(R.id.language_title).performClick();
        idle();
        tapMenu(R.id.action_ranking);

        ViewPager pager = navigation.findViewById(R.id.ranking_view_pager);
        assertEquals("Ranking de Aymara", text(navigation.getWindow().getDecorView(), R.id.ranking_title_text));
        assertEquals(4, pager.getAdapter().getCount());
        // A user with no points in a period has no position, so the page shows the no-place
        // message instead of a rank.
        assertEquals("Aún no tienes puesto en este ranking", selfPosition(pager, 0)); // rosa 20 today
        assertEquals("Aún no tienes puesto en este ranking", selfPosition(pager, 1)); // luis 30, rosa 20
        // The user is tied at 30 with another user behind the 90 leader and is still shown a
        // single place, 2.
        assertEquals("Estás en el puesto 2 con 30 puntos", selfPosition(pager, 2));   // rosa 90, ana 30 = luis 30
        // All time, 150 and 90 come first, so 30 ranks third.
        assertEquals("Estás en el puesto 3 con 30 puntos", selfPosition(pager, 3));   // luis 150, rosa 90
        assertEquals("Siempre", pager.getAdapter().getPageTitle(3).toString());
        // The leader line names the leader by alias together with the leader's points.
        assertEquals("luism va primero con 150 puntos", text(page(pager, 3), R.id.ranking_top_title));
    }

    @Test
    public void clubRankingByDayWeekAndMonth() {
        startLoggedIn("luis@example.org", "Luis Mamani", "luism");
        navigation.findViewById(R.id.action_clubs).performClick();
        idle();
        row(R.id.user_club_recycler, R.id.club_name_text, "Quechua 6to A").findViewById(R.id.club_card_item).performClick();
        idle();
        navigation.findViewById(R.id.club_ranking).performClick();
        idle();

        ViewPager pager = navigation.findViewById(R.id.ranking_view_pager);
        assertEquals("Ranking del club Quechua 6to A", text(navigation.getWindow().getDecorView(), R.id.ranking_title_text));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Aún no tienes puesto en este ranking", selfPosition(pager, 0)); // ana 40 today
        // The user's 90 is below the leader's 100, so the user is second in both the week and the
        // month.
        assertEquals("Estás en el puesto 2 con 90 puntos", selfPosition(pager, 1));   // ana 100
        assertEquals("Estás en el puesto 2 con 90 puntos", selfPosition(pager, 2));
    }

    /** Swipes to the page and reads the user's own line once the page has loaded. */
    private String selfPosition(ViewPager pager, int page) {
        return text(page(pager, page), R.id.ranking_self_position);
    }

    private View page(ViewPager pager, int page) {
        // Passing false skips the scroll animation, so one idle is enough to settle the pager on
        // the page.
        pager.setCurrentItem(page, false);
        idle();
        // instantiateItem is called after the pager has created the page, so it hands back the
        // fragment that holds that page's view.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        // A page counts as loaded once its view exists and loader_layout is GONE. Reading earlier
        // would see the loading state.
        waitFor(() -> shown.getView() != null
                && shown.getView().findViewById(R.id.loader_layout).getVisibility() == View.GONE);
        return shown.getView();
    }
}
