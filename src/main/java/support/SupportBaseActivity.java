package support;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * An activity whose view models are attached to it (attachSupportViewModel), so that a
 * DialogViewModel can show its dialogs over it.
 */
public class SupportBaseActivity extends FragmentActivity {

    public <T extends DialogViewModel> T attachSupportViewModel(Class<T> cls) {
        T model = new ViewModelProvider(this).get(cls);
        model.attach(this);
        return model;
    }
}
