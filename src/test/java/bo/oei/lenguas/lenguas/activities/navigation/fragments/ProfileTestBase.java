/*
 * Shared setup for tests that start logged in. startLoggedIn seeds the stored session, launches
 * the launcher activity and keeps the NavigationActivity it opens in navigation, which tapMenu and
 * row then read. startLoggedIn must run first, because both helpers dereference that field.
 * findRow and text are static readers that subclasses can use on any view.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;

/**
 * The profile, ranking, credits and push tests start as a logged-in seed user: the session is
 * seeded exactly as WebRepository.login (token_key, user_is_logged_in) and getUserSelf (user_id,
 * user_name, user_username, user_email) write it, with a token the replacement server issued.
 */
public abstract class ProfileTestBase extends AppTestBase {

    /**
     * Set by startLoggedIn and null until then. Every instance helper reads it.
     */
    protected NavigationActivity navigation;

    /** Logs a seed user in and starts the app from the launcher; it lands on the Learn tab. */
    protected NavigationActivity startLoggedIn(String email, String name, String alias) {
        seedSession(email, name, alias);
        HomeActivity home = launch().get();
        navigation = next(home, NavigationActivity.class);
        return navigation;
    }

    /** Picks an item of the options menu the screen shows now, as a tap on it does. */
    protected void tapMenu(int itemId) {
        MenuItem item = shadowOf(navigation).getOptionsMenu().findItem(itemId);
        // A missing item fails the test with a clear message, instead of passing null on to
        // onMenuItemSelected.
        if (item == null) throw new AssertionError("the menu has no such item");
        navigation.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** The laid out row of the list whose text view shows the given text, once it is shown. */
    protected View row(int recyclerId, int textId, String text) {
        View[] found = new View[1];
        // The one-element array lets the lambda hand back the row it found, since a lambda can
        // only capture effectively final locals. waitFor retries until the list shows the text.
        waitFor(() -> (found[0] = findRow(navigation.findViewById(recyclerId), textId, text)) != null);
        return found[0];
    }

    protected static View findRow(View list, int textId, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // A missing or hidden list counts as not found yet, so row keeps waiting rather than
        // failing at once.
        if (recycler == null || recycler.getVisibility() != View.VISIBLE) return null;
        // The list is measured and laid out in a 1000 by 10000 pixel box so its adapter binds
        // child rows before they are searched. Rows that fall outside that box are never found.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 10000);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView view = recycler.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) return recycler.getChildAt(i);
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
