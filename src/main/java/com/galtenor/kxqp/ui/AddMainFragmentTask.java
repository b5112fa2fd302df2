package com.galtenor.kxqp.ui;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.fragment.MainFragment;

public class AddMainFragmentTask implements Runnable {
    public final MainActivity mainActivity;

    public AddMainFragmentTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // Reusing the tagged fragment avoids adding a second MainFragment when the activity is
        // recreated.
        MainFragment fragment = (MainFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        if (fragment == null) {
            fragment = new MainFragment();
            if (!mainActivity.getSupportFragmentManager().isDestroyed()) {
                // commitAllowingStateLoss avoids the exception a plain commit throws after state
                // is saved. If the manager is destroyed, the new fragment is never added but is
                // still passed to setMainFragment.
                mainActivity.getSupportFragmentManager().beginTransaction().add(R.id.fl_contain, fragment, "MainFragment").commitAllowingStateLoss();
            }
        }
        MainActivity.setMainFragment(mainActivity, fragment);
        MainActivity.handleIntent(mainActivity, mainActivity.getIntent());
    }
}
