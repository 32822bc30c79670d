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

import com.google.gson.e;

import io.reactivex.f_2;
import io.reactivex.h;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.u;
import okhttp3.x;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.g;
import retrofit2.l;
import retrofit2.m;

/**
 * This is the single entry point to the backend. It owns one LenguasApi, built here from the
 * stored token and rebuilt whenever the token changes, plus a media API passed in from outside.
 * Most public methods share one shape: make the call, take getData out of LenguasResponse, and on
 * failure try a token refresh followed by one replay.
 */
public class WebRepository {

    /**
     * The value is in seconds and is used for both timeouts set in buildHttpClient.
     */
    private static final long REQUEST_TIMEOUT = 20L;
    private static final String TAG = WebRepository.class.getSimpleName();
    private final e gson;
    private final SharedPreferences preferences;
    /**
     * This field is not final because createApi replaces it after login and after every token
     * refresh. A reference taken earlier keeps the old client and the old token.
     */
    private LenguasApi api;
    private LenguasApi mediaApi;

    public WebRepository(e gson, SharedPreferences preferences, LenguasApi mediaApi) {
        this.gson = gson;
        this.preferences = preferences;
        this.mediaApi = mediaApi;
        // createApi reads from preferences, so it must run after that field is assigned.
        createApi();
    }

    /**
     * This replaces api with a client that carries whatever token is stored right now. mediaApi is
     * left as it was passed to the constructor.
     */
    private void createApi() {
        x client = buildHttpClient();
        m retrofit = buildRetrofit(client);
        api = retrofit.a(LenguasApi.class);
    }

