/*
 * Wraps a Retrofit LenguasApi in RxJava Singles for the app's account, course, lesson, tournament,
 * club and ranking calls, unwrapping each LenguasResponse to its data. The OkHttp client carries
 * the token that was in SharedPreferences when the client was built, so every token change is
 * followed by saveToken and then createApi, which rebuilds api with the new header. Most public
 * calls share one recovery path: onErrorResumeNext hands the failure to a per-call handler, which
 * passes it to retryWithRefreshedToken. On a 401 whose message mentions a token, that method
 * refreshes the token, rebuilds the client and replays the request; retry then resubscribes the
 * whole chain a fixed number of times. A few calls add exception wrappers or a second plain
 * attempt before refreshing, and mediaApi is used only for file downloads.
 */
package bo.oei.lenguas.lenguas.repository;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import bo.oei.lenguas.lenguas.exceptions.ApiErrorBodyException;
import bo.oei.lenguas.lenguas.exceptions.AuthException;
import bo.oei.lenguas.lenguas.exceptions.CredentialException;
import bo.oei.lenguas.lenguas.exceptions.HttpStatusException;
import bo.oei.lenguas.lenguas.exceptions.InvalidResourceException;
import bo.oei.lenguas.lenguas.helpers.ModelListUtils;
import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import bo.oei.lenguas.lenguas.models.ApiErrorData;
import bo.oei.lenguas.lenguas.models.ApiErrorResponse;
import bo.oei.lenguas.lenguas.models.LenguasResponse;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.models.auth.LoginData;
import bo.oei.lenguas.lenguas.models.auth.Token;
import bo.oei.lenguas.lenguas.models.auth.User;
import bo.oei.lenguas.lenguas.models.auth.UserDeviceRequest;
import bo.oei.lenguas.lenguas.models.auth.UserSelf;
import bo.oei.lenguas.lenguas.models.club.Club;
import bo.oei.lenguas.lenguas.models.club.ClubCreateRequest;
import bo.oei.lenguas.lenguas.models.club.ClubIcon;
import bo.oei.lenguas.lenguas.models.club.ClubMember;
import bo.oei.lenguas.lenguas.models.club.ClubMemberVersion;
import bo.oei.lenguas.lenguas.models.club.ClubRanking;
import bo.oei.lenguas.lenguas.models.club.ClubRequest;
import bo.oei.lenguas.lenguas.models.club.OrganizationRanking;
import bo.oei.lenguas.lenguas.models.club.ResponseJoinedClub;
import bo.oei.lenguas.lenguas.models.game.CardTintec;
import bo.oei.lenguas.lenguas.models.game.EnrollRequest;
import bo.oei.lenguas.lenguas.models.game.EnrollResponse;
import bo.oei.lenguas.lenguas.models.game.LanguageScore;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.LessonScore;
import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.PetScore;
import bo.oei.lenguas.lenguas.models.game.ProgressRequest;
import bo.oei.lenguas.lenguas.models.game.ProgressResponse;
import bo.oei.lenguas.lenguas.models.game.RankingSelf;
import bo.oei.lenguas.lenguas.models.game.ThemeLessonCount;
import bo.oei.lenguas.lenguas.models.game.ThemeRestriction;
import bo.oei.lenguas.lenguas.models.game.TokenInvitation;
import bo.oei.lenguas.lenguas.models.game.Version;
import bo.oei.lenguas.lenguas.models.game.Word;
import bo.oei.lenguas.lenguas.models.game.WordMedia;
import bo.oei.lenguas.lenguas.models.stats.UserLessonStats;
import bo.oei.lenguas.lenguas.models.tournament.Round;
import bo.oei.lenguas.lenguas.models.tournament.RoundKey;
import bo.oei.lenguas.lenguas.models.tournament.RoundRequest;
import bo.oei.lenguas.lenguas.models.tournament.RoundSaveRequest;
import bo.oei.lenguas.lenguas.models.tournament.RoundSaveResponse;
import bo.oei.lenguas.lenguas.models.tournament.ThemeTournament;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.models.tournament.TournamentClubRanking;
import bo.oei.lenguas.lenguas.models.tournament.TournamentEnrollRequest;
import bo.oei.lenguas.lenguas.models.tournament.TournamentIndividualRanking;
import bo.oei.lenguas.lenguas.models.tournament.TournamentOrganizationRanking;
import bo.oei.lenguas.lenguas.models.tournament.TournamentParticipant;
import bo.oei.lenguas.lenguas.models.tournament.UserCiRequest;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebRepository {

    /**
     * Used as both the connect timeout and the read timeout, in seconds, so a request can wait up
     * to 20 s to connect and up to 20 s between reads of the response.
     */
    private static final long REQUEST_TIMEOUT = 20L;
    private static final String TAG = WebRepository.class.getSimpleName();
    private final Gson gson;
    private final SharedPreferences preferences;
    /**
     * Replaced by createApi after every token save. A Single already created from the old instance
     * keeps the old client, so code that must use the new token has to call api again after the
     * rebuild, as the replay lambdas do.
     */
    private LenguasApi api;
    /**
     * Supplied by the caller and never rebuilt here, so token changes made through createApi do
     * not affect it; downloadMedia is its only user.
     */
    private LenguasApi mediaApi;

    /**
     * Builds api at once, so whatever token is stored at construction time goes out with requests
     * until the next createApi.
     */
    public WebRepository(Gson gson, SharedPreferences preferences, LenguasApi mediaApi) {
        this.gson = gson;
        this.preferences = preferences;
        this.mediaApi = mediaApi;
        createApi();
    }

    /**
     * Must run after every token write: the interceptor captures the token string once, so without
     * a rebuild requests keep sending the previous token.
     */
    private void createApi() {
        OkHttpClient client = buildHttpClient();
        Retrofit retrofit = buildRetrofit(client);
        api = retrofit.create(LenguasApi.class);
    }

    private OkHttpClient buildHttpClient() {
        // Read a single time and captured by the interceptor lambda below; later changes to the
        // preference are not seen by this client.
        String token = preferences.getString("token_key", "");
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> addAuthHeader(token, chain))
                .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Runs for every request made through api: it copies the request, sets Authorization and
     * User-Agent with header(), which replaces any existing value rather than adding a second one,
     * and keeps the original method and body.
     */
    private okhttp3.Response addAuthHeader(String token, Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original
                .newBuilder()
                .header("Authorization", "Bearer " + token)
                .header("User-Agent", getUserAgent())
                .method(original.method(), original.body())
                .build();
        return chain.proceed(request);
    }

    private Retrofit buildRetrofit(OkHttpClient client) {
        // The base URL comes from the api_url preference with a fixed fallback; a stored value
        // must end with a slash, since Retrofit rejects base URLs whose path does not. The RxJava2
        // adapter is what lets LenguasApi methods return Single, and bodies are parsed with the
        // injected gson.
        return new Retrofit.Builder()
                .baseUrl(preferences.getString("api_url", "https://backend.example/api/v1/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    public Gson getGson() {
        return gson;
    }

    private String getUserAgent() {
        // Locale.US fixes how the template itself is formatted regardless of device language,
        // while the country still comes from the default locale; with Android release 13 and
        // country BO the result reads "Lenguas v1.44 (Android 13; model; brand device; BO)".
        Locale locale = Locale.US;
        return String.format(locale, "%s" +
                        " (Android %s; %s; %s %s; %s)",
                "Lenguas v1.44",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.BRAND,
                Build.DEVICE,
                Locale.getDefault().getCountry());
    }

    /**
     * Shared pattern: each subscription makes the first call, and on failure the handler may
     * refresh and replay once. retry(2) allows three subscriptions in total, so if every step
     * fails with a token 401 this can send up to three first calls, three refreshes and three
     * replays, nine requests.
     */
    public Single<List<Version>> getVersions() {
        return api.getEnrolledCourses()
                .map(LenguasResponse::getData)
                .onErrorResumeNext(this::onVersionsError)
                .retry(2L);
    }

    /**
     * Single.just(1) only supplies a value to flatMap on; the replay call is created inside the
     * lambda, which runs after the refresh has rebuilt api, so it carries the new token.
     */
    private SingleSource onVersionsError(Throwable error) throws Exception {
        return retryWithRefreshedToken(error, Single.just(1))
                .flatMap(integer -> api.getEnrolledCourses()
                        .map(LenguasResponse::getData));
    }

    /**
     * Login saves the token, rebuilds the client and then fetches the profile with it, emitting
     * the original token only once the profile is stored. Errors from any step go through
     * onLoginError, and retry(1) then repeats the whole sequence once, including the login
     * request.
     */
    public Single<Token> login(LoginData data) {
        return api.login(data)
                .map(LenguasResponse::getData)
                .flatMap(token -> {
                    // Order matters: createApi reads the token from preferences, so saving first
                    // is what puts the new token on the rebuilt client.
                    saveToken(token);
                    createApi();
                    // Firebase messaging: join the "lenguas" topic
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("lenguas");
                    // The topic subscription and token save happen before the profile fetch, so a
                    // later getUserSelf failure still leaves both in place.
                    return Single.just(token);
                })
                .flatMap(token ->
                        getUserSelf()
                        .flatMap(userSelf -> Single.just(token)))
                .onErrorResumeNext(this::onLoginError)
                .retry(1L);
    }

    /**
     * Has no refresh handler, so a token 401 is not replayed after a refresh; retry(1) just
     * repeats the call once on the same client. The profile is written to preferences before it is
     * emitted.
     */
    public Single<UserSelf> getUserSelf() {
        return api.getSelfUser()
                .map(LenguasResponse::getData)
                .flatMap(userSelf -> {
                    saveUserSelf(userSelf);
                    return Single.just(userSelf);
                })
                .retry(1L);
    }

    private void saveUserSelf(UserSelf userSelf) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_is_logged_in", true);
        editor.putInt("user_id", userSelf.getIdUser());
        // Stored as first name, one space, then first surname, so "A" and "B" give "A B".
        editor.putString("user_name", userSelf.getPerson().getFirstName() + " " + userSelf.getPerson().getFirstSurname());
        editor.putString("user_username", userSelf.getAlias());
        editor.putString("user_email", userSelf.getEmail());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * After sign-up succeeds it logs in with the same email and password, so the emitted Token and
     * all the side effects come from login. Errors from either step reach onSignUpError, and with
     * no retry here a failed registration is not resent.
     */
    public Single<Token> register(User user) {
        return api.register(user)
                .map(LenguasResponse::getData)
                .flatMap(registerResponse -> login(new LoginData(user.getUser().getEmail(), user.getUser().getPassword())))
                .onErrorResumeNext(this::onSignUpError);
    }

    // On a 401 token error, refreshes the token, rebuilds the API and continues with the given source
    private <T> Single<T> retryWithRefreshedToken(Throwable error,
                                               Single<T>
                                                       original) {
        // Null means the failure is not an HTTP error with a readable body, so it cannot be
        // recognised as a token problem and is passed on unchanged.
        ApiErrorData errorData = parseApiError(error);
        if (errorData == null) {
            return Single.error(error);
        }

        // Both tests must hold: a 401 whose message does not contain "token" in any letter case is
        // returned as is, without a refresh.
        if (errorData.getHttpCode() == 401 && errorData.getMessage().toLowerCase().contains("token")) {
            // The refresh request goes through the current api, so it is sent with the token that
            // was just rejected. If the refresh itself fails, handleAuthError decides which error
            // the caller sees.
            return api.refreshToken()
                    .map(LenguasResponse::getData)
                    .flatMap(token -> {
                        // Save, then rebuild, then hand back original: callers build their replay
                        // inside a flatMap on original, so it is created only after this point and
                        // uses the new client.
                        saveToken(token);
                        createApi();
                        return original;
                    })
                    .onErrorResumeNext(this::handleAuthError);
        }

        return Single.error(error);
    }

    /**
     * Also marks the user as logged in. On its own this does not change the header already
     * captured by the client, so createApi has to follow.
     */
    private void saveToken(Token token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token_key", token.getToken());
        editor.putBoolean("user_is_logged_in", true);
        editor.apply();
    }

    /**
     * Only reached when the refresh request fails: a 401 there becomes AuthException so the caller
     * can ask the user to log in again, and every other failure, HTTP or not, passes through
     * unchanged.
     */
    private <T> Single<T> handleAuthError(Throwable error) {
        ApiErrorData errorData = parseApiError(error);
        if (errorData == null) {
            return Single.error(error);
        }

        if (errorData.getHttpCode() == 401) {
            return Single.error(new AuthException("Login again", error));
        }

        return Single.error(error);
    }

    /**
     * CredentialException is built from the raw error; when it finds no error response, the
     * original throwable is emitted instead, so network and other failures keep their own type.
     */
    private <T> Single<T> onSignUpError(Throwable error) {
        CredentialException exception = new CredentialException("SignUp Exception", error);
        if (exception.getErrorResponse() == null) {
            return Single.error(error);
        } else {
            return Single.error(exception);
        }
    }

    /**
     * Same rule as onSignUpError, differing only in the exception message.
     */
    private <T> Single<T> onLoginError(Throwable error) {
        CredentialException exception = new CredentialException("Login error", error);
        if (exception.getErrorResponse() == null) {
            return Single.error(error);
        } else {
            return Single.error(exception);
        }
    }

    // Returns null when the error is not an HTTP error with a parsable body
    private ApiErrorData parseApiError(Throwable error) {
        try {
            // A throwable that is not an HttpException throws ClassCastException here and ends in
            // the null return below.
            HttpException httpError = (HttpException) error;
            Response response = httpError.response();
            String originalError;
            if (response == null) {
                originalError = "unknown error";
            } else {
                // string() reads the whole error body; OkHttp response bodies can be consumed only
                // once, so anything that later reads the same error body may find it already used.
                originalError = response.errorBody().string();
            }

            // Logs the raw body at info level on every parse, including for errors that turn out
            // not to be token related.
            Log.i(TAG, "handleRequestError: original error: " + originalError);
            // The anonymous TypeToken subclass keeps the generic argument String at runtime so
            // Gson can build ApiErrorResponse<String>; a plain class literal would lose it.
            Type errorType = new com.google.gson.reflect.TypeToken<ApiErrorResponse<String>>() {
            }.getType();
            ApiErrorResponse<String> r = gson.fromJson(originalError, errorType);
            // Gson returns null for empty input, so an empty body makes this call throw, and the
            // catch turns that into null as well.
            return r.getError();
        } catch (Exception e) {
            // Any failure in the cast, the body read or the JSON parse gives null, which callers
            // treat as "not a token error".
            return null;
        }
    }

    /**
     * Same pattern with retry(1): at most two subscriptions, each of which may refresh the token
     * and replay once.
     */
    public Single<SuccessResponse<Object>> registerDevice(UserDeviceRequest request) {
        return api.saveToken(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onRegisterDeviceError(request, error))
                .retry(1L);
    }

    /**
     * The Integer parameter receives the placeholder value from Single.just(1) and is not used;
     * the same holds for every retry method below that takes a count or integer.
     */
    private SingleSource retryRegisterDevice(UserDeviceRequest request, Integer integer) throws Exception {
        return api.saveToken(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onRegisterDeviceError(UserDeviceRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryRegisterDevice(request, count));
    }

    /**
     * retry(2) repeats the enroll request after any failure, not only network ones, so a server
     * rejection that is not a token error is sent up to three times before reaching the
     * subscriber.
     */
    public Single<EnrollResponse> enroll(EnrollRequest request) {
        return api.enroll(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(throwable -> onEnrollError(request, throwable))
                .retry(2L);
    }

    private SingleSource retryEnroll(EnrollRequest request, Integer count) throws Exception {
        return api.enroll(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onEnrollError(EnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryEnroll(request, count));
    }

    /**
     * Like enroll, an unsubscribe that failed on the way back is sent again by retry, so the
     * request can reach the server more than once.
     */
    public Single<SuccessResponse<Object>> unsubscribe(EnrollRequest request) {
        return api.unsubscribe(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(throwable -> onUnsubscribeError(request, throwable))
                .retry(2L);
    }

    private SingleSource retryUnsubscribe(EnrollRequest request, Integer count) throws Exception {
        return api.unsubscribe(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onUnsubscribeError(EnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryUnsubscribe(request, count));
    }

    public Single<List<Version>> getLatestVersions() {
        // There is no refresh handler here, so a token 401 is not replayed. The same holds for
        // getLesson, searchWord, getWordAudio, getWordImage, getCardTintec and downloadMedia.
        return api.getCourses()
                .map(LenguasResponse::getData)
                .retry(2L);
    }

    /**
     * zip subscribes to all three requests and waits for each; the first error fails the result
     * and disposes the others, so no partly restricted list is emitted. The same versionId is
     * passed to all three calls.
     */
    public Single<List<Level>> getLevelsWithRestrictions(int versionId) {
        return Single.zip(
                getLevels(versionId),
                getThemeLessonCounts(versionId),
                getThemeRestriction(versionId),
                this::applyThemeRestriction
        );
    }

    /**
     * Each of the three sources used by getLevelsWithRestrictions has its own refresh handler and
     * retry, so one token expiry can trigger a refresh in more than one of them.
     */
    public Single<List<Level>> getLevels(int versionId) {
        return api.getLevels(versionId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetLevelsError(versionId, error))
                .retry(2L);
    }

    private SingleSource retryGetLevels(int versionId, Integer integer) throws Exception {
        return api.getLevels(versionId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetLevelsError(int versionId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetLevels(versionId, count));
    }

    /**
     * Only one retry here, against two for getLevels, so the zip in getLevelsWithRestrictions
     * gives this call fewer attempts than its partner.
     */
    public Single<List<ThemeLessonCount>> getThemeLessonCounts(int levelId) {
        return api.getThemesDetail(levelId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetThemeLessonCountsError(levelId, error))
                .retry(1L);
    }

    private SingleSource retryGetThemeLessonCounts(int levelId, Integer integer) throws Exception {
        return api.getThemesDetail(levelId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetThemeLessonCountsError(int levelId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetThemeLessonCounts(levelId, count));
    }

    /**
     * Same single-retry shape as getThemeLessonCounts; the restriction feeds consolidateThemes
     * together with the lesson counts.
     */
    public Single<ThemeRestriction> getThemeRestriction(int levelId) {
        return api.getThemeConstraints(levelId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetThemeRestrictionError(levelId, error))
                .retry(1L);
    }

    private SingleSource retryGetThemeRestriction(int levelId, Integer integer) throws Exception {
        return api.getThemeConstraints(levelId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetThemeRestrictionError(int levelId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetThemeRestriction(levelId, count));
    }

    /**
     * Consolidates lesson counts with the restriction first, then applies the resulting states to
     * levels. It returns the same list object it received, so any effect the caller sees comes
     * from changes made to that list in place.
     */
    public List<Level> applyThemeRestriction(List<Level> levels, List<ThemeLessonCount> lessonCounts, ThemeRestriction themeRestriction) {
        ModelListUtils.applyThemeStates(levels, ModelListUtils.consolidateThemes(lessonCounts, themeRestriction));
        return levels;
    }

    /**
     * Standard refresh-and-replay pattern with retry(1), keyed by idVersionLanguage in both the
     * first call and the replay.
     */
    public Single<PetScore> getPetScore(int idVersionLanguage) {
        return api.getLanguagePet(idVersionLanguage)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetPetScoreError(idVersionLanguage, error))
                .retry(1L);
    }

    private SingleSource retryGetPetScore(int idVersionLanguage, Integer integer) throws Exception {
        return api.getLanguagePet(idVersionLanguage)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetPetScoreError(int idVersionLanguage, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetPetScore(idVersionLanguage, count));
    }

    /**
     * Same retry(1) pattern; the replay asks for the same lessonId's practice cards.
     */
    public Single<List<LessonCard>> getPracticeCards(int lessonId) {
        return api.getPracticeCards(lessonId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetPracticeCardsError(lessonId, error))
                .retry(1L);
    }

    private SingleSource retryGetPracticeCards(int lessonId, Integer integer) throws Exception {
        return api.getPracticeCards(lessonId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetPracticeCardsError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetPracticeCards(lessonId, count));
    }

    /**
     * Mirrors getPracticeCards against the memory-practice endpoint, with the same lessonId in
     * both calls.
     */
    public Single<List<LessonCard>> getMemoryPracticeCards(int lessonId) {
        return api.getMemoryPracticeCards(lessonId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetMemoryPracticeCardsError(lessonId, error))
                .retry(1L);
    }

    private SingleSource retryGetMemoryPracticeCards(int lessonId, Integer count) throws Exception {
        return api.getMemoryPracticeCards(lessonId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetMemoryPracticeCardsError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetMemoryPracticeCards(lessonId, count));
    }

    /**
     * Waits for both the lesson list and the score list, then merges them with applyLessonScores;
     * if either request fails after its own retries, the combined Single fails.
     */
    public Single<List<Lesson>> getLessonsWithScores(int themeId) {
        return Single.zip(
                getLessonsRaw(themeId),
                getLessonScores(themeId),
                ModelListUtils::applyLessonScores
        );
    }

    /**
     * Used only by getLessonsWithScores, which pairs it with getLessonScores.
     */
    private Single<List<Lesson>> getLessonsRaw(int themeId) {
        return api.getLessons(themeId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetLessonsRawError(themeId, error))
                .retry(2L);
    }

    private SingleSource retryGetLessonsRaw(int themeId, Integer integer) throws Exception {
        return api.getLessons(themeId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetLessonsRawError(int themeId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetLessonsRaw(themeId, count));
    }

    /**
     * Also public, so scores can be fetched alone; with retry(2) it has the same number of
     * attempts as getLessonsRaw.
     */
    public Single<List<LessonScore>> getLessonScores(int themeId) {
        return api.getLessonsDetail(themeId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetLessonScoresError(themeId, error))
                .retry(2L);
    }

    private SingleSource retryGetLessonScores(int themeId, Integer integer) throws Exception {
        return api.getLessonsDetail(themeId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetLessonScoresError(int themeId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetLessonScores(themeId, count));
    }

    public Single<Lesson> getLesson(int themeId) {
        return api.getFirstLesson(themeId)
                .map(LenguasResponse::getData)
                .retry(2L);
    }

    /**
     * Shared pattern with retry(2): up to three subscriptions of the card request.
     */
    public Single<List<LessonCard>> getLessonCards(int lessonId) {
        return api.getLessonCards(lessonId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetLessonCardsError(lessonId, error))
                .retry(2L);
    }

    private SingleSource retryGetLessonCards(int lessonId, Integer integer) throws Exception {
        return api.getLessonCards(lessonId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetLessonCardsError(int lessonId, Throwable throwable) throws Exception {
        // Here the replay is nested inside original instead of chained after it; the flatMap
        // lambda still runs only when the refresh path subscribes to original, so the replay is
        // still created from the rebuilt api.
        return retryWithRefreshedToken(throwable, Single.just(1).flatMap(integer -> retryGetLessonCards(lessonId, integer)));
    }

    /**
     * Same structure as getLessonCards, with the replay nested inside the source given to
     * retryWithRefreshedToken.
     */
    public Single<List<LessonCard>> getCardsGame(int lessonId) {
        return api.getCardsGame(lessonId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetCardsGameError(lessonId, error))
                .retry(2L);
    }

    private SingleSource retryGetCardsGame(int lessonId, Integer integer) throws Exception {
        return api.getCardsGame(lessonId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetCardsGameError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1).flatMap(integer -> retryGetCardsGame(lessonId, integer)));
    }

    /**
     * Same as getCardsGame for the speed variant; lessonId is passed unchanged to the replay.
     */
    public Single<List<LessonCard>> getSpeedCardsGame(int lessonId) {
        return api.getSpeedCardsGame(lessonId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetSpeedCardsGameError(lessonId, error))
                .retry(2L);
    }

    private SingleSource retryGetSpeedCardsGame(int lessonId, Integer integer) throws Exception {
        return api.getSpeedCardsGame(lessonId)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetSpeedCardsGameError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1).flatMap(integer -> retryGetSpeedCardsGame(lessonId, integer)));
    }

    /**
     * Takes no arguments, so its handler and replay are plain method references.
     */
    public Single<List<LanguageScore>> getLanguageScores() {
        return api.getScores()
                .map(LenguasResponse::getData)
                .onErrorResumeNext(this::onGetLanguageScoresError)
                .retry(2L);
    }

    private SingleSource retryGetLanguageScores(Integer integer) throws Exception {
        return api.getScores()
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetLanguageScoresError(Throwable throwable) throws Exception {
        // The replay is nested inside original, as in getLessonCards, and is created only after
        // the refresh completes.
        return retryWithRefreshedToken(throwable, Single.just(1).flatMap(this::retryGetLanguageScores));
    }

    /**
     * Emits only the first word of the result list; an empty list turns the Maybe empty and
     * toSingle then fails with NoSuchElementException, so "not found" reaches the caller as an
     * error, not a null.
     */
    public Single<Word> searchWord(String query) {
        return api.getDictionaryWords(query)
                .map(LenguasResponse::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0)).toSingle();
    }

    /**
     * A single attempt with no handler and no retry: any failure goes straight to the subscriber.
     */
    public Single<WordMedia> getWordAudio(String idWord) {
        return api.getWordAudio(idWord)
                .map(LenguasResponse::getData);
    }

    /**
     * Goes through mediaApi rather than api. Because the API method returns the whole Response, an
     * HTTP error status does not fail the call by itself; body() of such a response is null, and
     * RxJava 2 turns a null from map into a NullPointerException error.
     */
    public Single<ResponseBody> downloadMedia(WordMedia wordMedia) {
        return mediaApi.downloadFile(wordMedia.getPath())
                .map(Response::body);
    }

    /**
     * Same first-item rule as searchWord: an empty media list fails with NoSuchElementException.
     */
    public Single<WordMedia> getWordImage(String query) {
        return api.getWordMedia(query)
                .map(LenguasResponse::getData)
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0)).toSingle();
    }

    /**
     * Single attempt with no handler, like getWordAudio.
     */
    public Single<CardTintec> getCardTintec(String query) {
        return api.getInformativeCard(query)
                .map(LenguasResponse::getData);
    }

    /**
     * retry(2) resends the same request after any failure, so progress that the server stored but
     * whose response was lost can be sent again.
     */
    public Single<ProgressResponse> saveProgress(ProgressRequest request) {
        return api.saveProgress(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onSaveProgressError(request, error))
                .retry(2L);
    }

    private SingleSource retrySaveProgress(ProgressRequest request, Integer count) throws Exception {
        return api.saveProgress(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onSaveProgressError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retrySaveProgress(request, count));
    }

    /**
     * Same pattern and resend behaviour as saveProgress, against the practice endpoint.
     */
    public Single<ProgressResponse> savePractice(ProgressRequest request) {
        return api.savePractice(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onSavePracticeError(request, error))
                .retry(2L);
    }

    private SingleSource retrySavePractice(ProgressRequest request, Integer count) throws Exception {
        return api.savePractice(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onSavePracticeError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retrySavePractice(request, count));
    }

    /**
     * Same pattern and resend behaviour as saveProgress, against the review endpoint.
     */
    public Single<ProgressResponse> saveReview(ProgressRequest request) {
        return api.saveReview(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onSaveReviewError(request, error))
                .retry(2L);
    }

    private SingleSource retrySaveReview(ProgressRequest request, Integer count) throws Exception {
        return api.saveReview(request)
                .map(LenguasResponse::getData);
    }

    private SingleSource onSaveReviewError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retrySaveReview(request, count));
    }

    /**
     * Both idVersionLanguage and name are carried into the replay, so the refreshed request asks
     * for the same ranking.
     */
    public Single<RankingSelf> getRankingSelf(int idVersionLanguage, String name) {
        return api.getGlobalRanking(idVersionLanguage, name)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRankingSelfError(idVersionLanguage, name, error))
                .retry(2L);
    }

    private SingleSource retryGetRankingSelf(int idVersionLanguage, String name, Integer integer) throws Exception {
        return api.getGlobalRanking(idVersionLanguage, name)
                .map(LenguasResponse::getData);
    }

    private SingleSource onGetRankingSelfError(int idVersionLanguage, String name, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetRankingSelf(idVersionLanguage, name, count));
    }

    // Tournament
    public Single<RoundKey> getRoundKey(int roundId) {
        // Standard pattern with retry(2); here the handler and replay methods are declared after
        // it.
        return api.getRoundKey(roundId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRoundKeyError(roundId, error))
                .retry(2L);
    }

    private SingleSource onGetRoundKeyError(int roundId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetRoundKey(roundId, count));
    }

    private SingleSource retryGetRoundKey(int roundId, Integer count) throws Exception {
        return api.getRoundKey(roundId)
                .map(LenguasResponse::getData);
    }

    /**
     * Two error stages: the first tries the token refresh and replay, and any error that escapes
     * it, whether a non-token error, a failed refresh or a failed replay, is then passed to
     * wrapApiError before retry(2) resubscribes.
     */
    public Single<List<LessonCard>> getRoundLessonCards(int roundId, RoundRequest request) {
        return api.startRound(roundId, request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRoundLessonCardsError(roundId, request, error))
                .onErrorResumeNext(this::wrapApiError)
                .retry(2L);
    }

    private SingleSource<List<LessonCard>> onGetRoundLessonCardsError(int roundId, RoundRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetRoundLessonCards(roundId, request, count));
    }

    private SingleSource retryGetRoundLessonCards(int roundId, RoundRequest request, Integer count) throws Exception {
        return api.startRound(roundId, request)
                .map(LenguasResponse::getData);
    }

    /**
     * InvalidResourceException is built from the throwable; only when it exposes a response is it
     * emitted, otherwise the original throwable keeps its type.
     */
    private <T> Single<T> wrapApiError(Throwable throwable) {
        InvalidResourceException exception = new InvalidResourceException(throwable);
        if (exception.getResponse() != null) {
            return Single.error(exception);
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Standard pattern; like the other save calls, retry can send the same round result more than
     * once.
     */
    public Single<RoundSaveResponse> saveRound(RoundSaveRequest request) {
        return api.saveRound(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(throwable -> onSaveRoundError(request, throwable))
                .retry(2L);
    }

    private SingleSource onSaveRoundError(RoundSaveRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retrySaveRound(request, count));
    }

    private SingleSource retrySaveRound(RoundSaveRequest request, Integer count) throws Exception {
        return api.saveRound(request)
                .map(LenguasResponse::getData);
    }

    /**
     * The status string is passed unchanged to both the first call and the replay.
     */
    public Single<List<Tournament>> getTournaments(String status) {
        return api.getTournamentsByType(status)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(throwable -> onGetTournamentsError(status, throwable))
                .retry(2L);
    }

    private SingleSource onGetTournamentsError(String status, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetTournaments(status, count));
    }

    private SingleSource retryGetTournaments(String status, Integer count) throws Exception {
        return api.getTournamentsByType(status)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2), keyed by tournamentId.
     */
    public Single<List<ThemeTournament>> getThemeTournaments(int tournamentId) {
        return api.getSingleTournamentThemes(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error ->
                        onGetThemeTournamentsError(tournamentId, error)
                )
                .retry(2L);
    }

    private SingleSource onGetThemeTournamentsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetThemeTournaments(tournamentId, count));
    }

    private SingleSource retryGetThemeTournaments(int tournamentId, Integer count) throws Exception {
        return api.getSingleTournamentThemes(tournamentId)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2); the final parameter changes nothing in how the lambda
     * captures it.
     */
    public Single<List<TournamentParticipant>> getTournamentParticipants(final int tournamentId) {
        return api.getTournamentParticipants(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetTournamentParticipantsError(tournamentId, error))
                .retry(2L);
    }

    private SingleSource onGetTournamentParticipantsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetTournamentParticipants(tournamentId, count));
    }

    private SingleSource retryGetTournamentParticipants(int tournamentId, Integer count) throws Exception {
        return api.getTournamentParticipants(tournamentId)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2) for the CI update request.
     */
    public Single<SuccessResponse<Object>> verifyUserCi(UserCiRequest request) {
        return api.updateCi(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onVerifyUserCiError(request, error))
                .retry(2L);
    }

    private SingleSource onVerifyUserCiError(UserCiRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1)).flatMap(count -> retryVerifyUserCi(request, count));
    }

    private SingleSource retryVerifyUserCi(UserCiRequest request, Integer count) throws Exception {
        return api.updateCi(request).map(LenguasResponse::getData);
    }

    /**
     * No retry operator: at most three enroll requests. An error with a body on the first call
     * ends the chain at once; otherwise a second plain call is made, and if that fails with a
     * token 401 the token is refreshed and a third call made, e.g. timeout, then token 401, then
     * success.
     */
    public Single<List<Round>> enrollInTournament(TournamentEnrollRequest request) {
        return api.enrollTournament(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onEnrollInTournamentError(request, error));
    }

    /**
     * An error body means the server answered, so it is surfaced as ApiErrorBodyException without
     * another attempt.
     */
    private SingleSource onEnrollInTournamentError(TournamentEnrollRequest request, Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return Single.error(originalException);
        }

        // Second attempt on the same client; only its failure goes to the token refresh path.
        return retryEnrollInTournament(request);
    }

    private Single<List<Round>> retryEnrollInTournament(TournamentEnrollRequest request) {
        return api.enrollTournament(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onRetryEnrollInTournamentError(request, error));
    }

    private SingleSource onRetryEnrollInTournamentError(TournamentEnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryEnrollInTournamentCall(request, count));
    }

    /**
     * Third and last enroll call; its failure is wrapped like the first call's, so a body-bearing
     * error still arrives as ApiErrorBodyException.
     */
    private SingleSource retryEnrollInTournamentCall(TournamentEnrollRequest request, Integer count) throws Exception {
        return api.enrollTournament(request)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(WebRepository::wrapTournamentEnrollError);
    }

    /**
     * Static because it reads no instance state; emits the original throwable when no error body
     * can be extracted.
     */
    private static SingleSource wrapTournamentEnrollError(Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return Single.error(originalException);
        }
        return Single.error(throwable);
    }

    /**
     * Same three-step path as enrollInTournament: body-bearing error first, else a plain second
     * call, else refresh and a third call, with no retry operator.
     */
    public Single<List<Round>> getTournamentRounds(int tournamentId) {
        return api.getTournamentRounds(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRoundsError(tournamentId, error));
    }

    /**
     * A body-bearing error on the first request is final; any other error leads to the fallback
     * request.
     */
    private SingleSource onGetRoundsError(int tournamentId, Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return Single.error(originalException);
        }

        return getRoundsFallback(tournamentId);
    }

    /**
     * Second request on the same client; its failure goes to the refresh-and-replay handler.
     */
    private Single<List<Round>> getRoundsFallback(int tournamentId) {
        return api.getTournamentRounds(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRoundsFallbackError(tournamentId, error));
    }

    private SingleSource onGetRoundsFallbackError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetRoundsFallback(tournamentId, count));
    }

    /**
     * Final request after a refresh; its error is wrapped by wrapRoundsError.
     */
    private SingleSource retryGetRoundsFallback(int tournamentId, Integer count) throws Exception {
        return api.getTournamentRounds(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(WebRepository::wrapRoundsError);
    }

    /**
     * Same rule as wrapTournamentEnrollError: ApiErrorBodyException when a body is present,
     * otherwise the original throwable.
     */
    private static SingleSource wrapRoundsError(Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return Single.error(originalException);
        }
        return Single.error(throwable);
    }

    /**
     * Returns the whole LenguasResponse rather than its data, and the replay is left unmapped as
     * well so both paths emit the same type.
     */
    public Single<LenguasResponse<List<TournamentIndividualRanking>>> getIndividualRankings(int tournamentId, int idUser) {
        return api.getIndividualTournamentRanking(tournamentId, idUser)
                .onErrorResumeNext(error -> onGetIndividualRankingsError(tournamentId, idUser, error))
                .retry(2L);
    }

    private SingleSource onGetIndividualRankingsError(int tournamentId, int idUser, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetIndividualRankings(tournamentId, idUser, count));
    }

    private SingleSource retryGetIndividualRankings(int tournamentId, int idUser, Integer count) throws Exception {
        return api.getIndividualTournamentRanking(tournamentId, idUser);
    }

    /**
     * Standard pattern with retry(2) for club rankings within one tournament.
     */
    public Single<List<TournamentClubRanking>> getClubRankings(int tournamentId) {
        return api.getTournamentClubRanking(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetClubRankingsError(tournamentId, error))
                .retry(2L);
    }

    private SingleSource onGetClubRankingsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetClubRankings(tournamentId, count));
    }

    private SingleSource retryGetClubRankings(int tournamentId, Integer count) throws Exception {
        return api.getTournamentClubRanking(tournamentId)
                .map(LenguasResponse::getData);
    }

    /**
     * Emits an array rather than a List; the replay maps to the same array type.
     */
    public Single<TournamentOrganizationRanking[]> getOrganizationRankings(int tournamentId) {
        return api.getTournamentOrganizationRanking(tournamentId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetOrganizationRankingsError(tournamentId, error))
                .retry(2L);
    }

    private SingleSource onGetOrganizationRankingsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetOrganizationRankings(tournamentId, count));
    }

    private SingleSource retryGetOrganizationRankings(int tournamentId, Integer count) throws Exception {
        return api.getTournamentOrganizationRanking(tournamentId)
                .map(LenguasResponse::getData);
    }

    // Clubs
    public Single<List<Club>> getClubs() {
        // Takes no arguments, so the handler and replay are method references.
        return api.getClubs()
                .map(LenguasResponse::getData)
                .onErrorResumeNext(this::onGetClubsError)
                .retry(2L);
    }

    private SingleSource onGetClubsError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(this::retryGetClubs);
    }

    private SingleSource retryGetClubs(Integer integer) throws Exception {
        return api.getClubs()
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern; the same ClubRequest object is sent again by both the replay and retry.
     */
    public Single<ResponseJoinedClub> joinClub(ClubRequest clubRequest) {
        return api.joinClub(clubRequest)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onJoinClubError(clubRequest, error))
                .retry(2L);
    }

    private SingleSource onJoinClubError(ClubRequest clubRequest, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryJoinClub(clubRequest, count));
    }

    private SingleSource retryJoinClub(ClubRequest clubRequest, Integer count) throws Exception {
        return api.joinClub(clubRequest)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2) for the list of club icons.
     */
    public Single<List<ClubIcon>> getClubIcons() {
        return api.getClubIcons()
                .map(LenguasResponse::getData)
                .onErrorResumeNext(this::onGetClubIconsError)
                .retry(2L);
    }

    private SingleSource onGetClubIconsError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(this::retryGetClubIcons);
    }

    private SingleSource retryGetClubIcons(Integer integer) throws Exception {
        return api.getClubIcons()
                .map(LenguasResponse::getData);
    }

    /**
     * Emits the data as a plain Object; retry(2) resends the create request after any failure,
     * including one that arrives after the server has acted on it.
     */
    public Single<Object> createClub(ClubCreateRequest r) {
        return api.createPrivateClub(r)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(throwable -> onCreateClubError(r, throwable))
                .retry(2L);
    }

    private SingleSource onCreateClubError(ClubCreateRequest r, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryCreateClub(r, count));
    }

    private SingleSource retryCreateClub(ClubCreateRequest r, Integer count) throws Exception {
        return api.createPrivateClub(r)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2), keyed by clubId.
     */
    public Single<List<ClubMember>> getClubMembers(int clubId) {
        return api.getClubMembers(clubId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetClubMembersError(clubId, error))
                .retry(2L);
    }

    private SingleSource onGetClubMembersError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetClubMembers(clubId, count));
    }

    private SingleSource retryGetClubMembers(int clubId, Integer count) throws Exception {
        return api.getClubMembers(clubId)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2) for a club's invitation token.
     */
    public Single<TokenInvitation> getTokenInvitation(int clubId) {
        return api.getClubInvitation(clubId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetTokenInvitationError(clubId, error))
                .retry(2L);
    }

    private SingleSource onGetTokenInvitationError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetTokenInvitation(clubId, count));
    }

    private SingleSource retryGetTokenInvitation(int clubId, Integer count) throws Exception {
        return api.getClubInvitation(clubId)
                .map(LenguasResponse::getData);
    }

    /**
     * Same three-step path as enrollInTournament, but the first check uses HttpStatusException: an
     * error with a response ends the chain, anything else gets a plain second call, and a token
     * 401 on that one leads to a refresh and a third call; no retry operator.
     */
    public Single<SuccessResponse<Object>> leaveClub(int clubId) {
        return api.quitClub(clubId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onLeaveClubError(clubId, error));
    }

    /**
     * A non-null response means the server replied with an error status, so it is surfaced
     * directly with no further attempt.
     */
    private SingleSource onLeaveClubError(int clubId, Throwable throwable) throws Exception {
        HttpStatusException originalException = new HttpStatusException(
                "Error leaving club", throwable
        );
        if (originalException.getResponse() != null) {
            return Single.error(originalException);
        }

        return retryLeaveClub(clubId);
    }

    /**
     * Second plain call; its failure goes to the refresh handler.
     */
    private Single<SuccessResponse<Object>> retryLeaveClub(int clubId) {
        return api.quitClub(clubId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onRetryLeaveClubError(clubId, error));
    }

    private SingleSource onRetryLeaveClubError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryLeaveClubCall(clubId, count));
    }

    /**
     * Third and last call, made with the rebuilt client; its failure is wrapped by
     * wrapLeaveClubError.
     */
    private SingleSource retryLeaveClubCall(int clubId, Integer count) throws Exception {
        return api.quitClub(clubId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(WebRepository::wrapLeaveClubError);
    }

    /**
     * Emits HttpStatusException when a response is present, otherwise the original throwable.
     */
    private static SingleSource wrapLeaveClubError(Throwable throwable) throws Exception {
        HttpStatusException originalException = new HttpStatusException(
                "Error leaving club", throwable
        );
        if (originalException.getResponse() != null) {
            return Single.error(originalException);
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Standard pattern; both clubId and personId are passed to the replay.
     */
    public Single<SuccessResponse<Object>> removeClubMember(int clubId, int personId) {
        return api.removeClubMember(clubId, personId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onRemoveClubMemberError(clubId, personId, error))
                .retry(2L);
    }

    private SingleSource onRemoveClubMemberError(int clubId, int personId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryRemoveClubMember(clubId, personId, count));
    }

    private SingleSource retryRemoveClubMember(int clubId, int personId, Integer count) throws Exception {
        return api.removeClubMember(clubId, personId)
                .map(LenguasResponse::getData);
    }


    // Ranking
    public Single<RankingSelf> getRankingOf(int clubId, String interval) {
        // The interval string is passed unchanged to the first call and the replay.
        return api.getClubRanking(clubId, interval)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetRankingOfError(clubId, interval, error))
                .retry(2L);
    }

    private SingleSource onGetRankingOfError(int clubId, String interval, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetRankingOf(clubId, interval, count));
    }

    private SingleSource retryGetRankingOf(int clubId, String interval, Integer count) throws Exception {
        return api.getClubRanking(clubId, interval)
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2), keyed by club and version language.
     */
    public Single<List<ClubMemberVersion>> getClubMemberVersions(int clubId, int versionLanguageId) {
        return api.getClubMemberStatistics(clubId, versionLanguageId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetClubMemberVersionsError(clubId, versionLanguageId, error))
                .retry(2L);
    }

    private SingleSource onGetClubMemberVersionsError(int clubId, int versionLanguageId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1)).flatMap(count -> retryGetClubMemberVersions(clubId, versionLanguageId, count));
    }

    private SingleSource retryGetClubMemberVersions(int clubId, int versionLanguageId, Integer count) throws Exception {
        return api.getClubMemberStatistics(clubId, versionLanguageId).map(LenguasResponse::getData);
    }

    /**
     * processClubMembers runs on the first call's result and again in the replay, so both paths
     * emit the same processed list.
     */
    public Single<List<ClubMemberVersion>> getClubMemberVersionsMapped(int clubId, int versionLanguageId) {
        return api.getClubMemberSkills(clubId, versionLanguageId)
                .map(LenguasResponse::getData)
                .map(ModelListUtils::processClubMembers)
                .onErrorResumeNext(error -> onGetClubMemberVersionsMappedError(clubId, versionLanguageId, error))
                .retry(2L);
    }

    private SingleSource onGetClubMemberVersionsMappedError(int clubId, int versionLanguageId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetClubMemberVersionsMapped(clubId, versionLanguageId, count));
    }

    /**
     * Must keep the processClubMembers step to match the first call's output.
     */
    private SingleSource retryGetClubMemberVersionsMapped(int clubId, int versionLanguageId, Integer count) throws Exception {
        return api.getClubMemberSkills(clubId, versionLanguageId)
                .map(LenguasResponse::getData)
                .map(ModelListUtils::processClubMembers);
    }

    public Single<UserLessonStats[]> getUserLessonStats(int clubId, int userId, int versionId) {
        // The argument order clubId, userId, versionId is the same in the first call and
        // in the replay.
        return api.getUserLessonStats(clubId, userId, versionId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetUserLessonStatsError(clubId, userId, versionId, error))
                .retry(2L);
    }

    /**
     * Passes all three ids to the replay, which is created only after the refresh has rebuilt api.
     */
    private SingleSource onGetUserLessonStatsError(int clubId, int userId, int versionId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetUserLessonStats(clubId, userId, versionId, count));
    }

    private SingleSource retryGetUserLessonStats(int clubId, int userId, int versionId, Integer count) throws Exception {
        return api.getUserLessonStats(clubId, userId, versionId)
                .map(LenguasResponse::getData);
    }

    /**
     * Takes no arguments and emits an array of organization rankings; standard pattern with
     * retry(2).
     */
    public Single<OrganizationRanking[]> getOrganizationRankingList() {
        return api.getOrganizationsRanking()
                .map(LenguasResponse::getData)
                .onErrorResumeNext(this::onGetOrganizationRankingListError)
                .retry(2L);
    }

    private SingleSource onGetOrganizationRankingListError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(this::retryGetOrganizationRankingList);
    }

    private SingleSource retryGetOrganizationRankingList(Integer integer) throws Exception {
        return api.getOrganizationsRanking()
                .map(LenguasResponse::getData);
    }

    /**
     * Standard pattern with retry(2); organizationId is carried into the replay.
     */
    public Single<ClubRanking[]> getClubRankingArray(int organizationId) {
        return api.getOrganizationRanking(organizationId)
                .map(LenguasResponse::getData)
                .onErrorResumeNext(error -> onGetClubRankingArrayError(organizationId, error))
                .retry(2L);
    }

    private SingleSource onGetClubRankingArrayError(int organizationId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, Single.just(1))
                .flatMap(count -> retryGetClubRankingArray(organizationId, count));
    }

    /**
     * Replay for getClubRankingArray, built from the rebuilt api.
     */
    private SingleSource retryGetClubRankingArray(int organizationId, Integer count) throws Exception {
        return api.getOrganizationRanking(organizationId)
                .map(LenguasResponse::getData);
    }
}
