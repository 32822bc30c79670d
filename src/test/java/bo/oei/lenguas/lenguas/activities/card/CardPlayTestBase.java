/*
 * Shared helpers for tests that play a lesson through the card screens against the stub server. A
 * test logs in with logIn, may store earlier progress with completeLesson, then opens the
 * navigation screen, taps a course and a theme, and calls playToEnd. playToEnd loops: it finds the
 * fragment the pager shows, taps the feedback away if it is visible, and otherwise answers the
 * card according to its type, until the lesson end fragment appears. Right answers come from the
 * word named in the card's own JSON argument, looked up through LessonTestBase, so they do not
 * depend on the order of the options.
 */
package bo.oei.lenguas.lenguas.activities.card;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import bo.oei.lenguas.lenguas.AppTestBase;
import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.fragments.AssembleCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.AudioQuestionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardInfoFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.ImageChoiceFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonCompleteFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LetterCompletionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmauCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmiCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.SelectCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TinpalCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TranslateCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TypeCardFragment;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.models.game.ProgressRequest;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import io.reactivex.schedulers.Schedulers;

/**
 * What the practice and review tests share: a user logged in as the app's login leaves it, a
 * lesson completed as the lesson end saves it, and a player that answers the cards of a card
 * screen through their own buttons until the end card shows.
 */
abstract class CardPlayTestBase extends AppTestBase {

    /**
     * The one user these helpers act as; lastProgress reads the server's store for this same
     * address.
     */
    static final String EMAIL = "ana@example.org";

    /** The prefs WebRepository.login and getUserSelf write for ana. */
    void logIn() {
        // Must run before openNavigation, since the launcher reads these preferences when it
        // starts.
        seedSession(EMAIL, "Ana Quispe", "anaq");
    }

