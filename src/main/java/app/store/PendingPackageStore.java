package app.store;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose update check is still pending, kept across runs; GameUpdateAction drops each
 * once the check has answered for it.
 */
public final class PendingPackageStore {

    private static final String PREFS = "sp_pending_update_packages";

    private PendingPackageStore() {
    }

    /** A copy that the caller may change and save back. */
    public static Set<String> load(Context context) {
        return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("packages", new HashSet<>()));
    }

    public static void save(Context context, Set<String> packages) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet("packages", new HashSet<>(packages)).apply();
    }
}
