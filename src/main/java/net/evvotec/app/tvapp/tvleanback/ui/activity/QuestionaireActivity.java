/*
 * Loads the page named by the intent's url extra into a WebView that fits the page width, runs
 * scripts and skips the cache, and finishes the activity when its focused button is clicked.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import net.evvotec.app.tvapp.R;

/**
 * Full-screen page that shows the questionnaire link given in the "url" extra, with an OK button
 * to close it.
 */
public class QuestionaireActivity extends LeanbackActivity {
    private static final String TAG = "QuestionaireActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionaire);

        // getStringExtra returns null when the caller set no url extra.
        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "url=" + url);

        WebView webView = (WebView) findViewById(R.id.questionaire_webview);
        // Scale 0 keeps the WebView's default zoom, which together with overview mode and a wide
        // viewport fits the whole page width onto the screen.
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network on every visit, so changes to the
        // questionnaire show at once.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // A fully transparent background lets the layout behind show wherever the page draws
        // nothing.
        webView.setBackgroundColor(0x00000000);

        webView.loadUrl(url);

        Button button = (Button) findViewById(R.id.questionaire_btn_ok);
        // Focus goes to the button so the remote's centre key closes the page without any
        // navigation first.
        button.requestFocus();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
