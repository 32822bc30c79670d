/*
 * Stand-in for the Lenguas API server, which cannot be had: the learning side - course
 * enrollment, lessons and their cards, dictionary words and media, the progress saved by
 * saveProgress / saveReview / savePractice with the points, pets, lesson scores and theme
 * constraints computed from it, practice card sets, and the points rankings.
 */
package bo.oei.lenguas.stubserver;

import bo.oei.lenguas.stubserver.LenguasServer.ApiError;
import bo.oei.lenguas.stubserver.LenguasServer.Req;
import bo.oei.lenguas.stubserver.LenguasServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static bo.oei.lenguas.stubserver.LenguasServer.m;
import static bo.oei.lenguas.stubserver.LenguasServer.num;
import static bo.oei.lenguas.stubserver.LenguasServer.str;

final class Learning {
    static final String LESSON = "lesson", REVIEW = "review", PRACTICE = "practice";
    static final int POINTS_PER_RIGHT = 10;
    /** The app starts a practice only with more than 13 cards. */
    static final int PRACTICE_SIZE = 15;
    static final int REVIEW_LESSON_BASE = 1000000;
    /** The app opens the speed practice for a theme id above 1000000: a course's practice theme is 1000000 + its id. */
    static final int PRACTICE_THEME_BASE = 1000000;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> QUICK_TYPES = Arrays.asList("PRMIIAMA", "PRMIIAAM", "PRDEIAAM", "PRSEIAMA",
            "PRSEIAAM", "PRASAUEJ", "PRMAU", "PRCOMFRA");

    /** One saved progress: the words' right/wrong counts, the per-card answers and the points won. */
    static final class Record {
        User user;
        int version;
        Content.Lesson lesson;
        String kind, obs, words, cards, key;
        int right, wrong, points;
        LocalDateTime at = LocalDateTime.now();
        final Map<Integer, Boolean> answers = new LinkedHashMap<>();

        float score() {
            return right + wrong == 0 ? 0f : right / (float) (right + wrong);
        }
    }

    private final LenguasServer server;
    private final Content content;
    final List<Record> records = new ArrayList<>();

    Learning(LenguasServer server, Content content) {
        this.server = server;
        this.content = content;
    }

    void seed(User u, Content.PointSeed p) {
        Record rec = new Record();
        rec.user = u;
        rec.version = p.version;
        rec.kind = p.kind;
        rec.points = p.points;
        rec.right = p.points / POINTS_PER_RIGHT;
        rec.at = LocalDateTime.now().minusDays(p.daysAgo);
        records.add(rec);
    }

    Content.Version version(int id) {
        Content.Version v = content.versions.get(id);
        if (v == null) throw new ApiError(404, "Course not found");
        return v;
    }

    /** The course of a path id that names a course, or else a level (some callers pass a level id). */
    private Content.Version versionOrLevel(Req r) {
        int id = r.intArg(0);
        Content.Level level = content.levels.get(id);
        return content.versions.containsKey(id) || level == null ? version(id) : level.version;
    }

    Object informativeCard(Req r) {
        Content.Tintec t = content.tintecs.get(r.intArg(0));
        if (t == null) throw new ApiError(404, "Informative card not found");
        return content.tintec(t);
    }

    Object courses(Req r) {
        boolean beta = "true".equals(r.query.get("includeBeta"));
        List<Object> list = new ArrayList<>();
        for (Content.Version v : content.versions.values()) {
            if (beta || !"BETA".equals(v.status)) list.add(content.version(v));
        }
        return list;
    }

    Object enrolledCourses(Req r) {
        boolean beta = "true".equals(r.query.get("includeBeta"));
        List<Object> list = new ArrayList<>();
        for (Content.Version v : content.versions.values()) {
            if (r.user.courses.contains(v.id) && (beta || !"BETA".equals(v.status))) list.add(content.version(v));
        }
        return list;
    }

    Object enroll(Req r) {
        Content.Version v = version(num(r.part("course"), "id_version"));
        r.user.courses.add(v.id);
        return m("id_lesson", content.lessonsOf(v).get(0).id, "id_version", v.id, "id_user", r.user.id);
    }

    Object unsubscribe(Req r) {
        Content.Version v = version(num(r.part("course"), "id_version"));
        if (!r.user.courses.remove(v.id)) throw new ApiError(404, "Course not enrolled");
        return LenguasServer.success("Unsubscribed");
    }

