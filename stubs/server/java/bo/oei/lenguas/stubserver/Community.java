/*
 * Stand-in for the Lenguas API server, which cannot be had: the community side - clubs (create,
 * invitation token, join, quit, members, member statistics, removal), organizations and their
 * rankings, and tournaments (lists by date, enrollment with CI and points requirements, rounds
 * with attempts, round keys, round cards, round scoring and the tournament rankings).
 */
package bo.oei.lenguas.stubserver;

import bo.oei.lenguas.stubserver.LenguasServer.ApiError;
import bo.oei.lenguas.stubserver.LenguasServer.Req;
import bo.oei.lenguas.stubserver.LenguasServer.User;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static bo.oei.lenguas.stubserver.LenguasServer.m;
import static bo.oei.lenguas.stubserver.LenguasServer.num;
import static bo.oei.lenguas.stubserver.LenguasServer.str;
import static bo.oei.lenguas.stubserver.LenguasServer.success;

final class Community {
    static final int RANKING_PAGE_SIZE = 10;

    static final class Club {
        int id, version, image;
        String name, description, type, token;
        Integer organization;
        User admin;
        final List<User> members = new ArrayList<>();
    }

    /** A user's place in one round of a tournament: attempts used, best points, issued keys. */
    static final class RoundUser {
        int id, attempts, points;
        User user;
        Content.Round round;
        final Map<String, Attempt> keys = new LinkedHashMap<>();
    }

    static final class Attempt {
        List<Content.Card> cards;
        boolean started, saved;
    }

    private final LenguasServer server;
    private final Content content;
    private final Learning learning;
    final Map<Integer, Club> clubs = new LinkedHashMap<>();
    final List<RoundUser> roundUsers = new ArrayList<>();
    private int nextClubId = 950, nextRoundUserId = 1001;

    Community(LenguasServer server, Content content, Learning learning) {
        this.server = server;
        this.content = content;
        this.learning = learning;
        for (Content.ClubSeed s : content.data.clubs) {
            Club c = new Club();
            c.id = s.id;
            c.name = s.name;
            c.description = s.description;
            c.type = s.type;
            c.version = s.version;
            c.image = s.image;
            c.organization = s.organization;
            c.admin = server.userByEmail(s.admin);
            for (String email : s.members) c.members.add(server.userByEmail(email));
            clubs.put(c.id, c);
        }
        for (Content.UserSeed s : content.data.users) {
            for (Content.RoundSeed rs : s.rounds) {
                Content.Round round = content.rounds.get(rs.round);
                for (RoundUser ru : enroll(server.userByEmail(s.email), round.tour)) {
                    if (ru.round == round) {
                        ru.points = rs.points;
                        ru.attempts = rs.attempts;
                    }
                }
            }
        }
    }

    List<Integer> clubIds(User u) {
        List<Integer> ids = new ArrayList<>();
        for (Club c : clubs.values()) if (c.members.contains(u)) ids.add(c.id);
        return ids;
    }

    // ---- Clubs ----

    private Club club(int id) {
        Club c = clubs.get(id);
        if (c == null) throw new ApiError(404, "Club not found");
        return c;
    }

    private Club memberClub(Req r) {
        Club c = club(r.intArg(0));
        if (!c.members.contains(r.user)) throw new ApiError(403, "You are not a member of this club");
        return c;
    }

    private Map<String, Object> clubJson(Club c, User u) {
        Map<String, Object> json = m("id", c.id, "name", c.name, "description", c.description, "cat_club_type", c.type,
                "members", c.members.size(), "id_image", c.image, "image_path", iconUrl(c.image), "admin", c.admin == u,
                "language", content.versions.get(c.version).language, "in_tournament", inTournament(c));
        if (c.organization != null) json.put("organization", m("data", content.organization(content.orgs.get(c.organization))));
        return json;
    }

    private String iconUrl(int idImage) {
        Content.Icon icon = content.icons.get(idImage);
        return icon == null ? "" : content.media(icon.image);
    }

    /** A club takes part in a tournament that is running or about to start. */
    private boolean inTournament(Club c) {
        for (Content.Tour t : content.tours.values()) {
            if (t.clubs.contains(c.id) && !"previous".equals(status(t))) return true;
        }
        return false;
    }

