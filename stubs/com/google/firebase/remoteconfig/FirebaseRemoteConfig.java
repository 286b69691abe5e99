/*
 * Replacement for Firebase Remote Config, not served: a fetch reads the JSON object
 * <firebase.dir>/remote_config.json (the system property firebase.dir, "firebase" by default) and
 * fails when it can't be read; the getters read the values last activated, "" and 0 for a missing key.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private JSONObject values = new JSONObject(), fetched = values;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** The local folder that stands for Firebase's servers. */
    public static File folder() {
        return new File(System.getProperty("firebase.dir", "firebase"));
    }

    /**
     * Reads the file anew on every call, with no minimum fetch interval as Firebase applies.
     */
    public Task<Void> fetch() {
        File file = new File(folder(), "remote_config.json");
        try {
            fetched = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            Log.d("FirebaseRemoteConfig", "fetch " + file + " succeeded");
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.d("FirebaseRemoteConfig", "fetch " + file + " failed: " + e);
            return Tasks.forException(e);
        }
    }

    /**
     * Always gives true in a task that is already done, unlike Firebase, which completes later and
     * gives false when the fetched values were already active.
     */
    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        if (!fetch.isSuccessful()) return Tasks.forException(fetch.getException());
        values = fetched;
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }
}
