/*
 * Holds one test method that opens the home screen against the stub server. It prints the server
 * URL, the screen's class and every visible, non-empty text in the screen's view tree.
 */
package bo.oei.lenguas.lenguas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the replacement API server, points
 * the app at it, launches the launcher activity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity home = launch().get();
        System.out.println("API server: " + server.baseUrl());
        System.out.println("Screen: " + home.getClass().getSimpleName());
        // Starts from the window's decor view, so text in the toolbar as well as in the content
        // area is printed.
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children, so only text a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the output lists only labels that show something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth-first in child order, so text prints in the order the
            // views are nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
