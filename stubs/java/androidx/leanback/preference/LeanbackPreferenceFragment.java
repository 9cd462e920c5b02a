// Stand-in for leanback-preference's preference list (framework-Fragment version): androidx.preference's list inside a LeanbackSettingsFragment.
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
    /** The settings host around this list opens its sub-screens. */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