    Object scores(Req r) {
        List<Object> list = new ArrayList<>();
        for (int id : r.user.courses) {
            Content.Version v = content.versions.get(id);
            int points = points(r.user, id, null);
            Content.Pet pet = content.pet(points);
            int[] counts = counts(r.user, id);
            list.add(m("language", v.language, "language_image", content.media(v.image), "course_points", points,
                    "pet_name", pet.name, "pet_image", content.media(pet.image), "correctas", counts[0],
                    "incorrectas", counts[1]));
        }
        return list;
    }

    Object levels(Req r) {
        List<Object> list = new ArrayList<>();
        Content.Version v = version(r.intArg(0));
        for (Content.Level l : v.levels) {
            List<Object> themes = new ArrayList<>();
            for (Content.Theme t : l.themes) themes.add(content.theme(t));
            if (l == v.levels.get(v.levels.size() - 1)) themes.add(practiceTheme(v, l));
            list.add(content.level(l, themes));
        }
        return list;
    }

    /** The course's speed-practice theme, last in its last level: it has no lessons and plays the learned cards. */
    private Map<String, Object> practiceTheme(Content.Version v, Content.Level l) {
        return m("id_theme", PRACTICE_THEME_BASE + v.id, "id_level", l.id, "id_version", v.id, "id_language", v.idLanguage,
                "icon_url", content.media("icon.png"), "id_informative_card", null, "informative_card", null,
                "description", "Práctica rápida", "detail", "Responde a tiempo las tarjetas aprendidas");
    }

    /** Whether the user completed a lesson of the course: practice cards come only from completed lessons. */
    private boolean anyCompleted(User u, Content.Version v) {
        for (Content.Lesson s : content.lessonsOf(v)) if (bestScore(u, s) != null) return true;
        return false;
    }

    private Content.Theme theme(int id) {
        Content.Theme t = content.themes.get(id);
        if (t == null) throw new ApiError(404, "Theme not found");
        return t;
    }

    /** The theme's lessons, plus a review lesson (id 1000000 + theme) once one of them is completed. */
    Object lessons(Req r) {
        Content.Theme t = theme(r.intArg(0));
        List<Object> list = new ArrayList<>();
        boolean anyCompleted = false;
        for (Content.Lesson s : t.lessons) {
            list.add(content.lesson(s, false));
            anyCompleted |= bestScore(r.user, s) != null;
        }
        if (anyCompleted) {
            list.add(m("id_lesson", REVIEW_LESSON_BASE + t.id, "id_theme", t.id, "id_template", 0,
                    "position", t.lessons.size() + 1, "icon_url", content.media(t.icon), "description", "Repaso: " + t.description));
        }
        return list;
    }

    Object lessonsDetail(Req r) {
        List<Object> list = new ArrayList<>();
        for (Content.Lesson s : theme(r.intArg(0)).lessons) {
            Float best = bestScore(r.user, s);
            if (best != null) list.add(m("id_lesson", s.id, "score", String.format(Locale.US, "%.2f", best)));
        }
        return list;
    }

    Object lessonCards(Req r) {
        int id = r.intArg(0);
        if (id > REVIEW_LESSON_BASE) {
            Content.Theme t = theme(id - REVIEW_LESSON_BASE);
            List<Content.Card> cards = new ArrayList<>();
            for (Content.Lesson s : t.lessons) if (bestScore(r.user, s) != null) cards.addAll(questions(s.cards));
            return content.cardList(wrongFirst(r.user, cards));
        }
        Content.Lesson s = content.lessons.get(id);
        if (s == null) throw new ApiError(404, "Lesson not found");
        return content.cardList(s.cards);
    }

    /** The trial lesson: the first lesson of a course (id of a course) or of a theme (id of a theme). */
    Object firstLesson(Req r) {
        int id = r.intArg(0);
        Content.Version v = content.versions.get(id);
        Content.Theme t = content.themes.get(id);
        Content.Lesson s = v != null ? content.lessonsOf(v).get(0) : t != null ? t.lessons.get(0) : content.lessons.get(id);
        if (s == null) throw new ApiError(404, "Lesson not found");
        return content.lesson(s, true);
    }

