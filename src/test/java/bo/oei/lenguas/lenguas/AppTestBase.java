/*
 * Base for Robolectric tests that run the app against a local stub server. Before each test, a
 * server starts on a port the system picks, and its base URL is written into the app's
 * preferences. After each test, the server stops. Subclasses then launch the home activity, follow
 * each started activity with next, and drive asynchronous work by idling the main looper, either
 * once with idle or repeatedly with waitFor until a condition holds.
 */
package bo.oei.lenguas.lenguas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.stubserver.LenguasServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement API server on a free port and points the app at it through its api_url
 * setting, as the README's start command does; then screens are opened from the launcher.
 */
public abstract class AppTestBase {

    protected LenguasServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port, so runs side by side do not collide.
        server = LenguasServer.start(0);
        // commit writes synchronously, unlike apply, so the URL is stored before any activity
        // starts and reads it.
        prefs().edit().putString("api_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so no server outlives its test.
        server.stop();
    }

    protected SharedPreferences prefs() {
        // The same file name and mode the app reads its settings from, so values written here are
        // the ones the app sees.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("bo.oei.lenguas.PREFERENCES_KEY", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity as Android does. */
    protected ActivityController<HomeActivity> launch() {
        // setup drives the activity through create, start, resume and visible, and idle then runs
        // whatever those steps posted to the main looper.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the shadow's queue, so each started activity can be
        // followed only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started, or when the intent names a different class than the one
        // expected.
        assertTrue("no " + type.getSimpleName() + " started", started != null
                && type.getName().equals(started.getComponent().getClassName()));
        // The activity is built from the started intent itself, so that intent's extras reach it.
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper while RxJava's io threads answer, until the condition holds (bounded:
     * 20 s, as a full run in one JVM beside other builds can make a first answer slow).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // 800 rounds with a 25 ms sleep each give the 20 s bound. The condition is checked before
        // each round, so one that already holds costs no wait.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted during the final sleep, then the condition is asserted
        // once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Pulls the list down: the refresh layout runs its refresh listener as a finished pull does. */
    protected static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Reads the layout's private listener field by reflection and calls it directly. The field
        // name must match the one in the support library's SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing state is set before the listener runs, so code that checks or clears it
        // sees the same state a real pull leaves.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Leaves the session as WebRepository.login and getUserSelf write it (token_key,
     * user_is_logged_in, user_id, user_name, user_username, user_email), with a token the
     * replacement server issued: the start of what a logged-in user does.
     */
    protected void seedSession(String email, String name, String alias) {
        // All keys go in one commit, so the whole session is stored before launch reads any of it.
        prefs().edit().putString("token_key", server.issueToken(email)).putBoolean("user_is_logged_in", true)
                .putInt("user_id", server.userId(email)).putString("user_name", name)
                .putString("user_username", alias).putString("user_email", email).commit();
    }
}
