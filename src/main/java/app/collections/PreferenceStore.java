package app.collections;

import android.content.Context;
import android.content.SharedPreferences;

/** A named preferences file, shared by the app's processes. */
public class PreferenceStore {

    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceStore of(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS));
    }

    public static PreferenceStore get(Context context, String name) {
        return of(context, name);
    }
}