    /**
     * Practice and game sets: question cards of the completed lessons (with wrongFirst, the cards
     * last answered wrong come first), filled up from the rest of the course to PRACTICE_SIZE. A
     * user with no completed lesson gets an empty list. quickFirst puts choice cards first.
     */
    Object practice(Req r, boolean wrongFirst, boolean quickFirst) {
        Content.Version v = version(r.intArg(0));
        List<Content.Card> learned = new ArrayList<>();
        List<Content.Card> rest = new ArrayList<>();
        for (Content.Lesson s : content.lessonsOf(v)) {
            (bestScore(r.user, s) != null ? learned : rest).addAll(questions(s.cards));
        }
        if (learned.isEmpty()) return new ArrayList<>();
        Random random = new Random(r.user.id * 31L + records.size());
        Collections.shuffle(learned, random);
        if (wrongFirst) learned = wrongFirst(r.user, learned);
        Collections.shuffle(rest, random);
        learned.addAll(rest);
        List<Content.Card> set = new ArrayList<>(learned.subList(0, Math.min(PRACTICE_SIZE, learned.size())));
        if (quickFirst) set.sort((a, b) -> Boolean.compare(!QUICK_TYPES.contains(a.type), !QUICK_TYPES.contains(b.type)));
        return content.cardList(set);
    }

    private static List<Content.Card> questions(List<Content.Card> cards) {
        List<Content.Card> list = new ArrayList<>();
        for (Content.Card c : cards) if (c.isQuestion()) list.add(c);
        return list;
    }

    private List<Content.Card> wrongFirst(User u, List<Content.Card> cards) {
        Map<Integer, Boolean> last = lastAnswers(u);
        List<Content.Card> wrong = new ArrayList<>();
        List<Content.Card> other = new ArrayList<>();
        for (Content.Card c : cards) (Boolean.FALSE.equals(last.get(c.id)) ? wrong : other).add(c);
        wrong.addAll(other);
        return wrong;
    }

    private Map<Integer, Boolean> lastAnswers(User u) {
        Map<Integer, Boolean> last = new LinkedHashMap<>();
        for (Record rec : records) if (rec.user == u) last.putAll(rec.answers);
        return last;
    }

    Object languagePet(Req r) {
        Content.Version v = version(r.intArg(0));
        int points = points(r.user, v.id, null);
        Content.Pet pet = content.pet(points);
        int[] counts = counts(r.user, v.id);
        return m("correctas", counts[0], "incorrectas", counts[1], "course_points", points,
                "current_pet_image", content.media(pet.image), "current_pet_name", pet.name,
                "next_pet_points", content.nextPetPoints(points));
    }

    Object themesDetail(Req r) {
        List<Object> list = new ArrayList<>();
        for (Content.Theme t : content.themesOf(versionOrLevel(r))) {
            list.add(m("id_theme", t.id, "lesson_count", t.lessons.size(), "completed_lessons", completed(r.user, t)));
        }
        list.add(m("id_theme", PRACTICE_THEME_BASE + versionOrLevel(r).id, "lesson_count", 0, "completed_lessons", 0));
        return list;
    }

    /** A theme is enabled when it is the course's first, or when every lesson of the theme before it is completed. */
    Object themeConstraints(Req r) {
        Map<String, Object> constraints = new LinkedHashMap<>();
        Content.Theme previous = null;
        boolean enabled = true;
        for (Content.Theme t : content.themesOf(versionOrLevel(r))) {
            enabled = previous == null || enabled && completed(r.user, previous) == previous.lessons.size();
            constraints.put(String.valueOf(t.id), enabled);
            previous = t;
        }
        constraints.put(String.valueOf(PRACTICE_THEME_BASE + versionOrLevel(r).id), anyCompleted(r.user, versionOrLevel(r)));
        return m("constraints", constraints);
    }

    private int completed(User u, Content.Theme t) {
        int done = 0;
        for (Content.Lesson s : t.lessons) if (bestScore(u, s) != null) done++;
        return done;
    }

    private Float bestScore(User u, Content.Lesson s) {
        Float best = null;
        for (Record rec : records) {
            if (rec.user == u && rec.lesson == s && (best == null || rec.score() > best)) best = rec.score();
        }
        return best;
    }

