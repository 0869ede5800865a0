/*
 * Starts the app the way a user would, with Robolectric as the host. start saves the user id and
 * server URL in the default shared preferences and copies a health store into the app's files
 * folder as health.json. It then builds GalreLio and runs, by hand, the PullDailyData service that
 * the activity asked to start. notifications and loadedUrl use Robolectric shadows to read back
 * what that run posted and loaded, and launch prints these with the records the local
 * HealthDataServer kept.
 */
package com.galrelio.nutrition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import healthdata.HealthDataServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, with Robolectric as the app's host: mvn -q test -Dtest=Launch [-Duser_id=ID] [-Dhealth=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Stores the settings and the health store, launches GalreLio and runs the service it started. */
    static GalreLio start(String userId, String serverUrl, Path store) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once instead of in the background, so the values are stored before the
        // activity is built below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("user_id", userId).putString("server_url", serverUrl).commit();
        if (store != null) {
            // REPLACE_EXISTING lets start be called more than once in one test; a null store
            // leaves any earlier copy in place.
            Files.copy(store, new File(app.getFilesDir(), "health.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GalreLio activity = Robolectric.buildActivity(GalreLio.class).setup().get();
        // Robolectric records started services instead of running them, so the intent is taken
        // from the shadow and handled here on the test thread; with no started service, nothing
        // runs.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(PullDailyData.class, service).create().handleIntent();
        }
        return activity;
    }

    static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String loadedUrl(GalreLio activity) {
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    @Test
    public void launch() throws Exception {
        HealthDataServer server = new HealthDataServer();
        GalreLio activity = start(System.getProperty("user_id"), server.url(),
                Paths.get(System.getProperty("health", "stubs/health.json")));
        boolean portrait = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        System.out.println("orientation: " + (portrait ? "portrait" : "landscape"));
        System.out.println("loaded: " + loadedUrl(activity));
        for (Notification notification : notifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("server kept: " + server.kept());
        server.stop();
    }
}
