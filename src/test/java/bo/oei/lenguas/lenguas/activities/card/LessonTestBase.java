/*
 * Shared base of the lesson tests. A static block reads the server's data file once into WORDS and
 * LESSONS, which the player uses as its answer key. Navigation helpers reach a lesson either as a
 * visitor (languages, then startFirstLesson) or logged in (openLesson), through real started
 * activities. Each ActivityController is kept so that closeScreens destroys it before the server
 * stops. The player looks up the current card fragment in the pager and clicks that card's own
 * views: answer, next, playToEnd and playAndCheck. A media info provider, set before each test,
 * records every clip played so that heard can check it.
 */
package bo.oei.lenguas.lenguas.activities.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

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
 * What the lesson tests share: opening a lesson from the launcher (as a visitor, or as a logged-in
 * user through the Learn tab), and a player that answers the card on screen through its own views,
 * knowing the words as the server's data file holds them (a learner who knows the answers).
 */
abstract class LessonTestBase extends AppTestBase {

    /**
     * logIn seeds the session with this account, and the tests look up its progress on the server.
     */
    static final String EMAIL = "ana@example.org";

    /** A card of the data file: its type, key word, options, configurations and feedback mode. */
    static final class Card {
        String type, key, fb;
        List<String> opt = new ArrayList<>(), conf = new ArrayList<>();

        boolean instant() {
            // A card with no feedback mode counts as instant; any other mode defers its feedback
            // card until just before the end card.
            return fb == null || fb.equals("INSTAN");
        }

        boolean question() {
            // TINTEC and TINPAL are the informative and word cards; they are passed with next and
            // never answered.
            return !type.equals("TINTEC") && !type.equals("TINPAL");
        }
    }

    /** Word id -> [id, source, target, meaning source, meaning target], of every course. */
    static final Map<String, List<String>> WORDS = new LinkedHashMap<>();
    /** Lesson id -> its cards. */
    static final Map<Integer, List<Card>> LESSONS = new LinkedHashMap<>();

