/*
 * Reaches the credits screen from the profile menu as a logged-in user and checks that its web
 * link starts a view intent. It then clears the cache and checks that the local database's courses
 * table and a downloaded audio file are both gone.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bo.oei.lenguas.lenguas.R;

/** Credits, from the profile's menu: its links, and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest extends ProfileTestBase {

    @Test
    public void creditsOpenTheirLinksAndClearingTheCacheEmptiesLocalData() throws IOException {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq");
        row(R.id.languages_recycler_view, R.id.language_title, "Quechua"); // the courses are now stored
        File audio = new File(navigation.getFilesDir(), "word_audio_kawsay"); // as a lesson downloads it
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Two rows are stored before clearing, so the zero later shows the clear really emptied
        // the table.
        assertEquals(2, rows("courses"));

        tapMenu(R.id.action_profile);
        tapMenu(R.id.action_credits);
        navigation.findViewById(R.id.oei_web_page).performClick();
        // Robolectric records started activities instead of opening them, so the link's intent is
        // read back here.
        Intent link = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example", link.getDataString());

        navigation.findViewById(R.id.cache_clear_button).performClick();
        // Clearing ends asynchronously; the toast marks when it is done.
        waitFor(() -> "Se borraron los datos guardados".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows("courses"));
        // The clear also deletes files in the app's files directory, not only database rows.
        assertFalse(audio.exists());
    }

    private static long rows(String table) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("lenguas_database");
        // Opens the app's database file read-only on its own connection, closed by
        // try-with-resources, so counting never changes the app's data.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, table);
        }
    }
}
