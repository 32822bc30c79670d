/*
 * Stand-in for the Lenguas API server, which cannot be had: the course content it serves
 * (courses, levels, themes, lessons, lesson cards, dictionary words and their media, informative
 * cards, clubs, organizations and tournaments), read from the one data file lenguas-data.json and
 * shaped into the JSON the app's models read.
 */
package bo.oei.lenguas.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bo.oei.lenguas.stubserver.LenguasServer.m;

final class Content {
    /** Card types that only show content; every other type asks a question. */
    static final List<String> INFO_TYPES = Arrays.asList("TINTEC", "TINPAL");
    static final String RESOURCE_DIR = "stubs/server/resources";

    static class Data {
        List<Pet> pets;
        List<Tintec> informativeCards;
        List<Version> versions;
        List<Icon> clubIcons;
        List<Org> organizations;
        List<ClubSeed> clubs;
        List<UserSeed> users;
        List<Tour> tournaments;
    }

    static class Pet { int points; String name; String image; }
    static class Tintec { int id; int idLanguage; String description; String body; }
    static class Icon { int id; String image; }
    static class Org { int id; String name; String description; String type; String municipioCode; String municipio; String image; }

    static class Version {
        int id; int idLanguage; String language; String detail; String status; String color; String image;
        int dictionary; int dictionaryVersion; List<List<String>> words; List<Level> levels;
    }

    static class Level { int id; String description; List<Theme> themes; transient Version version; transient int position; }

    static class Theme {
        int id; String description; String detail; String icon; Integer informativeCard; List<Lesson> lessons;
        transient Level level;
    }

    static class Lesson {
        int id; String description; int template; String icon; List<Card> cards;
        transient Theme theme; transient int position;
    }

    static class Card {
        String type; String key; String fb; List<String> opt; List<String> conf; boolean img;
        transient int id; transient Lesson lesson;

        boolean isQuestion() {
            return !INFO_TYPES.contains(type);
        }
    }

    static class ClubSeed {
        int id; String name; String description; String type; int version; int image; Integer organization;
        String admin; List<String> members;
    }

    static class PointSeed { int version; int daysAgo; int points; String kind; }
    static class RoundSeed { int round; int points; int attempts; }

    static class UserSeed {
        String email; String password; String name; String last; String alias; String gender; String birthDate;
        String ci; List<Integer> courses; List<PointSeed> points; List<RoundSeed> rounds;
    }

    static class Round { int id; int maxAttempts; transient Tour tour; }

    static class Tour {
        int id; int version; String name; String description; String prize; String banner; String type; String level;
        String prizeType; int start; int end; int cardsPerRound; int lessonCardPoints; int lessonPointsRequirement;
        int practicePointsRequirement; boolean requireCi; List<Integer> themes; List<Integer> clubs; List<Round> rounds;
    }

    final Data data;
    final Map<Integer, Version> versions = new LinkedHashMap<>();
    final Map<Integer, Level> levels = new LinkedHashMap<>();
    final Map<Integer, Theme> themes = new LinkedHashMap<>();
    final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<String, List<String>> words = new LinkedHashMap<>();
    final Map<Integer, Tintec> tintecs = new LinkedHashMap<>();
    final Map<Integer, Icon> icons = new LinkedHashMap<>();
    final Map<Integer, Org> orgs = new LinkedHashMap<>();
    final Map<Integer, Tour> tours = new LinkedHashMap<>();
    final Map<Integer, Round> rounds = new LinkedHashMap<>();
    String baseUrl = "";

