/*
 * Displays a fixed terms page in a WebView, with a single button that closes the screen.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import net.evvotec.app.tvapp.R;

public class TermAndConditionActivity extends FragmentActivity  {

    private LinearLayout tableLayout;
    private boolean online ;
    private String dynamicLink;
    private final String TAG = "AuthenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_condition);
        Log.d(TAG,String.format("service description url: %s","https://app-terms.example/terms.html"));
        WebView wv = findViewById(R.id.wvtrem);
        // JavaScript is enabled for the loaded page. A zero ARGB colour makes the WebView
        // background fully transparent, so the layout behind it shows through.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(0x00000000);
        wv.loadUrl("https://app-terms.example/terms.html");
        // The WebView takes focus first, so D-pad input reaches the page before the button.
        wv.requestFocus();
        Button btn_one = findViewById(R.id.btn_term);
        btn_one.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The button text is black while focused and white otherwise.
                if (b) {
                    btn_one.setTextColor(getColor(R.color.black));
                } else {
                    btn_one.setTextColor(getColor(R.color.white));
                }
            }
        });
        btn_one.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Closing only finishes this activity; no accepted or declined result is set.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
