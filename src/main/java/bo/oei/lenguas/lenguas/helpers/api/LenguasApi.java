/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Retrofit builds the
 * implementation at runtime: it fills each relative path from the @Path and @Query arguments and
 * serializes @Body objects through its configured converter. Every method except downloadFile
 * returns an RxJava Single. That Single emits one parsed LenguasResponse wrapper or an error, and
 * no request is sent until the caller subscribes. Endpoints cover authentication, courses and
 * lesson progress, clubs and tournaments. Login and the first-lesson lookup add a fixed OEI-Token
 * header, and downloadFile instead streams raw bytes from a caller-supplied URL.
 */
package bo.oei.lenguas.lenguas.helpers.api;

import bo.oei.lenguas.lenguas.models.LenguasResponse;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.models.auth.LoginData;
import bo.oei.lenguas.lenguas.models.auth.RegisterResponse;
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

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The Single return types need an RxJava call adapter registered on the Retrofit instance that
 * creates this interface. Without one, calling these methods fails because Retrofit cannot adapt
 * the call.
 */
public interface LenguasApi {

    /** Authentication */
    @Headers("OEI-Token: app")
    @POST("auth")
    Single<LenguasResponse<Token>> login(@Body LoginData loginData);

    /**
     * The User object is sent as the JSON body even though the parameter is named loginData. The
     * reply is parsed as a RegisterResponse, not as the Token that login returns.
     */
    @POST("users")
    Single<LenguasResponse<RegisterResponse>> register(@Body User loginData);

    /**
     * This request has no body or parameters, so any credential being refreshed must come from
     * whatever the HTTP client attaches; this interface adds nothing itself.
     */
    @GET("auth/refresh")
    Single<LenguasResponse<Token>> refreshToken();

    /**
     * The include=person query is fixed in the path, so every call asks for the person data
     * together with the user.
     */
    @GET("users/self?include=person")
    Single<LenguasResponse<UserSelf>> getSelfUser();

    /** Base */
    @GET("client/informativeCards/{cardId}")
    Single<LenguasResponse<CardTintec>> getInformativeCard(@Path("cardId") String cardId);

    @GET("client/courses")
    Single<LenguasResponse<List<Version>>> getCourses();

    /**
     * includeBeta=true is fixed in the path, so this method cannot ask for enrolled courses
     * without the beta flag.
     */
    @GET("client/user/enrolledCourses?includeBeta=true")
    Single<LenguasResponse<List<Version>>> getEnrolledCourses();

    /**
     * enroll and unsubscribe PUT the same EnrollRequest body type to different paths. Their
     * replies differ: enroll parses an EnrollResponse, while unsubscribe's payload is an untyped
     * Object inside SuccessResponse.
     */
    @PUT("client/user/enroll")
    Single<LenguasResponse<EnrollResponse>> enroll(@Body EnrollRequest enroll);

    @PUT("client/user/unsubscribe")
    Single<LenguasResponse<SuccessResponse<Object>>> unsubscribe(@Body EnrollRequest enroll);

    @GET("client/user/scores")
    Single<LenguasResponse<List<LanguageScore>>> getScores();

    /**
     * An int path value is inserted as its decimal text, so getLevels(3) requests
     * client/user/levels/3?include=themes.
     */
    @GET("client/user/levels/{idVersion}?include=themes")
    Single<LenguasResponse<List<Level>>> getLevels(@Path("idVersion") int idVersion);

    @GET("client/user/lessons/{themeId}")
    Single<LenguasResponse<List<Lesson>>> getLessons(@Path("themeId") int themeId);

    @GET("client/user/lessonsDetail/{themeId}")
    Single<LenguasResponse<List<LessonScore>>> getLessonsDetail(@Path("themeId") int themeId);

    @GET("client/user/lessonCards/{idLesson}")
    Single<LenguasResponse<List<LessonCard>>> getLessonCards(@Path("idLesson") int idLesson);

    /**
     * Like login, this request carries the fixed OEI-Token header, and it is the only other
     * request here that does. The fixed include=lessonCards makes the lesson arrive with its cards
     * already attached.
     */
    @Headers("OEI-Token: app")
    @GET("client/firstLesson/{themeId}?include=lessonCards")
    Single<LenguasResponse<Lesson>> getFirstLesson(@Path("themeId") int themeId);

    @GET("client/user/cardsGame/{idVersion}")
    Single<LenguasResponse<List<LessonCard>>> getCardsGame(@Path("idVersion") int idVersion);