    /** Saves a lesson's progress (all right) as the lesson end does: WebRepository.saveProgress. */
    void completeLesson(int versionId, int lessonId, String... words) {
        // as AppModule builds it; the media client serves only file downloads
        WebRepository web = new WebRepository(new Gson(), prefs(), null);
        // Appends word:1:0| for each word; for example, words sol and luna give sol:1:0|luna:1:0|,
        // and no words give an empty string.
        StringBuilder progress = new StringBuilder();
        for (String word : words) progress.append(word).append(":1:0|");
        // blockingGet waits until the server has answered, so the progress is stored before the
        // test goes on. subscribeOn runs the request on an io thread rather than the test thread.
        web.saveProgress(new ProgressRequest(versionId, lessonId, progress.toString(), "", null, null, "",
                "2024-01-01 10:00:00", "2024-01-01 10:05:00", "LECCION")).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** From the launcher to the navigation screen of the logged-in user. */
    NavigationActivity openNavigation() {
        // next fails unless the launcher has started the navigation screen by the time launch
        // returns.
        HomeActivity home = launch().get();
        return next(home, NavigationActivity.class);
    }

    /** Taps the title of the course row with the given name in the screen's course list. */
    static void tapCourse(Activity activity, String language) {
        // Polls until the row is laid out, since the list's rows appear only once it has been
        // filled.
        waitFor(() -> row(activity, language) != null);
        // Looks the row up again, because the wait's lambda does not keep what it found.
        row(activity, language).findViewById(R.id.language_title).performClick();
        idle();
    }

    private static View row(Activity activity, String language) {
        RecyclerView list = activity.findViewById(R.id.languages_recycler_view);
        // Only laid-out children are searched, so a row scrolled out of view is not found. A
        // missing list also gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.language_title);
            // contentEquals compares against whatever CharSequence the TextView holds, which may
            // be styled text rather than a String.
            if (title != null && language.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the course's levels screen from the Learn tab, where the navigation screen starts. */
    static void openLevels(NavigationActivity navigation, String language) {
        tapCourse(navigation, language);
        // The theme titled Saludos is the sign that the levels screen has loaded, so a course
        // without that theme times out here.
        waitFor(() -> themeIcon(navigation, "Saludos") != null);
    }

    /** The icon of the theme with the given title on the levels screen (the view a user taps). */
    static View themeIcon(Activity activity, String title) {
        View item = themeItem(activity.getWindow().getDecorView(), title);
        // Returns null while the theme or its icon is not shown yet, which lets waitFor poll it.
        return item == null ? null : item.findViewById(R.id.theme_round_image_view);
    }

    private static View themeItem(View view, String title) {
        if (view instanceof ViewGroup) {
            TextView text = view.findViewById(R.id.theme_title_text_view);
            // The parent check makes the match the group that directly holds the title. Without
            // it, any ancestor would match too, because findViewById searches all descendants.
            if (text != null && text.getParent() == view && title.contentEquals(text.getText())) return view;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = themeItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card fragment the pager shows now. */
    static Fragment currentCard(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only when it is added, marked visible to the user, and its view
            // sits directly in the pager. Neighbouring pages the pager keeps alive fail the
            // visibility hint.
            if (f.isAdded() && f.getUserVisibleHint() && f.getView() != null
                    && f.getView().getParent() == activity.findViewById(R.id.card_view_pager)) {
                return f;
            }
        }
        // Null while no fragment meets all three conditions.
        return null;
    }

    /**
     * Plays the cards until the end card shows: each card is answered through its own buttons
     * (the option showing the word asked for, or the first option where the options show no
     * words, or the check button after filling the blanks), and each feedback is tapped away.
     * Returns the end card.
     */
    static LessonEndFragment playToEnd(FragmentActivity activity) {
        // Looked up once on the activity rather than per card, and reused for every step.
        View feedback = activity.findViewById(R.id.feedback_layout);
        // Caps the loop at 120 answer or feedback steps, so a stuck card ends in the error below
        // instead of looping forever.
        for (int step = 0; step < 120; step++) {
            waitFor(() -> currentCard(activity) != null);
            Fragment card = currentCard(activity);
            // Checked before the feedback, so the end card is returned as soon as the pager shows
            // it.
            if (card instanceof LessonEndFragment) return (LessonEndFragment) card;
            // While the feedback shows, it is tapped instead of answering. settle then gives the
            // pager time to react, since no single condition marks the tap as handled.
            if (feedback.getVisibility() == View.VISIBLE) {
                feedback.performClick();
                settle();
            } else {
                // After answering, the wait ends when the feedback appears or the pager moves to
                // another card, whichever comes first.
                answer(card);
                // a wrong choice shows its feedback once the word is looked up
                waitFor(() -> feedback.getVisibility() == View.VISIBLE || currentCard(activity) != card);
            }
        }
        // Reached only when 120 steps pass without the end card showing.
        throw new AssertionError("the end card was not reached");
    }

    private static void answer(Fragment card) {
        View v = card.getView();
        // These two card types are advanced by their next button alone, with nothing to choose.
        if (card instanceof TinpalCardFragment) click(v, R.id.card_next_button);
        else if (card instanceof CardInfoFragment) click(v, R.id.card_info_next_button);
        else if (card instanceof PrmiCardFragment) clickShowing(v, rightWord(card, "jsonData"),
                new int[]{R.id.prmi_button_option_1, R.id.prmi_button_option_2, R.id.prmi_button_option_3},
                new int[]{R.id.prmi_text_option_1, R.id.prmi_text_option_2, R.id.prmi_text_option_3},
                new int[]{R.id.prmi_no_image_text_1, R.id.prmi_no_image_text_2, R.id.prmi_no_image_text_3});
        else if (card instanceof SelectCardFragment) {
            // The select card's buttons show the words themselves, so the same ids serve as both
            // the buttons and the labels.
            int[] buttons = {R.id.prse_first_button, R.id.prse_second_button, R.id.prse_third_button, R.id.prse_fourth_button};
            clickShowing(v, rightWord(card, "jsonData"), buttons, buttons);
        }
        else if (card instanceof AudioQuestionFragment) clickShowing(v, rightWord(card, "json_data"),
                new int[]{R.id.prasauej_first_button, R.id.prasauej_second_button},
                new int[]{R.id.prasauej_no_image_text_1, R.id.prasauej_no_image_text_2});
        else if (card instanceof ImageChoiceFragment) clickFirstShown(v, R.id.prcomfra_button_option_1,
                R.id.prcomfra_button_option_2, R.id.prcomfra_button_option_3);
        else if (card instanceof PrmauCardFragment) clickFirstShown(v, R.id.prmau_button_option_1,
                R.id.prmau_button_option_2, R.id.prmau_button_option_3);
        else if (card instanceof AssembleCardFragment) click(v, R.id.prarfra_check_button);
        else if (card instanceof TypeCardFragment) click(v, R.id.prtr_check_button);
        else if (card instanceof TranslateCardFragment) click(v, R.id.lctrfra_check_button);
        else if (card instanceof LetterCompletionFragment) fillAndCheck(v, R.id.prcompal_check_button);
        else if (card instanceof LessonCompleteFragment) fillAndCheck(v, R.id.prarfra_check_button);
        else throw new AssertionError("no way to answer " + card);
    }

    /**
     * The word a card that shows its options as words asks for, as the server's data file holds it
     * (the card is the one the server sent, handed to its fragment under the given name): the
     * player knows these words, so its answers do not hang on the order the card shuffled its
     * options into.
     */
    private static String rightWord(Fragment card, String argument) {
        // The argument holds the card's JSON as a string. Its key differs by fragment (jsonData or
        // json_data), so the caller names it.
        JsonObject json = new JsonParser().parse(card.getArguments().getString(argument)).getAsJsonObject();
        // id_key_item names the word, and the lookups below turn it into the form the options
        // show.
        String key = json.get("id_key_item").getAsString();
        // The card type picks which form of the word is right: target for the first two types, the
        // item at index 4 of the word's WORDS entry for PRDEIAAM, and source for every other type.
        switch (json.get("cat_card_type").getAsString()) {
            case "PRMIIAAM":
            case "PRSEIAAM":
                return LessonTestBase.target(key);
            case "PRDEIAAM":
                return LessonTestBase.WORDS.get(key).get(4);
            default: // PRMIIAMA, PRSEIAMA, PRASAUEJ
                return LessonTestBase.source(key);
        }
    }

    /** Clicks the option button whose label (any of the given label views at its place) shows the word. */
    private static void clickShowing(View root, String word, int[] buttons, int[]... labels) {
        // Polls until some shown label holds the word, since the options may be filled after the
        // card appears.
        waitFor(() -> showing(root, word, labels) >= 0);
        // The index found among the labels is used for the buttons, so both arrays must list their
        // ids in the same order. For example, a match at prmi_text_option_2 clicks
        // prmi_button_option_2.
        click(root, buttons[showing(root, word, labels)]);
    }

    private static int showing(View root, String word, int[]... labels) {
        // The label sets are searched in the order given, and the first shown match wins.
        for (int[] ids : labels) {
            for (int i = 0; i < ids.length; i++) {
                TextView label = root.findViewById(ids[i]);
                // isShown requires the view and all its ancestors to be visible, so a hidden label
                // variant is skipped.
                if (label != null && label.isShown() && word.contentEquals(label.getText())) return i;
            }
        }
        // -1 means no shown label holds the word yet, which keeps clickShowing waiting.
        return -1;
    }

    private static void clickFirstShown(View root, int... ids) {
        for (int id : ids) {
            // Picks by visibility only, in the order given: if option 1 is gone, option 2 is
            // clicked. It does not wait, so the options must already be visible.
            if (root.findViewById(id).getVisibility() == View.VISIBLE) {
                click(root, id);
                return;
            }
        }
        throw new AssertionError("no option shown");
    }

    private static void click(View root, int id) {
        // Waits for the view to exist and be enabled, as a button can stay disabled until the card
        // is ready.
        waitFor(() -> root.findViewById(id) != null && root.findViewById(id).isEnabled());
        // performClick runs the click listener right away, on the test thread.
        root.findViewById(id).performClick();
    }

    /** Fills every blank with the first offered letter (a letter button), then checks unless that answered the card. */
    private static void fillAndCheck(View root, int checkId) {
        // Waits until at least one letter button is offered.
        waitFor(() -> letterButton(root) != null);
        // Clicks the first letter button found, 30 times. Each click searches again, so when a
        // button leaves the tree the next one is used. The fixed count must cover the longest
        // word's blanks.
        for (int i = 0; i < 30; i++) letterButton(root).performClick();
        // Clicks check only when it is enabled; a disabled button is taken to mean that filling
        // the blanks already answered the card.
        if (root.findViewById(checkId).isEnabled()) click(root, checkId);
    }

    private static Button letterButton(View view) {
        // A letter button is a Button with no id and exactly one character of text, which keeps
        // the layout's own id-bearing buttons out of the match.
        if (view instanceof Button && view.getId() == View.NO_ID && ((Button) view).getText().length() == 1) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so the first match in child order is returned.
                Button found = letterButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the io threads answer and the main looper run what is due now. */
    static void settle() {
        // Eight rounds of an idle plus a 25 ms sleep, about 200 ms in all, with no condition that
        // ends them early.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs what the io threads posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The progress the server stored last for the user. */
    Map<String, Object> lastProgress() {
        // The list comes from the stub server as stored for this user, in the order the server
        // keeps it.
        List<Map<String, Object>> progress = server.progress(EMAIL);
        // size() - 1 picks the last entry. With no entries stored the index is -1, and get throws.
        return progress.get(progress.size() - 1);
    }
}