    Content() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        byte[] json = resource("lenguas-data.json");
        if (json == null) {
            throw new IllegalStateException("lenguas-data.json is neither on the class path nor in "
                    + System.getProperty("lenguas.stub.resources", RESOURCE_DIR));
        }
        data = gson.fromJson(new String(json, StandardCharsets.UTF_8), Data.class);
        for (Version v : data.versions) {
            versions.put(v.id, v);
            for (List<String> w : v.words) words.put(w.get(0), w);
            int lp = 0;
            for (Level l : v.levels) {
                l.version = v;
                l.position = ++lp;
                levels.put(l.id, l);
                for (Theme t : l.themes) {
                    t.level = l;
                    themes.put(t.id, t);
                    int sp = 0;
                    for (Lesson s : t.lessons) {
                        s.theme = t;
                        s.position = ++sp;
                        lessons.put(s.id, s);
                        int cp = 0;
                        for (Card c : s.cards) {
                            c.lesson = s;
                            c.id = s.id * 100 + (++cp);
                            cards.put(c.id, c);
                        }
                    }
                }
            }
        }
        for (Tintec t : data.informativeCards) tintecs.put(t.id, t);
        for (Icon i : data.clubIcons) icons.put(i.id, i);
        for (Org o : data.organizations) orgs.put(o.id, o);
        for (Tour t : data.tournaments) {
            tours.put(t.id, t);
            for (Round r : t.rounds) {
                r.tour = t;
                rounds.put(r.id, r);
            }
        }
    }

    /** Reads a file of stubs/server/resources from the class path, else from the working tree. */
    static byte[] resource(String name) {
        try (InputStream in = openResource(name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    private static InputStream openResource(String name) throws IOException {
        InputStream in = Content.class.getResourceAsStream("/" + name);
        if (in != null) return in;
        File file = new File(System.getProperty("lenguas.stub.resources", RESOURCE_DIR), name);
        return file.isFile() ? new FileInputStream(file) : null;
    }

    String media(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "media/" + name;
    }

    List<Lesson> lessonsOf(Version v) {
        List<Lesson> list = new ArrayList<>();
        for (Level l : v.levels) for (Theme t : l.themes) list.addAll(t.lessons);
        return list;
    }

    List<Theme> themesOf(Version v) {
        List<Theme> list = new ArrayList<>();
        for (Level l : v.levels) list.addAll(l.themes);
        return list;
    }

    Map<String, Object> version(Version v) {
        return m("id_version", v.id, "language", v.language, "detail", v.detail, "cat_version_status", v.status,
                "color", v.color, "path", media(v.image), "dictionary", v.dictionary,
                "dictionary_version", v.dictionaryVersion);
    }

    Map<String, Object> level(Level l, List<Object> themeList) {
        return m("id_level", l.id, "id_version", l.version.id, "id_language", l.version.idLanguage,
                "description", l.description, "position", l.position, "themes", m("data", themeList));
    }

    Map<String, Object> theme(Theme t) {
        Tintec info = t.informativeCard == null ? null : tintecs.get(t.informativeCard);
        return m("id_theme", t.id, "id_level", t.level.id, "id_version", t.level.version.id,
                "id_language", t.level.version.idLanguage, "icon_url", media(t.icon),
                "id_informative_card", t.informativeCard, "informative_card", info == null ? null : info.description,
                "description", t.description, "detail", t.detail);
    }

    Map<String, Object> lesson(Lesson s, boolean withCards) {
        Map<String, Object> json = m("id_lesson", s.id, "id_theme", s.theme.id, "id_template", s.template,
                "position", s.position, "icon_url", media(s.icon), "description", s.description);
        if (withCards) json.put("lessonCards", m("data", cardList(s.cards)));
        return json;
    }

    List<Object> cardList(List<Card> list) {
        List<Object> out = new ArrayList<>();
        for (Card c : list) out.add(card(c));
        return out;
    }

    /** A LessonCard: options and configurations numbered from 1, as the card fragments read them. */
    Map<String, Object> card(Card c) {
        boolean tintec = "TINTEC".equals(c.type);
        List<String> word = words.get(c.key);
        String instance = tintec ? "TINTEC" : word != null && word.get(1).contains(" ") ? "FRASE" : "PALABRA";
        Map<String, Object> json = m("id_lesson_card", c.id, "id_lesson", c.lesson.id, "id_card", c.id,
                "cat_card_type", c.type, "cat_word_instance", instance,
                "cat_feedback_conf", c.fb == null ? "INSTAN" : c.fb, "id_key_item", c.key,
                "configured", c.conf != null, "cat_key_item_type", tintec ? "TINTEC" : "PALABRA", "with_image", c.img);
        for (int i = 0; c.opt != null && i < c.opt.size(); i++) json.put("option_dict_word_" + (i + 1), c.opt.get(i));
        for (int i = 0; c.conf != null && i < c.conf.size(); i++) json.put("configuration_" + (i + 1), c.conf.get(i));
        return json;
    }

    Map<String, Object> word(List<String> w) {
        return m("id_dictionary_word", w.get(0), "grapheme_source", w.get(1), "grapheme_target", w.get(2),
                "meaning_source", w.get(3), "meaning_target", w.get(4), "audio_required", true, "image_required", true);
    }

    /** Finds a word by its id, else by its source or target grapheme (case-insensitive). */
    List<String> findWord(String query) {
        List<String> w = words.get(query);
        if (w != null) return w;
        for (List<String> candidate : words.values()) {
            if (candidate.get(1).equalsIgnoreCase(query) || candidate.get(2).equalsIgnoreCase(query)) return candidate;
        }
        return null;
    }

    Map<String, Object> tintec(Tintec t) {
        return m("id_informative_card", t.id, "id_language", t.idLanguage, "description", t.description, "body", t.body);
    }

    Map<String, Object> organization(Org o) {
        return m("id_organization", o.id, "name", o.name, "description", o.description, "cat_organization_type", o.type,
                "cat_municipio", o.municipioCode, "municipio", o.municipio, "image_url", media(o.image));
    }

    /** Index of the pet reached with the given points: the last whose threshold is not above them. */
    int petIndex(int points) {
        int index = 0;
        for (int i = 0; i < data.pets.size(); i++) if (points >= data.pets.get(i).points) index = i;
        return index;
    }

    Pet pet(int points) {
        return data.pets.get(petIndex(points));
    }

    /** Points of the next pet, or of the last pet once it is reached. */
    int nextPetPoints(int points) {
        int index = petIndex(points);
        return data.pets.get(Math.min(index + 1, data.pets.size() - 1)).points;
    }

    static String skillOf(String cardType) {
        switch (cardType) {
            case "PRASAUEJ": case "PRMAU": case "LCDICFRA": case "PRMIIAMA":
                return "AUDITIVA";
            case "PRTRTEAM": case "PRTRTEMA": case "PRCOMPAL": case "LCCOMFRA": case "LCTRFRA": case "PRARFRA":
                return "ESCRITURA";
            default:
                return "LECTURA";
        }
    }

    static String utf8(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) > 0; ) sb.append(buffer, 0, n);
        return sb.toString();
    }
}
