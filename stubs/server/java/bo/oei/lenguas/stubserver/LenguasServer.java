/*
 * Stand-in for the Lenguas API server, which cannot be had: a small working replacement that
 * serves every endpoint of LenguasApi under /api/v1/ on 127.0.0.1, in the envelope the app's
 * models read ({"data": ..., "meta": {"pagination": ...}}; errors as {"error": {"http_code",
 * "message", "detail"}}). This file holds the HTTP plumbing, the route table, users and tokens,
 * and the methods tests use to see or set state. Content comes from Content, learning progress
 * from Learning, clubs and tournaments from Community; all state lives in memory.
 */
package bo.oei.lenguas.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LenguasServer {
    static final String PREFIX = "/api/v1/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PUBLIC = 0, APP = 1, USER = 2;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        final int id;
        String email, password, name, last, alias, gender, birthDate, ci, deviceToken;
        final String encode = randomHex(12);
        boolean upToDate = true;
        final Set<Integer> courses = new LinkedHashSet<>();

        User(int id) {
            this.id = id;
        }

        String fullName() {
            return name + " " + last;
        }
    }

    private static final class Token {
        final User user;
        long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /** An error answered as {"error": {"http_code", "message", "detail"}}; detail is left out when null. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Map<String, Object> detail;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        ApiError detail(Map<String, Object> detail) {
            this.detail = detail;
            return this;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final int auth;
        final Handler handler;

        Route(String method, String pattern, int auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: path arguments, query, headers, body, the bearer's user and the answer's meta. */
    static final class Req {
        final String method;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final String rawBody;
        private JsonObject body;
        User user;
        int status = 200;
        Map<String, Object> meta;

        Req(String method, String rawQuery, Headers headers, String rawBody) {
            this.method = method;
            this.headers = headers;
            this.rawBody = rawBody;
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        String arg(int i) {
            return args.get(i);
        }

        int intArg(int i) {
            try {
                return Integer.parseInt(args.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Resource not found");
            }
        }

        JsonObject body() {
            if (body == null) {
                try {
                    JsonElement parsed = new JsonParser().parse(rawBody.isEmpty() ? "{}" : rawBody);
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (JsonParseException e) {
                    throw new ApiError(400, "Malformed JSON body");
                }
            }
            return body;
        }

        /** The object nested under key, as in {"course": {...}}; a 422 names the key when it is missing. */
        JsonObject part(String key) {
            JsonElement e = body().get(key);
            if (e == null || !e.isJsonObject()) {
                throw new ApiError(422, "Validation failed").detail(m(key, "required"));
            }
            return e.getAsJsonObject();
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Content content;
    final Learning learning;
    final Community community;
    private long tokenLifetimeMillis = 24L * 3600 * 1000;
    private int nextUserId = 1;

    private LenguasServer(int port) throws IOException {
        content = new Content();
        learning = new Learning(this, content);
        for (Content.UserSeed s : content.data.users) {
            User u = addUser(s.email, s.password, s.name, s.last, s.alias, s.gender, s.birthDate);
            u.ci = s.ci;
            u.courses.addAll(s.courses);
            for (Content.PointSeed p : s.points) learning.seed(u, p);
        }
        community = new Community(this, content, learning);
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "lenguas-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        content.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static LenguasServer start(int port) {
        try {
            LenguasServer server = new LenguasServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the Lenguas stub server", e);
        }
    }

    /** The base URL the app is given, "http://127.0.0.1:PORT/api/v1/". */
    public String baseUrl() {
        return content.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        LenguasServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    private void registerRoutes() {
        route("POST", "auth", APP, this::login);
        route("POST", "users", PUBLIC, this::register);
        route("GET", "auth/refresh", PUBLIC, this::refresh);
        route("GET", "users/self", USER, this::self);
        route("GET", "client/informativeCards/{}", PUBLIC, learning::informativeCard);
        route("GET", "client/courses", PUBLIC, learning::courses);
        route("GET", "client/user/enrolledCourses", USER, learning::enrolledCourses);
        route("PUT", "client/user/enroll", USER, learning::enroll);
        route("PUT", "client/user/unsubscribe", USER, learning::unsubscribe);
        route("GET", "client/user/scores", USER, learning::scores);
        route("GET", "client/user/levels/{}", USER, learning::levels);
        route("GET", "client/user/lessons/{}", USER, learning::lessons);
        route("GET", "client/user/lessonsDetail/{}", USER, learning::lessonsDetail);
        route("GET", "client/user/lessonCards/{}", USER, learning::lessonCards);
        route("GET", "client/firstLesson/{}", APP, learning::firstLesson);
        route("GET", "client/user/cardsGame/{}", USER, r -> learning.practice(r, false, false));
        route("GET", "client/user/cardsGame_velocidad/{}", USER, r -> learning.practice(r, false, true));
        route("GET", "client/user/practice/{}", USER, r -> learning.practice(r, false, false));
        route("GET", "client/user/practice_memoria/{}", USER, r -> learning.practice(r, true, false));
        route("GET", "client/user/languagePet/{}", USER, learning::languagePet);
        route("GET", "client/user/themesDetail/{}", USER, learning::themesDetail);
        route("GET", "client/user/themeConstraints/{}", USER, learning::themeConstraints);
        route("POST", "client/user/saveProgress", USER, r -> learning.save(r, Learning.LESSON));
        route("POST", "client/user/saveReview", USER, r -> learning.save(r, Learning.REVIEW));
        route("POST", "client/user/savePractice", USER, r -> learning.save(r, Learning.PRACTICE));
        route("GET", "client/user/ranking/global/{}", USER, learning::globalRanking);
        route("GET", "client/medias/{}", PUBLIC, learning::medias);
        route("GET", "client/audios/{}", PUBLIC, learning::audio);
        route("GET", "client/dictionaryWords/{}", PUBLIC, learning::dictionaryWords);
        route("POST", "client/user/clubs/private", USER, community::createClub);
        route("GET", "client/user/clubs/invitation/{}", USER, community::invitation);
        route("GET", "client/user/ranking/club/{}", USER, community::clubRanking);
        route("POST", "client/user/clubs/join", USER, community::join);
        route("DELETE", "client/user/clubs/quit/{}", USER, community::quit);
        route("GET", "client/user/clubs/list/all", USER, community::clubs);
        route("GET", "client/user/clubs/{}/members", USER, community::members);
        route("GET", "client/user/clubs/{}/statistics/{}", USER, community::memberStatistics);
        route("GET", "client/user/clubs/{}/statistics/{}/version/{}/lessons", USER, community::lessonStatistics);
        route("DELETE", "client/user/clubs/remove/{}/{}", USER, community::removeMember);
        route("GET", "client/user/clubsIcons", USER, community::icons);
        route("GET", "client/user/ranking/organizations/global", USER, community::organizationsRanking);
        route("GET", "client/user/ranking/organization/{}", USER, community::organizationClubsRanking);
        route("POST", "client/user/saveToken", USER, this::saveDeviceToken);
        route("POST", "client/user/startRound/{}", USER, community::startRound);
        route("POST", "client/user/saveRound", USER, community::saveRound);
        route("POST", "client/user/tournaments/enroll", USER, community::enrollTournament);
        route("GET", "client/user/tournaments/enroll/{}", USER, community::rounds);
        route("GET", "client/user/tournaments/key/{}", USER, community::roundKey);
        route("GET", "client/user/tournaments/list/{}", USER, community::tournaments);
        route("GET", "client/user/tournaments/ranking/individual/{}", USER, community::individualRanking);
        route("GET", "client/user/tournaments/ranking/clubs/{}", USER, community::clubsRanking);
        route("GET", "client/user/tournaments/ranking/organizations/{}", USER, community::organizationsInTournament);
        route("GET", "client/user/tournaments/single/participants/{}", USER, community::participants);
        route("GET", "client/user/tournaments/single/theme/{}", USER, community::tournamentThemes);
        route("PUT", "client/user/update/ci", USER, this::updateCi);
    }

    private void route(String method, String pattern, int auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String rel = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            String method = ex.getRequestMethod();
            String rawBody = Content.utf8(ex.getRequestBody());
            if (rel != null && rel.startsWith("media/") && "GET".equals(method)) {
                serveMedia(ex, decode(rel.substring(6)));
            } else if (rel != null && rel.startsWith("profile/")) {
                serveProfile(ex, method, decode(rel.substring(8)), rawBody);
            } else {
                Req r = new Req(method, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), rawBody);
                String json;
                try {
                    Object data;
                    synchronized (this) {
                        data = dispatch(rel == null ? "" : rel, r);
                    }
                    Map<String, Object> envelope = m("data", data);
                    if (r.meta != null) envelope.put("meta", r.meta);
                    json = GSON.toJson(envelope);
                } catch (ApiError e) {
                    r.status = e.code;
                    json = GSON.toJson(m("error", m("http_code", e.code, "message", e.getMessage(), "detail", e.detail)));
                } catch (RuntimeException e) {
                    r.status = 500;
                    json = GSON.toJson(m("error", m("http_code", 500, "message", "Server error: " + e)));
                }
                send(ex, r.status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String rel, Req r) {
        String[] segments = rel.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!matches(route.pattern, segments, r)) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            if (route.auth == APP && !"app".equals(r.headers.getFirst("OEI-Token"))) {
                throw new ApiError(403, "Unknown client application");
            }
            if (route.auth == USER) r.user = authenticate(r, false).user;
            return route.handler.handle(r);
        }
        throw pathKnown ? new ApiError(405, "Method not allowed") : new ApiError(404, "Not found: " + rel);
    }

    private static boolean matches(String[] pattern, String[] segments, Req r) {
        if (pattern.length != segments.length) return false;
        r.args.clear();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("{}")) r.args.add(decode(segments[i]));
            else if (!pattern[i].equals(segments[i])) return false;
        }
        return true;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes = name.matches("[A-Za-z0-9_.-]+") ? Content.resource("media/" + name) : null;
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                    : "application/octet-stream", bytes);
        }
    }

    /**
     * The page a user whose data is not up to date is sent to (enlace + encode): GET shows a form
     * with the names, POST stores them and marks the data up to date.
     */
    private void serveProfile(HttpExchange ex, String method, String encode, String rawBody) throws IOException {
        User user = null;
        String html;
        synchronized (this) {
            for (User u : users.values()) if (u.encode.equals(encode)) user = u;
            if (user != null && "POST".equals(method)) {
                Req form = new Req(method, rawBody, ex.getRequestHeaders(), "");
                if (!form.query.getOrDefault("name", "").trim().isEmpty()) user.name = form.query.get("name").trim();
                if (!form.query.getOrDefault("last", "").trim().isEmpty()) user.last = form.query.get("last").trim();
                user.upToDate = true;
            }
            html = user == null ? null : user.upToDate && "POST".equals(method) ? "<p>Datos actualizados.</p>"
                    : "<form method=\"post\"><input name=\"name\" value=\"" + escape(user.name) + "\">"
                    + "<input name=\"last\" value=\"" + escape(user.last) + "\"><button>Guardar</button></form>";
        }
        send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                ("<html><body>" + (html == null ? "No encontrado" : html) + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Token authenticate(Req r, boolean allowExpired) {
        String header = r.headers.getFirst("Authorization");
        String value = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        Token token = tokens.get(value);
        if (token == null) throw new ApiError(401, "Token invalid");
        if (!allowExpired && token.expiresAt <= System.currentTimeMillis()) throw new ApiError(401, "Token expired");
        return token;
    }

    private String issueToken(User u) {
        String value = randomHex(24);
        tokens.put(value, new Token(u, System.currentTimeMillis() + tokenLifetimeMillis));
        return value;
    }

    private Object login(Req r) {
        JsonObject b = r.body();
        String email = str(b, "email"), password = str(b, "password");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (email == null) errors.put("email", fieldError("El correo es obligatorio."));
        if (password == null) errors.put("password", fieldError("La contraseña es obligatoria."));
        if (!errors.isEmpty()) throw new ApiError(422, "Validation failed").detail(errors);
        User u = userByEmail(email);
        if (u == null || !u.password.equals(password)) throw new ApiError(401, "Invalid credentials");
        return m("token", issueToken(u));
    }

    private Object refresh(Req r) {
        Token old = authenticate(r, true);
        tokens.values().remove(old);
        return m("token", issueToken(old.user));
    }

    private Object register(Req r) {
        JsonObject u = r.part("user");
        Map<String, Object> errors = new LinkedHashMap<>();
        for (String field : new String[]{"email", "password", "name", "last", "alias", "gender", "birth_date"}) {
            if (str(u, field) == null) errors.put(field, fieldError("El campo " + field + " es obligatorio."));
        }
        String email = str(u, "email"), password = str(u, "password"), alias = str(u, "alias");
        String gender = str(u, "gender"), birthDate = str(u, "birth_date");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", fieldError("El correo no es válido."));
        if (email != null && userByEmail(email) != null) errors.put("email", fieldError("El correo ya está registrado."));
        if (alias != null && userByAlias(alias) != null) errors.put("alias", fieldError("El alias ya está en uso."));
        if (password != null && password.length() < 6) errors.put("password", fieldError("La contraseña es muy corta."));
        if (gender != null && !Arrays.asList("MASCULINO", "FEMENINO").contains(gender)) {
            errors.put("gender", fieldError("El género no es válido."));
        }
        try {
            if (birthDate != null) LocalDate.parse(birthDate);
        } catch (DateTimeParseException e) {
            errors.put("birth_date", fieldError("La fecha debe tener el formato yyyy-MM-dd."));
        }
        if (!errors.isEmpty()) throw new ApiError(422, "Validation failed").detail(errors);
        User created = addUser(email, password, str(u, "name"), str(u, "last"), alias, gender, birthDate);
        r.status = 201;
        return m("id_user", created.id);
    }

    private Object self(Req r) {
        User u = r.user;
        return m("id_user", u.id, "email", u.email, "social_id", null, "cat_type_user", "ESTUDIANTE",
                "person", m("data", m("first_name", u.name, "first_surname", u.last)), "alias", u.alias,
                "is_beta", 0, "oei", false, "enlace", baseUrl() + "profile/", "encode", u.encode,
                "datos_actualizados", u.upToDate);
    }

    private Object saveDeviceToken(Req r) {
        String token = str(r.part("token"), "token");
        if (token == null) throw new ApiError(422, "Validation failed").detail(m("token", "required"));
        r.user.deviceToken = token;
        return success("Device token saved");
    }

    private Object updateCi(Req r) {
        String ci = str(r.part("user"), "ci");
        if (ci == null || ci.length() < 5) throw new ApiError(422, "Validation failed").detail(m("ci", "invalid"));
        for (User other : users.values()) {
            if (other != r.user && ci.equals(other.ci)) throw new ApiError(422, "Validation failed").detail(m("ci", "taken"));
        }
        r.user.ci = ci;
        return success("CI saved");
    }

    private User addUser(String email, String password, String name, String last, String alias, String gender,
                         String birthDate) {
        User u = new User(nextUserId++);
        u.email = email;
        u.password = password;
        u.name = name;
        u.last = last;
        u.alias = alias;
        u.gender = gender;
        u.birthDate = birthDate;
        users.put(u.id, u);
        return u;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User userByAlias(String alias) {
        for (User u : users.values()) if (u.alias.equalsIgnoreCase(alias)) return u;
        return null;
    }

    private User known(String email) {
        User u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        return u;
    }

    // ---- Methods for tests: see or set the server's state ----

    /** Registers a user directly (as POST users would) and returns its id. */
    public synchronized int registerUser(String email, String password, String name, String last, String alias) {
        if (userByEmail(email) != null || userByAlias(alias) != null) throw new IllegalArgumentException("Taken: " + email);
        return addUser(email, password, name, last, alias, "FEMENINO", "2000-01-01").id;
    }

    /** Issues a token for the user, as a successful POST auth would. */
    public synchronized String issueToken(String email) {
        return issueToken(known(email));
    }

    /** Makes every token of the user expired: its next request gets 401 "Token expired". */
    public synchronized void expireTokens(String email) {
        User u = known(email);
        for (Token t : tokens.values()) if (t.user == u) t.expiresAt = 0;
    }

    /** Forgets every token of the user: its next request, and a refresh too, get 401 "Token invalid". */
    public synchronized void revokeTokens(String email) {
        User u = known(email);
        tokens.values().removeIf(t -> t.user == u);
    }

    /** Lifetime of the tokens issued from now on (default one day). */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** false makes users/self answer datos_actualizados false, sending the app to the profile page. */
    public synchronized void setDataUpToDate(String email, boolean upToDate) {
        known(email).upToDate = upToDate;
    }

    public synchronized boolean isDataUpToDate(String email) {
        return known(email).upToDate;
    }

    public synchronized int userId(String email) {
        return known(email).id;
    }

    /** The user's account as POST users stored it: name, last, alias, gender and birth_date (yyyy-MM-dd). */
    public synchronized Map<String, Object> account(String email) {
        User u = known(email);
        return m("name", u.name, "last", u.last, "alias", u.alias, "gender", u.gender, "birth_date", u.birthDate);
    }

    /** The device token last stored by POST client/user/saveToken, or null. */
    public synchronized String deviceToken(String email) {
        return known(email).deviceToken;
    }

    /** The CI stored by PUT client/user/update/ci, or null. */
    public synchronized String ci(String email) {
        return known(email).ci;
    }

    public synchronized Set<Integer> enrolledCourses(String email) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(known(email).courses));
    }

    /** Each stored progress record of the user (saveProgress, saveReview, savePractice), oldest first. */
    public synchronized List<Map<String, Object>> progress(String email) {
        return learning.records(known(email));
    }

    /** The user's total points in a course, as rankings and pets count them. */
    public synchronized int points(String email, int idVersion) {
        return learning.points(known(email), idVersion, null);
    }

    /** Ids of the clubs the user belongs to. */
    public synchronized List<Integer> clubsOf(String email) {
        return community.clubIds(known(email));
    }

    /** Adds a private club of the course, as the admin's POST client/user/clubs/private would, with the given members; returns its id. */
    public synchronized int addClub(String adminEmail, String name, int idVersion, String... memberEmails) {
        Community.Club c = community.addClub(known(adminEmail), name, idVersion);
        for (String email : memberEmails) c.members.add(known(email));
        return c.id;
    }

    /** The club's invitation code, as its admin gets it from GET client/user/clubs/invitation. */
    public synchronized String invitationCode(int idClub) {
        return community.token(community.clubs.get(idClub));
    }

    /** The user's rounds in the tournament, as GET client/user/tournaments/enroll/{id} answers them; empty when not enrolled. */
    public synchronized List<Map<String, Object>> tournamentRounds(String email, int idTournament) {
        return community.roundsJson(known(email), idTournament);
    }

    /** Sets the attempts the user has used in the round (of a tournament the user is in), as that many started rounds would. */
    public synchronized void setRoundAttempts(String email, int idRound, int attempts) {
        User u = known(email);
        for (Community.RoundUser ru : community.roundUsers) if (ru.user == u && ru.round.id == idRound) ru.attempts = attempts;
    }

    /** Enrolls the user in the tournament (whatever its dates and requirements), as POST client/user/tournaments/enroll would. */
    public synchronized void joinTournament(String email, int idTournament) {
        community.joinTournament(known(email), idTournament);
    }

    // ---- Helpers shared by the other files ----

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> success(String message) {
        return m("message", message, "detail", m());
    }

    /** Login and register field errors are lists of messages: the app reads Map<String, String[]>. */
    private static List<String> fieldError(String message) {
        return Collections.singletonList(message);
    }

    /** A trimmed string value, or null when it is missing, null or blank. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String value = e.getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Validation failed").detail(m(key, "required"));
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