    @GET("client/user/cardsGame_velocidad/{idVersion}")
    Single<LenguasResponse<List<LessonCard>>> getSpeedCardsGame(@Path("idVersion") int idVersion);

    @GET("client/user/languagePet/{versionId}")
    Single<LenguasResponse<PetScore>> getLanguagePet(@Path("versionId") int versionId);

    @GET("client/user/themesDetail/{idVersion}")
    Single<LenguasResponse<List<ThemeLessonCount>>> getThemesDetail(@Path("idVersion") int idVersion);

    @GET("client/user/practice/{versionId}")
    Single<LenguasResponse<List<LessonCard>>> getPracticeCards(@Path("versionId") int versionId);

    @GET("client/user/practice_memoria/{versionId}")
    Single<LenguasResponse<List<LessonCard>>> getMemoryPracticeCards(@Path("versionId") int versionId);

    @POST("client/user/saveReview")
    Single<LenguasResponse<ProgressResponse>> saveReview(@Body ProgressRequest progressRequest);

    @POST("client/user/saveProgress")
    Single<LenguasResponse<ProgressResponse>> saveProgress(@Body ProgressRequest progressRequest);

    @POST("client/user/savePractice")
    Single<LenguasResponse<ProgressResponse>> savePractice(@Body ProgressRequest progressRequest);

    @GET("client/user/ranking/global/{idVersion}?include=ranking")
    Single<LenguasResponse<RankingSelf>> getGlobalRanking(@Path("idVersion") int idVersion,
                                               @Query("interval") String interval);

    /**
     * String path values are URL-encoded, so a wordId containing a slash is sent as %2F and stays
     * a single path segment. A null wordId makes Retrofit throw IllegalArgumentException while
     * building the request.
     */
    @GET("client/medias/{wordId}")
    Single<LenguasResponse<List<WordMedia>>> getWordMedia(@Path("wordId") String wordId);

    @GET("client/audios/{wordId}")
    Single<LenguasResponse<WordMedia>> getWordAudio(@Path("wordId") String wordId);

    @GET("client/dictionaryWords/{cardId}")
    Single<LenguasResponse<List<Word>>> getDictionaryWords(@Path("cardId") String cardId);

    @Streaming
    @GET
    Single<Response<ResponseBody>> downloadFile(@Url String fileUrl);

    /** Clubs */
    @POST("client/user/clubs/private")
    Single<LenguasResponse<Object>> createPrivateClub(@Body ClubCreateRequest clubCreateRequest);

    @GET("client/user/clubs/invitation/{idClub}")
    Single<LenguasResponse<TokenInvitation>> getClubInvitation(@Path("idClub") int idClub);

    /**
     * The query is built as in getGlobalRanking: getClubRanking(2, "x") requests
     * client/user/ranking/club/2?include=ranking&interval=x, and a null interval drops that
     * parameter.
     */
    @GET("client/user/ranking/club/{idClub}?include=ranking")
    Single<LenguasResponse<RankingSelf>> getClubRanking(@Path("idClub") int idClub,
                                             @Query("interval") String interval);

    @POST("client/user/clubs/join")
    Single<LenguasResponse<ResponseJoinedClub>> joinClub(@Body ClubRequest clubRequest);

    @DELETE("client/user/clubs/quit/{idClub}")
    Single<LenguasResponse<SuccessResponse<Object>>> quitClub(@Path("idClub") int idClub);

    @GET("client/user/clubs/list/all?include=organization")
    Single<LenguasResponse<List<Club>>> getClubs();

    @GET("client/user/clubs/{idClub}/members")
    Single<LenguasResponse<List<ClubMember>>> getClubMembers(@Path("idClub") int idClub);

    /**
     * This hits the same path as getClubMemberStatistics and differs only by the fixed
     * include=skills query. Both parse the reply as a list of ClubMemberVersion.
     */
    @GET("client/user/clubs/{idClub}/statistics/{idUser}?include=skills")
    Single<LenguasResponse<List<ClubMemberVersion>>> getClubMemberSkills(@Path("idClub") int idClub,
                                                              @Path("idUser") int idUser);

    @GET("client/user/clubs/{idClub}/statistics/{idUser}")
    Single<LenguasResponse<List<ClubMemberVersion>>> getClubMemberStatistics(@Path("idClub") int idClub,
                                                              @Path("idUser") int idUser);

