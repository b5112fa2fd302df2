/*
 * Holds one ProtocolTextBuilder for the screen's lifetime, so the cached agreement text outlives
 * configuration changes.
 */
package account.agreement;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class AgreementViewModel extends AndroidViewModel {

    public ProtocolTextBuilder protocolBuilder = new ProtocolTextBuilder();

    public AgreementViewModel(Application application) {
        super(application);
    }

    public ProtocolTextBuilder getProtocolBuilder() {
        return protocolBuilder;
    }
}
