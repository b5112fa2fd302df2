/*
 * Reads cached Google sign-in accounts from a private SharedPreferences file through one
 * process-wide instance. getInstance creates that instance lazily under a static lock, using the
 * application context. getDefaultAccount reads the stored default id, then getAccount looks up
 * that id's entry under a composed key and converts it to a GoogleSignInAccount, returning null at
 * each miss. Every preference read goes through getString under the per-instance lock.
 */
package auth.googlesignin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.n_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class GoogleSignInCache {
    public static GoogleSignInCache instance;
    public static final Lock instanceLock = new ReentrantLock();
    public final SharedPreferences prefs;
    public final Lock accountLock = new ReentrantLock();

    public static GoogleSignInCache getInstance(Context context) {
        n_2.j(context);
        instanceLock.lock();
        try {
            // After the first call, the passed context is used only for n_2.j; the instance keeps
            // the one built from the first caller's application context.
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    public GoogleSignInCache(Context context) {
        this.prefs = context
                .getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Joins two parts with a colon and sizes the builder exactly. For ("googleSignInAccount",
     * "abc") the capacity is 19 + 1 + 3 = 23 and the key is "googleSignInAccount:abc". A null part
     * is both counted and appended as "null".
     */
    public static String buildKey(String str, String str2) {
        int length = ((String.valueOf(str).length() + ":".length()) + String.valueOf(str2).length());
        return new StringBuilder(length).append(str).append(":").append(str2).toString();
    }

    public final GoogleSignInAccount getDefaultAccount() {
        return this.getAccount(getString("defaultGoogleSignInAccount"));
    }

    public final GoogleSignInAccount getAccount(String str) {
        // A null or empty id returns null without touching preferences. A missing entry, or a
        // JSONException from the conversion, also ends in null, so callers cannot tell these cases
        // apart.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        str = this.getString(buildKey("googleSignInAccount", str));
        if (str != null) {
            try {
                return GoogleSignInAccount.n(str);
            } catch (JSONException ex) {
            }
        }
        return null;
    }

    public final String getString(String key) {
        this.accountLock.lock();
        try {
            // The null default means an absent key yields null, which getAccount treats as no
            // account.
            return this.prefs.getString(key, (String) null);
        } finally {
            this.accountLock.unlock();
        }
    }
}