    Object createClub(Req r) {
        JsonObject b = r.part("club");
        Map<String, Object> errors = new LinkedHashMap<>();
        int version = num(b, "id_version"), image = num(b, "id_image");
        if (!content.versions.containsKey(version)) errors.put("id_version", "unknown course");
        if (!content.icons.containsKey(image)) errors.put("id_image", "unknown icon");
        if (str(b, "name") == null) errors.put("name", "required");
        if (str(b, "description") == null) errors.put("description", "required");
        if (!errors.isEmpty()) throw new ApiError(422, "Validation failed").detail(errors);
        Club c = new Club();
        c.id = nextClubId++;
        c.version = version;
        c.image = image;
        c.name = str(b, "name");
        c.description = str(b, "description");
        c.type = str(b, "cat_club_type") == null ? "PRIVATE" : str(b, "cat_club_type");
        c.admin = r.user;
        c.members.add(r.user);
        clubs.put(c.id, c);
        r.status = 201;
        return clubJson(c, r.user);
    }

    /** A private club without organization, made directly (for tests); the admin is its first member. */
    Club addClub(User admin, String name, int version) {
        Club c = new Club();
        c.id = nextClubId++;
        c.version = version;
        c.image = content.icons.keySet().iterator().next();
        c.name = name;
        c.description = name;
        c.type = "PRIVATE";
        c.admin = admin;
        c.members.add(admin);
        clubs.put(c.id, c);
        return c;
    }

    Object invitation(Req r) {
        return m("token", token(memberClub(r)));
    }

    /** The club's invitation code, made on first use. */
    String token(Club c) {
        if (c.token == null) c.token = LenguasServer.randomHex(4).toUpperCase(Locale.ROOT);
        return c.token;
    }

    /** 404 for a token no club has; joined false when the user already belongs to the club. */
    Object join(Req r) {
        String token = str(r.part("club"), "token");
        for (Club c : clubs.values()) {
            if (c.token != null && c.token.equalsIgnoreCase(String.valueOf(token))) {
                boolean joined = !c.members.contains(r.user);
                if (joined) c.members.add(r.user);
                return m("joined", joined, "academin", "ACADEMIC".equals(c.type), "club", clubJson(c, r.user));
            }
        }
        throw new ApiError(404, "Club not found");
    }

    /** The app shows its admin message for a 403 and its tournament message for a 404. */
    Object quit(Req r) {
        Club c = club(r.intArg(0));
        if (!c.members.contains(r.user)) throw new ApiError(404, "Club not found");
        if (c.admin == r.user) throw new ApiError(403, "The club admin cannot leave the club");
        if (inTournament(c)) throw new ApiError(404, "The club is taking part in a tournament");
        c.members.remove(r.user);
        return success("You left the club");
    }

    Object clubs(Req r) {
        List<Object> list = new ArrayList<>();
        for (Club c : clubs.values()) if (c.members.contains(r.user)) list.add(clubJson(c, r.user));
        return list;
    }

    Object members(Req r) {
        Club c = memberClub(r);
        List<User> sorted = new ArrayList<>(c.members);
        sorted.sort((a, b) -> learning.points(b, c.version, null) - learning.points(a, c.version, null));
        List<Object> list = new ArrayList<>();
        for (User u : sorted) {
            int points = learning.points(u, c.version, null);
            list.add(m("id", u.id, "name", u.fullName(), "admin", c.admin == u, "alias", u.alias,
                    "pet_file", content.media(content.pet(points).image), "points", points));
        }
        return list;
    }

    private User member(Club c, int idUser) {
        User u = server.users.get(idUser);
        if (u == null || !c.members.contains(u)) throw new ApiError(404, "Member not found");
        return u;
    }

