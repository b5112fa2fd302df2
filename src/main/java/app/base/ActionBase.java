package app.base;

import android.content.Context;
import android.content.Intent;

/**
 * A handler that SmtServService hosts: it gets the service's create, start and destroy calls, and
 * each started intent until one handler accepts it.
 */
public abstract class ActionBase {

    public abstract void onCreate(Context context);

    public abstract void onDestroy();

    /** Called on every start of the service, before the intent is handed round. */
    public abstract void onStart();

    /** Returns true when this handler took the intent, so that later handlers don't see it. */
    public abstract boolean handle(Intent intent, String action, int startId);
}
