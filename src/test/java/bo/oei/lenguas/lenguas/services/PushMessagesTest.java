/*
 * Drives FirebaseInstanceService directly and through the app's own launch, then checks the
 * preference flags, the notifications shown and the Firebase topic subscriptions that result. The
 * login, the test server, prefs(), waitFor and the navigation view all come from ProfileTestBase;
 * each test that needs a user calls startLoggedIn first. Incoming pushes are built by message(),
 * which packs alternating key and value strings into the Bundle that a RemoteMessage wraps.
 * Robolectric.setupService creates the service the way the system would before each call on it.
 */
package bo.oei.lenguas.lenguas.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.arch.persistence.room.Room;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ProfileTestBase;
import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;

/** Push: the device token reaches the server once; data messages set the reload flags; titles pick the channel; tournament topics follow the list. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends ProfileTestBase {

    @Test
    public void aNewTokenIsSentToTheServerOnce() {
        FirebaseInstanceService service = Robolectric.setupService(FirebaseInstanceService.class);
        service.onNewToken("new-token");
        // With no user logged in, the token is only marked as pending: the flag is true until it
        // has been sent.
        assertTrue(prefs().getBoolean("bo.oei.lenguas.DEVICE_TOKEN", false));

        startLoggedIn("luis@example.org", "Luis Mamani", "luism");
        // The server is expected to receive the token FirebaseInstanceId reports, not the string
        // passed to onNewToken above.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> token.equals(server.deviceToken("luis@example.org")));
        // The flag returning to false shows the pending token was sent and cleared, so it is not
        // sent again.
        waitFor(() -> !prefs().getBoolean("bo.oei.lenguas.DEVICE_TOKEN", true)); // not sent again
    }

    @Test
    public void dataMessagesMarkWhatTheScreensReload() {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq");
        FirebaseInstanceService service = Robolectric.setupService(FirebaseInstanceService.class);
        // Two messages in turn: update_levels 2, then 1, should accumulate as the JSON array
        // "[2,1]" in arrival order, while update_content, sent only once with 2, gives "[2]".
        service.onMessageReceived(message("update_levels", "2", "update_club", "1"));
        service.onMessageReceived(message("update_levels", "1", "update_content", "2", "update_languages", "1"));

        assertEquals("[2,1]", prefs().getString("bo.oei.lenguas.update_levels", null));
        assertEquals("[2]", prefs().getString("bo.oei.lenguas.update_content", null));
        // The key sent is update_club but the flag stored is update_clubs; likewise
        // update_languages sets user_languages.
        assertTrue(prefs().getBoolean("bo.oei.lenguas.update_clubs", false));
        assertTrue(prefs().getBoolean("bo.oei.lenguas.user_languages", false));
    }

    @Test
    public void aMessageWithATitleIsShownOnTheChannelItsTitleNames() {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq"); // the launcher creates the channels
        FirebaseInstanceService service = Robolectric.setupService(FirebaseInstanceService.class);
        // gcm.n.title and gcm.n.body are the bundle keys Firebase uses for a notification's title
        // and body; this title mentions a tournament.
        service.onMessageReceived(message("gcm.n.title", "Nuevo torneo de quechua", "gcm.n.body", "Inscríbete"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 1000, and the check below allows no second one.
        Notification shown = shadowOf(manager).getNotification(1000);
        assertNotNull(shown);
        assertEquals("channel_tournaments", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("channel_tournaments"));
        assertEquals("Inscríbete", shadowOf(shown).getContentText());
        assertFalse(shadowOf(manager).getAllNotifications().size() > 1);
    }

    @Test
    public void aMessageWithABodyButNoTitleIsShownOnTheDefaultChannel() {
        startLoggedIn("ana@example.org", "Ana Quispe", "anaq");
        FirebaseInstanceService service = Robolectric.setupService(FirebaseInstanceService.class);
        service.onMessageReceived(message("gcm.n.body", "Tienes lecciones nuevas"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1000);
        assertNotNull(shown);
        // A body with no title goes to the channel with id "default".
        assertEquals("default", shown.getChannelId());
        assertEquals("Tienes lecciones nuevas", shadowOf(shown).getContentText());
    }

    @Test
    public void theTournamentTopicsFollowTheListTheServerGives() throws Exception {
        Tournament ended = new Tournament(); // cached and followed earlier; the server no longer lists it
        ended.setId(799);
        ended.setStatus("current");
        // The tournament is written under the database name lenguas_database before launch, so the
        // app starts with tournament 799 already cached.
        LenguasDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), LenguasDatabase.class, "lenguas_database").build();
        CompletableFuture.runAsync(() -> db.getTournamentDao().insertAll(ended)).get(); // Room refuses the main thread
        db.close();
        // Subscribing first makes the later unsubscription observable.
        FirebaseMessaging.getInstance().subscribeToTopic("tournament_799");

        startLoggedIn("luis@example.org", "Luis Mamani", "luism");
        navigation.findViewById(R.id.action_tournament).performClick();
        // Opening the tournament tab should drop the topic of the tournament the server no longer
        // lists and add one for tournament 701.
        waitFor(() -> !FirebaseMessaging.getInstance().getSubscribedTopics().contains("tournament_799"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tournament_701"));
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments come as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on reading the value of the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }
}
