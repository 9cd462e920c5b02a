package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

/**
 * Full-screen page that shows the remote announcement in a WebView with an OK button to close it.
 */
public class AnnouncementActivity extends LeanbackActivity {
    private static final String TAG = "AnnouncementActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        Log.d(TAG, "onCreate");

        WebView webView = (WebView) findViewById(R.id.webview);

        // Scale 0 together with overview mode and wide viewport lets the page fit the TV screen
        // width.
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        // Fully transparent background so the layout shows through behind the page.
        webView.setBackgroundColor(0x00000000);

        // With no announcement the WebView stays blank and only the OK button is usable.
        if (MainApplication.getFirebaseManager().hasAnnouncement()) {
            String announcementurl = MainApplication.getFirebaseManager().getGlobalAnnouncementUrlLink();
            webView.loadUrl(announcementurl);
        }

        Button button = (Button) findViewById(R.id.btn_ok);
        // Focus goes to OK so a remote's centre key closes the page right away.
        if (button != null) {
            button.requestFocus();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }
}
