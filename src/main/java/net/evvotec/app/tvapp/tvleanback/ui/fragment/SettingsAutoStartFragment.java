/*
 * Hosts the auto-start settings in a leanback settings panel. The initial screen and any nested
 * screen are each shown as a new PrefFragment built from R.xml.settings_autostart, with a nested
 * screen's key passed as root. PrefFragment sets its auto-start switch from the app's global
 * setting when created. When the switch is clicked, it copies the preference's newly stored value
 * back to that global setting, keeping the two in step.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class SettingsAutoStartFragment extends LeanbackSettingsFragment
        implements DialogPreference.TargetFragment {

    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Holds only the initial screen's fragment; findPreference keeps answering from it even after
     * a nested screen opens.
     */
    private PreferenceFragment mPreferenceFragment;

    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.settings_autostart, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false leaves fragment-type preferences unhandled here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        final PreferenceFragment frag = buildPreferenceFragment(R.xml.settings_autostart,
                preferenceScreen.getKey());
        startPreferenceFragment(frag);

        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Packs the resource id and the optional root key into arguments, which PrefFragment reads
     * under the same two keys; a null root means the whole resource.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PrefFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            final String root = getArguments().getString(PREFERENCE_ROOT, null);
            final int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            // A null root inflates the whole file; otherwise only the subtree of the screen with
            // that key is shown.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The cast and the later setChecked need the inflated screen to hold a
            // SwitchPreference under the auto-start key.
            SwitchPreference pref_autostart = (SwitchPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_auto_start));

            // The switch starts from the global setting, which defaults to false as in
            // BootCompletedReceiver, not from the preference's own stored value.
            boolean isAutoStart = MainApplication.getUtils().readBooleanGlobalSetting(MainApplication.getMainContext().getString(R.string.pref_key_auto_start),false);

            pref_autostart.setChecked(isAutoStart);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey().equals(getString(R.string.pref_key_auto_start))){
                // Preference.performClick runs the switch's own click handling before this, so the
                // shared preference already holds the new state; turning the switch on reads true
                // here and writes true globally.
                boolean isAutoStart =  preference.getSharedPreferences().getBoolean(getString(R.string.pref_key_auto_start), false);

                if(isAutoStart)
                    MainApplication.getUtils().writeBooleanGlobalSetting(getString(R.string.pref_key_auto_start), true);
                else
                    MainApplication.getUtils().writeBooleanGlobalSetting(getString(R.string.pref_key_auto_start), false);
            }
            // Always passes the click on to the default handling and returns its result.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
