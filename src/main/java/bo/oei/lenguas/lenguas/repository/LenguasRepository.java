/*
 * Serves game, account, club and tournament data by choosing, per call, between the local
 * database, SharedPreferences and the remote API. The cached reads for versions, levels, lessons,
 * tournaments and clubs share one shape: read the table, fall back to the API when it is empty,
 * and write API results back in deferred Single.fromCallable steps. A forced refresh instead zips
 * the local and remote lists and diffs them, and the diff also drives push-topic subscriptions
 * and, for versions, purges content whose dictionary changed. Preference flags, update lists and
 * per-status timestamps are shared by several methods and decide which path a read takes. The
 * remaining members load images and SVGs into views, play audio and show toasts.
 */
package bo.oei.lenguas.lenguas.repository;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.helpers.AnswerCallback;
import bo.oei.lenguas.lenguas.helpers.ModelListUtils;
import bo.oei.lenguas.lenguas.helpers.svg.SvgFragments;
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
import bo.oei.lenguas.lenguas.models.club.Organization;
import bo.oei.lenguas.lenguas.models.club.OrganizationRanking;
import bo.oei.lenguas.lenguas.models.club.ResponseJoinedClub;
import bo.oei.lenguas.lenguas.models.game.CardTintec;
import bo.oei.lenguas.lenguas.models.game.EnrollRequest;
import bo.oei.lenguas.lenguas.models.game.EnrollResponse;
import bo.oei.lenguas.lenguas.models.game.LanguageScore;
import bo.oei.lenguas.lenguas.models.game.Lesson;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.game.Level;
import bo.oei.lenguas.lenguas.models.game.PetScore;
import bo.oei.lenguas.lenguas.models.game.ProgressRequest;
import bo.oei.lenguas.lenguas.models.game.ProgressResponse;
import bo.oei.lenguas.lenguas.models.game.RankingSelf;
import bo.oei.lenguas.lenguas.models.game.Theme;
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

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Coordinates the local database, SharedPreferences and the remote API. Provides operations for
 * authentication, user data, game progress, tournaments, clubs and media.
 */
public class LenguasRepository {

    /**
     * Defaults to true when missing, so a fresh install shows the welcome until setWelcomeShown
     * stores false.
     */
    private final static String IS_FIRST_TIME = "app_is_first_time";

    /**
     * Dictionary version id; getVersionId returns 0 when none has been stored.
     */
    private final static String VERSION_ID = "version_id";

    /**
     * This class only ever writes false here, in logout; a missing key also reads as logged out.
     */
    private final static String IS_LOGGED_IN = "user_is_logged_in";

    private final static String HOME_BACKGROUND = "bo.oei.lenguas.HOME_BACKGROUND";

    private final static String LOCATION_DENIED = "bo.oei.lenguas.LOCATION_DENIED";

    /**
     * The four pref_ keys hold the state of the tournament round in progress; saveLastRound writes
     * rid and rui in one edit and clearRoundPrefs removes all four together.
     */
    private final static String PREF_RUK = "pref_ruk";

    private final static String PREF_RID = "pref_rid";

    private final static String PREF_RA = "pref_ra";

    private final static String PREF_RUI = "pref_rui";

    /**
     * JSON array of version ids, e.g. "[3,5]"; a version listed here makes getLevels rebuild its
     * levels with theme restrictions instead of using the normal cache path.
     */
    private final static String UPDATE_LEVELS = "bo.oei.lenguas.update_levels";

    /**
     * JSON array of version ids whose levels were force-fetched once; a listed version is
     * refreshed with a merge on every later getLevels call.
     */
    private final static String UPDATE_CONTENT = "bo.oei.lenguas.update_content";

    /**
     * Set by logout and markUpdatesPending; while true, getClubs forces a merging refresh and
     * clears it afterwards.
     */
    private final static String UPDATE_CLUBS = "bo.oei.lenguas.update_clubs";

    /**
     * Same lifecycle as the clubs flag, but consumed by getVersions(boolean).
     */
    private final static String USER_LANGUAGES = "bo.oei.lenguas.user_languages";

    /**
     * This class only clears this flag, after registerDevice succeeds, and reads it through
     * hasDeviceToken.
     */
    private final static String DEVICE_TOKEN = "bo.oei.lenguas.DEVICE_TOKEN";

    private final static String USER_NAME = "user_name";

    private final static String USER_EMAIL = "user_email";

    private final static String USER_ID = "user_id";

    private final static String USERNAME = "user_username";

    /**
     * The three update_ keys store the epoch milliseconds of the last stored fetch per tournament
     * status; toTournamentStatusKey maps a status string to one of them.
     */
    private final static String UPDATE_CURRENT = "bo.oei.lenguas.update_current";

    private final static String UPDATE_SOON = "bo.oei.lenguas.update_soon";

    private final static String UPDATE_PREVIOUS = "bo.oei.lenguas.update_previous";

    /**
     * Status strings accepted by the tournament methods; the same strings are written onto each
     * stored Tournament.
     */
    private final static String CURRENT = "current";

    private final static String PREVIOUS = "previous";

    private final static String SOON = "soon";

    /**
     * One hour in milliseconds, the lifetime of the current and soon tournament caches.
     */
    private final static int ONE_HOUR = 3600000;

    private final LenguasDatabase database;
    private final AudioRepository audioManager;
    private final SharedPreferences preferences;
    private final WebRepository api;
    private final Context context;
    /**
     * Raster MIME types sent through Glide's regular image path; SVG takes its own path and any
     * other type shows the fallback.
     */
    private final List<String> imageMimeTypes;

    /** Initialize the repository with the database, remote API, and local dependencies. */
    public LenguasRepository(LenguasDatabase database, WebRepository request, Context context,
                      SharedPreferences preferences,
                      AudioRepository audioManager) {
        // Only stores the dependencies and builds the MIME list; no I/O happens in construction.
        this.database = database;
        this.api = request;
        this.context = context;
        this.preferences = preferences;
        this.audioManager = audioManager;

        imageMimeTypes = createImageMimeTypes();
    }

    /** Generate the list of supported image MIME types once for reuse. */
    private List<String> createImageMimeTypes() {
        List<String> imageMimeTypes = new ArrayList<>();

        imageMimeTypes.add("image/gif");
        imageMimeTypes.add("image/png");
        imageMimeTypes.add("image/jpeg");
        imageMimeTypes.add("image/bmp");
        imageMimeTypes.add("image/webp");

        return imageMimeTypes;
    }