    private x buildHttpClient() {
        // The token is read once, here, and captured by the interceptor lambda below. Storing a
        // new token changes nothing for requests until createApi builds a new client.
        String token = preferences.getString("token_key", "");
        return new x.a_2()
                .a(chain -> addAuthHeader(token, chain))
                .a(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .b(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .a();
    }

    /**
     * Every request sent through api gets the bearer token and the User-Agent header.
     */
    private ac addAuthHeader(String token, u.a_2 chain) throws IOException {
        aa original = chain.a();
        aa request = original
                .e()
                .a("Authorization", "Bearer " + token)
                .a("User-Agent", getUserAgent())
                .a(original.b(), original.d())
                .a();
        return chain.a(request);
    }

    private m buildRetrofit(x client) {
        return new m.a_2()
                .a("https://backend.example/api/v1/")
                .a(g.a())
                .a(retrofit2.a.a.a_2.a(gson))
                .a(client)
                .a();
    }

    public e getGson() {
        return gson;
    }

    private String getUserAgent() {
        // Locale.US fixes the formatting, so only the last field, the default locale's country
        // code, follows the device. Example: "Lenguas v1.44 (Android 9; ModelX; BrandY deviceZ;
        // BO)". The app version is a literal here and is not read from the build.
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

    public f_2<List<Version>> getVersions() {
        return api.getEnrolledCourses()
                .c(LenguasResponse::getData)
                .d(this::onVersionsError)
                .a(2L);
    }

    /**
     * This is the shape every on...Error handler below follows: refresh the token if the failure
     * calls for it, then replay the call once through the api field. The replay has no error
     * handler of its own, so a second failure, even another token 401, reaches the caller as it
     * is.
     */
    private h onVersionsError(Throwable error) throws Exception {
        return retryWithRefreshedToken(error, f_2.a(1))
                .b(integer -> api.getEnrolledCourses()
                        .c(LenguasResponse::getData));
    }

    /**
     * Failures from the login call, from saving, or from the profile fetch all end in
     * onLoginError. None of them go through the token refresh path.
     */
    public f_2<Token> login(LoginData data) {
        return api.login(data)
                .c(LenguasResponse::getData)
                .b(token -> {
                    // The order matters here. The token is stored and the client rebuilt before
                    // getUserSelf runs below, so the profile request already carries the new
                    // token. The stream still yields the Token, not the UserSelf.
                    saveToken(token);
                    createApi();
                    // Firebase messaging: join the "lenguas" topic
                    com.google.firebase.messaging.a_2.a().a("lenguas");
                    return f_2.a(token);
                })
                .b(token ->
                        getUserSelf()
                        .b(userSelf -> f_2.a(token)))
                .d(this::onLoginError)
                .a(1L);
    }

    /**
     * A successful fetch also saves the profile and sets the logged-in flag. There is no refresh
     * handler, so a 401 here is surfaced as it is.
     */
    public f_2<UserSelf> getUserSelf() {
        return api.getSelfUser()
                .c(LenguasResponse::getData)
                .b(userSelf -> {
                    saveUserSelf(userSelf);
                    return f_2.a(userSelf);
                })
                .a(1L);
    }

    private void saveUserSelf(UserSelf userSelf) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_is_logged_in", true);
        editor.putInt("user_id", userSelf.getIdUser());
        // user_name is the first name, a space, then the first surname. For example, "First" and
        // "Surname" give "First Surname".
        editor.putString("user_name", userSelf.getPerson().getFirstName() + " " + userSelf.getPerson().getFirstSurname());
        editor.putString("user_username", userSelf.getAlias());
        editor.putString("user_email", userSelf.getEmail());
        editor.apply();
    }

    public f_2<Token> register(User user) {
        return api.register(user)
                .c(LenguasResponse::getData)
                .b(registerResponse -> login(new LoginData(user.getUser().getEmail(), user.getUser().getPassword())))
                .d(this::onSignUpError);
    }

    // On a 401 token error, refreshes the token, rebuilds the API and continues with the given source
    private <T> f_2<T> retryWithRefreshedToken(Throwable error,
                                               f_2<T>
                                                       original) {
        ApiErrorData errorData = parseApiError(error);
        if (errorData == null) {
            return f_2.a(error);
        }

        // A refresh happens only for a 401 whose message contains "token" in any case. Every other
        // 401, every other code, and any error parseApiError cannot read are handed back
        // unchanged.
        if (errorData.getHttpCode() == 401 && errorData.getMessage().toLowerCase().contains("token")) {
            // refreshToken goes out through the current client, so it carries the token that just
            // failed. If it fails, handleAuthError decides what the caller sees.
            return api.refreshToken()
                    .c(LenguasResponse::getData)
                    .a((io.reactivex.c.e) (io.reactivex.c.e<Token, h>) token -> {
                        // saveToken has to run before createApi, because buildHttpClient reads
                        // token_key back from preferences. SharedPreferences.apply() updates the
                        // in-memory values at once, so that read already sees the new token even
                        // though the disk write happens later.
                        saveToken(token);
                        createApi();
                        // original is returned only after the client has been rebuilt. The replay
                        // helpers callers pass in call through the api field when they run, so
                        // they reach the client createApi just built, with the new token.
                        return original;
                    })
                    .d(this::handleAuthError);
        }

        return f_2.a(error);
    }

    /**
     * This marks the user as logged in before any profile has been fetched.
     */
    private void saveToken(Token token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token_key", token.getToken());
        editor.putBoolean("user_is_logged_in", true);
        editor.apply();
    }

    /**
     * This is reached only when the refresh call itself fails. Any 401 there becomes AuthException
     * with the message "Login again", whatever the server's message was. Other errors pass
     * through.
     */
    private <T> f_2<T> handleAuthError(Throwable error) {
        ApiErrorData errorData = parseApiError(error);
        if (errorData == null) {
            return f_2.a(error);
        }

        if (errorData.getHttpCode() == 401) {
            return f_2.a(new AuthException("Login again", error));
        }

        return f_2.a(error);
    }

    private <T> f_2<T> onSignUpError(Throwable error) {
        CredentialException exception = new CredentialException("SignUp Exception", error);
        if (exception.getErrorResponse() == null) {
            return f_2.a(error);
        } else {
            return f_2.a(exception);
        }
    }

    /**
     * The error is wrapped only when CredentialException extracted an error response. Otherwise
     * the original error passes through untouched. onSignUpError applies the same rule.
     */
    private <T> f_2<T> onLoginError(Throwable error) {
        CredentialException exception = new CredentialException("Login error", error);
        if (exception.getErrorResponse() == null) {
            return f_2.a(error);
        } else {
            return f_2.a(exception);
        }
    }

    // Returns null when the error is not an HTTP error with a parsable body
    private ApiErrorData parseApiError(Throwable error) {
        try {
            // The cast throws for any error that is not an HttpException. The catch turns that, or
            // any later failure while reading or parsing the error text, into null.
            HttpException httpError = (HttpException) error;
            l response = httpError.b();
            String originalError;
            if (response == null) {
                originalError = "unknown error";
            } else {
                originalError = response.e().f();
            }

            Log.i(TAG, "handleRequestError: original error: " + originalError);
            // The anonymous subclass keeps the generic argument ApiErrorResponse<String> at
            // runtime, which a plain class literal cannot.
            Type errorType = new com.google.gson.b.a_2<ApiErrorResponse<String>>() {
            }.b();
            ApiErrorResponse<String> r = gson.a(originalError, errorType);
            return r.getError();
        } catch (Exception e) {
            return null;
        }
    }

    public f_2<SuccessResponse<Object>> registerDevice(UserDeviceRequest request) {
        return api.saveToken(request)
                .c(LenguasResponse::getData)
                .d(error -> onRegisterDeviceError(request, error))
                .a(1L);
    }

    /**
     * This repeats the call with the same request. The count is ignored.
     */
    private h retryRegisterDevice(UserDeviceRequest request, Integer integer) throws Exception {
        return api.saveToken(request)
                .c(LenguasResponse::getData);
    }

    private h onRegisterDeviceError(UserDeviceRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryRegisterDevice(request, count));
    }

    public f_2<EnrollResponse> enroll(EnrollRequest request) {
        return api.enroll(request)
                .c(LenguasResponse::getData)
                .d(throwable -> onEnrollError(request, throwable))
                .a(2L);
    }

    private h retryEnroll(EnrollRequest request, Integer count) throws Exception {
        return api.enroll(request)
                .c(LenguasResponse::getData);
    }

    private h onEnrollError(EnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryEnroll(request, count));
    }

