/*
 * Cordova entry activity: it sets the screen orientation from the portrait_only resource, lets
 * Cordova initialise, and can send itself to the background. It then loads the web app's launch
 * page with an added query flag and starts the PullDailyData service.
 */
package com.galrelio.nutrition;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class GalreLio extends CordovaActivity
{

    public static final String TAG = "GalreLio MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (getResources().getBoolean(R.bool.portrait_only)) {

            Log.d(TAG,"portrait_only");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            Log.d(TAG,"NOT portrait_only");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A launch intent carrying cdvStartInBackground set to true moves the task behind others,
        // so the app starts without being shown.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The "?s=java" suffix assumes launchUrl has no query string of its own.
        loadUrl(launchUrl + "?s=java");
        startService(new Intent(this, PullDailyData.class));
    }
}
