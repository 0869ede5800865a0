/*
 * Runs the whole launch against a local HealthDataServer and checks what was posted for each user
 * and which notifications appeared, for a normal day and for failing or missing input.
 */
package com.galrelio.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import healthdata.HealthDataServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDailyDataTest {
    private final HealthDataServer server = new HealthDataServer();

    /**
     * The field initializer can throw IOException, so the constructor must declare it.
     */
    public PullDailyDataTest() throws Exception {
    }

    @Test
    public void postsTheDaysSumsAndNotifiesTheServersLine() throws Exception {
        Launch.start("u12", server.url(), Paths.get("stubs/health.json"));
        String kept = "steps [{\"dataType\":\"steps\",\"value\":7350}], sleep [{\"dataType\":\"activity\",\"value\":45}]";
        // "u12" is expected under the key "12"; 7350 and 45 are the stub plugin's sums of the
        // store's samples.
        assertEquals(kept, server.kept().get("12"));
        List<Notification> notifications = Launch.notifications();
        assertEquals(1, notifications.size());
        assertEquals("Workouts Have Changed", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Saved for user 12: " + kept,
                notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void errorPaths() throws Exception {
        HealthDataServer closed = new HealthDataServer();
        String closedUrl = closed.url();
        // Stopping the server frees its port, so the post to closedUrl fails and no notification
        // is expected.
        closed.stop();
        Launch.start("7", closedUrl, null);
        assertTrue(Launch.notifications().isEmpty());
        Launch.start("", server.url(), null);
        assertEquals("steps [{\"dataType\":\"steps\",\"value\":0}], sleep [{\"dataType\":\"activity\",\"value\":0}]",
                server.kept().get("0"));
        Launch.start("7", server.url(), Files.write(Files.createTempFile("health", ".json"), "not json".getBytes()));
        // "not json" makes the stub plugin throw JSONException, and the records expected then hold
        // a key field instead of sums.
        assertEquals("steps [{\"key\":\"0\"}], sleep [{\"key\":\"0\"}]", server.kept().get("7"));
    }
}