    /**
     * Stores a progress. words is "<word>:<right>:<wrong>|..." and gives POINTS_PER_RIGHT points per
     * right answer; cards ("<idLessonCard>:<answer>:<1|0>|..." or a JSON array of {idLessonCard,
     * answer, isCorrect}) gives the per-card answers. A lesson progress must name a lesson of the course.
     */
    Object save(Req r, String kind) {
        JsonObject p = r.part("progress");
        Record rec = new Record();
        rec.user = r.user;
        rec.kind = kind;
        rec.version = num(p, "id_version");
        if (!content.versions.containsKey(rec.version)) {
            throw new ApiError(422, "Validation failed").detail(m("id_version", "unknown course"));
        }
        if (!r.user.courses.contains(rec.version)) throw new ApiError(403, "User is not enrolled in this course");
        if (LESSON.equals(kind)) {
            rec.lesson = content.lessons.get(num(p, "id_lesson"));
            if (rec.lesson == null || rec.lesson.theme.level.version.id != rec.version) {
                throw new ApiError(422, "Validation failed").detail(m("id_lesson", "not a lesson of this course"));
            }
        }
        rec.obs = str(p, "obs");
        rec.words = str(p, "words");
        rec.cards = str(p, "cards");
        rec.key = str(p, "key");
        try {
            for (String entry : rec.words == null ? new String[0] : rec.words.split("\\|")) {
                if (entry.isEmpty()) continue;
                String[] parts = entry.split(":");
                rec.right += Integer.parseInt(parts[parts.length - 2]);
                rec.wrong += Integer.parseInt(parts[parts.length - 1]);
            }
            parseAnswers(rec.cards, rec.answers);
        } catch (RuntimeException e) {
            throw new ApiError(422, "Validation failed").detail(m("words", "malformed progress: " + e.getMessage()));
        }
        int before = points(r.user, rec.version, null);
        rec.points = rec.right * POINTS_PER_RIGHT;
        records.add(rec);
        int after = before + rec.points;
        boolean newPet = content.petIndex(after) > content.petIndex(before);
        Content.Pet pet = content.pet(after);
        return m("new_points", rec.points, "is_new_pet", newPet, "new_pet", newPet ? content.media(pet.image) : "",
                "new_pet_name", newPet ? pet.name : "", "correctas", String.valueOf(rec.right),
                "incorrectas", String.valueOf(rec.wrong));
    }

