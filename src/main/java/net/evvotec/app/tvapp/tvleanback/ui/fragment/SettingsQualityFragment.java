/*
 * Leanback settings host whose only screen is PrefFragment, inflated from R.xml.settings_quality.
 * Requests to open a further fragment or a nested preference screen return false, so this host
 * does not handle them.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import net.evvotec.app.tvapp.R;

/**
 * Settings screen holding the QualityPreference of R.xml.settings_quality; the preference saves
 * the choice and closes SettingsActivity itself.
 */
public class SettingsQualityFragment extends LeanbackSettingsFragment {

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(new PrefFragment());
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        return false;
    }

    public static class PrefFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // When rootKey is given, it picks a nested screen of the XML as the root; when it is
            // null, the whole file is inflated.
            setPreferencesFromResource(R.xml.settings_quality, rootKey);
        }
    }
}
