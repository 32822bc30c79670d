/*
 * Receives Firebase Cloud Messaging events and turns them into flags and id lists in one private
 * SharedPreferences file, plus a system notification when a message carries one. A new token only
 * sets a boolean flag; the token string is not stored here. Data messages are split into key/value
 * entries and routed by key: two keys append a numeric id to a JSON int array, two others set a
 * boolean flag, and any other key is ignored. Every write uses apply(), so changes are queued to
 * disk asynchronously rather than committed before the method returns.
 */
package bo.oei.lenguas.lenguas.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.helpers.ModelListUtils;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class FirebaseInstanceService extends FirebaseMessagingService {

    /**
     * Each call writes the same flag as true; nothing in this class sets it back to false.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences preferences = this.getSharedPreferences(
                "bo.oei.lenguas.PREFERENCES_KEY",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bo.oei.lenguas.DEVICE_TOKEN", true);
        editor.apply();
    }

    /**
     * Both branches can run for one message, in this order: the data entries update preferences
     * first, then the notification is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        ///Data payload
        if (remoteMessage.getData().size() > 0) {
            handleDataPayload(remoteMessage.getData());
        }

        ///Visible notification
        if (remoteMessage.getNotification() != null) {
            showNotification(
                    remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody()
            );
        }
    }

    /**
     * Entries run in the map's iteration order; an entry whose value fails to parse throws and
     * stops the entries after it.
     */
    private void handleDataPayload(Map<String, String> dataMap) {

        for(Map.Entry<String, String> entry: dataMap.entrySet()) {
            handleDataEntry(entry.getKey(), entry.getValue());
        }
    }

    private void handleDataEntry(String key, String value) {

        // Keys must match exactly and with the same case; a key that is not listed falls through
        // with no effect.
        switch (key) {

            case "update_levels":
                // The value must be a base-10 integer string such as "12"; "abc" or "" makes
                // parseInt throw NumberFormatException.
                storePendingUpdateId(Integer.parseInt(value, 10), false);
                break;
            case "update_content":
                // Same list handling as update_levels, but true selects the content list instead
                // of the levels list.
                storePendingUpdateId(Integer.parseInt(value, 10), true);
                break;
            case "update_club":
                markClubsUpdated();
                break;
            case "update_languages":
                markUserLanguagesUpdated();
                break;
        }
    }

    /**
     * Reads the JSON int array under the chosen key and converts it to Integer[]. It passes that
     * with the new id to ArrayUtils.appendToArray and writes the result back as JSON.
     */
    private void storePendingUpdateId(int idUpdatedLevel, boolean justDb) {

        SharedPreferences preferences = this.getSharedPreferences(
                "bo.oei.lenguas.PREFERENCES_KEY",
                Context.MODE_PRIVATE
        );

        String prefKey = preferenceKeyFor(justDb);

        // A missing key yields "[]", which parses to an empty array, so the first id stored
        // becomes [id].
        String pendingUpdatesPrefs = preferences.getString(prefKey, "[]");

        Gson gson = new Gson();

        // Example: a stored "[3,5]" with id 8 becomes int[]{3,5}, then {3,5,8}, and is written
        // back as "[3,5,8]". Nothing here checks whether the id is already present, so a repeated
        // message stores it twice.
        int[] pendingUpdates = gson.fromJson(pendingUpdatesPrefs, int[].class);
        Integer[] pendingUpdatesList = ModelListUtils.toIntegerArray(pendingUpdates);

        pendingUpdatesList = ArrayUtils.appendToArray(pendingUpdatesList, idUpdatedLevel);

        // Converted back to int[] so Gson writes a plain number array in the same form as the one
        // read above.
        pendingUpdates = ModelListUtils.toPrimitiveArray(pendingUpdatesList);
        String updatedPendingUpdates = gson.toJson(pendingUpdates);

        putStringPreference(updatedPendingUpdates, preferences, prefKey);

    }

    private void putStringPreference(String value, SharedPreferences preferences, String prefKey) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefKey, value);
        editor.apply();
    }

    /**
     * Sets the flag to true on every update_club message; nothing in this class clears it, so it
     * only records that at least one such message arrived.
     */
    private void markClubsUpdated() {

        SharedPreferences preferences = this.getSharedPreferences(
                "bo.oei.lenguas.PREFERENCES_KEY",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bo.oei.lenguas.update_clubs", true);
        editor.apply();
    }

    /**
     * Same pattern as markClubsUpdated, under the user languages key.
     */
    private void markUserLanguagesUpdated() {

        SharedPreferences preferences = this.getSharedPreferences(
                "bo.oei.lenguas.PREFERENCES_KEY",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bo.oei.lenguas.user_languages", true);
        editor.apply();
    }

    /**
     * Tapping opens NavigationActivity in a fresh task, because FLAG_ACTIVITY_CLEAR_TASK together
     * with FLAG_ACTIVITY_NEW_TASK clears that activity's existing task before starting it.
     */
    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        // A fixed request code of 1 with FLAG_UPDATE_CURRENT makes every call reuse the same
        // PendingIntent, updated to the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The channel is chosen from the title text; for example, the title "Nuevo torneo" gives
        // channel_tournaments.
        String channelId = channelForTopic(title);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher_round);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE
        );

        // Because the id is fixed at 1000, each new notification replaces the one before it
        // instead of stacking.
        if(notificationManager != null)
            notificationManager.notify(1000, notification);
    }

    /**
     * Matching is case-sensitive and ordered, so club wins over torneo, which wins over curso. For
     * example, "torneo de club" gives channel_clubs, while "Torneo" with a capital T matches
     * nothing and gives default.
     */
    private String channelForTopic(String title) {

        if(title == null)
            return "default";

        boolean isClub = title.contains("club");
        boolean isTournament = title.contains("torneo");
        boolean isCourse = title.contains("curso");

        if(isClub)
            return "channel_clubs";

        if(isTournament)
            return "channel_tournaments";

        if(isCourse)
            return "channel_courses";

        return "default";
    }

    /**
     * update_content messages pass true and get the content list key; update_levels messages pass
     * false and get the levels list key.
     */
    private String preferenceKeyFor(boolean isContentUpdate) {

        String prefKey = "bo.oei.lenguas.update_levels";
        if(isContentUpdate)
            prefKey = "bo.oei.lenguas.update_content";

        return prefKey;
    }
}