    /** Per course of the member (the club's course first): points, pet and, with include=skills, skills per level. */
    Object memberStatistics(Req r) {
        Club c = memberClub(r);
        User target = member(c, r.intArg(1));
        Set<Integer> versions = new LinkedHashSet<>();
        versions.add(c.version);
        versions.addAll(target.courses);
        boolean skills = String.valueOf(r.query.get("include")).contains("skills");
        List<Object> list = new ArrayList<>();
        for (int id : versions) {
            Content.Version v = content.versions.get(id);
            int points = learning.points(target, id, null);
            Content.Pet pet = content.pet(points);
            Map<String, Object> json = m("id_version", id, "id_user", target.id, "points", points, "language", v.language,
                    "course", v.detail, "pet_level", pet.name, "pet_image", content.media(pet.image));
            if (skills) json.put("skills", m("data", learning.skills(target, v)));
            list.add(json);
        }
        return list;
    }

    Object lessonStatistics(Req r) {
        Club c = memberClub(r);
        User target = member(c, r.intArg(1));
        return learning.lessonAttempts(target, learning.version(r.intArg(2)).id);
    }

    Object removeMember(Req r) {
        Club c = club(r.intArg(0));
        if (c.admin != r.user) throw new ApiError(403, "Only the club admin can remove members");
        User target = member(c, r.intArg(1));
        if (target == c.admin) throw new ApiError(403, "The club admin cannot be removed");
        c.members.remove(target);
        return success("Member removed");
    }

    Object clubRanking(Req r) {
        Club c = memberClub(r);
        return learning.ranking(c.members, c.version, r.query.get("interval"), r.user);
    }

    Object icons(Req r) {
        List<Object> list = new ArrayList<>();
        for (Content.Icon i : content.icons.values()) list.add(m("id_image", i.id, "image_path", content.media(i.image)));
        return list;
    }

    /** Average of the members' points in the club's course. */
    private int clubAverage(Club c) {
        int sum = 0;
        for (User u : c.members) sum += learning.points(u, c.version, null);
        return c.members.isEmpty() ? 0 : Math.round(sum / (float) c.members.size());
    }