    /** Reads "<id>:<answer>:<1|0>|..." or [{"idLessonCard", "answer", "isCorrect"}] into id -> correct. */
    static void parseAnswers(String cards, Map<Integer, Boolean> into) {
        if (cards == null) return;
        if (cards.startsWith("[")) {
            JsonArray array = new JsonParser().parse(cards).getAsJsonArray();
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                into.put(o.get("idLessonCard").getAsInt(), o.has("isCorrect") && o.get("isCorrect").getAsBoolean());
            }
            return;
        }
        for (String entry : cards.split("\\|")) {
            if (entry.isEmpty()) continue;
            String flag = entry.substring(entry.lastIndexOf(':') + 1);
            into.put(Integer.parseInt(entry.substring(0, entry.indexOf(':'))), flag.equals("1") || flag.equals("true"));
        }
    }

    /** Points of a user in a course since a moment (null = all time); kinds limit the record kinds. */
    int points(User u, int version, LocalDateTime since, String... kinds) {
        int total = 0;
        for (Record rec : records) {
            if (rec.user == u && rec.version == version && (since == null || !rec.at.isBefore(since))
                    && (kinds.length == 0 || Arrays.asList(kinds).contains(rec.kind))) {
                total += rec.points;
            }
        }
        return total;
    }

    private int[] counts(User u, int version) {
        int[] counts = new int[2];
        for (Record rec : records) {
            if (rec.user == u && rec.version == version) {
                counts[0] += rec.right;
                counts[1] += rec.wrong;
            }
        }
        return counts;
    }

    /** day = today, week = the last 7 days, month = the last 30 days, anything else = all time. */
    static LocalDateTime since(String interval) {
        LocalDateTime today = LocalDate.now().atStartOfDay();
        if ("day".equals(interval)) return today;
        if ("week".equals(interval)) return today.minusDays(6);
        if ("month".equals(interval)) return today.minusDays(29);
        return null;
    }

    Object globalRanking(Req r) {
        Content.Version v = version(r.intArg(0));
        List<User> participants = new ArrayList<>();
        for (User u : server.users.values()) {
            if (u.courses.contains(v.id) || points(u, v.id, null) > 0) participants.add(u);
        }
        return ranking(participants, v.id, r.query.get("interval"), r.user);
    }

    /** A RankingSelf over the given users, by their points in the course within the interval. */
    Map<String, Object> ranking(Collection<User> users, int version, String interval, User self) {
        LocalDateTime since = since(interval);
        List<User> sorted = new ArrayList<>(users);
        Map<User, Integer> points = new LinkedHashMap<>();
        int sum = 0;
        for (User u : sorted) {
            points.put(u, points(u, version, since));
            sum += points.get(u);
        }
        sorted.sort((a, b) -> points.get(a).equals(points.get(b)) ? a.alias.compareToIgnoreCase(b.alias)
                : points.get(b) - points.get(a));
        List<Object> rows = new ArrayList<>();
        for (User u : sorted) {
            rows.add(m("name", u.alias, "points", points.get(u), "self", u == self,
                    "pet_file", content.media(content.pet(points(u, version, null)).image)));
        }
        int position = sorted.indexOf(self) + 1;
        return m("self_position", position, "self_points", position == 0 ? 0 : points.get(self),
                "average", sorted.isEmpty() ? 0 : Math.round(sum / (float) sorted.size()), "total_users", sorted.size(),
                "ranking", m("data", rows));
    }

    Object dictionaryWords(Req r) {
        List<String> w = content.findWord(r.arg(0));
        List<Object> list = new ArrayList<>();
        if (w != null) list.add(content.word(w));
        return list;
    }

    Object medias(Req r) {
        List<String> w = content.findWord(r.arg(0));
        List<Object> list = new ArrayList<>();
        if (w != null) list.add(m("id_dictionary_word", w.get(0), "path", content.media("word.png")));
        return list;
    }

    Object audio(Req r) {
        List<String> w = content.findWord(r.arg(0));
        if (w == null) throw new ApiError(404, "Word not found");
        return m("id_dictionary_word", w.get(0), "path", content.media("tone.wav"));
    }

    /** Per level of the course, per skill: question cards of the level and how many the user answered right. */
    List<Object> skills(User u, Content.Version v) {
        Map<Integer, Boolean> everRight = new LinkedHashMap<>();
        for (Record rec : records) {
            if (rec.user != u) continue;
            for (Map.Entry<Integer, Boolean> e : rec.answers.entrySet()) if (e.getValue()) everRight.put(e.getKey(), true);
        }
        List<Object> list = new ArrayList<>();
        for (Content.Level l : v.levels) {
            Map<String, int[]> bySkill = new LinkedHashMap<>();
            for (Content.Theme t : l.themes) {
                for (Content.Lesson s : t.lessons) {
                    for (Content.Card c : questions(s.cards)) {
                        int[] count = bySkill.computeIfAbsent(Content.skillOf(c.type), k -> new int[2]);
                        count[1]++;
                        if (everRight.containsKey(c.id)) count[0]++;
                    }
                }
            }
            for (Map.Entry<String, int[]> e : bySkill.entrySet()) {
                list.add(m("id_level", l.id, "level", l.description, "completed", e.getValue()[0],
                        "total", e.getValue()[1], "cat_skill_type", e.getKey()));
            }
        }
        return list;
    }

    /** The user's lesson attempts in a course, newest first. */
    List<Object> lessonAttempts(User u, int version) {
        List<Object> list = new ArrayList<>();
        for (Record rec : records) {
            if (rec.user == u && rec.version == version && rec.lesson != null) {
                list.add(0, m("lesson", rec.lesson.description, "attempt_date", rec.at.format(DATE_TIME), "score", rec.score()));
            }
        }
        return list;
    }

    List<Map<String, Object>> records(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Record rec : records) {
            if (rec.user != u) continue;
            list.add(m("kind", rec.kind, "id_version", rec.version, "id_lesson", rec.lesson == null ? null : rec.lesson.id,
                    "obs", rec.obs, "words", rec.words, "cards", rec.cards, "key", rec.key, "right", rec.right, "wrong", rec.wrong,
                    "points", rec.points, "answers", new LinkedHashMap<>(rec.answers), "at", rec.at.format(DATE_TIME)));
        }
        return list;
    }
}
