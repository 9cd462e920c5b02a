/*
 * Shows a leanback settings panel built from R.xml.prefs, where the initial screen and each nested
 * PreferenceScreen open as a new PrefFragment. A nested screen's key is passed as root.
 * PrefFragment inflates either the whole resource or that subtree. It intercepts clicks on a fixed
 * set of keys and shows a toast instead of running any action. findPreference answers from the
 * fragment on top of the fragments stack.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.draglistview.DragListView;

public class SettingsFavoriteFragment  extends LeanbackSettingsFragment
        implements DialogPreference.TargetFragment {

    private final Stack<Fragment> fragments = new Stack<>();

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(buildPreferenceFragment(R.xml.prefs, null));
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false means fragment-type preferences are not handled by this panel.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Reuses the same resource, narrowed to the subtree under the clicked screen's key.
        startPreferenceFragment(buildPreferenceFragment(R.xml.prefs, pref.getKey()));
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        PreferenceFragment pf = (PreferenceFragment) fragments.peek();
        return pf.findPreference(prefKey);
    }

    /**
     * These argument keys must match those read in PrefFragment.onCreatePreferences; a null root
     * selects the whole resource.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment f = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        f.setArguments(args);

        return f;
    }

    public static class PrefFragment extends PreferenceFragment {
        private DragListView mDragListView;
        private VerticalGridView mAppLinkMenuList;
        private ArrayList<Pair<Long, String>> mItemArray;

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // A null root adds every preference in the file; a key instead sets the hierarchy to
            // that screen's subtree.
            final String root = getArguments().getString("root", null);
            final int prefResId = getArguments().getInt("preferenceResource");
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Keys in this list have no handler here: clicking one, such as pref_uninstall, shows
            // a short toast and reports the click as handled by returning true; any other key goes
            // to the default handling.
            List<String> placeholderKeys = Arrays.asList("prefs_wifi_connect_wps", "prefs_date", "prefs_time", "prefs_date_time_use_timezone","app_banner_sample_app","pref_force_stop","pref_uninstall","pref_more_info");
            if (placeholderKeys.contains(preference.getKey())){
                Toast.makeText(getActivity(), "Implement your own action handler.", Toast.LENGTH_SHORT).show();
            }else{
                return super.onPreferenceTreeClick(preference);
            }
            return true;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

    }

}
