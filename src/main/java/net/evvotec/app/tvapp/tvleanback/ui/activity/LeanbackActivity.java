package net.evvotec.app.tvapp.tvleanback.ui.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base class for activities using Leanback UI style.
 */
public abstract class LeanbackActivity extends FragmentActivity {
}
