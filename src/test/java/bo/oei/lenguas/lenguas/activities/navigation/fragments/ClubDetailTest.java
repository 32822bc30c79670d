/*
 * Opens a club as a plain member and checks three things: the member list with points, that the
 * invitation code stays hidden from a non-admin, and the bar chart of the organization's clubs.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.oei.lenguas.lenguas.R;

@RunWith(RobolectricTestRunner.class)
public class ClubDetailTest extends ClubTestBase {

    @Test
    public void aMemberSeesTheMembersWithPointsAndTheOrganizationChart() {
        openClubsAs("luis@example.org", "Luis Mamani", "luism");
        openClub("Quechua 6to A");
        // Members are listed with the higher points first, 100 before 90.
        assertEquals(asList("Ana Quispe", "Luis Mamani"), texts(R.id.club_member_alias));
        assertEquals(asList("100 pts", "90 pts"), texts(R.id.club_member_points));
        assertFalse("only the admin sees the invitation code", shown(R.id.club_invitation_code));

        // The chart appears after the members have loaded, so it is waited for on its own.
        waitFor(() -> shown(R.id.club_members_chart));
        assertEquals("Clubes de Unidad Educativa Bolívar",
                ((TextView) navigation.findViewById(R.id.club_members_chart_title)).getText().toString());
        HorizontalBarChart chart = navigation.findViewById(R.id.club_members_chart);
        BarDataSet bars = chart.getData().getDataSets().get(0);
        assertEquals(1, bars.getEntryCount());
        // The single bar of 95 matches the average of the two members' 100 and 90 points.
        assertEquals(95f, bars.getEntryForIndex(0).getY(), 0f);
        assertEquals("Quechua 6to A", chart.getXAxis().getFormattedLabel(0f));
    }
}
