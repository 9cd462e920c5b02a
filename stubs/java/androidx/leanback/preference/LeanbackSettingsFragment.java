// Stand-in for leanback-preference's settings host (framework-Fragment version): shows one preference fragment at a time in its pane.
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    /**
     * This stub's pane uses android.R.id.content. The library's host uses its own layout and
     * container id.
     */
    private static final int PANE = android.R.id.content;

    /** Called once, when the host is first shown, to start its first screen. */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pane sits inside the root, since a <fragment> tag sets its own id on the root view.
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout pane = new FrameLayout(inflater.getContext());
        pane.setId(PANE);
        root.addView(pane);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) onPreferenceStartInitialScreen();
    }

    /** Shows the fragment in the pane; the one it replaces goes on the back stack. */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(PANE, fragment);
        if (manager.findFragmentById(PANE) != null) transaction.addToBackStack(null);
        transaction.commit();
    }
}
