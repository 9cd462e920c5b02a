/*
 * Only inflates the activity_tvplayback layout, so everything shown and played comes from that
 * layout's contents.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;

import net.evvotec.app.tvapp.R;

public class TvPlaybackActivity extends LeanbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvplayback);
    }

}
