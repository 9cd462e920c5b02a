/*
 * Picks one of several settings layouts from the label passed in the "setting" intent extra, and
 * shows the subtitle layout when that label is empty. Back always finishes the activity, and the
 * other lifecycle hooks only log.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import net.evvotec.app.tvapp.R;

public class SettingsActivity extends LeanbackActivity {

    private static final String TAG = "SettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ss = getIntent().getStringExtra("setting");
        // The "setting" extra has to be present, because the label is read without a null check.
        if (!ss.isEmpty()) {
            // Labels are matched exactly and case-sensitively, so a non-empty label not listed
            // here leaves the activity with no content view.
            if (ss.equals("จัดเรียงช่องโปรด")) {
                setContentView(R.layout.settings_favorite_fragment);
            } else if (ss.equals("เปิด Loox TV อัตโนมัติ")) {
                setContentView(R.layout.fragment_autostart_settings);
            } else if (ss.equals("เลือกความคมชัด")) {
                setContentView(R.layout.settings_quality_fragment);
            } else if (ss.equals("ข้อมูลส่วนตัว")) {
                setContentView(R.layout.settings_acount_fragment);
            } else if (ss.equals("ติดต่อเรา")) {
                setContentView(R.layout.settings_aboutus_fragment);
            }
        } else {
            setContentView(R.layout.subtitleview);
        }

    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment, "fragment").commit();
    }

    /**
     * Ends the whole activity rather than removing a single fragment.
     */
    public void stopFragment() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "SettingsActivity :: onStop ");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "SettingsActivity :: onBackPressed ");
        // Finishes directly instead of calling super.onBackPressed().
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "SettingsActivity :: onPause ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SettingsActivity :: onDestroy ");
    }

}
