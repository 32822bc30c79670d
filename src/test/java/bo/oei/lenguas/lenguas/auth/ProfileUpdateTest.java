/*
 * Checks the prompt shown when the server marks a user's data as out of date. The flag is set on
 * the test server before login. Once the navigation screen opens, the test waits for the alert,
 * confirms it and follows the started UpdateProfileActivity to its WebView. The page at the loaded
 * URL is then fetched straight from the server to prove it serves that user's data.
 */
package bo.oei.lenguas.lenguas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.activities.webwiew.UpdateProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest extends AppTestBase {

    @Test
    public void outdatedDataAsksForAnUpdateAndOpensTheServersPage() throws IOException {
        server.setDataUpToDate("rosa@example.org", false);
        HomeActivity home = LoginTest.passWelcome(launch().get());
        LoginTest.logIn(home, "rosa@example.org", "secret3");
        NavigationActivity navigation = next(home, NavigationActivity.class);

        // The alert appears only after the navigation screen has done its work, so it is polled
        // for rather than read at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ACTUALIZA TUS DATOS", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        WebView page = next(navigation, UpdateProfileActivity.class).findViewById(R.id.update_profile);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "profile/"));
        // Robolectric's WebView shadow records the URL without loading it, so the content is read
        // with a plain stream and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Condori"));
        }
    }
}
