/*
 * Stand-in for the health plugin's native query, which reads Google's fitness store through Google
 * Play services that can't be had here. Its store is health.json in the app's files folder: a JSON
 * array of samples {"dataType": ..., "value": ...}.
 */
package org.apache.cordova.health;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlugin {

    public JSONArray queryAggregatedNative(JSONArray queries, Context context) throws JSONException {
        JSONArray samples = new JSONArray();
        File store = new File(context.getFilesDir(), "health.json");
        if (store.exists()) {
            try {
                samples = new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new JSONException(e.toString());
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < queries.length(); i++) {
            String dataType = queries.getJSONObject(i).getString("dataType");
            double sum = 0;
            for (int j = 0; j < samples.length(); j++) {
                JSONObject sample = samples.getJSONObject(j);
                if (dataType.equals(sample.optString("dataType"))) {
                    sum += sample.getDouble("value");
                }
            }
            results.put(new JSONObject().put("dataType", dataType).put("value", sum));
        }
        return results;
    }
}
