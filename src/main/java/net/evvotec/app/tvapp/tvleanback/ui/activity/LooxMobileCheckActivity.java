package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.AuthenFragment;

/**
 * Asks whether the user has the mobile app; AuthenFragment holds the question and its buttons.
 */
public class LooxMobileCheckActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loox_mobile_check);

        // AuthenFragment is a framework fragment, so it goes through the framework manager.
        if (savedInstanceState == null) {
            // Added only on first creation; after a restart the manager restores the fragment
            // itself, and replacing again would make a second one.
            getFragmentManager().beginTransaction()
                    .replace(R.id.loox_mobile_check_frame, new AuthenFragment())
                    .commit();
        }
    }
}