    /**
     * The three ids fill the path in the order club, user, version, so (2, 7, 4) requests
     * client/user/clubs/2/statistics/7/version/4/lessons. The payload is parsed as an array rather
     * than a List, as in the two ranking methods that also return arrays.
     */
    @GET("client/user/clubs/{idClub}/statistics/{idUser}/version/{idVersion}/lessons")
    Single<LenguasResponse<UserLessonStats[]>> getUserLessonStats(@Path("idClub") int idClub,
                                                       @Path("idUser") int idUser,
                                                       @Path("idVersion") int idVersion);

    /**
     * DELETE sends only the two path ids and no body. The reply has the same untyped
     * SuccessResponse shape as quitClub.
     */
    @DELETE("client/user/clubs/remove/{idClub}/{idUser}")
    Single<LenguasResponse<SuccessResponse<Object>>> removeClubMember(@Path("idClub") int idClub,
                                                           @Path("idUser") int idUser);

    @GET("client/user/clubsIcons")
    Single<LenguasResponse<List<ClubIcon>>> getClubIcons();

    @GET("client/user/ranking/organizations/global")
    Single<LenguasResponse<OrganizationRanking[]>> getOrganizationsRanking();

    /**
     * The Java parameter is named idClub, but its annotation binds it to {idOrganization}. The
     * annotation, not the parameter name, decides where the value lands in the path.
     */
    @GET("client/user/ranking/organization/{idOrganization}")
    Single<LenguasResponse<ClubRanking[]>> getOrganizationRanking(@Path("idOrganization") int idClub);

    @POST("client/user/saveToken")
    Single<LenguasResponse<SuccessResponse<Object>>> saveToken(@Body UserDeviceRequest userDeviceRequest);

    @GET("client/user/themeConstraints/{idVersion}")
    Single<LenguasResponse<ThemeRestriction>> getThemeConstraints(@Path("idVersion") int idVersion);

    /* Tournaments */
    @POST("client/user/startRound/{idRoundUser}")
    Single<LenguasResponse<List<LessonCard>>> startRound(@Path("idRoundUser") int idRoundUser,
                                              @Body RoundRequest roundRequest);

    /**
     * A RoundSaveRequest is posted with no path id, so the round being saved has to be identified
     * inside the body.
     */
    @POST("client/user/saveRound")
    Single<LenguasResponse<RoundSaveResponse>> saveRound(@Body RoundSaveRequest roundSaveRequest);

    @POST("client/user/tournaments/enroll")
    Single<LenguasResponse<List<Round>>> enrollTournament(@Body TournamentEnrollRequest tournamentEnrollRequest);

    @GET("client/user/tournaments/enroll/{idTournament}")
    Single<LenguasResponse<List<Round>>> getTournamentRounds(@Path("idTournament") int idTournament);

    @GET("client/user/tournaments/key/{idRound}")
    Single<LenguasResponse<RoundKey>> getRoundKey(@Path("idRound") int idRound);

    @GET("client/user/tournaments/list/{type}")
    Single<LenguasResponse<List<Tournament>>> getTournamentsByType(@Path("type") String type);

    /**
     * page is a primitive int, so it is always present in the query: page 0 is sent as page=0
     * rather than omitted. For example, (9, 2) requests
     * client/user/tournaments/ranking/individual/9?page=2.
     */
    @GET("client/user/tournaments/ranking/individual/{idTournament}")
    Single<LenguasResponse<List<TournamentIndividualRanking>>> getIndividualTournamentRanking(@Path("idTournament") int idTournament,
                                                                                   @Query("page") int page);

    @GET("client/user/tournaments/ranking/clubs/{idTournament}")
    Single<LenguasResponse<List<TournamentClubRanking>>> getTournamentClubRanking(@Path("idTournament") int idTournament);

    /**
     * Unlike the individual and club tournament rankings, which return Lists, this one is parsed
     * into an array.
     */
    @GET("client/user/tournaments/ranking/organizations/{idTournament}")
    Single<LenguasResponse<TournamentOrganizationRanking[]>> getTournamentOrganizationRanking(@Path("idTournament") int idTournament);

    @GET("client/user/tournaments/single/participants/{idTournament}")
    Single<LenguasResponse<List<TournamentParticipant>>> getTournamentParticipants(@Path("idTournament") int idTournament);

    @GET("client/user/tournaments/single/theme/{idTournament}")
    Single<LenguasResponse<List<ThemeTournament>>> getSingleTournamentThemes(@Path("idTournament") int idTournament);

    /**
     * PUT with a UserCiRequest body; the reply is the same untyped SuccessResponse wrapper used by
     * unsubscribe, quitClub and saveToken.
     */
    @PUT("client/user/update/ci")
    Single<LenguasResponse<SuccessResponse<Object>>> updateCi(@Body UserCiRequest userCiRequest);
}