    static {
        // The file is read from the test classpath when the class loads; if it cannot be read,
        // every subclass fails to initialise.
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                LessonTestBase.class.getResourceAsStream("/lenguas-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Gson gson = new Gson();
        for (JsonElement v : data.getAsJsonArray("versions")) {
            for (JsonElement w : v.getAsJsonObject().getAsJsonArray("words")) {
                List<String> word = new ArrayList<>();
                for (JsonElement part : w.getAsJsonArray()) word.add(part.getAsString());
                // Words are keyed by their id, so a later version that repeats an id replaces the
                // earlier entry.
                WORDS.put(word.get(0), word);
            }
            for (JsonElement level : v.getAsJsonObject().getAsJsonArray("levels")) {
                for (JsonElement theme : level.getAsJsonObject().getAsJsonArray("themes")) {
                    for (JsonElement lesson : theme.getAsJsonObject().getAsJsonArray("lessons")) {
                        List<Card> cards = new ArrayList<>();
                        for (JsonElement c : lesson.getAsJsonObject().getAsJsonArray("cards")) {
                            cards.add(gson.fromJson(c, Card.class));
                        }
                        // Lessons are keyed by id across all versions, so a repeated id also
                        // replaces the earlier lesson.
                        LESSONS.put(lesson.getAsJsonObject().get("id").getAsInt(), cards);
                    }
                }
            }
        }
    }

    static String source(String key) {
        // Index 1 holds the source-language form; an unknown key throws a NullPointerException.
        return WORDS.get(key).get(1);
    }

    static String target(String key) {
        return WORDS.get(key).get(2);
    }

    /** What the app's media player played. */
    final List<DataSource> played = new ArrayList<>();

    /**
     * Every data source given to the shadow media player is recorded and reported as 1000 ms long
     * with no preparation delay, so each clip ends 1 s after it starts.
     */
    @Before
    public void listenToThePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** Whether the word's clip (as the app keeps it downloaded) was played. */
    boolean heard(String key) {
        // This rebuilds the data source the way a downloaded clip is named, "word_audio_" plus the
        // key in the files directory, and looks for it among the played sources.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "word_audio_" + key);
        return played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip)));
    }

    /**
     * Every controller this test opened, in order, so that closeScreens can destroy the ones still
     * alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The home screen a visitor started from, and the navigation screen openLesson went through. */
    HomeActivity home;
    NavigationActivity navigation;

    /** The prefs WebRepository.login and getUserSelf write for ana, and the welcome pages seen. */
    void logIn() {
        seedSession(EMAIL, "Ana Quispe", "anaq");
        // commit writes at once, so the flag is set before Home reads it.
        prefs().edit().putBoolean("app_is_first_time", false).commit();
    }

    /** Saves each lesson's progress as its lesson end does (WebRepository.saveProgress), all right. */
    void completeLessons(int versionId, int... lessonIds) {
        // as AppModule builds it; the media client serves only file downloads
        WebRepository web = new WebRepository(new Gson(), prefs(), null);
        for (int lessonId : lessonIds) {
            StringBuilder words = new StringBuilder();
            // Each question's word gets ":1:0|", meaning one right and none wrong, the same
            // "key:right:wrong" form the lesson end sends.
            for (Card card : LESSONS.get(lessonId)) if (card.question()) words.append(card.key).append(":1:0|");
            // blockingGet waits for each save, so the server holds it before any screen loads the
            // course.
            web.saveProgress(new ProgressRequest(versionId, lessonId, words.toString(), "", null, null, "",
                    "2024-01-01 10:00:00", "2024-01-01 10:05:00", "LECCION")).subscribeOn(Schedulers.io()).blockingGet();
        }
    }

    /** A visitor: Home, start, the first language offered, and its first lesson opens. */
    CardLessonActivity startFirstLesson() {
        View languages = languages();
        languages.findViewById(R.id.start_course_button).performClick();
        idle();
        // opened also waits until the lesson's loader is gone.
        return opened(home);
    }

    /** A visitor (the welcome pages seen): Home, start, and the language dialog once it is loaded. */
    View languages() {
        prefs().edit().putBoolean("app_is_first_time", false).commit();
        home = launchHome();
        home.findViewById(R.id.start_button).performClick();
        idle();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LanguageSelectDialog")).getView();
        // The dialog's content becomes visible only after the languages have loaded.
        waitFor(() -> dialog.findViewById(R.id.languages_content_view).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** Waits until the activity starts one of the given type; other starts (a permission request) are passed over. */
    static Intent waitForStart(Activity from, Class<?> type) {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) started.add(intent);
            }
            return !started.isEmpty();
        });
        return started.get(0);
    }

    /** Starts the activity that the given one started, as Android would, and keeps it to close it after the test. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        // setup runs create, start and resume with the intent the other activity started.
        ActivityController<T> screen = Robolectric.buildActivity(type, waitForStart(from, type)).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /**
     * Closes the screens the test opened before the server stops, so that no load they still run
     * fails into a message after the test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Activities that are already destroyed are skipped; the others go through pause, stop
            // and destroy in lifecycle order.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // Idling lets the callbacks posted by the teardown run before the server stops.
        idle();
    }

    /**
     * A logged-in user: the Learn tab, the course, the theme at the given place and the lesson at
     * the given place in the theme's lesson pager.
     */
    CardLessonActivity openLesson(String course, int theme, int lesson) {
        // Each call launches a fresh Home; with a seeded session, Home starts NavigationActivity,
        // which open waits for.
        navigation = open(launchHome(), NavigationActivity.class);
        View root = navigation.getWindow().getDecorView();
        // The course's name appears as shown text once the course list has loaded.
        waitFor(() -> text(root, course) != null);
        text(root, course).performClick();
        idle();
        // theme is an index into the theme images in view order, so the test waits until at least
        // theme + 1 of them exist.
        waitFor(() -> views(root, v -> v.getId() == R.id.theme_round_image_view).size() > theme);
        views(root, v -> v.getId() == R.id.theme_round_image_view).get(theme).performClick();
        idle();
        ViewPager lessons = navigation.findViewById(R.id.theme_lessons_view_pager);
        waitFor(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > lesson);
        // false switches the page without scrolling, so the page's fragment is the visible one
        // after idle.
        lessons.setCurrentItem(lesson, false);
        idle();
        waitFor(() -> lessonButton(navigation, lessons) != null);
        lessonButton(navigation, lessons).performClick();
        idle();
        return opened(navigation);
    }

    /**
     * The lesson pages are child fragments of a top-level fragment. The visible one, whose view
     * sits in this pager, is the current page, and its lesson button is returned, or null while it
     * has not been made yet.
     */
    private static View lessonButton(NavigationActivity navigation, ViewPager lessons) {
        for (Fragment f : navigation.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page.getUserVisibleHint() && page.getView() != null && page.getView().getParent() == lessons) {
                    return page.getView().findViewById(R.id.lesson_button);
                }
            }
        }
        return null;
    }

    private HomeActivity launchHome() {
        ActivityController<HomeActivity> screen = launch();
        screens.add(screen);
        return screen.get();
    }

    private CardLessonActivity opened(Activity from) {
        CardLessonActivity lesson = open(from, CardLessonActivity.class);
        // The lesson shows its loader until its cards have loaded.
        waitFor(() -> lesson.findViewById(R.id.loader_layout).getVisibility() == View.GONE);
        return lesson;
    }

    /** The card fragment the pager shows now. */
    static Fragment currentCard(CardLessonActivity lesson) {
        // The pager keeps the fragments of neighbouring pages too, so the user-visible hint picks
        // the current one; null is returned when none matches.
        ViewPager pager = lesson.findViewById(R.id.card_view_pager);
        for (Fragment f : lesson.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return f;
            }
        }
        return null;
    }

    static int page(CardLessonActivity lesson) {
        return ((ViewPager) lesson.findViewById(R.id.card_view_pager)).getCurrentItem();
    }

    static int progress(CardLessonActivity lesson) {
        return ((ProgressBar) lesson.findViewById(R.id.card_progress_bar)).getProgress();
    }

    static int max(CardLessonActivity lesson) {
        return ((ProgressBar) lesson.findViewById(R.id.card_progress_bar)).getMax();
    }

    static String feedbackText(CardLessonActivity lesson) {
        return ((TextView) lesson.findViewById(R.id.feedback_text_view)).getText().toString();
    }

    /** Goes on from an informative or word card with its next button. */
    static void next(CardLessonActivity lesson) {
        Fragment card = currentCard(lesson);
        // Informative cards and word cards have different next button ids.
        int id = card instanceof CardInfoFragment ? R.id.card_info_next_button : R.id.card_next_button;
        if (card instanceof CardInfoFragment) {
            // An informative card's button is usable only once its loading view is gone; a word
            // card's button is usable once its meaning text is filled.
            waitFor(() -> card.getView().findViewById(R.id.card_info_loading_view).getVisibility() == View.GONE);
        } else {
            waitFor(() -> ((TextView) card.getView().findViewById(R.id.tinpal_mean_text_view)).length() > 0);
        }
        int page = page(lesson);
        card.getView().findViewById(id).performClick();
        idle();
        // Each next must move the pager exactly one page.
        assertEquals(page + 1, page(lesson));
    }

    /**
     * Answers the question card on screen right or wrong, as a learner who knows the card's words
     * would, through the card's own buttons.
     */
    void answer(CardLessonActivity lesson, Card card, boolean right) {
        Fragment fragment = currentCard(lesson);
        View root = fragment.getView();
        // A wrong answer by choice uses the first option; without options wrongKey is null, and a
        // wrong choice then cannot be looked up.
        String wrongKey = card.opt.isEmpty() ? null : card.opt.get(0);
        switch (card.type) {
            case "PRMIIAMA":
            case "PRMIIAAM": {
                assertTrue(fragment instanceof PrmiCardFragment);
                // PRMIIAMA shows its options in the source language, and PRMIIAAM shows them in
                // the target language.
                boolean bySource = card.type.equals("PRMIIAMA");
                String shown = bySource ? source(right ? card.key : wrongKey) : target(right ? card.key : wrongKey);
                int[] texts = {R.id.prmi_text_option_1, R.id.prmi_text_option_2, R.id.prmi_text_option_3};
                int[] others = {R.id.prmi_no_image_text_1, R.id.prmi_no_image_text_2, R.id.prmi_no_image_text_3};
                int[] buttons = {R.id.prmi_button_option_1, R.id.prmi_button_option_2, R.id.prmi_button_option_3};
                // An option's text sits in one of two views, with or without an image; option
                // returns its index, which matches the button arrays.
                waitFor(() -> option(root, shown, texts, others) >= 0);
                root.findViewById(buttons[option(root, shown, texts, others)]).performClick();
                break;
            }
            case "PRSEIAMA":
            case "PRSEIAAM":
            case "PRDEIAAM": {
                assertTrue(fragment instanceof SelectCardFragment);
                List<String> word = WORDS.get(right ? card.key : wrongKey);
                // The entry index follows WORDS: 1 is the source for PRSEIAMA, 2 is the target for
                // PRSEIAAM, and 4 is the target meaning for PRDEIAAM.
                String shown = word.get(card.type.equals("PRSEIAMA") ? 1 : card.type.equals("PRSEIAAM") ? 2 : 4);
                waitFor(() -> button(root, shown) != null);
                button(root, shown).performClick();
                break;
            }
            case "PRASAUEJ": {
                assertTrue(fragment instanceof AudioQuestionFragment);
                String shown = source(right ? card.key : wrongKey);
                int[] texts = {R.id.prasauej_no_image_text_1, R.id.prasauej_no_image_text_2};
                int[] buttons = {R.id.prasauej_first_button, R.id.prasauej_second_button};
                // This card has one text view per option, so the same array is passed for both
                // lookups.
                waitFor(() -> option(root, shown, texts, texts) >= 0);
                root.findViewById(buttons[option(root, shown, texts, texts)]).performClick();
                break;
            }
            case "PRMAU": {
                // Only the options' audio tells them apart: listen to each and pick the one heard.
                assertTrue(fragment instanceof PrmauCardFragment);
                int[] hints = {R.id.prmau_audio_hint_1, R.id.prmau_audio_hint_2, R.id.prmau_audio_hint_3};
                int[] buttons = {R.id.prmau_button_option_1, R.id.prmau_button_option_2, R.id.prmau_button_option_3};
                clickHeard(root, hints, buttons, right ? card.key : wrongKey);
                break;
            }
            case "PRCOMFRA": {
                assertTrue(fragment instanceof ImageChoiceFragment);
                int[] hints = {R.id.prcomfra_audio_hint_1, R.id.prcomfra_audio_hint_2, R.id.prcomfra_audio_hint_3};
                int[] buttons = {R.id.prcomfra_button_option_1, R.id.prcomfra_button_option_2, R.id.prcomfra_button_option_3};
                int[] images = {R.id.prcomfra_image_option_1, R.id.prcomfra_image_option_2, R.id.prcomfra_image_option_3};
                // Each option must show the real picture, not the placeholder, before its hints
                // are tried.
                for (int image : images) waitFor(() -> showsWordPicture(root.findViewById(image)));
                clickHeard(root, hints, buttons, right ? card.key : wrongKey);
                break;
            }
            case "PRTRTEAM":
            case "PRTRTEMA": {
                assertTrue(fragment instanceof TypeCardFragment);
                String word = card.type.equals("PRTRTEAM") ? target(card.key) : source(card.key);
                // A wrong typed answer is only the word's first letter; PRTRTEAM asks for the
                // target-language form and PRTRTEMA for the source-language form.
                type(root, R.id.prtr_buttons_table, right ? word : word.substring(0, 1), R.id.prtr_check_button);
                break;
            }
            case "LCTRFRA":
            case "LCDICFRA": {
                assertTrue(fragment instanceof TranslateCardFragment);
                String word = source(card.key).toLowerCase();
                type(root, R.id.lctrfra_buttons_layout, right ? word : word.substring(0, 1), R.id.lctrfra_check_button);
                break;
            }
            case "PRCOMPAL":
                assertTrue(fragment instanceof LetterCompletionFragment);
                complete(root, R.id.prcompal_answer_table, card, right, R.id.prcompal_check_button);
                break;
            case "LCCOMFRA":
                assertTrue(fragment instanceof LessonCompleteFragment);
                complete(root, R.id.lccomfra_answer_table, card, right, R.id.prarfra_check_button);
                break;
            case "PRARFRA": {
                assertTrue(fragment instanceof AssembleCardFragment);
                // A wrong phrase is built from the first option's words. Only the wrong one gets a
                // check tap; the player relies on the card checking a complete right phrase by
                // itself.
                String phrase = right ? source(card.key) : source(wrongKey);
                waitFor(() -> root.findViewById(R.id.prarfra_question_layout).getVisibility() == View.VISIBLE);
                ViewGroup options = root.findViewById(R.id.prarfra_question_layout);
                for (String word : phrase.split(" ")) button(options, word).performClick();
                if (!right) root.findViewById(R.id.prarfra_check_button).performClick();
                break;
            }
            default:
                throw new AssertionError("not a question card: " + card.type);
        }
        // Idling lets the card show its feedback before the caller checks it.
        idle();
    }

    /**
     * Returns the index of the first option with a visible view whose text equals shown, or -1
     * while the options have not loaded.
     */
    private static int option(View root, String shown, int[] texts, int[] others) {
        for (int i = 0; i < texts.length; i++) {
            for (int id : new int[]{texts[i], others[i]}) {
                TextView view = root.findViewById(id);
                if (view.getVisibility() == View.VISIBLE && shown.contentEquals(view.getText())) return i;
            }
        }
        return -1;
    }

    /**
     * Whether the view shows the server's word picture (media/word.png, all #0277BD; fitted to the
     * square view, it starts at the corner), not nothing or the loading placeholder (clear there).
     */
    private static boolean showsWordPicture(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return picture.getPixel(0, 0) == 0xFF0277BD;
    }

    /**
     * Waits until every hint is clickable, then plays them one by one, clearing the record before
     * each. It clicks the button at the same index as the first hint whose clip is the key's, and
     * fails if no hint plays it.
     */
    private void clickHeard(View root, int[] hints, int[] buttons, String key) {
        for (int hint : hints) waitFor(() -> root.findViewById(hint).hasOnClickListeners());
        for (int i = 0; i < hints.length; i++) {
            played.clear();
            root.findViewById(hints[i]).performClick();
            idle(); // the hint spins while its word plays
            if (heard(key)) {
                played.clear();
                root.findViewById(buttons[i]).performClick();
                return;
            }
        }
        throw new AssertionError("no option sounds like " + key);
    }

    /** Types the text with the card's letter buttons; a text that is not the answer is checked. */
    private static void type(View root, int keyboard, String text, int check) {
        // The letter buttons are built after the card loads, so the test waits for them.
        waitFor(() -> letters(root.findViewById(keyboard)).size() > 0);
        for (char c : text.toCharArray()) letter(root.findViewById(keyboard), c).performClick();
        if (root.findViewById(check).isEnabled()) root.findViewById(check).performClick();
    }

    /** Fills the blanks of the configuration with the word's letters, or with them turned about. */
    private static void complete(View root, int keyboard, Card card, boolean right, int check) {
        String word = source(card.key);
        String conf = card.conf.get(0);
        StringBuilder blanks = new StringBuilder();
        for (int i = 0; i < conf.length(); i++) if (conf.charAt(i) == '_') blanks.append(word.charAt(i));
        String fill = right ? blanks.toString() : new StringBuilder(blanks).reverse().toString();
        // Blanks that read the same reversed, such as "aa", cannot give a wrong answer, so the
        // test fails early on them.
        assertTrue("the blanks offer no wrong answer", right || !fill.equalsIgnoreCase(blanks.toString()));
        waitFor(() -> letters(root.findViewById(keyboard)).size() > 0);
        for (char c : fill.toCharArray()) letter(root.findViewById(keyboard), c).performClick();
        // Only the wrong fill gets a check tap; the right one is left for the card to check.
        if (!right) root.findViewById(check).performClick();
    }

    private static List<View> letters(View keyboard) {
        // Keyboard letters are buttons with no id and exactly one character of text; buttons with
        // an id or with empty text are left out.
        return views(keyboard, v -> v instanceof Button && v.getId() == View.NO_ID && ((Button) v).length() == 1);
    }

    static View letter(View keyboard, char c) {
        for (View v : letters(keyboard)) {
            // Matching ignores case, so a lowercase answer finds an uppercase key.
            if (((Button) v).getText().toString().equalsIgnoreCase(String.valueOf(c))) return v;
        }
        throw new AssertionError("no letter button " + c);
    }

    /** The first shown text view with exactly this text. */
    static View text(View root, String text) {
        List<View> found = views(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first shown, enabled button with exactly this text. */
    static View button(View root, String text) {
        List<View> found = views(root, v -> v instanceof Button && v.isShown() && v.isEnabled()
                && text.contentEquals(((Button) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Walks the tree depth-first, root before children, so the results come in view order.
     */
    static List<View> views(View root, Predicate<View> condition) {
        List<View> found = new ArrayList<>();
        if (condition.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), condition));
            }
        }
        return found;
    }

    /**
     * Plays the lesson's cards to its end card, each question answered right or wrong, each
     * feedback tapped away and each feedback card gone past.
     */
    LessonEndFragment playToEnd(CardLessonActivity lesson, int lessonId, boolean right) {
        // Every question gets the same outcome.
        return playToEnd(lesson, lessonId, card -> right);
    }

    LessonEndFragment playToEnd(CardLessonActivity lesson, int lessonId, Predicate<Card> rightAnswer) {
        View feedback = lesson.findViewById(R.id.feedback_layout);
        for (Card card : LESSONS.get(lessonId)) {
            if (!card.question()) {
                next(lesson);
                continue;
            }
            boolean right = rightAnswer.test(card);
            answer(lesson, card, right);
            // The feedback is tapped only once it is visible and has text; the tap closes it and
            // moves the pager.
            waitFor(() -> feedback.getVisibility() == View.VISIBLE && feedbackText(lesson).length() > 0);
            feedback.performClick();
            idle();
            // A wrong instant answer is followed at once by a word card of its word, which is
            // passed here. Deferred feedback cards are passed by the loop below.
            if (!right && card.instant()) next(lesson);
        }
        while (currentCard(lesson) instanceof TinpalCardFragment) next(lesson);
        assertTrue(currentCard(lesson) instanceof LessonEndFragment);
        return (LessonEndFragment) currentCard(lesson);
    }

    /**
     * Plays the lesson answering every question right or every one wrong, and checks what each
     * answer shows: a right one its feedback and its word's clip, a wrong one the right word and
     * then a feedback card of that word (right after it, or before the end card when the card's
     * feedback comes at the end); each answer moves the pager and the progress bar on.
     */
    void playAndCheck(CardLessonActivity lesson, int lessonId, boolean right) {
        View feedback = lesson.findViewById(R.id.feedback_layout);
        List<String> finalFeedback = new ArrayList<>();
        for (Card card : LESSONS.get(lessonId)) {
            if (!card.question()) {
                next(lesson);
                continue;
            }
            int page = page(lesson);
            // The page and progress are taken before answering, so that the tap can be shown to
            // move both.
            int progress = progress(lesson);
            // Clearing here keeps clips from earlier cards out of heard.
            played.clear();
            answer(lesson, card, right);
            if (right) {
                // A right answer's feedback is already up after the idle inside answer.
                assertEquals(card.type, View.VISIBLE, feedback.getVisibility());
                assertEquals(card.type, lesson.getString(R.string.card_right_answer), feedbackText(lesson));
                assertTrue(card.type + " plays its word", heard(card.key));
            } else {
                // A wrong answer's feedback can come later, so the test polls until it names the
                // right word.
                waitFor(() -> feedback.getVisibility() == View.VISIBLE && showsWord(feedbackText(lesson), card.key));
            }
            feedback.performClick();
            idle();
            assertEquals(card.type, page + 1, page(lesson));
            // the bar fills up one card early, on the last question (the page counted from 1, its max the last page)
            assertTrue(card.type + " moves the progress bar", progress(lesson) > progress || progress == max(lesson));
            // An instant card's feedback card must come next; a deferred one is queued and checked
            // later, in answer order, before the end card.
            if (!right && card.instant()) {
                assertFeedbackCard(lesson, card.key);
            } else if (!right) {
                finalFeedback.add(card.key);
            }
        }
        for (String key : finalFeedback) assertFeedbackCard(lesson, key);
        assertTrue(currentCard(lesson) instanceof LessonEndFragment);
    }

    /** The card on screen is a word card of the given word, and goes on with its next button. */
    private static void assertFeedbackCard(CardLessonActivity lesson, String key) {
        Fragment card = currentCard(lesson);
        assertTrue("a feedback card shows, not " + card, card instanceof TinpalCardFragment);
        // The word card's texts load later, so the test polls until one of them names the word.
        waitFor(() -> showsWord(shownText(card.getView()), key));
        next(lesson);
    }

    /** Whether the text names the word (in either language). */
    static boolean showsWord(String text, String key) {
        // Matching is a case-insensitive substring test in either language, so a longer text that
        // contains the word also matches.
        String lower = text.toLowerCase();
        return lower.contains(source(key).toLowerCase()) || lower.contains(target(key).toLowerCase());
    }

    /** The texts of the shown text views, one after another. */
    static String shownText(View root) {
        StringBuilder text = new StringBuilder();
        // Each shown text view adds its text and a newline, in view order.
        for (View v : views(root, v -> v instanceof TextView && v.isShown())) text.append(((TextView) v).getText()).append('\n');
        return text.toString();
    }
}