    /** Display a transient toast message using a string resource. */
    public void showToast(int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    /** Display a transient toast message using a string resource. */
    public void showMessage(int resourceId) {
        // Delegates to showToast, so it uses the same short duration.
        this.showToast(resourceId);
    }

    /** Compute the hex-encoded MD5 hash of the supplied value. */
    public String computeMd5(String value) {
        // Hex.encodeHex yields lowercase hex, so any input gives 32 characters for MD5's 16 bytes.
        try {
            return new String(Hex.encodeHex(DigestUtils.md5(value)));
        } catch (NoSuchMethodError e) {
            Log.w("Utils", "md5: No method available", e);

            return "";
        }
    }

    /** Return the persisted authenticated user id. */
    public int getUserId() {
        // 0 means no stored id; getCurrentUserId reads the same key through this method.
        return this.preferences.getInt(USER_ID, 0);
    }

    /** Return the persisted authenticated user id. */
    public int getCurrentUserId() {
        return this.getUserId();
    }

    /** Check whether this is the first launch of the application. */
    public boolean shouldShowWelcome() {
        return this.preferences.getBoolean(IS_FIRST_TIME, true);
    }

    /** Get the current dictionary version id stored locally. */
    public int getVersionId() {
        return this.preferences.getInt(VERSION_ID, 0);
    }

    /** Indicates whether a user session is considered logged in. */
    public boolean isLoggedIn() {
        return this.preferences.getBoolean(IS_LOGGED_IN, false);
    }

    /** Retrieve the cached home background index. */
    public int getHomeImageIndex() {
        return this.preferences.getInt(HOME_BACKGROUND, 0);
    }

    /** Determine if the user previously denied location access. */
    public boolean isLocationPermissionDenied() {
        return this.preferences.getBoolean(LOCATION_DENIED, false);
    }

    /** Return the stored ruk preference. */
    public String getRuk() {
        // Empty string when no round key has been stored.
        return this.preferences.getString(PREF_RUK, "");
    }

    /** Return the stored rid preference. */
    public int getRid() {
        return this.preferences.getInt(PREF_RID, 0);
    }

    /** Return the stored rid preference. */
    public int getLastIdRound() {
        // Reads the same rid key as getRid; getLastRoundId reads the separate rui key.
        return this.getRid();
    }

    /** Fetch the current user's display name. */
    public String getUserName() {
        return this.preferences.getString(USER_NAME, "");
    }

    /**
     * Greeting shown when a logged-in user opens the app, built from the display name stored at
     * login.
     */
    public String getLoginMessage() {
        // The resource string is used as a format pattern with the stored name as its single
        // argument; an unset name yields the greeting with an empty name.
        return String.format(this.context.getString(R.string.user_profile_greet), this.getUserName());
    }

    /** Fetch the current user's email address. */
    public String getUserEmail() {
        return this.preferences.getString(USER_EMAIL, "");
    }

    /** Fetch the current user's username. */
    public String getUserUsername() {
        return this.preferences.getString(USERNAME, "");
    }

    /** Return the stored rui preference. */
    public int getLastRoundId() {
        return this.preferences.getInt(PREF_RUI, 0);
    }

    /** Return the device token flag. */
    public boolean hasDeviceToken() {
        return this.preferences.getBoolean(DEVICE_TOKEN, false);
    }

    /** Read the serialized array of version ids in the level update list. */
    private String getUpdateLevelsJson() {
        // A missing key reads as an empty JSON array, so Gson parsing yields a zero-length int
        // array rather than null.
        return this.preferences.getString(UPDATE_LEVELS, "[]");
    }

    /** Read the serialized array of version ids in the content update list. */
    private String getUpdateContentJson() {
        return this.preferences.getString(UPDATE_CONTENT, "[]");
    }

    /** Return the stored pref_ra value as a JSON string. */
    public String getRoundAnswersJson() {
        // Stays "[]" until something stores answers under this key; clearRoundPrefs removes it
        // again.
        return this.preferences.getString(PREF_RA, "[]");
    }

    /** Mark the application as having completed its first run. */
    public void setWelcomeShown() {
        this.saveBoolean(IS_FIRST_TIME, false);
    }

    /** Log out the user and reset related feature flags. */
    public void logout() {
        // One editor applies all three writes together; name, email, user id and round preferences
        // are left in place.
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putBoolean(IS_LOGGED_IN, false);
        editor.putBoolean(UPDATE_CLUBS, true);
        editor.putBoolean(USER_LANGUAGES, true);

        editor.apply();
    }

    /** Signal that clubs and languages need to be refreshed from the server. */
    public void markUpdatesPending() {
        // Raising both flags makes the next getClubs and getVersions calls refresh from the server
        // regardless of their update argument.
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putBoolean(UPDATE_CLUBS, true);
        editor.putBoolean(USER_LANGUAGES, true);

        editor.apply();
    }

    /** Persist the home background index. */
    public void setHomeImageIndex(int background) {
        this.saveInt(HOME_BACKGROUND, background);
    }

    /** Store that the user denied location access. */
    public void denyLocation() {
        this.saveBoolean(LOCATION_DENIED, true);
    }

    /** Store that the user denied location access. */
    public void setLocationPermissionDenied() {
        this.denyLocation();
    }

    /** Update the cached version id. */
    public void setVersionId(int versionId) {
        this.saveInt(VERSION_ID, versionId);
    }

    /** Persist the ruk preference. */
    public void setRuk(String ruk) {
        this.saveString(PREF_RUK, ruk);
    }

    /** Save the rid and rui preferences. */
    public void saveLastRound(int rid, int rui) {
        // Both ids go into one edit, so readers see either both old values or both new ones.
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putInt(PREF_RID, rid);
        editor.putInt(PREF_RUI, rui);

        editor.apply();
    }

    /** Save a boolean preference value. */
    private void saveBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after already sees the new value.
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    /** Save an integer preference value. */
    private void saveInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    /** Save a long preference value. */
    private void saveLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putLong(key, value);
        editor.apply();
    }

