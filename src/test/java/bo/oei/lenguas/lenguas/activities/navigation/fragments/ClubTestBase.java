/*
 * Shared steps for the club tests. openClubsAs seeds a session and goes from the launcher to the
 * Clubs tab, setting navigation, which every other helper reads, so it must run first. The lookup
 * helpers walk the view tree from the window's decor view and collect visible views by id. They
 * force every RecyclerView to a large fixed size first, so rows beyond the screen are bound and
 * found too.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

/**
 * Club tests start on the Clubs tab of a logged-in user: the session is seeded exactly as
 * WebRepository.login and getUserSelf write it, with a token the replacement server issued.
 */
public abstract class ClubTestBase extends AppTestBase {

    /**
     * Set by openClubsAs and null until then, so the helpers below fail if called earlier.
     */
    protected NavigationActivity navigation;

    /** Logs the seed user in, starts the launcher and, once it shows, taps the Clubs tab until the clubs show. */
    protected void openClubsAs(String email, String name, String alias) {
        seedSession(email, name, alias);
        HomeActivity home = launch().get();
        navigation = next(home, NavigationActivity.class);
        waitFor(() -> !texts(R.id.language_title).isEmpty() || shown(R.id.languages_empty_list_layout)); // the Learn tab it opens on shows the courses, or that there are none
        navigation.findViewById(R.id.action_clubs).performClick();
        idle();
        // Either club names or the empty layout means the club list has finished loading, whether
        // or not the user has clubs.
        waitFor(() -> !texts(R.id.club_name_text).isEmpty() || shown(R.id.club_empty_layout));
    }

    /** Taps the club's card in the list and waits for its members. */
    protected void openClub(String clubName) {
        View card = withText(R.id.club_name_text, clubName);
        while (card.getId() != R.id.club_card_item) card = (View) card.getParent();
        card.performClick();
        idle();
        waitFor(() -> !texts(R.id.club_member_alias).isEmpty());
    }

    /** Chooses an item of the options menu, as a tap on it in the toolbar does. */
    protected void chooseMenuItem(int itemId) {
        Menu menu = shadowOf(navigation).getOptionsMenu();
        // Calls the activity's menu handler directly with the menu the shadow holds, with no
        // toolbar view involved; idle then lets whatever the item starts run.
        navigation.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        idle();
    }

    protected Fragment fragment(String tag) {
        return navigation.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected View dialogView(String tag) {
        // Only works once a dialog fragment with this tag is showing; otherwise findFragmentByTag
        // gives null and the call chain fails.
        return ((DialogFragment) fragment(tag)).getDialog().getWindow().getDecorView();
    }

    protected boolean shown(int id) {
        View view = navigation.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a gone layout
        // counts as not shown.
        return view != null && view.isShown();
    }

    /** The texts the screen shows in views with this id, every list laid out in full. */
    protected List<String> texts(int id) {
        return texts(navigation.getWindow().getDecorView(), id);
    }

    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Every matched view must be a TextView, or the cast fails.
        for (View view : views(root, id)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    protected View withText(int id, String text) {
        for (View view : views(navigation.getWindow().getDecorView(), id)) {
            if (((TextView) view).getText().toString().equals(text)) return view;
        }
        // Fails the test when no visible view with this id shows exactly this text.
        throw new AssertionError("nothing shows " + text);
    }

    /** The shown views with this id; lists are laid out tall enough to hold every row. */
    protected static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) {
            // Measuring and laying out a RecyclerView at 1000 by 20000 pixels makes it bind as
            // many rows as fit, so long lists are complete before their children are walked.
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1000, 20000);
        }
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
