/*
 * Builds GalreLio under Robolectric and checks what its launch leaves: the requested orientation
 * on a default and a large screen, the URL its web view loaded, and whether the task went to the
 * back.
 */
package com.galrelio.nutrition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalreLioTest {

    @Test
    public void opensTheWebAppInPortrait() {
        GalreLio activity = Robolectric.buildActivity(GalreLio.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The query string is part of the expected URL, so only the exact asset path with s=java
        // matches.
        assertEquals("file:///android_asset/www/index.html?s=java", Launch.loadedUrl(activity));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * The sw600dp qualifier makes Robolectric report a screen at least 600dp wide on its smallest
     * side, the case that expects landscape.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void opensInLandscapeOnLargeScreens() {
        GalreLio activity = Robolectric.buildActivity(GalreLio.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void movesToBackWhenStartedInBackground() {
        // Without this extra, the first test expects the task to stay in front.
        Intent intent = new Intent().putExtra("cdvStartInBackground", true);
        GalreLio activity = Robolectric.buildActivity(GalreLio.class, intent).setup().get();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
