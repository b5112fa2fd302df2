/*
 * Supplies an app version number read through an Android Context.
 */
package app.qualavik;

import android.content.Context;

public interface ContextVersionProvider
{
    int getAppVersion(Context context);
}