    Object organizationsRanking(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Content.Org o : content.orgs.values()) {
            int sum = 0, count = 0;
            for (Club c : clubs.values()) {
                if (!Integer.valueOf(o.id).equals(c.organization)) continue;
                for (User u : c.members) sum += learning.points(u, c.version, null);
                count += c.members.size();
            }
            list.add(m("name", o.name, "average", count == 0 ? 0 : Math.round(sum / (float) count), "image_path", content.media(o.image)));
        }
        return sortByAverage(list, "average");
    }

    Object organizationClubsRanking(Req r) {
        Content.Org o = content.orgs.get(r.intArg(0));
        if (o == null) throw new ApiError(404, "Organization not found");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Club c : clubs.values()) {
            if (Integer.valueOf(o.id).equals(c.organization)) {
                list.add(m("id_club", c.id, "name", c.name, "average", clubAverage(c), "image_path", iconUrl(c.image)));
            }
        }
        return sortByAverage(list, "average");
    }

    private static List<Map<String, Object>> sortByAverage(List<Map<String, Object>> list, String key) {
        list.sort((a, b) -> (Integer) b.get(key) - (Integer) a.get(key));
        return list;
    }

    // ---- Tournaments ----

    private Content.Tour tour(int id) {
        Content.Tour t = content.tours.get(id);
        if (t == null) throw new ApiError(404, "Tournament not found");
        return t;
    }

    static String status(Content.Tour t) {
        LocalDate today = LocalDate.now();
        if (today.isBefore(today.plusDays(t.start))) return "soon";
        if (today.isAfter(today.plusDays(t.end))) return "previous";
        return "current";
    }

    private List<RoundUser> roundsOf(User u, Content.Tour t) {
        List<RoundUser> list = new ArrayList<>();
        for (RoundUser ru : roundUsers) if (ru.user == u && ru.round.tour == t) list.add(ru);
        return list;
    }

    private List<User> participants(Content.Tour t) {
        Set<User> users = new LinkedHashSet<>();
        for (RoundUser ru : roundUsers) if (ru.round.tour == t) users.add(ru.user);
        return new ArrayList<>(users);
    }

    private List<RoundUser> enroll(User u, Content.Tour t) {
        List<RoundUser> list = roundsOf(u, t);
        if (!list.isEmpty()) return list;
        for (Content.Round round : t.rounds) {
            RoundUser ru = new RoundUser();
            ru.id = nextRoundUserId++;
            ru.user = u;
            ru.round = round;
            roundUsers.add(ru);
            list.add(ru);
        }
        return list;
    }

    private Map<String, Object> tourJson(Content.Tour t, User u) {
        LocalDate today = LocalDate.now();
        return m("id_tournament", t.id, "language", content.versions.get(t.version).language, "name", t.name,
                "description", t.description, "prize", t.prize, "banner", content.media(t.banner), "status", status(t),
                "start_date", today.plusDays(t.start).toString(), "expiration_date", today.plusDays(t.end).toString(),
                "system_date", today.toString(), "cat_tournament_type", t.type, "cat_tournament_level", t.level,
                "cat_prize_type", t.prizeType, "user_active", !roundsOf(u, t).isEmpty(), "cards_per_round", t.cardsPerRound,
                "lesson_card_points", t.lessonCardPoints, "user_count", participants(t).size(),
                "lesson_points_requirement", t.lessonPointsRequirement,
                "practice_points_requirement", t.practicePointsRequirement, "require_ci", t.requireCi);
    }

    private static Map<String, Object> roundJson(RoundUser ru) {
        Content.Tour t = ru.round.tour;
        return m("id", ru.id, "id_round", ru.round.id, "attempts", ru.attempts, "points", ru.points,
                "max_attempts", ru.round.maxAttempts, "max_points", t.cardsPerRound * t.lessonCardPoints);
    }

    private static List<Object> roundList(List<RoundUser> list) {
        List<Object> out = new ArrayList<>();
        for (RoundUser ru : list) out.add(roundJson(ru));
        return out;
    }

    Object tournaments(Req r) {
        String type = r.arg(0);
        if (!type.equals("current") && !type.equals("previous") && !type.equals("soon")) {
            throw new ApiError(404, "Unknown tournament list");
        }
        List<Object> list = new ArrayList<>();
        for (Content.Tour t : content.tours.values()) if (status(t).equals(type)) list.add(tourJson(t, r.user));
        return list;
    }

    private static void requireOpen(Content.Tour t) {
        if (status(t).equals("previous")) throw new ApiError(403, "Tournament closed by the admin");
        if (status(t).equals("soon")) throw new ApiError(403, "Tournament not opened yet by the admin");
    }

    /**
     * Checks, in order: tournament running (403 "...admin"), CI when required (422), lesson and
     * practice points requirements (403 with detail of the user's points for each unmet one).
     */
    Object enrollTournament(Req r) {
        Content.Tour t = tour(num(r.part("tournament"), "id_tournament"));
        if (!roundsOf(r.user, t).isEmpty()) return roundList(roundsOf(r.user, t));
        requireOpen(t);
        if (t.requireCi && r.user.ci == null) {
            throw new ApiError(422, "The tournament requires a CI").detail(m("ci", "required"));
        }
        int lessonPoints = learning.points(r.user, t.version, null, Learning.LESSON, Learning.REVIEW);
        int practicePoints = learning.points(r.user, t.version, null, Learning.PRACTICE);
        Map<String, Object> unmet = new LinkedHashMap<>();
        if (lessonPoints < t.lessonPointsRequirement) unmet.put("lesson_points", String.valueOf(lessonPoints));
        if (practicePoints < t.practicePointsRequirement) unmet.put("practice_points", String.valueOf(practicePoints));
        if (!unmet.isEmpty()) throw new ApiError(403, "Points requirements not met").detail(unmet);
        return roundList(enroll(r.user, t));
    }

    Object rounds(Req r) {
        List<RoundUser> list = roundsOf(r.user, tour(r.intArg(0)));
        if (list.isEmpty()) throw new ApiError(401, "User not enrolled in the tournament");
        return roundList(list);
    }

    /** The user's rounds in the tournament, as the rounds list answers them; empty when not enrolled. */
    List<Map<String, Object>> roundsJson(User u, int idTournament) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoundUser ru : roundsOf(u, tour(idTournament))) list.add(roundJson(ru));
        return list;
    }

    void joinTournament(User u, int idTournament) {
        enroll(u, tour(idTournament));
    }

    private RoundUser roundUserFor(User u, int idRound) {
        Content.Round round = content.rounds.get(idRound);
        if (round == null) throw new ApiError(404, "Round not found");
        for (RoundUser ru : roundsOf(u, round.tour)) if (ru.round == round) return ru;
        throw new ApiError(401, "User not enrolled in the tournament");
    }

    /** A key is issued while the tournament runs; starting the round with it is what uses (and checks) an attempt. */
    Object roundKey(Req r) {
        RoundUser ru = roundUserFor(r.user, r.intArg(0));
        requireOpen(ru.round.tour);
        String key = LenguasServer.randomHex(16);
        ru.keys.put(key, new Attempt());
        return m("key", key);
    }

    /**
     * Starts an attempt with an issued key and answers its cards; the same key again (a restored
     * round) answers the same cards without using another attempt.
     */
    Object startRound(Req r) {
        RoundUser ru = null;
        for (RoundUser candidate : roundUsers) if (candidate.id == r.intArg(0) && candidate.user == r.user) ru = candidate;
        if (ru == null) throw new ApiError(404, "Round not found");
        String key = str(r.part("round"), "key");
        Attempt attempt = key == null ? null : ru.keys.get(key);
        if (attempt == null || attempt.saved) throw new ApiError(422, "Invalid round key");
        if (!attempt.started) {
            requireOpen(ru.round.tour);
            if (ru.attempts >= ru.round.maxAttempts) throw new ApiError(404, "No attempts left");
            List<Content.Card> pool = new ArrayList<>();
            for (int idTheme : ru.round.tour.themes) {
                for (Content.Lesson s : content.themes.get(idTheme).lessons) {
                    for (Content.Card c : s.cards) if (c.isQuestion()) pool.add(c);
                }
            }
            Collections.shuffle(pool, new Random(key.hashCode()));
            attempt.cards = new ArrayList<>(pool.subList(0, Math.min(ru.round.tour.cardsPerRound, pool.size())));
            attempt.started = true;
            ru.attempts++;
        }
        return content.cardList(attempt.cards);
    }

    /** key_2 is the round key, key_1 the MD5 of cards; points = right cards * lesson_card_points. */
    Object saveRound(Req r) {
        JsonObject b = r.part("round");
        int idRound = num(b, "id_round");
        String key = str(b, "key_2"), checksum = str(b, "key_1"), cards = str(b, "cards");
        RoundUser ru = null;
        Attempt attempt = null;
        for (RoundUser candidate : roundUsers) {
            if (candidate.user == r.user && (candidate.round.id == idRound || candidate.id == idRound) && key != null
                    && candidate.keys.containsKey(key)) {
                ru = candidate;
                attempt = candidate.keys.get(key);
            }
        }
        if (attempt == null || !attempt.started || attempt.saved) throw new ApiError(422, "Invalid round key");
        if (checksum != null && !checksum.equals(md5(cards == null ? "" : cards))) {
            throw new ApiError(422, "Round answers do not match their checksum");
        }
        Map<Integer, Boolean> answers = new LinkedHashMap<>();
        try {
            Learning.parseAnswers(cards, answers);
        } catch (RuntimeException e) {
            throw new ApiError(422, "Validation failed").detail(m("cards", "malformed"));
        }
        int right = 0;
        for (Content.Card c : attempt.cards) if (Boolean.TRUE.equals(answers.get(c.id))) right++;
        int points = right * ru.round.tour.lessonCardPoints;
        boolean max = points > ru.points;
        ru.points = Math.max(points, ru.points);
        attempt.saved = true;
        return m("new_points", points, "is_max_score", max, "correctas", right, "incorrectas", attempt.cards.size() - right);
    }

    private int tourPoints(User u, Content.Tour t) {
        int sum = 0;
        for (RoundUser ru : roundsOf(u, t)) sum += ru.points;
        return sum;
    }

    /** The user's club in the tournament, else any club of the user in the tournament's course. */
    private Club clubIn(User u, Content.Tour t) {
        Club fallback = null;
        for (Club c : clubs.values()) {
            if (!c.members.contains(u)) continue;
            if (t.clubs.contains(c.id)) return c;
            if (fallback == null && c.version == t.version) fallback = c;
        }
        return fallback;
    }

    Object individualRanking(Req r) {
        Content.Tour t = tour(r.intArg(0));
        List<User> users = participants(t);
        users.sort((a, b) -> tourPoints(b, t) - tourPoints(a, t));
        int pages = Math.max(1, (users.size() + RANKING_PAGE_SIZE - 1) / RANKING_PAGE_SIZE);
        int page = 1;
        try {
            page = Math.min(pages, Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1"))));
        } catch (NumberFormatException ignored) {
            // page stays 1
        }
        List<Object> list = new ArrayList<>();
        for (User u : users.subList((page - 1) * RANKING_PAGE_SIZE, Math.min(users.size(), page * RANKING_PAGE_SIZE))) {
            int attempts = 0;
            for (RoundUser ru : roundsOf(u, t)) attempts += ru.attempts;
            Club c = clubIn(u, t);
            Content.Org o = c == null || c.organization == null ? null : content.orgs.get(c.organization);
            list.add(m("attempts", attempts, "name", u.fullName(), "points", tourPoints(u, t), "self", u == r.user,
                    "admin", c != null && c.admin == u, "club_name", c == null ? "" : c.name,
                    "club_image", c == null ? "" : iconUrl(c.image), "organization_name", o == null ? "" : o.name));
        }
        r.meta = m("pagination", m("current_page", page, "per_page", RANKING_PAGE_SIZE, "total_pages", pages));
        return list;
    }

    /** Average tournament points of the participants who belong to the given clubs. */
    private int tourAverage(Content.Tour t, List<Club> group) {
        int sum = 0, count = 0;
        for (User u : participants(t)) {
            for (Club c : group) {
                if (c.members.contains(u)) {
                    sum += tourPoints(u, t);
                    count++;
                    break;
                }
            }
        }
        return count == 0 ? 0 : Math.round(sum / (float) count);
    }

    Object clubsRanking(Req r) {
        Content.Tour t = tour(r.intArg(0));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : t.clubs) {
            Club c = clubs.get(id);
            Content.Org o = c.organization == null ? null : content.orgs.get(c.organization);
            list.add(m("organization_name", o == null ? "" : o.name, "club_image", iconUrl(c.image), "club_name", c.name,
                    "average", tourAverage(t, Collections.singletonList(c))));
        }
        return sortByAverage(list, "average");
    }

    Object organizationsInTournament(Req r) {
        Content.Tour t = tour(r.intArg(0));
        Map<Integer, List<Club>> byOrg = new LinkedHashMap<>();
        for (int id : t.clubs) {
            Club c = clubs.get(id);
            if (c.organization != null) byOrg.computeIfAbsent(c.organization, k -> new ArrayList<>()).add(c);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, List<Club>> e : byOrg.entrySet()) {
            Content.Org o = content.orgs.get(e.getKey());
            list.add(m("organization_name", o.name, "average", tourAverage(t, e.getValue()), "organization_image", content.media(o.image)));
        }
        return sortByAverage(list, "average");
    }

    /** The clubs taking part; id_participant is tournament id * 1000 + club id, unique across tournaments. */
    Object participants(Req r) {
        Content.Tour t = tour(r.intArg(0));
        List<Object> list = new ArrayList<>();
        for (int id : t.clubs) {
            Club c = clubs.get(id);
            list.add(m("id_participant", t.id * 1000 + c.id, "id_tournament", t.id, "name", c.name,
                    "description", c.description, "image", iconUrl(c.image)));
        }
        return list;
    }

    Object tournamentThemes(Req r) {
        Content.Tour t = tour(r.intArg(0));
        List<Object> list = new ArrayList<>();
        for (int id : t.themes) {
            Content.Theme th = content.themes.get(id);
            list.add(m("id_theme", th.id, "id_tournament", t.id, "id_level", th.level.id, "icon_url", content.media(th.icon),
                    "description", th.description, "detail", th.detail));
        }
        return list;
    }

    static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
