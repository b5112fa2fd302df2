/*
 * Subclasses inherit an onCreate that asks OrientationUtils whether the activity is fixed to
 * landscape and applies the fix only in that case.
 */
package app.compat;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import orientation.OrientationUtils;

/**
 * Applies an orientation fix before the activity is created on Android 8.0 (API 26).
 */
public class OreoOrientationActivity extends FragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The equality check means both earlier versions and API 27 or later skip this block
        // entirely.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            final boolean isFixedOrientationLandscape = OrientationUtils.isFixedOrientationLandscape(this);
            if (isFixedOrientationLandscape) {
                final boolean result = OrientationUtils.fixOrientation(this);
                new StringBuilder().append("onCreate fixOrientation when Oreo, result = ").append(result);
            }
        }
        // The fix has to run before creation, so super.onCreate stays last.
        super.onCreate(savedInstanceState);
    }

}
