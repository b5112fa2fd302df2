/*
 * Forwards each content-change callback to its IdentifierClient with the id type and key given at
 * construction, logging an error instead when the client is null.
 */
package identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {
    public IdentifierClient client;
    public int idType;
    public String key;

    public IdentifierObserver(IdentifierClient idc, int type, String str) {
        // With no Handler, onChange runs on the thread delivering the notification.
        super(null);
        this.client = idc;
        this.idType = type;
        this.key = str;
    }

    @Override
    public void onChange(boolean z) {
        if (this.client != null) {
            this.client.onIdChanged(this.idType, this.key);
            return;
        }
        Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
    }
}
