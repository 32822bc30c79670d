/*
 * Builds a WebRepository through the same factory methods the app's modules use and runs one
 * account against a LenguasServer started for each test: registration, reading the latest courses,
 * enrolling in one, then reading the user's own courses after the server has expired the token.
 * The server's base URL is stored under api_url in the same SharedPreferences the repository is
 * given, and the test reads the login state back from those preferences. Each Rx call is moved
 * onto the io scheduler and awaited with blockingGet, so the steps run strictly in order.
 */
package bo.oei.lenguas.lenguas.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bo.oei.lenguas.lenguas.models.auth.User;
import bo.oei.lenguas.lenguas.models.game.EnrollRequest;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import bo.oei.lenguas.stubserver.LenguasServer;
import io.reactivex.schedulers.Schedulers;

/** WebRepository, built as the app's modules build it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebRepositoryServerTest {

    private LenguasServer server;
    private SharedPreferences prefs;
    private WebRepository web;

    @Before
    public void start() {
        server = LenguasServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppModule module = new AppModule();
        prefs = SharedPreferencesFactory.provideSharedPreferences(module, app);
        // commit() writes synchronously, so the URL is stored before the repository is built from
        // these preferences on the next line.
        prefs.edit().putString("api_url", server.baseUrl()).commit();
        web = LanguageRepositoryFactory.provideLanguageRepository(module, GsonFactory.provideGson(module),
                prefs, HelperFactory.provideHelper(new LenguasApiModule()));
    }

    @After
    public void stop() {
        // Stopping after every test means each test starts with a fresh server and no users left
        // over.
        server.stop();
    }

    @Test
    public void registersLogsInAndReadsTheCourses() {
        // Registration is expected to log the user in too: the checks below read the name, id and
        // logged-in flag it leaves in the preferences.
        web.register(new User("eva@example.org", "secret9", "Eva", "Quispe", "eva", "FEMENINO", "2001-04-05"))
                .subscribeOn(Schedulers.io()).blockingGet();
        assertTrue(prefs.getBoolean("user_is_logged_in", false));
        assertEquals("Eva Quispe", prefs.getString("user_name", ""));
        // The stored id must be the one the server gave this email; the default 0 here would fail
        // the check.
        assertEquals(server.userId("eva@example.org"), prefs.getInt("user_id", 0));

        List<Version> courses = web.getLatestVersions().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(2, courses.size());
        // Enrolling in the second course lets the later check prove getVersions returns only the
        // enrolled course, not the first entry of the full list.
        web.enroll(new EnrollRequest(courses.get(1).getIdVersion())).subscribeOn(Schedulers.io()).blockingGet();

        // an expired token is refreshed once and the request replayed
        String expired = prefs.getString("token_key", "");
        server.expireTokens("eva@example.org");
        List<Version> mine = web.getVersions().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, mine.size());
        assertEquals(courses.get(1).getIdVersion(), mine.get(0).getIdVersion());
        // A different token_key shows the refreshed token was written back to the preferences.
        assertTrue(!expired.equals(prefs.getString("token_key", "")));
    }
}
