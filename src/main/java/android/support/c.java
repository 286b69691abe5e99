package android.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app list the server sent, with its red point version (h), CP button visibility (i) and
 * CP button count limit (j_2). The times each app was opened are kept across starts.
 */
public class c {
    public ArrayList a_3 = null;
    public int h, i, j_2;
    private final SharedPreferences opens;

    public c(Activity activity) {
        opens = activity.getSharedPreferences("CrossPromotionOpens", Context.MODE_PRIVATE);
    }

    public void b(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray apps = root.getJSONArray("apps");
        ArrayList list = new ArrayList();
        for (int k = 0; k < apps.length(); k++) {
            JSONObject item = apps.getJSONObject(k);
            a app = new a();
            app.packageName = item.getString("package");
            app.c_2 = item.getString("platform");
            app.b_3 = item.getString("url");
            app.d = item.optString("image");
            app.f = opens.getInt(app.packageName, 0);
            list.add(app);
        }
        h = root.optInt("red_point_ver");
        i = root.optInt("cp_button_visible");
        j_2 = root.optInt("cp_button_count_limit");
        a_3 = list;
    }

    /**
     * Orders the list for showing: the apps opened fewest times first.
     */
    public void a() {
        if (a_3 == null) return;
        Collections.sort(a_3, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return ((a) left).f - ((a) right).f;
            }
        });
    }

    public void a(a app) {
        opens.edit().putInt(app.packageName, app.f).apply();
    }
}
