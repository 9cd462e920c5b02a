/*
 * Only inflates the fragment_details layout, which supplies all of the content. The public string
 * constants are keys for other classes to share, and none of them is read here.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;

import net.evvotec.app.tvapp.R;

/**
 * Details activity that shows the details layout.
 */
public class VideoDetailsActivity extends LeanbackActivity {
    public static final String SHARED_ELEMENT_NAME = "hero";
    public static final String VIDEO = "Video";

    public static final String NOTIFICATION_ID = "NotificationId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_details);
    }

}
