package account.databinding;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.galtenor.user.account.data.BindingAccount;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLayoutBindingImplTest {

    @Test
    public void showsTheBoundAccountAndFollowsItsChanges() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.account_layout_login_account, null);
        AccountLayoutBindingImpl binding = new AccountLayoutBindingImpl(null, root);
        assertSame(root.findViewById(R.id.account_text), binding.accountText);

        BindingAccount first = new BindingAccount("13800000000");
        binding.setAccount(first);
        binding.executePendingBindings();
        assertEquals("13800000000", binding.accountText.getText().toString());

        // the model's change reaches the view on the main thread
        first.setAccount("alice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", binding.accountText.getText().toString());

        // a replaced model is no longer watched
        BindingAccount second = new BindingAccount("bob");
        binding.setAccount(second);
        shadowOf(Looper.getMainLooper()).idle();
        first.setAccount("carol");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", binding.accountText.getText().toString());
    }
}
