/*
 * Background worker that reads aggregated step and activity totals through the Cordova health
 * plugin and posts both to a server script as a form-encoded request. Each response line from the
 * server becomes a notification that opens the main activity when tapped. The user id and server
 * base address come from default shared preferences, which the web side presumably fills. It runs
 * on IntentService's worker thread, so its blocking network calls stay off the UI thread.
 */
package com.galrelio.nutrition;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.cordova.health.HealthPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullDailyData extends IntentService {
    /**
     * Set anew on every onHandleIntent call before it is used in the request body.
     */
    String user_id;

    String TAG = "intentService";

    public PullDailyData() {
        super("PullDailyData");
    }
    /**
     * Builds and posts the notification for one server response line, first downloading a large
     * icon over the network.
     */
    protected void fireNotification(String message, String inputData) {

        Bitmap bmp = null;
        try {
            URL url = new URL("https://static.healthsync.example/Images/icons/mobile/google_fit_notification.png");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            // the notification is shown without a large icon
        }

        Intent intent = new Intent(this, GalreLio.class);
        PendingIntent pIntent;
        pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setTicker("Workouts Have Changed")
                .setLargeIcon(bmp)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setContentTitle("Workouts Have Changed")
                .setContentText(message)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new notification replaces the previous one, so after several
        // response lines only the last remains visible.
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "call intentService");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing key yields "1". Empty or literal "null" values become "0" in the checks that
        // follow.
        user_id = sharedPreferences.getString("user_id", "1");
        Log.d(TAG + " user_id", user_id);
        if (user_id.isEmpty()) {
            user_id = "0";
        }
        if (user_id == null) {
            user_id = "0";
        }
        if (user_id.equals("null")) {
            user_id = "0";
        }
        if (user_id.length() == 0) {
            user_id = "0";
        }
        Log.d(TAG + " user_id", user_id);
        // Strips every non-digit run, so "u42x" becomes "42"; a value with no digits ends up as an
        // empty string.
        user_id = user_id.replaceAll("\\D+","");
        Log.d(TAG + " user_id", user_id);
        Calendar cal = Calendar.getInstance();
        JSONArray stepsQuery = new JSONArray();
        JSONObject stepsDataType = new JSONObject();
        try {
            stepsDataType.put("dataType","steps");
            stepsQuery.put(stepsDataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("cal.getTimeinMills()", String.valueOf(cal.getTimeInMillis()));
        JSONArray stepsResult = new JSONArray();
        JSONObject placeholder = new JSONObject();
        try {
            placeholder.put("key","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // stepsResult starts as a one-element array holding {"key":"0"}. It keeps that value only
        // if the plugin query below throws JSONException.
        stepsResult.put(placeholder);
        try {
            stepsResult = new HealthPlugin().queryAggregatedNative(stepsQuery, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray sleepQuery = new JSONArray();
        JSONObject sleepDataType = new JSONObject();
        try {
            sleepDataType.put("dataType","activity");
            sleepQuery.put(sleepDataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray sleepResult = new JSONArray();

        // The same placeholder object is the fallback for the activity query.
        sleepResult.put(placeholder);
        try {
            sleepResult = new HealthPlugin().queryAggregatedNative(sleepQuery, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray responseData = new JSONArray();
        try {

            // Send the data
            URL url = new URL(sharedPreferences.getString("server_url", "https://www.healthsync.example") + "/Scripts/healthdata_save_bulk.php");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            String daily_data = "";
            // A null plugin result is sent as an empty field rather than the text "null".
            if (stepsResult != null) {
                daily_data = stepsResult.toString();
            }
            String sleep_data = "";
            if (sleepResult != null) {
                sleep_data = sleepResult.toString();
            }
            // The JSON arrays are URL-encoded so that '&', '=', '+' or '%' inside them stay in their fields.
            String user_data = "source=native_android" +
                    "&mobileSite=true" +
                    "&user_id=" + user_id +
                    "&mobileVersion=4.7" +
                    "&steps_record=" + URLEncoder.encode(daily_data, "UTF-8") + "&sleep_record="+URLEncoder.encode(sleep_data, "UTF-8");

            wr.write(user_data);
            Log.d(TAG, user_data);
            // The writer is flushed before the response stream is opened, so the whole body is
            // sent first.
            wr.flush();
            // Get the response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // Each response line is printed and passed to fireNotification, which makes a separate
            // network request for the icon each time.
            while ((line = rd.readLine()) != null) {

                System.out.println(line);

                fireNotification(line, "google_fit");
            }
            wr.close();
            rd.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