    /** Save a string preference value. */
    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putString(key, value);
        editor.apply();
    }

    /** Remove the stored rid, rui, ra and ruk preferences. */
    public void clearRoundPrefs() {
        // Clears all round state in one edit; the getters then return their defaults: 0, the empty
        // string or "[]".
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.remove(PREF_RID);
        editor.remove(PREF_RUI);
        editor.remove(PREF_RA);
        editor.remove(PREF_RUK);

        editor.apply();
    }

    /** Build an avatar URL for the given avatar identifier. */
    public String getAvatarUrl(String avatar) {
        // Builds a fixed-size image path from the identifier; getImageUrl returns the same value.
        return "http://api.adorable.io/avatars/120/" + avatar + ".png";
    }

    /** Build the avatar URL for the given avatar identifier. */
    public String getImageUrl(String avatar) {
        return this.getAvatarUrl(avatar);
    }

    /** Register the current device with the backend and clear the device token flag. */
    public Single<SuccessResponse<Object>> registerDevice(UserDeviceRequest request) {
        // The flag is cleared inside flatMap, so only after the API call succeeds; a failed call
        // leaves it unchanged and the error reaches the subscriber.
        return this.api.registerDevice(request)
                .flatMap(this::onDeviceRegistered);
    }

    private SingleSource onDeviceRegistered(SuccessResponse<Object> response) throws Exception {
        this.saveBoolean(DEVICE_TOKEN, false);

        return Single.just(response);
    }

    /** Check whether a version is in the level update list. */
    private boolean isLevelUpdated(int idVersion) {
        // The list is parsed fresh from preferences on every check, so a just-applied change is
        // always seen.
        return ArrayUtils.contains(this.getUpdatedLevelIds(), idVersion);
    }

    /** Deserialize the array of version ids in the level update list. */
    private int[] getUpdatedLevelIds() {
        String json = this.getUpdateLevelsJson();

        // Uses the API client's Gson instance; a missing key yields "[]" and so an empty array.
        return this.api.getGson().fromJson(json, int[].class);
    }

    /** Check whether a version is in the content update list. */
    private boolean isContentUpdated(int idVersion) {
        return ArrayUtils.contains(this.getUpdatedContentIds(), idVersion);
    }

    /** Deserialize the array of version ids in the content update list. */
    private int[] getUpdatedContentIds() {
        String json = this.getUpdateContentJson();

        return this.api.getGson().fromJson(json, int[].class);
    }

    /** Perform a login request against the backend. */
    public Single<Token> login(LoginData loginData) {
        return this.api.login(loginData);
    }

    /** Register a new user with the provided credentials. */
    public Single<Token> register(User user) {
        return this.api.register(user);
    }

    /** Return the available versions, updating caches when necessary. */
    public Single<List<Version>> getVersions(boolean update) {
        // A pending languages flag overrides the caller: the refresh is forced and the flag is
        // cleared only after that refresh succeeds, so a failure leaves it set for the next call.
        if (this.preferences.getBoolean(USER_LANGUAGES, false)) {
            return this.fetchVersions(true)
                    .flatMap(this::clearUserLanguagesFlag);
        }

        return this.fetchVersions(update);
    }

    /**
     * Runs directly in flatMap, after the versions are already stored.
     */
    private SingleSource clearUserLanguagesFlag(List<Version> versions) throws Exception {
        this.saveBoolean(USER_LANGUAGES, false);

        return Single.just(versions);
    }

    private Single<List<Version>> fetchVersions(boolean update) {
        // Forced path: local and remote lists are zipped, so both must succeed; topics are diffed,
        // versions whose dictionary changed are purged and the remaining list replaces the table.
        if (update) {
            return this.applyVersionUpdates(
                    Single.zip(this.database.getVersionDao().getVersions(), this.api.getVersions(), this::mergeVersions)
                    .flatMap(this::removeStaleVersions));
        }
        // Cached path: a non-empty table is returned as is; an empty one triggers a remote fetch
        // that is stored and then subscribed to its topics. The filter turns the Single into a
        // Maybe so switchIfEmpty can supply the fallback.
        return this.database.getVersionDao().getVersions()
                .filter(LenguasRepository::isVersionListNotEmpty)
                .switchIfEmpty(this.fetchRemoteVersions()
                        .map(this::subscribeAndPassVersions));
    }

    private SingleSource removeStaleVersions(List<Version> cached) throws Exception {
        // Deferred so the purge of stale data runs when the result arrives, on the subscribing
        // thread, not while the chain is assembled.
        return Single.fromCallable(() -> this.pruneInvalidVersions(cached));
    }

    private List<Version> pruneInvalidVersions(List<Version> cached) throws Exception {
        return this.removeInvalidVersions(cached);
    }

    private static boolean isVersionListNotEmpty(List<Version> versions) throws Exception {
        return !versions.isEmpty();
    }

    private List<Version> subscribeAndPassVersions(List<Version> versions) throws Exception {
        // Only this first-fill path subscribes every version; the forced path subscribes just the
        // versions that are new on the server.
        this.subscribeVersionTopics(versions);

        return versions;
    }

    private Single<List<Version>> fetchRemoteVersions() {
        return this.applyVersionUpdates(this.api.getVersions());
    }

    private SingleSource saveVersionsDeferred(List<Version> versions) throws Exception {
        return Single.fromCallable(() -> this.replaceVersionsInDatabase(versions));
    }

    private Single<List<Version>> applyVersionUpdates(Single<List<Version>> upstream) {
        // The table write is wrapped in fromCallable so it runs when the list arrives, on the
        // thread the chain is subscribed on.
        return upstream.flatMap(this::saveVersionsDeferred);
    }

    private List<Version> replaceVersionsInDatabase(List<Version> versions) throws Exception {
        // Full replace: deleting first keeps versions the server dropped from lingering; if
        // insertAll throws, the rows are already deleted and the error reaches the subscriber.
        this.database.getVersionDao().deleteAll();
        this.database.getVersionDao().insertAll(ModelListUtils.toVersionArray(versions));

        return versions;
    }

    private List<Version> mergeVersions(List<Version> local, List<Version> remote) {
        // Topic changes are computed before combineVersions, which appends to the remote list and
        // mutates local entries, so the set differences see the unmodified lists.
        this.updateVersionTopics(local, remote);

        return this.combineVersions(local, remote);
    }

    private void updateVersionTopics(List<Version> local, List<Version> remote) {
        // Set differences rely on Version.equals: a version only on the device is unsubscribed,
        // one only on the server is subscribed, one in both is left alone. Example: local {A,B}
        // and remote {B,C} unsubscribe A and subscribe C.
        List<Version> versionsToUnsubscribe = new ArrayList<>(local);
        versionsToUnsubscribe.removeAll(remote);
        this.unsubscribeVersionTopics(versionsToUnsubscribe);

        List<Version> versionsToSubscribe = new ArrayList<>(remote);
        versionsToSubscribe.removeAll(local);
        this.subscribeVersionTopics(versionsToSubscribe);
    }

    private List<Version> combineVersions(List<Version> local, List<Version> remote) {
        // The remote list itself is returned with the changed local entries appended; those carry
        // id 0 and are dropped again by removeInvalidVersions once their data is deleted.
        remote.addAll(this.findVersionsWithNewDictionary(local, remote));

        return remote;
    }

    /** Local versions whose dictionary changed are marked with id 0 so their cache gets cleared. */
    private List<Version> findVersionsWithNewDictionary(List<Version> local, List<Version> remote) {
        // Example: local V with dictionary version 2 and remote V with 3 compare equal, so the
        // local copy gets id 0 and version 3 and is returned; equal dictionary versions yield
        // nothing. The nested loop costs local size times remote size comparisons.
        List<Version> versions = new ArrayList<>();

        for (Version v1 : remote) {
            for (Version v2 : local) {
                if (v1.equals(v2) && v1.getDictionaryVersion() != v2.getDictionaryVersion()) {
                    v2.setIdVersion(0);
                    v2.setDictionaryVersion(v1.getDictionaryVersion());

                    versions.add(v2);
                }
            }
        }

        return versions;
    }

    private void unsubscribeVersionTopics(List<Version> versionsToUnsubscribe) {
        for (Version version : versionsToUnsubscribe) {
            // Topic names are "version_" followed by the id, the same form used when subscribing.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("version_" + version.getIdVersion());
        }
    }

    private void subscribeVersionTopics(List<Version> versionsToSubscribe) {
        for (Version version : versionsToSubscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic("version_" + version.getIdVersion());
        }
    }

    private List<Version> removeInvalidVersions(List<Version> versions) {
        List<Version> invalid = new ArrayList<>();

        for (Version version : versions) {
            // Id 0 marks an entry produced by findVersionsWithNewDictionary; matches are collected
            // and removed after the loop, because removing while iterating would throw.
            if (version.getIdVersion() == 0) {
                invalid.add(version);
                deleteVersionData(version);
            }
        }

        versions.removeAll(invalid);
        return versions;
    }

    private void deleteVersionData(Version version) {
        Log.i("LenguasRepository", "clearCache: deleting dictionary: " + version.getDictionary());
        // Deletes that dictionary's words, every cached Tintec card whatever its dictionary, and
        // the audio files whose names start with word_audio_, the dictionary and a hyphen.
        this.database.getWordDao().deleteDictionary(version.getDictionary());
        this.database.getCardTintecDao().deleteAll();
        File directory = this.context.getFilesDir();
        if (directory.exists()) {
            // Only top-level entries of the files directory are examined.
            for (String children : directory.list()) {
                if (children.startsWith("word_audio_" + version.getDictionary() + "-")) {
                    File file = new File(directory, children);
                    file.delete();
                }
            }
        }
    }

    /** Send an enrollment request. */
    public Single<EnrollResponse> enroll(EnrollRequest request) {
        return this.api.enroll(request);
    }

    /** Remove the user from a course. */
    public Single<SuccessResponse<Object>> unsubscribe(EnrollRequest request) {
        return this.api.unsubscribe(request);
    }

    /** Fetch the latest versions directly from the server. */
    public Single<List<Version>> getVersions() {
        return this.api.getLatestVersions();
    }

    /** Retrieve language scores available for the current user. */
    public Single<List<LanguageScore>> getScores() {
        return this.api.getLanguageScores();
    }

    /** Load the authenticated user profile. */
    public Single<UserSelf> getUserSelf() {
        return this.api.getUserSelf();
    }

    /** Delete cached files and clear the local database tables. */
    public Single<Boolean> clearLocalData() {
        // File deletion runs immediately on the calling thread, even if the returned Single is
        // never subscribed; only the table clearing waits for subscription.
        this.clearFilesDirectory();

        // Emits true once every table in clearDatabases is emptied; a DAO failure arrives as an
        // error instead.
        return Single.fromCallable(this::clearDatabases)
                .map(LenguasRepository::alwaysTrue);
    }

    /** Delete cached files and clear the local database tables. */
    public Single<Boolean> clearCache() {
        return this.clearLocalData();
    }

    /**
     * Wipe the cached files and database rows of the user signing off. The database part of
     * clearLocalData runs only once subscribed, and off the main thread, where Room allows it.
     */
    public void clearUserData() {
        // The subscription is not kept, so it cannot be cancelled, and both outcomes are only
        // logged.
        this.clearLocalData()
                .subscribeOn(Schedulers.io())
                .subscribe(cleared -> Log.i("LenguasRepository", "clearUserData: local data cleared"),
                        error -> Log.w("LenguasRepository", "clearUserData: error clearing local data", error));
    }

    /**
     * Lessons, themes, organizations, theme tournaments and participants are not among the tables
     * emptied here.
     */
    private Boolean clearDatabases() throws Exception {
        this.database.getWordDao().deleteAll();
        this.database.getCardTintecDao().deleteAll();
        this.database.getVersionDao().deleteAll();
        this.database.getLevelDao().deleteAll();
        this.database.getClubDao().deleteAll();
        this.database.getTournamentDao().deleteAll();

        return true;
    }

    private static Boolean alwaysTrue(Boolean any) throws Exception {
        return true;
    }

    /** Remove cached files from the application directory. */
    private void clearFilesDirectory() {
        File directory = this.context.getFilesDir();

        if (directory.exists()) {
            // File.delete removes files and empty directories; it returns false for anything it
            // cannot delete, and that result is ignored.
            for (String children : directory.list()) {
                File file = new File(directory, children);

                file.delete();
            }
        }
    }

    /** Load levels for a version respecting flags that indicate stale content. */
    public Single<List<Level>> getLevels(int idVersion, boolean update) {
        // Precedence: membership in the level update list wins, then the content update list
        // forces a merging refresh, and only otherwise is the caller's update flag used.
        if (this.isLevelUpdated(idVersion)) {
            return this.getLevelsFromAllSources(idVersion);
        }

        if (this.isContentUpdated(idVersion)) {
            return this.fetchLevels(idVersion, true);
        }

        return this.fetchLevels(idVersion, update);
    }

    private Single<List<Level>> fetchLevels(int idVersion, boolean update) {
        if (update) {
            // Both sources must succeed; remote levels are already stored by getRemoteLevels, then
            // mergeLevels deletes stale local rows and the version is recorded in the content
            // update list.
            return Single.zip(this.getLocalLevels(idVersion), this.getRemoteLevels(idVersion), this::mergeLevels)
                    .flatMap(levels -> this.markLevelsFetched(idVersion, levels));
        }
        // Without update, a non-empty local result wins and the remote fetch is subscribed only
        // when nothing is stored for this version.
        return this.getLocalLevels(idVersion)
                .filter(LenguasRepository::hasLevels)
                .switchIfEmpty(this.getRemoteLevels(idVersion));
    }

    private SingleSource markLevelsFetched(int idVersion, List<Level> levels) throws Exception {
        return Single.fromCallable(() -> this.markContentFetched(idVersion, levels));
    }

    private List<Level> markContentFetched(int idVersion, List<Level> levels) throws Exception {
        // Already listed: appending again would only store the id twice.
        if (this.isContentUpdated(idVersion)) {
            return levels;
        }
        // From here on every getLevels call for this version takes the forced merge path.
        this.addContentUpdate(idVersion);

        return levels;
    }

    private static boolean hasLevels(List<Level> levels) throws Exception {
        return !levels.isEmpty();
    }

    /** Add a version to the level update list. */
    private void addLevelUpdate(int idVersion) {
        // ArrayUtils.concat works on object arrays, hence the round trip through Integer[]; e.g.
        // stored "[3]" plus 5 is saved as "[3,5]".
        Integer[] versions = ModelListUtils.toIntegerArray(this.getUpdatedLevelIds());
        versions = ArrayUtils.concat(versions, new Integer[] {idVersion});

        this.saveUpdatedLevelIds(ModelListUtils.toPrimitiveArray(versions));
    }

    /** Retrieve levels from the local database. */
    private Single<List<Level>> getLocalLevels(int idVersion) {
        // The DAO result is flattened by ModelListUtils before it is compared or returned.
        return this.database.getLevelDao().getLevels(idVersion)
                .map(ModelListUtils::flattenLevels);
    }

    /** Retrieve levels from the remote API. */
    private Single<List<Level>> getRemoteLevels(int idVersion) {
        // Remote levels are written, with their themes, as soon as they arrive.
        return this.storeLevels(this.api.getLevelsWithRestrictions(idVersion));
    }

    private List<Level> mergeLevels(List<Level> local, List<Level> remote) {
        // Levels present locally but absent remotely, by Level.equals, are deleted; for example
        // local {L1,L2} and remote {L2,L3} deletes L1.
        List<Level> levels = new ArrayList<>(local);
        levels.removeAll(remote);
        this.database.getLevelDao().delete(ModelListUtils.toLevelArray(levels));

        // Only themes of the deleted levels that no remote level still contains are deleted, so a
        // theme shared with a surviving level is kept.
        this.updateThemes(levels, remote);

        return remote;
    }

    private void updateThemes(List<Level> oldLevels, List<Level> newLevels) {
        List<Theme> oldThemes = this.extractThemes(oldLevels);
        List<Theme> newThemes = this.extractThemes(newLevels);

        oldThemes.removeAll(newThemes);
        this.database.getThemeDao().delete(ModelListUtils.toThemeArray(oldThemes));
    }

    /** Add a version to the content update list. */
    private void addContentUpdate(int idVersion) {
        Integer[] versions = ModelListUtils.toIntegerArray(this.getUpdatedContentIds());
        versions = ArrayUtils.concat(versions, new Integer[] {idVersion});

        this.saveUpdatedContentIds(ModelListUtils.toPrimitiveArray(versions));
    }

    /** Persist the content update list. */
    private void saveUpdatedContentIds(int[] versions) {
        this.saveString(UPDATE_CONTENT, this.api.getGson().toJson(versions));
    }

    private Single<List<Level>> storeLevels(Single<List<Level>> upstream) {
        // Levels are inserted before their themes, because storeThemes wraps the level-saving
        // chain.
        return this.storeThemes(upstream.flatMap(this::saveLevelsDeferred));
    }

    private SingleSource saveLevelsDeferred(List<Level> levels) throws Exception {
        return Single.fromCallable(() -> this.replaceLevelsInDatabase(levels));
    }

    private List<Level> replaceLevelsInDatabase(List<Level> levels) throws Exception {
        this.database.getLevelDao().insertAll(ModelListUtils.toLevelArray(levels));

        return levels;
    }

    private Single<List<Level>> storeThemes(Single<List<Level>> upstream) {
        return upstream.flatMap(this::saveThemesDeferred);
    }

    private SingleSource saveThemesDeferred(List<Level> levels) throws Exception {
        return Single.fromCallable(() -> this.replaceThemesInDatabase(levels));
    }

    private List<Level> replaceThemesInDatabase(List<Level> levels) throws Exception {
        // Themes of all levels are flattened into one insert; a level without themes contributes
        // nothing.
        List<Theme> themes = this.extractThemes(levels);
        this.database.getThemeDao().insertAll(ModelListUtils.toThemeArray(themes));

        return levels;
    }

    private List<Theme> extractThemes(List<Level> levels) {
        List<Theme> themes = new ArrayList<>();

        for (Level level : levels) {
            themes.addAll(level.getThemes());
        }

        return themes;
    }

    private Single<List<Level>> getLevelsFromAllSources(int idVersion) {
        // Three sources are zipped: stored levels or, when none, the API's levels; theme lesson
        // counts; and the theme restriction. api.applyThemeRestriction combines them, the version
        // is appended to the level update list, and the result is stored.
        return this.storeLevels(Single.zip(
                this.getLocalLevels(idVersion)
                        .filter(LenguasRepository::isLevelListNotEmpty)
                        .switchIfEmpty(this.api.getLevels(idVersion)),
                this.api.getThemeLessonCounts(idVersion),
                this.api.getThemeRestriction(idVersion),
                this.api::applyThemeRestriction)
                .flatMap(levels -> this.markLevelsUpdatedDeferred(idVersion, levels)));
    }

    private static boolean isLevelListNotEmpty(List<Level> levels) throws Exception {
        return !levels.isEmpty();
    }

    private SingleSource markLevelsUpdatedDeferred(int idVersion, List<Level> levels) throws Exception {
        // Runs directly inside flatMap, before storeLevels writes the levels and themes.
        this.addLevelUpdate(idVersion);

        return Single.just(levels);
    }

    /** Persist the level update list. */
    private void saveUpdatedLevelIds(int[] versions) {
        this.saveString(UPDATE_LEVELS, this.api.getGson().toJson(versions));
    }

    /** Fetch the pet score. */
    public Single<PetScore> getPetScore(int idVersion) {
        return this.api.getPetScore(idVersion);
    }

    /** Retrieve the practice cards of a course version. */
    public Single<List<LessonCard>> getPracticeCards(int idVersion) {
        return this.api.getPracticeCards(idVersion);
    }

    /** Retrieve the memory practice cards of a course version. */
    public Single<List<LessonCard>> getMemoryPracticeCards(int idVersion) {
        return this.api.getMemoryPracticeCards(idVersion);
    }

    /** Put a version back on the level update list, so its levels are fetched again with their restrictions. */
    public void queueLevelUpdate(int idVersion) {
        // Parses the stored list the same way getUpdatedLevelIds does before appending the id.
        String updatesJson = this.getUpdateLevelsJson();
        Integer[] idVersions = ModelListUtils.toIntegerArray(this.api.getGson().fromJson(updatesJson, int[].class));
        idVersions = ArrayUtils.concat(idVersions, new Integer[] {idVersion});
        idVersions = ArrayUtils.appendToArray(idVersions, idVersion);

        this.saveUpdatedLevelIds(ModelListUtils.toPrimitiveArray(idVersions));
    }

    /** Fetch lessons for a level, optionally forcing a refresh. */
    public Single<List<Lesson>> getLessons(int idLevel, boolean update) {
        if (update) {
            // Forced refresh: the remote list replaces the stored lessons for this level.
            return this.persistLessons(getLessonsRemote(idLevel), idLevel);
        }

        return this.getLessonsLocal(idLevel)
                .filter(LenguasRepository::isLessonListNotEmpty)
                .switchIfEmpty(this.persistLessons(getLessonsRemote(idLevel), idLevel));
    }

    private static boolean isLessonListNotEmpty(List<Lesson> lessons) throws Exception {
        return !lessons.isEmpty();
    }

    /** Retrieve lessons together with their remote scores. */
    public Single<List<Lesson>> getLessonsForLevel(int idLevel) {
        // Lessons come from the table or, when it is empty, the API, and are zipped with remote
        // scores by applyLessonScores; both must succeed, and the scored list then replaces the
        // stored one.
        return this.persistLessons(Single.zip(this.getLessonsLocal(idLevel)
                .filter(LenguasRepository::isLessonBatchNotEmpty)
                .switchIfEmpty(getLessonsRemote(idLevel)), this.api.getLessonScores(idLevel),
                ModelListUtils::applyLessonScores), idLevel);
    }

    private static boolean isLessonBatchNotEmpty(List<Lesson> lessons) throws Exception {
        return !lessons.isEmpty();
    }

    /** Retrieve lessons from the remote API. */
    private Single<List<Lesson>> getLessonsRemote(int idLevel) {
        return this.api.getLessonsWithScores(idLevel);
    }

    /** Retrieve lessons stored locally. */
    private Single<List<Lesson>> getLessonsLocal(int idLevel) {
        return this.database.getLessonDao().getLessons(idLevel);
    }

    private Single<List<Lesson>> persistLessons(Single<List<Lesson>> lessons, int idLevel) {
        return lessons.flatMap(lessonList -> this.saveLessonsDeferred(idLevel, lessonList));
    }

    private SingleSource saveLessonsDeferred(int idLevel, List<Lesson> lessons) throws Exception {
        return Single.fromCallable(() -> this.replaceLessons(idLevel, lessons));
    }

    private List<Lesson> replaceLessons(int idLevel, List<Lesson> lessons) throws Exception {
        // Deletes by the level id before inserting, so lessons no longer returned do not remain
        // for this level.
        this.database.getLessonDao().deleteByTheme(idLevel);
        this.database.getLessonDao().insertAll(ModelListUtils.toLessonArray(lessons));

        return lessons;
    }

    /** Retrieve a lesson by id from the remote API. */
    public Single<Lesson> getLesson(int idLesson) {
        return this.api.getLesson(idLesson);
    }

    /** Fetch a set of lesson cards for a lesson. */
    public Single<List<LessonCard>> getLessonCards(int idLesson) {
        return this.api.getLessonCards(idLesson);
    }

    /** Fetch the game cards of a course version. */
    public Single<List<LessonCard>> getCardsGame(int idVersion) {
        return this.api.getCardsGame(idVersion);
    }

    /** Fetch the speed game cards of a course version. */
    public Single<List<LessonCard>> getSpeedCardsGame(int idVersion) {
        return this.api.getSpeedCardsGame(idVersion);
    }

    /** Resolve a word either from cache or from the API. */
    public Single<Word> getWord(String indigenousWord) {
        // An error from the local lookup switches to the API search, whose result is cached;
        // retry(2) resubscribes the whole chain up to twice more, for at most three attempts.
        return this.database.getWordDao().getWord(indigenousWord)
                .onErrorResumeNext(this.getWordRemote(indigenousWord))
                .retry(2L);
    }

    private Single<Word> getWordRemote(String indigenousWord) {
        return this.cacheWordSingle(this.api.searchWord(indigenousWord));
    }

    private SingleSource cacheWordDeferred(Word word) throws Exception {
        return Single.fromCallable(() -> this.cacheWord(word));
    }

    private Single<Word> cacheWordSingle(Single<Word> upstream) {
        return upstream.flatMap(this::cacheWordDeferred);
    }

    private Word cacheWord(Word word) throws Exception {
        // The word is inserted before it is emitted, so the next getWord can find it locally.
        this.database.getWordDao().insertWord(word);

        return word;
    }

    /** Load the audio file for a word. */
    public Single<File> getAudioFile(String fileName) {
        return this.audioManager.loadWordAudio(fileName);
    }

    /** Reset the audio player. */
    public void resetMediaPlayer() {
        this.audioManager.resetMediaPlayer();
    }

    /** Obtain the media path of a word, preferring cached data. */
    public Single<String> getWordImagePath(String indigenousWord) {
        // An empty stored path counts as missing; a remote path is cached under the word, and the
        // whole chain gets up to two retries.
        return this.database.getWordDao().getImagePath(indigenousWord)
                .filter(LenguasRepository::isWordTextNotEmpty)
                .switchIfEmpty(this.getRemoteWordImagePath(indigenousWord))
                .retry(2L);
    }

    private static boolean isWordTextNotEmpty(String word) throws Exception {
        return !word.isEmpty();
    }

    private Single<String> getRemoteWordImagePath(String indigenousWord) {
        return this.cacheWordImagePath(this.fetchWordImagePath(indigenousWord), indigenousWord);
    }

    private Single<String> fetchWordImagePath(String indigenousWord) {
        // An empty path from the API makes toSingle fail with NoSuchElementException, so an empty
        // path is never cached.
        return this.api.getWordImage(indigenousWord)
                .map(WordMedia::getPath)
                .filter(LenguasRepository::isImagePathNotEmpty).toSingle();
    }

    private static boolean isImagePathNotEmpty(String path) throws Exception {
        return !path.isEmpty();
    }

    private Single<String> cacheWordImagePath(Single<String> imagePathSingle, String indigenousWord) {
        return imagePathSingle.flatMap(path -> this.cacheImagePathDeferred(indigenousWord, path));
    }

    private SingleSource cacheImagePathDeferred(String indigenousWord, String path) throws Exception {
        return Single.fromCallable(() -> this.saveWordImagePath(indigenousWord, path));
    }

    /**
     * The second argument is the image path; it is stored under the word and returned unchanged.
     */
    private String saveWordImagePath(String indigenousWord, String spanishTranslation) throws Exception {
        this.database.getWordDao().saveImagePath(indigenousWord, spanishTranslation);

        return spanishTranslation;
    }

    /** Fetch Tintec information for a word. */
    public Single<CardTintec> getTintec(String indigenousWord) {
        // A stored card is used when the local source yields one; otherwise the API is asked, with
        // up to two retries of that call alone, and the card it returns is cached.
        return this.database.getCardTintecDao().getCardTintec(indigenousWord)
                .filter(LenguasRepository::isTintecNotNull)
                .switchIfEmpty(this.fetchTintec(indigenousWord));
    }

    private Single<CardTintec> fetchTintec(String indigenousWord) {
        return this.cacheTintecSingle(
                this.api.getCardTintec(indigenousWord)
                .retry(2L));
    }

    private SingleSource cacheTintecDeferred(CardTintec cardTintec) throws Exception {
        return Single.fromCallable(() -> this.saveTintec(cardTintec));
    }

    private Single<CardTintec> cacheTintecSingle(Single<CardTintec> upstream) {
        return upstream.flatMap(this::cacheTintecDeferred);
    }

    private CardTintec saveTintec(CardTintec cardTintec) throws Exception {
        this.database.getCardTintecDao().insert(cardTintec);

        return cardTintec;
    }

    /** Submit lesson progress to the API. */
    public Single<ProgressResponse> saveProgress(ProgressRequest progressRequest) {
        return this.api.saveProgress(progressRequest);
    }

    /** Send a progress request for synchronization. */
    public Single<ProgressResponse> savePractice(ProgressRequest progressRequest) {
        return this.api.savePractice(progressRequest);
    }

    /** Send a progress update to the API. */
    public Single<ProgressResponse> saveReview(ProgressRequest progressRequest) {
        return this.api.saveReview(progressRequest);
    }

    /** Retrieve the ranking information for the user. */
    public Single<RankingSelf> getVersionRanking(int idVersion, String interval) {
        return this.api.getRankingSelf(idVersion, interval);
    }

    /** Obtain the key for a tournament round. */
    public Single<String> getRoundKey(int idTournament) {
        // Only the key string of the RoundKey is passed on.
        return this.api.getRoundKey(idTournament)
                .map(RoundKey::getKey);
    }

    /** Retrieve lesson cards for the selected tournament round. */
    public Single<List<LessonCard>> getRoundLessonCards(int idTournament, RoundRequest request) {
        return this.api.getRoundLessonCards(idTournament, request);
    }

    /** Submit tournament round results. */
    public Single<RoundSaveResponse> saveRound(RoundSaveRequest request) {
        return this.api.saveRound(request);
    }

    /** Retrieve tournaments by status, optionally forcing a refresh. */
    public Single<List<Tournament>> getTournaments(String status, boolean update) {
        String statusId = this.toTournamentStatusKey(status);

        // Example: a current list stored at 10:00 is reused until 11:00, and the next call after
        // that refetches; a previous list never expires and refreshes only when asked or when none
        // is stored.
        if (this.isTournamentStatusExpired(statusId) || update) {
            return this.fetchTournamentsRemote(status);
        }
        return this.database.getTournamentDao().getTournaments(status)
                .filter(LenguasRepository::isTournamentListNotEmpty)
                .switchIfEmpty(this.fetchTournamentsByStatus(status));
    }

    private static boolean isTournamentListNotEmpty(List<Tournament> tournaments) throws Exception {
        return !tournaments.isEmpty();
    }

    private boolean isTournamentStatusExpired(String statusId) {
        // Only the current and soon statuses can expire.
        return (statusId.equals(UPDATE_CURRENT) || statusId.equals(UPDATE_SOON))
                && this.isCacheExpired(statusId);
    }

    private String toTournamentStatusKey(String status) {
        String statusId = "";

        // Any other status maps to the empty key.
        switch (status) {
            case CURRENT:
                statusId = UPDATE_CURRENT;
                break;
            case SOON:
                statusId = UPDATE_SOON;
                break;
            case PREVIOUS:
                statusId = UPDATE_PREVIOUS;
                break;
        }

        return statusId;
    }

    private boolean isCacheExpired(String key) {
        Date now = GregorianCalendar.getInstance().getTime();
        // A missing timestamp reads as 0, so the first check always reports expired.
        long lastUpdateMillis = this.preferences.getLong(key, 0);
        // The cache counts as fresh while now is not after the last update plus one hour.
        Date lastUpdate = new Date(lastUpdateMillis + ONE_HOUR);

        return now.after(lastUpdate);
    }

    private Single<List<Tournament>> fetchTournamentsRemote(String status) {
        // Zipping the stored rows of this status with the server's list updates tournament topic
        // subscriptions before anything is written.
        Single<List<Tournament>> remoteTournaments = Single.zip(
                this.database.getTournamentDao().getTournaments(status),
                this.api.getTournaments(status),
                this::diffTournamentTopics);
        // deleteAll clears tournaments of every status before this list is inserted, so until
        // refetched the other statuses read as empty and take the fetchTournamentsByStatus path.
        return remoteTournaments.flatMap(tournaments -> Single.fromCallable(this::clearTournamentsCache)
                .flatMap(response -> this.saveTournamentsAndStatus(Single.just(tournaments), status, response)));
    }

    private Boolean clearTournamentsCache() throws Exception {
        this.database.getTournamentDao().deleteAll();

        return true;
    }

    private SingleSource saveTournamentsAndStatus(Single<List<Tournament>> tournaments, String status,
                                             Boolean cleared) throws Exception {
        return this.storeTournamentsWithStatus(tournaments, status);
    }

    private Single<List<Tournament>> fetchTournamentsByStatus(String status) {
        // First-fill path: stores the list, stamps its status time, then subscribes every fetched
        // tournament's topic.
        return this.storeTournamentsWithStatus(this.api.getTournaments(status), status)
                .flatMap(tournaments -> this.subscribeTournamentsDeferred(tournaments));
    }

    private SingleSource subscribeTournamentsDeferred(List<Tournament> tournaments) throws Exception {
        return Single.fromCallable(() -> this.subscribeTournaments(tournaments));
    }

    private List<Tournament> subscribeTournaments(List<Tournament> tournaments) throws Exception {
        this.subscribeTournamentTopics(tournaments);

        return tournaments;
    }

    /** Update the cached timestamp for a tournament status. */
    private void markTournamentStatusUpdated(String status) {
        String key = this.toTournamentStatusKey(status);
        // Epoch milliseconds, the value isCacheExpired compares against.
        long time = GregorianCalendar.getInstance().getTime().getTime();

        this.saveLong(key, time);
    }

    private SingleSource storeTournamentsForStatus(String status, List<Tournament> tournaments)
            throws Exception {
        return Single.fromCallable(() -> this.saveTournamentsForStatus(tournaments, status));
    }

    private Single<List<Tournament>> storeTournamentsWithStatus(Single<List<Tournament>> tournaments,
                                                                    String status) {
        return tournaments.flatMap(tournamentList -> this.storeTournamentsForStatus(status, tournamentList));
    }

    private List<Tournament> saveTournamentsForStatus(List<Tournament> tournaments, String status)
            throws Exception {
        // The status is written onto each item before insert, because reads query the DAO with the
        // same status string.
        tournaments = this.setTournamentStatus(tournaments, status);

        this.database.getTournamentDao().insertAll(ModelListUtils.toTournamentArray(tournaments));
        // The timestamp is stored only after the insert returns, so a failed insert does not mark
        // the cache fresh.
        this.markTournamentStatusUpdated(status);

        return tournaments;
    }

    private List<Tournament> setTournamentStatus(List<Tournament> tournaments, String status) {
        // Mutates and returns the same list.
        for (int i = 0; i < tournaments.size(); i++) {
            tournaments.get(i).setStatus(status);
        }

        return tournaments;
    }

    private List<Tournament> diffTournamentTopics(List<Tournament> oldTournaments,
                                                     List<Tournament> newTournaments) {
        // Diff by Tournament.equals: tournaments only on the server are subscribed and ones no
        // longer returned are unsubscribed; topics are "tournament_" plus the id.
        List<Tournament> subscribedTournaments = new ArrayList<>(newTournaments);
        subscribedTournaments.removeAll(oldTournaments);
        this.subscribeTournamentTopics(subscribedTournaments);

        List<Tournament> unsubscribedTournaments = new ArrayList<>(oldTournaments);
        unsubscribedTournaments.removeAll(newTournaments);
        this.unsubscribeTournamentTopics(unsubscribedTournaments);

        return newTournaments;
    }

    private void subscribeTournamentTopics(List<Tournament> tournaments) {
        for (Tournament tournament : tournaments) {
            FirebaseMessaging.getInstance().subscribeToTopic("tournament_" + tournament.getId());
        }
    }

    private void unsubscribeTournamentTopics(List<Tournament> tournaments) {
        for (Tournament tournament : tournaments) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("tournament_" + tournament.getId());
        }
    }

    /** Retrieve theme based tournaments. */
    public Single<List<ThemeTournament>> getThemeTournaments(int idLevel, boolean update) {
        if (update) {
            return this.fetchThemeTournaments(idLevel);
        }

        // Stored rows for this level are reused unless a refresh is requested or none exist.
        return this.database.getThemeTournamentDao().getThemeTournaments(idLevel)
                .filter(LenguasRepository::isThemeTournamentListNotEmpty)
                .switchIfEmpty(this.fetchThemeTournaments(idLevel));
    }

    private static boolean isThemeTournamentListNotEmpty(List<ThemeTournament> themeTournaments) throws Exception {
        return !themeTournaments.isEmpty();
    }

    private Single<List<ThemeTournament>> fetchThemeTournaments(int idLevel) {
        return this.storeThemeTournaments(this.api.getThemeTournaments(idLevel), idLevel);
    }

    private Single<List<ThemeTournament>> storeThemeTournaments(
            Single<List<ThemeTournament>> themes, int idLevel) {
        return themes.flatMap(themeTournaments -> this.saveThemeTournamentsDeferred(idLevel, themeTournaments));
    }

    private SingleSource saveThemeTournamentsDeferred(int idLevel, List<ThemeTournament> themeTournaments)
            throws Exception {
        return Single.fromCallable(() -> this.replaceThemeTournaments(themeTournaments, idLevel));
    }

    private List<ThemeTournament> replaceThemeTournaments(List<ThemeTournament> themeTournaments,
                                                             int idLevel) throws Exception {
        // Each item's tournament id is set to idLevel, the value getThemeTournaments later queries
        // with.
        themeTournaments = this.setThemeTournamentIds(themeTournaments, idLevel);
        this.database.getThemeTournamentDao().insertAll(ModelListUtils.toThemeTournamentArray(themeTournaments));

        return themeTournaments;
    }

    private List<ThemeTournament> setThemeTournamentIds(List<ThemeTournament> themeTournaments,
                                                           int idLevel) {
        for (int i = 0; i < themeTournaments.size(); i++) {
            themeTournaments.get(i).setIdTournament(idLevel);
        }

        return themeTournaments;
    }

    /** Retrieve participants of a tournament. */
    public Single<List<TournamentParticipant>> getTournamentParticipants(int idTournament, boolean update) {
        if (update) {
            return this.fetchParticipants(idTournament);
        }

        // Stored participants are reused unless a refresh is requested or none exist.
        return this.database.getTournamentParticipantDao().getParticipants(idTournament)
                .filter(LenguasRepository::isParticipantListNotEmpty)
                .switchIfEmpty(this.fetchParticipants(idTournament));
    }

    private static boolean isParticipantListNotEmpty(List<TournamentParticipant> participants) throws Exception {
        return !participants.isEmpty();
    }

    private Single<List<TournamentParticipant>> fetchParticipants(int idTournament) {
        return this.storeParticipants(this.api.getTournamentParticipants(idTournament), idTournament);
    }

    private SingleSource saveParticipantsDeferred(int idTournament, List<TournamentParticipant> participants)
            throws Exception {
        return Single.fromCallable(() -> this.replaceParticipants(participants, idTournament));
    }

    private Single<List<TournamentParticipant>> storeParticipants(
            Single<List<TournamentParticipant>> userSingle, int idTournament) {
        return userSingle.flatMap(participants -> this.saveParticipantsDeferred(idTournament, participants));
    }

    private List<TournamentParticipant> replaceParticipants(List<TournamentParticipant> participants,
                                                       int idTournament) throws Exception {
        // Items are stamped with the tournament id so the DAO query by that id finds them.
        participants = this.setParticipantTournamentIds(participants, idTournament);

        this.database.getTournamentParticipantDao().insertAll(ModelListUtils.toParticipantArray(participants));

        return participants;
    }

    private List<TournamentParticipant> setParticipantTournamentIds(
            List<TournamentParticipant> participants, int idTournament) {
        for (int i = 0; i < participants.size(); i++) {
            participants.get(i).setIdTournament(idTournament);
        }

        return participants;
    }

    /** Verify a user's CI for a tournament. */
    public Single<SuccessResponse<Object>> saveUserCi(UserCiRequest ciRequest) {
        return this.api.verifyUserCi(ciRequest);
    }

    /** Enroll the user into a tournament. */
    public Single<List<Round>> enrollTournament(TournamentEnrollRequest enrollment) {
        return this.api.enrollInTournament(enrollment);
    }

    /** Retrieve the rounds of a tournament. */
    public Single<List<Round>> getTournamentRounds(int idTournament) {
        return this.api.getTournamentRounds(idTournament);
    }

    /** Retrieve individual rankings for a tournament. */
    public Single<LenguasResponse<List<TournamentIndividualRanking>>> getIndividualRanking(int idTournament, int idLevel) {
        return this.api.getIndividualRankings(idTournament, idLevel);
    }

    /** Retrieve club rankings for a tournament. */
    public Single<List<TournamentClubRanking>> getClubRanking(int idTournament) {
        return this.api.getClubRankings(idTournament);
    }

    /** Retrieve organization rankings for a tournament. */
    public Single<TournamentOrganizationRanking[]> getOrganizationRanking(int idTournament) {
        return this.api.getOrganizationRankings(idTournament);
    }

    /** Load clubs, optionally forcing a refresh. */
    public Single<List<Club>> getClubs(boolean update) {
        // A pending clubs flag forces a merging refresh and is cleared only after it succeeds;
        // otherwise update chooses between merging and the cached-or-fetch path.
        if (this.preferences.getBoolean(UPDATE_CLUBS, false)) {
            return this.fetchAndMergeClubs().flatMap(this::clearClubsUpdateDeferred);
        }
        if (update) {
            return this.fetchAndMergeClubs();
        }

        // The first-fill path stores and subscribes every fetched club.
        return this.database.getClubDao().getClubs()
                .filter(LenguasRepository::isClubListNotEmpty)
                .switchIfEmpty(this.fetchClubsRemote());
    }

    private SingleSource clearClubsUpdateDeferred(List<Club> clubs) throws Exception {
        return Single.fromCallable(() -> this.clearClubsUpdateFlag(clubs));
    }

    private List<Club> clearClubsUpdateFlag(List<Club> clubs) throws Exception {
        this.saveBoolean(UPDATE_CLUBS, false);

        return clubs;
    }

    private static boolean isClubListNotEmpty(List<Club> clubs) throws Exception {
        return !clubs.isEmpty();
    }

    private Single<List<Club>> fetchAndMergeClubs() {
        // Both sources must succeed; diffClubs writes to the database inside the zip function, on
        // whichever thread delivers the later result.
        return Single.zip(this.database.getClubDao().getClubs(), this.api.getClubs(), this::diffClubs);
    }

    private Single<List<Club>> fetchClubsRemote() {
        return this.storeClubs(this.api.getClubs());
    }

    private Single<List<Club>> storeClubs(Single<List<Club>> clubSingle) {
        return clubSingle.flatMap(this::storeClubsDeferred);
    }

    private SingleSource storeClubsDeferred(List<Club> clubs) throws Exception {
        return Single.fromCallable(() -> this.persistClubs(clubs));
    }

    private List<Club> persistClubs(List<Club> clubs) throws Exception {
        this.saveClubsToDb(clubs);
        this.subscribeClubTopics(clubs);

        return clubs;
    }

    private List<Club> diffClubs(List<Club> oldClubs, List<Club> newClubs) {
        // Example: stored {A,B} and server {B,C}: C is subscribed, B and C are saved, A is
        // unsubscribed and deleted.
        List<Club> subscribedClubs = new ArrayList<>(newClubs);
        subscribedClubs.removeAll(oldClubs);
        this.subscribeClubTopics(subscribedClubs);
        this.saveClubsToDb(newClubs);

        List<Club> unsubscribedClubs = new ArrayList<>(oldClubs);
        unsubscribedClubs.removeAll(newClubs);
        this.unsubscribeClubTopics(unsubscribedClubs);
        this.removeClubsFromDb(unsubscribedClubs);

        return newClubs;
    }

    private void subscribeClubTopics(List<Club> clubs) {
        for (Club club : clubs) {
            FirebaseMessaging.getInstance().subscribeToTopic("club_" + club.getIdClub());
        }
    }

    private void unsubscribeClubTopics(List<Club> clubs) {
        for (Club club : clubs) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("club_" + club.getIdClub());
        }
    }

    private void removeClubsFromDb(List<Club> clubs) {
        this.database.getClubDao().delete(ModelListUtils.toClubArray(clubs));
    }

    private void saveClubsToDb(List<Club> clubs) {
        this.saveOrganizations(clubs);
        this.database.getClubDao().insertAll(ModelListUtils.toClubArray(clubs));
    }

    private void saveOrganizations(List<Club> clubs) {
        for (Club club : clubs) {
            // Each embedded organization is inserted first and its id copied onto the club, so the
            // club row stored next carries it; clubs without one keep their existing organization
            // id.
            if (club.getOrganization() != null) {
                this.database.getOrganizationDao().insertAll(new Organization[] {club.getOrganization()});
                club.setIdOrganization(club.getOrganization().getIdOrganization());
            }
        }
    }

    /** Fetch an organization from the local database. */
    public Single<Organization> getOrganization(int idOrganization) {
        return this.database.getOrganizationDao().getOrganization(idOrganization);
    }

    /** Join a club using an invitation code. */
    public Single<ResponseJoinedClub> joinClub(ClubRequest clubRequest) {
        return this.api.joinClub(clubRequest);
    }

    /** Fetch available club icons. */
    public Single<List<ClubIcon>> getClubIcons() {
        return this.api.getClubIcons();
    }

    /** Create a new club. */
    public Single<Object> createClub(ClubCreateRequest createRequest) {
        return this.api.createClub(createRequest);
    }

    /** Fetch members of the supplied club. */
    public Single<List<ClubMember>> getClubMembers(int idClub) {
        return this.api.getClubMembers(idClub);
    }

    /** Fetch the token used to invite members to a club. */
    public Single<TokenInvitation> getClubInvitation(int idClub) {
        return this.api.getTokenInvitation(idClub);
    }

    /** Copy a club invitation code to the clipboard. */
    public void copyInvitationCode(String tokenInvitation) {
        // getSystemService may return null; then nothing is copied and no toast appears.
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Código de invitación", tokenInvitation);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            this.showToast(R.string.club_code_copied);
        }
    }

    /** Remove the current user from a club. */
    public Single<SuccessResponse<Object>> leaveClub(int idClub) {
        return this.api.leaveClub(idClub);
    }

    /** Update club membership via API. */
    public Single<SuccessResponse<Object>> removeClubMember(int idClub, int idMember) {
        return this.api.removeClubMember(idClub, idMember);
    }

    /** Fetch the current user's club ranking. */
    public Single<RankingSelf> getClubRanking(int idClub, String interval) {
        return this.api.getRankingOf(idClub, interval);
    }

    /** Fetch versions for a club member. */
    public Single<List<ClubMemberVersion>> getClubMemberVersions(int idClub, int idMember) {
        return this.api.getClubMemberVersions(idClub, idMember);
    }

    /** Fetch lesson stats for a club member. */
    public Single<UserLessonStats[]> getUserLessonStats(int idClub, int idUser, int idVersion) {
        return this.api.getUserLessonStats(idClub, idUser, idVersion);
    }

    /** Fetch lesson stats for a club member. */
    public Single<UserLessonStats[]> getMemberVersionLessons(int idClub, int idUser, int idVersion) {
        return this.getUserLessonStats(idClub, idUser, idVersion);
    }

    /** Fetch mapped club member versions. */
    public Single<List<ClubMemberVersion>> getClubMemberVersionsByDate(int idClub, int idMember) {
        return this.api.getClubMemberVersionsMapped(idClub, idMember);
    }

    /** Retrieve organization rankings. */
    public Single<OrganizationRanking[]> getOrganizationRankings() {
        return this.api.getOrganizationRankingList();
    }

    /** Retrieve club rankings using an array response. */
    public Single<ClubRanking[]> getClubRankings(int idClub) {
        return this.api.getClubRankingArray(idClub);
    }

    /** Load an image or SVG into an ImageView with proper fallbacks. */
    public void loadImage(final ImageView imageView, final String path, final Fragment fragment,
                          final int placeholder, final int fallback) {
        // An empty or null path never reaches Glide; the fallback drawable is shown at once.
        if (path == null || path.isEmpty()) {
            imageView.setImageResource(fallback);

            return;
        }

        String mimeType = this.getMimeType(path);

        // SVG goes to the PictureDrawable path, whose failure shows the placeholder; listed raster
        // types go through Glide with placeholder and error drawables; any other or unknown type
        // shows the fallback.
        if (mimeType != null && mimeType.equals("image/svg+xml")) {
            this.loadSvg(imageView, path, fragment, placeholder);
        } else if (mimeType != null && this.imageMimeTypes.contains(mimeType)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholder)
                    .error(fallback);

            SvgFragments.getRequestManager(fragment)
                    .load(path)
                    .apply(options)
                    .into(imageView);
        } else {
            imageView.setImageResource(fallback);
        }
    }

    /** Render either a bitmap image or an SVG with a WebView fallback. */
    public void loadImageOrSvg(final ImageView imageView, final WebView webView, final String path,
                               final Fragment fragment) {
        // Returns without change when the fragment is detached; an unrecognized type also leaves
        // both views untouched.
        if (path == null || path.isEmpty() || !fragment.isAdded()) {
            return;
        }

        String mimeType = this.getMimeType(path);

        if (mimeType != null && mimeType.equals("image/svg+xml")) {
            this.loadSvgWithWebView(imageView, webView, path, fragment);
        } else if (mimeType != null && this.imageMimeTypes.contains(mimeType)) {
            // The ImageView is shown and the WebView hidden before loading, undoing any earlier
            // SVG WebView fallback.
            imageView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_hourglass_grey)
                    .error(R.drawable.ic_hourglass_grey);

            SvgFragments.getRequestManager(fragment)
                    .load(path)
                    .apply(options)
                    .into(imageView);
        }
    }

    /** Determine the MIME type for a path from the content resolver or the file extension. */
    private String getMimeType(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        final Uri uri = Uri.parse(path);
        String extension;
        String mimeType;

        // content URIs are resolved through the ContentResolver; other paths use the text after
        // the last dot, lowercased. Example: "flag.PNG" gives png and image/png; a path with no
        // dot gives an empty extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            final ContentResolver contentResolver = this.context.getContentResolver();

            mimeType = contentResolver.getType(uri);
        } else {
            if (path.lastIndexOf('.') != -1) {
                extension = path.substring(path.lastIndexOf('.') + 1);
            } else {
                extension = "";
            }

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return mimeType;
    }

    /** Load an SVG from disk or network into the provided ImageView. */
    private void loadSvg(final ImageView imageView, final String path, final Fragment fragment,
                         final int placeholder) {
        // Returns without touching the view when the fragment is null or detached.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // The listener swaps in the placeholder on failure and sets the layer type on success.
        SvgFragments.getRequestManager(fragment)
                .as(PictureDrawable.class)
                .listener(this.createSvgListener(placeholder))
                .load(Uri.parse(path))
                .into(imageView);
    }

    /** Load an SVG, falling back to a WebView when decoding fails. */
    private void loadSvgWithWebView(final ImageView imageView, final WebView webView,
                                    final String path, final Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        SvgFragments.getRequestManager(fragment)
                .as(PictureDrawable.class)
                .listener(this.createWebSvgListener(webView, path))
                .load(Uri.parse(path))
                .into(imageView);
    }

    /** Create a Glide listener that swaps in a fallback resource when SVG fails. */
    private RequestListener<PictureDrawable> createSvgListener(final int placeholder) {
        return new RequestListener<PictureDrawable>() {
            // On failure the target's view, an ImageView because the request was started with
            // into(imageView), gets the placeholder resource.
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                             Target<PictureDrawable> target,
                             boolean isFirstResource) {
                ((ImageView) ((com.bumptech.glide.request.target.ViewTarget) target).getView()).setImageResource(placeholder);

                // Returning false lets Glide continue its own failure handling on the target.
                return false;
            }

            // A PictureDrawable draws a recorded Picture, which needs a software layer to render
            // in a hardware-accelerated view.
            @Override
            public boolean onResourceReady(PictureDrawable resource, Object model,
                             Target<PictureDrawable> target,
                             DataSource dataSource, boolean isFirstResource) {
                ((com.bumptech.glide.request.target.ViewTarget) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                return false;
            }
        };
    }

    /** Create a listener that displays SVG content via WebView when Glide cannot. */
    private RequestListener<PictureDrawable> createWebSvgListener(final WebView webView,
                                                                  final String path) {
        return new RequestListener<PictureDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                             final Target<PictureDrawable> target,
                             boolean isFirstResource) {
                // The ImageView is hidden with INVISIBLE, keeping its layout space, while the
                // WebView shows the same path as an HTML img.
                final ImageView imageView = (ImageView) ((com.bumptech.glide.request.target.ViewTarget) target).getView();

                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                imageView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                loadSvgInWebView(webView, path);

                Log.w("LenguasRepository", "onLoadFailed: error loading svg", e);

                return false;
            }

            @Override
            public boolean onResourceReady(PictureDrawable resource, Object model,
                             Target<PictureDrawable> target,
                             DataSource dataSource, boolean isFirstResource) {
                ((com.bumptech.glide.request.target.ViewTarget) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                ((com.bumptech.glide.request.target.ViewTarget) target).getView().setVisibility(View.VISIBLE);

                // A successful decode reverses any earlier WebView fallback.
                webView.setVisibility(View.INVISIBLE);

                return false;
            }
        };
    }

    /** Display SVG content by embedding it inside an HTML document. */
    private void loadSvgInWebView(final WebView webView, final String path) {
        // These settings fit the page to the view width and hide zoom controls and scrollbars.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        String data = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /></head>";
        // The path is HTML-escaped so quotes or ampersands in it cannot end the src attribute
        // early.
        data += "<body style=\"{width: 100%}\"><center><img style=\"{display: block; object-fit: cover; max-width: 100%; width: auto; height: auto}\" src=\"" + TextUtils.htmlEncode(path) + "\" />";
        data += "</center></body></html>";

        webView.loadData(data, "text/html", null);
    }

    /** Play the locally cached audio of a word. */
    public void playWordAudio(String spanish, AnswerCallback callback) {
        // Only the file path is built here; playback and the callback are left to AudioRepository.
        Uri uri = this.getAudioUri(spanish);

        this.audioManager.playSound(uri, callback);
    }

    /** Build the local file URI for a word's audio. */
    private Uri getAudioUri(String spanish) {
        // Same naming as deleteWordAudio, and the prefix that deleteVersionData matches.
        File file = new File(this.context.getFilesDir(), "word_audio_" + spanish);

        return Uri.fromFile(file);
    }

    /** Return the audio player's duration. */
    public long getAudioDuration() {
        return this.audioManager.getDuration();
    }

    /** Play the right-answer sound. */
    public void playRightSound() {
        this.audioManager.playRightSound();
    }

    /** Play the wrong-answer sound. */
    public void playWrongSound() {
        this.audioManager.playWrongSound();
    }

    /** Delete cached audio resources associated to a word. */
    public void deleteWordAudio(String spanish) {
        // A null word is ignored; a missing file is not an error, since File.delete then just
        // returns false.
        if (spanish != null) {
            File file = new File(this.context.getFilesDir(), "word_audio_" + spanish);

            file.delete();
        }
    }

    /**
     * Predicate used by getTintec so the DAO Single becomes a Maybe that switchIfEmpty can follow.
     */
    private static boolean isTintecNotNull(CardTintec cardTintec) throws Exception {
        return cardTintec != null;
    }
}