    public f_2<SuccessResponse<Object>> submitEnrollment(EnrollRequest request) {
        return api.unsubscribe(request)
                .c(LenguasResponse::getData)
                .d(throwable -> onSubmitEnrollmentError(request, throwable))
                .a(2L);
    }

    private h retrySubmitEnrollment(EnrollRequest request, Integer count) throws Exception {
        return api.unsubscribe(request)
                .c(LenguasResponse::getData);
    }

    private h onSubmitEnrollmentError(EnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retrySubmitEnrollment(request, count));
    }

    public f_2<List<Version>> getLatestVersions() {
        // There is no refresh handler here, so a token 401 is not replayed. The same holds for
        // getLesson, searchWord, getWordMedia, searchWordMedia, getCardTintec and downloadMedia.
        return api.getCourses()
                .c(LenguasResponse::getData)
                .a(2L);
    }

    /**
     * versionId is passed to all three requests, and their three results are handed to
     * applyThemeRestriction.
     */
    public f_2<List<Level>> getLevelsWithRestrictions(int versionId) {
        return f_2.a(
                getLevels(versionId),
                getThemeLessonCounts(versionId),
                getThemeRestriction(versionId),
                this::applyThemeRestriction
        );
    }

    public f_2<List<Level>> getLevels(int versionId) {
        return api.getLevels(versionId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLevelsError(versionId, error))
                .a(2L);
    }

    private h retryGetLevels(int versionId, Integer integer) throws Exception {
        return api.getLevels(versionId)
                .c(LenguasResponse::getData);
    }

    private h onGetLevelsError(int versionId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetLevels(versionId, count));
    }

    public f_2<List<ThemeLessonCount>> getThemeLessonCounts(int levelId) {
        return api.getThemesDetail(levelId)
                .c(LenguasResponse::getData)
                .d(error -> onGetThemeLessonCountsError(levelId, error))
                .a(1L);
    }

    private h retryGetThemeLessonCounts(int levelId, Integer integer) throws Exception {
        return api.getThemesDetail(levelId)
                .c(LenguasResponse::getData);
    }

    private h onGetThemeLessonCountsError(int levelId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetThemeLessonCounts(levelId, count));
    }

    public f_2<ThemeRestriction> getThemeRestriction(int levelId) {
        return api.getThemeConstraints(levelId)
                .c(LenguasResponse::getData)
                .d(error -> onGetThemeRestrictionError(levelId, error))
                .a(1L);
    }

    private h retryGetThemeRestriction(int levelId, Integer integer) throws Exception {
        return api.getThemeConstraints(levelId)
                .c(LenguasResponse::getData);
    }

    private h onGetThemeRestrictionError(int levelId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetThemeRestriction(levelId, count));
    }

    /**
     * This returns the same list it was given, after ModelListUtils.applyThemeStates has worked on
     * it with the themes consolidated from the counts and the restriction.
     */
    public List<Level> applyThemeRestriction(List<Level> levels, List<ThemeLessonCount> lessonCounts, ThemeRestriction themeRestriction) {
        ModelListUtils.applyThemeStates(levels, ModelListUtils.consolidateThemes(lessonCounts, themeRestriction));
        return levels;
    }

    public f_2<PetScore> getPetScore(int idVersionLanguage) {
        return api.getLanguagePet(idVersionLanguage)
                .c(LenguasResponse::getData)
                .d(error -> onGetPetScoreError(idVersionLanguage, error))
                .a(1L);
    }

    private h retryGetPetScore(int idVersionLanguage, Integer integer) throws Exception {
        return api.getLanguagePet(idVersionLanguage)
                .c(LenguasResponse::getData);
    }

    private h onGetPetScoreError(int idVersionLanguage, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetPetScore(idVersionLanguage, count));
    }

    public f_2<List<LessonCard>> getLessonCards(int lessonId) {
        return api.getPracticeCards(lessonId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonCardsError(lessonId, error))
                .a(1L);
    }

    private h retryGetLessonCards(int lessonId, Integer integer) throws Exception {
        return api.getPracticeCards(lessonId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonCardsError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetLessonCards(lessonId, count));
    }

    public f_2<List<LessonCard>> getLessonCardsPage(int lessonId) {
        return api.getMemoryPracticeCards(lessonId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonCardsPageError(lessonId, error))
                .a(1L);
    }

    private h retryGetLessonCardsPage(int lessonId, Integer count) throws Exception {
        return api.getMemoryPracticeCards(lessonId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonCardsPageError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetLessonCardsPage(lessonId, count));
    }

    /**
     * Lessons and their scores come from two separate requests and are merged by
     * ModelListUtils.applyLessonScores.
     */
    public f_2<List<Lesson>> getLessonsWithScores(int themeId) {
        return f_2.a(
                getLessonsRaw(themeId),
                getLessonScores(themeId),
                ModelListUtils::applyLessonScores
        );
    }

    private f_2<List<Lesson>> getLessonsRaw(int themeId) {
        return api.getLessons(themeId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonsRawError(themeId, error))
                .a(2L);
    }

    private h retryGetLessonsRaw(int themeId, Integer integer) throws Exception {
        return api.getLessons(themeId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonsRawError(int themeId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetLessonsRaw(themeId, count));
    }

    public f_2<List<LessonScore>> getLessonScores(int themeId) {
        return api.getLessonsDetail(themeId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonScoresError(themeId, error))
                .a(2L);
    }

    private h retryGetLessonScores(int themeId, Integer integer) throws Exception {
        return api.getLessonsDetail(themeId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonScoresError(int themeId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetLessonScores(themeId, count));
    }

    public f_2<Lesson> getLesson(int themeId) {
        return api.getFirstLesson(themeId)
                .c(LenguasResponse::getData)
                .a(2L);
    }

    public f_2<List<LessonCard>> getLessonCardSet(int lessonId) {
        return api.getLessonCards(lessonId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonCardSetError(lessonId, error))
                .a(2L);
    }

    private h retryGetLessonCardSet(int lessonId, Integer integer) throws Exception {
        return api.getLessonCards(lessonId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonCardSetError(int lessonId, Throwable throwable) throws Exception {
        // Here the replay sits inside the source handed to retryWithRefreshedToken. It is reached
        // only through the refresh branch, since every other branch returns the error instead of
        // that source.
        return retryWithRefreshedToken(throwable, f_2.a(1).b(integer -> retryGetLessonCardSet(lessonId, integer)));
    }

    public f_2<List<LessonCard>> getLessonCardGroup(int lessonId) {
        return api.getCardsGame(lessonId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonCardGroupError(lessonId, error))
                .a(2L);
    }

    private h retryGetLessonCardGroup(int lessonId, Integer integer) throws Exception {
        return api.getCardsGame(lessonId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonCardGroupError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1).b(integer -> retryGetLessonCardGroup(lessonId, integer)));
    }

    public f_2<List<LessonCard>> getLessonCardList(int lessonId) {
        return api.getSpeedCardsGame(lessonId)
                .c(LenguasResponse::getData)
                .d(error -> onGetLessonCardListError(lessonId, error))
                .a(2L);
    }

    private h retryGetLessonCardList(int lessonId, Integer integer) throws Exception {
        return api.getSpeedCardsGame(lessonId)
                .c(LenguasResponse::getData);
    }

    private h onGetLessonCardListError(int lessonId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1).b(integer -> retryGetLessonCardList(lessonId, integer)));
    }

    public f_2<List<LanguageScore>> getLanguageScores() {
        return api.getScores()
                .c(LenguasResponse::getData)
                .d(this::onGetLanguageScoresError)
                .a(2L);
    }

    private h retryGetLanguageScores(Integer integer) throws Exception {
        return api.getScores()
                .c(LenguasResponse::getData);
    }

    private h onGetLanguageScoresError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1).b(this::retryGetLanguageScores));
    }

    public f_2<Word> searchWord(String query) {
        return api.getDictionaryWords(query)
                .c(LenguasResponse::getData)
                .a((io.reactivex.c.h<List>) list -> !list.isEmpty())
                .c(list -> list.get(0));
    }

    public f_2<WordMedia> getWordMedia(String idWord) {
        return api.getWordAudio(idWord)
                .c(LenguasResponse::getData);
    }

    public f_2<ad> downloadMedia(WordMedia wordMedia) {
        // This goes through mediaApi, not through the client built in buildHttpClient, so
        // createApi and token refreshes do not affect it.
        return mediaApi.downloadFile(wordMedia.getPath())
                .c(l::d);
    }

    public f_2<WordMedia> searchWordMedia(String query) {
        return api.getWordMedia(query)
                .c(LenguasResponse::getData)
                .a((io.reactivex.c.h<List>) list -> !list.isEmpty())
                .c(list -> list.get(0));
    }

    public f_2<CardTintec> getCardTintec(String query) {
        return api.getInformativeCard(query)
                .c(LenguasResponse::getData);
    }

    public f_2<ProgressResponse> postProgress(ProgressRequest request) {
        return api.saveProgress(request)
                .c(LenguasResponse::getData)
                .d(error -> onPostProgressError(request, error))
                .a(2L);
    }

    private h retryPostProgress(ProgressRequest request, Integer count) throws Exception {
        return api.saveProgress(request)
                .c(LenguasResponse::getData);
    }

    private h onPostProgressError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryPostProgress(request, count));
    }

    public f_2<ProgressResponse> syncProgress(ProgressRequest request) {
        return api.savePractice(request)
                .c(LenguasResponse::getData)
                .d(error -> onSyncProgressError(request, error))
                .a(2L);
    }

    private h retrySyncProgress(ProgressRequest request, Integer count) throws Exception {
        return api.savePractice(request)
                .c(LenguasResponse::getData);
    }

    private h onSyncProgressError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retrySyncProgress(request, count));
    }

    public f_2<ProgressResponse> updateProgress(ProgressRequest request) {
        return api.saveReview(request)
                .c(LenguasResponse::getData)
                .d(error -> onUpdateProgressError(request, error))
                .a(2L);
    }

    private h retryUpdateProgress(ProgressRequest request, Integer count) throws Exception {
        return api.saveReview(request)
                .c(LenguasResponse::getData);
    }

    private h onUpdateProgressError(ProgressRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryUpdateProgress(request, count));
    }

    public f_2<RankingSelf> getRankingSelf(int idVersionLanguage, String name) {
        return api.getGlobalRanking(idVersionLanguage, name)
                .c(LenguasResponse::getData)
                .d(error -> onGetRankingSelfError(idVersionLanguage, name, error))
                .a(2L);
    }

    private h retryGetRankingSelf(int idVersionLanguage, String name, Integer integer) throws Exception {
        return api.getGlobalRanking(idVersionLanguage, name)
                .c(LenguasResponse::getData);
    }

    private h onGetRankingSelfError(int idVersionLanguage, String name, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetRankingSelf(idVersionLanguage, name, count));
    }

    // Tournament
    public f_2<RoundKey> getRoundKey(int roundId) {
        return api.getRoundKey(roundId)
                .c(LenguasResponse::getData)
                .d(error -> onGetRoundKeyError(roundId, error))
                .a(2L);
    }

    private h onGetRoundKeyError(int roundId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetRoundKey(roundId, count));
    }

    private h retryGetRoundKey(int roundId, Integer count) throws Exception {
        return api.getRoundKey(roundId)
                .c(LenguasResponse::getData);
    }

    public f_2<List<LessonCard>> getRoundLessonCards(int roundId, RoundRequest request) {
        // The refresh handler runs first, so a token 401 is replayed before anything is wrapped.
        // Only what still fails after that reaches wrapApiError.
        return api.startRound(roundId, request)
                .c(LenguasResponse::getData)
                .d(error -> onGetRoundLessonCardsError(roundId, request, error))
                .d(this::wrapApiError)
                .a(2L);
    }

    private h onGetRoundLessonCardsError(int roundId, RoundRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetRoundLessonCards(roundId, request, count));
    }

    private h retryGetRoundLessonCards(int roundId, RoundRequest request, Integer count) throws Exception {
        return api.startRound(roundId, request)
                .c(LenguasResponse::getData);
    }

    /**
     * InvalidResourceException is used only when it could extract a response from the error.
     * Otherwise the error passes through unchanged.
     */
    private <T> f_2<T> wrapApiError(Throwable throwable) {
        InvalidResourceException exception = new InvalidResourceException(throwable);
        if (exception.getResponse() != null) {
            return f_2.a(exception);
        } else {
            return f_2.a(throwable);
        }
    }

    public f_2<RoundSaveResponse> saveRound(RoundSaveRequest request) {
        return api.saveRound(request)
                .c(LenguasResponse::getData)
                .d(throwable -> onSaveRoundError(request, throwable))
                .a(2L);
    }

    private h onSaveRoundError(RoundSaveRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retrySaveRound(request, count));
    }

    private h retrySaveRound(RoundSaveRequest request, Integer count) throws Exception {
        return api.saveRound(request)
                .c(LenguasResponse::getData);
    }

    public f_2<List<Tournament>> getTournaments(String status) {
        return api.getTournamentsByType(status)
                .c(LenguasResponse::getData)
                .d(throwable -> onGetTournamentsError(status, throwable))
                .a(2L);
    }

    private h onGetTournamentsError(String status, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetTournaments(status, count));
    }

    private h retryGetTournaments(String status, Integer count) throws Exception {
        return api.getTournamentsByType(status)
                .c(LenguasResponse::getData);
    }

    public f_2<List<ThemeTournament>> getThemeTournaments(int tournamentId) {
        return api.getSingleTournamentThemes(tournamentId)
                .c(LenguasResponse::getData)
                .d(error ->
                        onGetThemeTournamentsError(tournamentId, error)
                )
                .a(2L);
    }

    private h onGetThemeTournamentsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetThemeTournaments(tournamentId, count));
    }

    private h retryGetThemeTournaments(int tournamentId, Integer count) throws Exception {
        return api.getSingleTournamentThemes(tournamentId)
                .c(LenguasResponse::getData);
    }

    public f_2<List<TournamentParticipant>> getTournamentParticipants(final int tournamentId) {
        return api.getTournamentParticipants(tournamentId)
                .c(LenguasResponse::getData)
                .d(error -> onGetTournamentParticipantsError(tournamentId, error))
                .a(2L);
    }

    private h onGetTournamentParticipantsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetTournamentParticipants(tournamentId, count));
    }

    private h retryGetTournamentParticipants(int tournamentId, Integer count) throws Exception {
        return api.getTournamentParticipants(tournamentId)
                .c(LenguasResponse::getData);
    }

    public f_2<SuccessResponse<Object>> verifyUserCi(UserCiRequest request) {
        return api.updateCi(request)
                .c(LenguasResponse::getData)
                .d(error -> onVerifyUserCiError(request, error))
                .a(2L);
    }

    private h onVerifyUserCiError(UserCiRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1)).b(count -> retryVerifyUserCi(request, count));
    }

    private h retryVerifyUserCi(UserCiRequest request, Integer count) throws Exception {
        return api.updateCi(request).c(LenguasResponse::getData);
    }

    public f_2<List<Round>> enrollInTournament(TournamentEnrollRequest request) {
        return api.enrollTournament(request)
                .c(LenguasResponse::getData)
                .d(error -> onEnrollInTournamentError(request, error));
    }

    /**
     * The first failure gets no token check. An error whose body ApiErrorBodyException can read is
     * surfaced at once, even a 401. Only errors without a readable body lead to a second call, and
     * only that second call's failure goes through retryWithRefreshedToken.
     */
    private h onEnrollInTournamentError(TournamentEnrollRequest request, Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return f_2.a(originalException);
        }

        return retryEnrollInTournament(request);
    }

    private f_2<List<Round>> retryEnrollInTournament(TournamentEnrollRequest request) {
        return api.enrollTournament(request)
                .c(LenguasResponse::getData)
                .d(error -> onRetryEnrollInTournamentError(request, error));
    }

    private h onRetryEnrollInTournamentError(TournamentEnrollRequest request, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryEnrollInTournamentCall(request, count));
    }

    /**
     * This is the third and last call. Its errors are wrapped the same way as the first call's, so
     * a readable body always arrives as ApiErrorBodyException.
     */
    private h retryEnrollInTournamentCall(TournamentEnrollRequest request, Integer count) throws Exception {
        return api.enrollTournament(request)
                .c(LenguasResponse::getData)
                .d(WebRepository::wrapTournamentEnrollError);
    }

    private static h wrapTournamentEnrollError(Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return f_2.a(originalException);
        }
        return f_2.a(throwable);
    }

    public f_2<List<Round>> getTournamentRounds(int tournamentId) {
        return api.getTournamentRounds(tournamentId)
                .c(LenguasResponse::getData)
                .d(error -> onGetRoundsError(tournamentId, error));
    }

    /**
     * This follows the same flow as onEnrollInTournamentError. A readable error body is surfaced
     * at once; otherwise the rounds are requested again, and only that request's failure can
     * refresh the token.
     */
    private h onGetRoundsError(int tournamentId, Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return f_2.a(originalException);
        }

        return getRoundsFallback(tournamentId);
    }

    private f_2<List<Round>> getRoundsFallback(int tournamentId) {
        return api.getTournamentRounds(tournamentId)
                .c(LenguasResponse::getData)
                .d(error -> onGetRoundsFallbackError(tournamentId, error));
    }

    private h onGetRoundsFallbackError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetRoundsFallback(tournamentId, count));
    }

    private h retryGetRoundsFallback(int tournamentId, Integer count) throws Exception {
        return api.getTournamentRounds(tournamentId)
                .c(LenguasResponse::getData)
                .d(WebRepository::wrapRoundsError);
    }

    private static h wrapRoundsError(Throwable throwable) throws Exception {
        ApiErrorBodyException originalException = new ApiErrorBodyException(throwable);
        if (originalException.getErrorBody() != null) {
            return f_2.a(originalException);
        }
        return f_2.a(throwable);
    }

    /**
     * Unlike the other calls, this returns the whole LenguasResponse rather than its data. The
     * replay in retryGetIndividualRankings returns the same type, and the two must keep matching.
     */
    public f_2<LenguasResponse<List<TournamentIndividualRanking>>> getIndividualRankings(int tournamentId, int idUser) {
        return api.getIndividualTournamentRanking(tournamentId, idUser)
                .d(error -> onGetIndividualRankingsError(tournamentId, idUser, error))
                .a(2L);
    }

    private h onGetIndividualRankingsError(int tournamentId, int idUser, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetIndividualRankings(tournamentId, idUser, count));
    }

    private h retryGetIndividualRankings(int tournamentId, int idUser, Integer count) throws Exception {
        return api.getIndividualTournamentRanking(tournamentId, idUser);
    }

    public f_2<List<TournamentClubRanking>> getClubRankings(int tournamentId) {
        return api.getTournamentClubRanking(tournamentId)
                .c(LenguasResponse::getData)
                .d(error -> onGetClubRankingsError(tournamentId, error))
                .a(2L);
    }

    private h onGetClubRankingsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetClubRankings(tournamentId, count));
    }

    private h retryGetClubRankings(int tournamentId, Integer count) throws Exception {
        return api.getTournamentClubRanking(tournamentId)
                .c(LenguasResponse::getData);
    }

    public f_2<TournamentOrganizationRanking[]> getOrganizationRankings(int tournamentId) {
        return api.getTournamentOrganizationRanking(tournamentId)
                .c(LenguasResponse::getData)
                .d(error -> onGetOrganizationRankingsError(tournamentId, error))
                .a(2L);
    }

    private h onGetOrganizationRankingsError(int tournamentId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetOrganizationRankings(tournamentId, count));
    }

    private h retryGetOrganizationRankings(int tournamentId, Integer count) throws Exception {
        return api.getTournamentOrganizationRanking(tournamentId)
                .c(LenguasResponse::getData);
    }

    // Clubs
    public f_2<List<Club>> getClubs() {
        return api.getClubs()
                .c(LenguasResponse::getData)
                .d(this::onGetClubsError)
                .a(2L);
    }

    private h onGetClubsError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(this::retryGetClubs);
    }

    private h retryGetClubs(Integer integer) throws Exception {
        return api.getClubs()
                .c(LenguasResponse::getData);
    }

    public f_2<ResponseJoinedClub> joinClub(ClubRequest clubRequest) {
        return api.joinClub(clubRequest)
                .c(LenguasResponse::getData)
                .d(error -> onJoinClubError(clubRequest, error))
                .a(2L);
    }

    private h onJoinClubError(ClubRequest clubRequest, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryJoinClub(clubRequest, count));
    }

    private h retryJoinClub(ClubRequest clubRequest, Integer count) throws Exception {
        return api.joinClub(clubRequest)
                .c(LenguasResponse::getData);
    }

    public f_2<List<ClubIcon>> getClubIcons() {
        return api.getClubIcons()
                .c(LenguasResponse::getData)
                .d(this::onGetClubIconsError)
                .a(2L);
    }

    private h onGetClubIconsError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(this::retryGetClubIcons);
    }

    private h retryGetClubIcons(Integer integer) throws Exception {
        return api.getClubIcons()
                .c(LenguasResponse::getData);
    }

    public f_2<Object> createClub(ClubCreateRequest r) {
        return api.createPrivateClub(r)
                .c(LenguasResponse::getData)
                .d(throwable -> onCreateClubError(r, throwable))
                .a(2L);
    }

    private h onCreateClubError(ClubCreateRequest r, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryCreateClub(r, count));
    }

    private h retryCreateClub(ClubCreateRequest r, Integer count) throws Exception {
        return api.createPrivateClub(r)
                .c(LenguasResponse::getData);
    }

    public f_2<List<ClubMember>> getClubMembers(int clubId) {
        return api.getClubMembers(clubId)
                .c(LenguasResponse::getData)
                .d(error -> onGetClubMembersError(clubId, error))
                .a(2L);
    }

    private h onGetClubMembersError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetClubMembers(clubId, count));
    }

    private h retryGetClubMembers(int clubId, Integer count) throws Exception {
        return api.getClubMembers(clubId)
                .c(LenguasResponse::getData);
    }

    public f_2<TokenInvitation> getTokenInvitation(int clubId) {
        return api.getClubInvitation(clubId)
                .c(LenguasResponse::getData)
                .d(error -> onGetTokenInvitationError(clubId, error))
                .a(2L);
    }

    private h onGetTokenInvitationError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetTokenInvitation(clubId, count));
    }

    private h retryGetTokenInvitation(int clubId, Integer count) throws Exception {
        return api.getClubInvitation(clubId)
                .c(LenguasResponse::getData);
    }

    public f_2<SuccessResponse<Object>> leaveClub(int clubId) {
        return api.quitClub(clubId)
                .c(LenguasResponse::getData)
                .d(error -> onLeaveClubError(clubId, error));
    }

    /**
     * This follows the same flow as the tournament handlers, keyed on
     * HttpStatusException.getResponse(). An error that carries a response is surfaced at once, and
     * only a response-less failure leads to the second call and the refresh path.
     */
    private h onLeaveClubError(int clubId, Throwable throwable) throws Exception {
        HttpStatusException originalException = new HttpStatusException(
                "Error leaving club", throwable
        );
        if (originalException.getResponse() != null) {
            return f_2.a(originalException);
        }

        return retryLeaveClub(clubId);
    }

    private f_2<SuccessResponse<Object>> retryLeaveClub(int clubId) {
        return api.quitClub(clubId)
                .c(LenguasResponse::getData)
                .d(error -> onRetryLeaveClubError(clubId, error));
    }

    private h onRetryLeaveClubError(int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryLeaveClubCall(clubId, count));
    }

    private h retryLeaveClubCall(int clubId, Integer count) throws Exception {
        return api.quitClub(clubId)
                .c(LenguasResponse::getData)
                .d(WebRepository::wrapLeaveClubError);
    }

    /**
     * The final attempt's errors are wrapped exactly like the first attempt's, so callers get one
     * exception type whichever call failed.
     */
    private static h wrapLeaveClubError(Throwable throwable) throws Exception {
        HttpStatusException originalException = new HttpStatusException(
                "Error leaving club", throwable
        );
        if (originalException.getResponse() != null) {
            return f_2.a(originalException);
        } else {
            return f_2.a(throwable);
        }
    }

    public f_2<SuccessResponse<Object>> removeClubMember(int clubId, int personId) {
        return api.removeClubMember(clubId, personId)
                .c(LenguasResponse::getData)
                .d(error -> onRemoveClubMemberError(clubId, personId, error))
                .a(2L);
    }

    private h onRemoveClubMemberError(int clubId, int personId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryRemoveClubMember(clubId, personId, count));
    }

    private h retryRemoveClubMember(int clubId, int personId, Integer count) throws Exception {
        return api.removeClubMember(clubId, personId)
                .c(LenguasResponse::getData);
    }


    // Ranking
    public f_2<RankingSelf> getRankingOf(int clubId, String userId) {
        return api.getClubRanking(clubId, userId)
                .c(LenguasResponse::getData)
                .d(error -> onGetRankingOfError(clubId, userId, error))
                .a(2L);
    }

    private h onGetRankingOfError(int clubId, String userId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetRankingOf(clubId, userId, count));
    }

    private h retryGetRankingOf(int clubId, String userId, Integer count) throws Exception {
        return api.getClubRanking(clubId, userId)
                .c(LenguasResponse::getData);
    }

    public f_2<List<ClubMemberVersion>> getClubMemberVersions(int clubId, int versionLanguageId) {
        return api.getClubMemberStatistics(clubId, versionLanguageId)
                .c(LenguasResponse::getData)
                .d(error -> onGetClubMemberVersionsError(clubId, versionLanguageId, error))
                .a(2L);
    }

    private h onGetClubMemberVersionsError(int clubId, int versionLanguageId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1)).b(count -> retryGetClubMemberVersions(clubId, versionLanguageId, count));
    }

    private h retryGetClubMemberVersions(int clubId, int versionLanguageId, Integer count) throws Exception {
        return api.getClubMemberStatistics(clubId, versionLanguageId).c(LenguasResponse::getData);
    }

    public f_2<List<ClubMemberVersion>> getClubMemberVersionsMapped(int clubId, int versionLanguageId) {
        // processClubMembers runs on both the first call and the replay, so either path yields the
        // same processed list.
        return api.getClubMemberSkills(clubId, versionLanguageId)
                .c(LenguasResponse::getData)
                .c(ModelListUtils::processClubMembers)
                .d(error -> onGetClubMemberVersionsMappedError(clubId, versionLanguageId, error))
                .a(2L);
    }

    private h onGetClubMemberVersionsMappedError(int clubId, int versionLanguageId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetClubMemberVersionsMapped(clubId, versionLanguageId, count));
    }

    private h retryGetClubMemberVersionsMapped(int clubId, int versionLanguageId, Integer count) throws Exception {
        return api.getClubMemberSkills(clubId, versionLanguageId)
                .c(LenguasResponse::getData)
                .c(ModelListUtils::processClubMembers);
    }

    public f_2<UserLessonStats[]> getUserLessonStats(int userId, int versionLanguageId, int clubId) {
        // The argument order userId, versionLanguageId, clubId is the same in the first call and
        // in the replay.
        return api.getUserLessonStats(userId, versionLanguageId, clubId)
                .c(LenguasResponse::getData)
                .d(error -> onGetUserLessonStatsError(userId, versionLanguageId, clubId, error))
                .a(2L);
    }

    private h onGetUserLessonStatsError(int userId, int versionLanguageId, int clubId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetUserLessonStats(userId, versionLanguageId, clubId, count));
    }

    private h retryGetUserLessonStats(int userId, int versionLanguageId, int clubId, Integer count) throws Exception {
        return api.getUserLessonStats(userId, versionLanguageId, clubId)
                .c(LenguasResponse::getData);
    }

    public f_2<OrganizationRanking[]> getOrganizationRankingList() {
        return api.getOrganizationsRanking()
                .c(LenguasResponse::getData)
                .d(this::onGetOrganizationRankingListError)
                .a(2L);
    }

    private h onGetOrganizationRankingListError(Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(this::retryGetOrganizationRankingList);
    }

    private h retryGetOrganizationRankingList(Integer integer) throws Exception {
        return api.getOrganizationsRanking()
                .c(LenguasResponse::getData);
    }

    public f_2<ClubRanking[]> getClubRankingArray(int organizationId) {
        return api.getOrganizationRanking(organizationId)
                .c(LenguasResponse::getData)
                .d(error -> onGetClubRankingArrayError(organizationId, error))
                .a(2L);
    }

    private h onGetClubRankingArrayError(int organizationId, Throwable throwable) throws Exception {
        return retryWithRefreshedToken(throwable, f_2.a(1))
                .b(count -> retryGetClubRankingArray(organizationId, count));
    }

    private h retryGetClubRankingArray(int organizationId, Integer count) throws Exception {
        return api.getOrganizationRanking(organizationId)
                .c(LenguasResponse::getData);
    }
}
