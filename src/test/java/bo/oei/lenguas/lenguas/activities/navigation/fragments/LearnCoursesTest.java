/*
 * Drives the Learn tab from the launcher as a logged-in user against the test server. It covers
 * listing and refreshing enrolled courses, enrolling from the language choice, removing a course,
 * a removal the server rejects, and opening a course, a theme and a lesson. Server state is
 * changed behind the app through api(), which sends authorized requests as another device would,
 * and the screen is then refreshed with drag gestures. Lookups walk the activity window plus every
 * shown dialog-fragment window and collect visible views by id in tree order, so list indices
 * follow the order on screen.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardLessonActivity;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What a user does with courses on the Learn tab, each from the launcher as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LearnCoursesTest extends AppTestBase {

    @Test
    public void seesEnrolledCoursesAndRefreshesThemByPullingDown() throws Exception {
        NavigationActivity nav = logInAndOpenLearn("rosa@example.org");
        // This user starts enrolled in Aymara only.
        waitFor(() -> texts(nav, R.id.language_title).equals(Arrays.asList("Aymara")));
        // the bottom bar shows every tab's label: the selected tab's large one, the others' small ones
        List<String> tabs = texts(nav, android.support.design.R.id.largeLabel);
        // Large labels come first, so the selected tab leads the list.
        tabs.addAll(texts(nav, android.support.design.R.id.smallLabel));
        assertEquals(Arrays.asList("Aprender", "Jugar", "Clubes", "Torneos"), tabs);

        // Enrolling course 1 directly on the server means the app can only learn of it through the
        // refresh below.
        api("rosa@example.org", "PUT", "client/user/enroll", "{\"course\": {\"id_version\": 1}}"); // enrolled on another device
        dragDown(nav.findViewById(R.id.languages_swipe_refresh));
        waitFor(() -> texts(nav, R.id.language_title).equals(Arrays.asList("Quechua", "Aymara")));
    }

    @Test
    public void enrollsInACourseChosenFromTheLanguageChoice() {
        // A user registered here has no courses, so the Learn tab opens on its empty layout.
        server.registerUser("eva@example.org", "secret4", "Eva", "Choque", "evac");
        NavigationActivity nav = logInAndOpenLearn("eva@example.org");
        waitFor(() -> nav.findViewById(R.id.languages_empty_list_layout).getVisibility() == View.VISIBLE);

        // The empty layout's button opens the language choice dialog, whose views find reaches
        // through the dialog window.
        nav.findViewById(R.id.languages_empty_button).performClick();
        waitFor(() -> texts(nav, R.id.language_title).contains("Quechua"));
        view(nav, R.id.start_course_button).performClick(); // the first page: Quechua
        waitFor(() -> texts(nav, R.id.language_title).equals(Arrays.asList("Quechua")));
        // Enrolling closes the dialog, so its fragment is no longer found by tag.
        assertNull(nav.getSupportFragmentManager().findFragmentByTag("LanguageSelectDialog"));
        // Copied into an ArrayList so the comparison with a List holds whatever collection the
        // server returns.
        assertEquals(Arrays.asList(1), new ArrayList<>(server.enrolledCourses("eva@example.org")));

        nav.findViewById(R.id.languages_add_button).performClick();
        // Waits until the dialog's next button has been laid out before paging.
        waitFor(() -> find(nav, R.id.language_next_button).size() == 1);
        // One step of next moves to the second page, Aymara.
        view(nav, R.id.language_next_button).performClick();
        view(nav, R.id.start_course_button).performClick(); // the second page: Aymara
        waitFor(() -> texts(nav, R.id.language_title).equals(Arrays.asList("Quechua", "Aymara")));
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(server.enrolledCourses("eva@example.org")));
    }

    @Test
    public void removesACourseFromItsMenu() {
        NavigationActivity nav = logInAndOpenLearn("ana@example.org");
        // This user starts with two courses.
        waitFor(() -> texts(nav, R.id.language_title).size() == 2);

        // A long click on the first card opens its popup menu. Robolectric draws no popup, so the
        // delete item is chosen through the listener the shadow holds.
        find(nav, R.id.language_card).get(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_language_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog sends the removal to the server.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> texts(nav, R.id.language_title).equals(Arrays.asList("Aymara")));
        // Only course 2 remains, so the first card was course 1, Quechua.
        assertEquals(Arrays.asList(2), new ArrayList<>(server.enrolledCourses("ana@example.org")));
    }

    @Test
    public void removingACourseAlreadyRemovedElsewhereSaysSoAndOffersAReload() throws Exception {
        NavigationActivity nav = logInAndOpenLearn("ana@example.org");
        waitFor(() -> texts(nav, R.id.language_title).size() == 2);
        // The course is removed on the server first, so the app's own removal below is refused.
        api("ana@example.org", "PUT", "client/user/unsubscribe", "{\"course\": {\"id_version\": 1}}");

        // Here the menu opens with a plain click on the card's menu layout, the other way to reach
        // it.
        find(nav, R.id.language_menu_layout).get(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_language_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        // A failed removal shows the reload frame and hides the loader.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.reload_frame).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.loader_layout).getVisibility());
        nav.findViewById(R.id.reload_image).performClick(); // rebuilds the screen
        waitFor(() -> nav.findViewById(R.id.reload_frame).getVisibility() != View.VISIBLE
                && texts(nav, R.id.language_title).contains("Aymara"));
    }

    @Test
    public void opensACourseWithItsLevelsThemesAndPet() {
        NavigationActivity nav = openCourse("ana@example.org", "Quechua");

        assertEquals(Arrays.asList("Nivel básico", "Nivel intermedio"), texts(nav, R.id.level_title_text_view));
        // Only the first three themes are compared, as the list may hold more.
        assertEquals(Arrays.asList("Saludos", "La casa", "La familia"), texts(nav, R.id.theme_title_text_view).subList(0, 3));
        // only the first theme is enabled by the server's constraints (no lesson is completed yet)
        assertTrue(enabled(nav, 0) && !enabled(nav, 1) && !enabled(nav, 2));
        // Tapping a disabled theme opens no lessons fragment; the check comes after idle so that
        // any pending transaction would already have run.
        find(nav, R.id.theme_round_image_view).get(1).performClick();
        idle();
        assertNull(nav.getSupportFragmentManager().findFragmentByTag("LessonsFragment"));
        // The pet description loads separately, so it is waited for.
        waitFor(() -> text(nav, R.id.level_pet_desc).contains("Llamita")
                && text(nav, R.id.level_pet_desc).contains("Puntos del curso: 100"));
        // all of ana's answers so far are right
        assertEquals(100, ((ProgressBar) nav.findViewById(R.id.progressBar1)).getProgress());
    }

    @Test
    public void opensAThemeWithItsLessonsAndStartsOne() throws Exception {
        // Saves progress for lesson 302 only, so that lesson's rating below is non-zero while the
        // first stays empty.
        api("ana@example.org", "POST", "client/user/saveProgress",
                "{\"progress\": {\"id_version\": 1, \"id_lesson\": 302, \"words\": \"1-14:1:1\"}}");
        NavigationActivity nav = openTheme("ana@example.org");

        assertEquals(Arrays.asList("Saludar", "Conversar"), texts(nav, R.id.lesson_title_text_view).subList(0, 2));
        // The first lesson has no saved progress, so it shows zero stars.
        assertEquals(0f, rating(nav, 0), 0.01f);
        assertEquals(1.5f, rating(nav, 1), 0.01f); // half right: 0.5 of three stars

        find(nav, R.id.lesson_button).get(0).performClick();
        // The lesson is started for a result, which the next test hands back to ask for a reload.
        Intent started = shadowOf(nav).getNextStartedActivityForResult().intent;
        assertEquals(CardLessonActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void afterALessonEndsTheLessonsAndLevelsReload() throws Exception {
        NavigationActivity nav = openTheme("ana@example.org");
        find(nav, R.id.lesson_button).get(0).performClick();
        Intent started = shadowOf(nav).getNextStartedActivityForResult().intent;

        // the lesson screen saves both lessons of the theme as completed, then ends asking for a reload
        api("ana@example.org", "POST", "client/user/saveProgress", "{\"progress\": {\"id_version\": 1, \"id_lesson\": 301, \"words\": \"1-1:2:0\"}}");
        api("ana@example.org", "POST", "client/user/saveProgress", "{\"progress\": {\"id_version\": 1, \"id_lesson\": 302, \"words\": \"1-14:2:0\"}}");
        // Saving through the API alone leaves the shown rating unchanged; only the reload below
        // updates it.
        assertEquals(0f, rating(nav, 0), 0f);
        // Returns RESULT_OK with the reload extra, as the lesson screen would when it ends.
        shadowOf(nav).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("bo.oei.lenguas.lenguas.activities.card.reload", true));
        // Three stars now that both of the theme's lessons are saved as completed.
        waitFor(() -> !find(nav, R.id.lesson_rating).isEmpty() && rating(nav, 0) == 3f);
        dragDown(nav.findViewById(R.id.lesson_refresh_layout)); // the theme's review is offered now too
        waitFor(() -> texts(nav, R.id.lesson_title_text_view).contains("Repaso: Saludos"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager lays out its new cards
        swipeLeft(nav.findViewById(R.id.theme_lessons_view_pager)); // past the first lesson

        nav.onBackPressed(); // back to the levels: the next theme is now enabled
        // At least three theme icons must be laid out before indexing, and theme 1 must now be
        // enabled.
        waitFor(() -> find(nav, R.id.theme_round_image_view).size() >= 3 && enabled(nav, 1));
        find(nav, R.id.theme_round_image_view).get(1).performClick();
        // The second theme's lessons include Wasi, which confirms the tap opened it.
        waitFor(() -> texts(nav, R.id.lesson_title_text_view).contains("Wasi"));
    }

    // ---- helpers ----

    /** Logs in as WebRepository.login leaves the app (token and profile in the prefs), then launches. */
    private NavigationActivity logInAndOpenLearn(String email) {
        // The part of the email before '@' is used as both the name and the alias.
        String user = email.substring(0, email.indexOf('@'));
        seedSession(email, user, user);
        HomeActivity home = launch().get();
        return next(home, NavigationActivity.class);
    }

    private NavigationActivity openCourse(String email, String course) {
        NavigationActivity nav = logInAndOpenLearn(email);
        waitFor(() -> texts(nav, R.id.language_title).contains(course));
        // Clicks the title at the same index as the course's name; find and texts walk the tree in
        // the same order.
        find(nav, R.id.language_title).get(texts(nav, R.id.language_title).indexOf(course)).performClick();
        // La familia is the third theme, so once it shows, the first three themes are laid out.
        waitFor(() -> texts(nav, R.id.theme_title_text_view).contains("La familia"));
        return nav;
    }

    private NavigationActivity openTheme(String email) {
        NavigationActivity nav = openCourse(email, "Quechua");
        // The first theme is the only one enabled while no lesson is completed.
        find(nav, R.id.theme_round_image_view).get(0).performClick();
        waitFor(() -> texts(nav, R.id.lesson_title_text_view).size() >= 2);
        return nav;
    }

    /** A request to the server with the logged-in user's token, as another screen or device would send. */
    private void api(String email, String method, String path, String json) throws Exception {
        // The token is issued by the test server for this email, so the request acts as that user.
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + server.issueToken(email))
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The response body is the failure message, so a rejected call fails the test with the
            // server's reply.
            assertTrue(response.body().string(), response.isSuccessful());
        }
    }

    /**
     * Pulls the list down with the finger, far enough for the refresh layout to start refreshing.
     * The layout calls its refresh listener when its spinner animation ends, which needs drawing
     * that Robolectric does not do: so the listener the layout holds is then run as that end would.
     */
    private static void dragDown(SwipeRefreshLayout layout) throws Exception {
        // Every event shares one down time, and each event's time grows with how far the finger
        // has travelled.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        // Moves in 20-pixel steps down to the layout's height; a height of 100, for example, gives
        // moves at 20, 40, 60, 80 and 100.
        for (int y = 20; y <= layout.getHeight(); y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
        // The gesture alone must have started the refresh before pullDown runs the refresh
        // listener the layout holds.
        assertTrue(layout.isRefreshing());
        pullDown(layout);
    }

    /** Drags the finger across the view from its right edge to its left one, and lifts it. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Touches down 10 pixels in from the right edge at height 100. The moves start 30 pixels
        // in and step 20 leftward, so a width of 100 gives moves at 70, 50, 30 and 10.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, 100, 0));
        for (int x = view.getWidth() - 30; x >= 0; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + view.getWidth() - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 0, 100, 0));
    }

    /** Whether the theme shows enabled: a disabled theme's item is drawn half transparent. */
    private static boolean enabled(NavigationActivity nav, int theme) {
        View icon = find(nav, R.id.theme_round_image_view).get(theme);
        // The alpha is read two parents up from the icon, and any value other than exactly 1
        // counts as disabled.
        return ((View) icon.getParent().getParent()).getAlpha() == 1f;
    }

    private static float rating(NavigationActivity nav, int lesson) {
        // The index counts visible rating bars in tree order, so it follows the lessons as laid
        // out.
        return ((AppCompatRatingBar) find(nav, R.id.lesson_rating).get(lesson)).getRating();
    }

    private static View view(Activity activity, int id) {
        // The first visible match, dialog windows included; throws when nothing with the id is
        // shown.
        return find(activity, id).get(0);
    }

    private static String text(Activity activity, int id) {
        // Unlike texts, this looks only in the activity window and can return a hidden view, since
        // findViewById ignores visibility.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(activity, id)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** The shown views with the id, in all windows' order (dialogs too). */
    private static List<View> find(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        for (View root : roots(activity)) collect(root, id, found);
        return found;
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        // The activity window comes first, so its views come before any dialog's views in the
        // results.
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A dialog fragment whose dialog is still null adds no window.
                if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                    roots.add(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
        return roots;
    }

    private static void collect(View view, int id, List<View> found) {
        // Unlike the club helpers, this does not resize RecyclerViews, so only rows already laid
        // out are found.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
