package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.singleton.QrEncoder;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/**
 * Package and subscription screen: shows the package description page and a QR code that links
 * this device to sign-up, and closes itself in onResume once the account may view.
 */
public class AuthenActivity extends FragmentActivity {
    private final String TAG = "AuthenActivity";


    private boolean online = false;

    private static final int GET_DYNAMIC_LINK_RETRY_MAX = 10;
    private int retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_package);

        // Without network the whole flow is skipped and the app restarts from SplashActivity in a
        // fresh task.
        online = MainApplication.isNetworkOnline();

        if (online) {

            String type_package = null;
            type_package = "big";

            String serviceDescriptionURL = "https://payment.provider.example/package_tv_decs"
                    + "?type_package=" + type_package
                    + "&fuid=" + MainApplication.getUtils().readStringGlobalSetting("firebaseUid");


            Log.d(TAG, String.format("service description url: %s", serviceDescriptionURL));

            WebView webView = (WebView) findViewById(R.id.webview);

            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setDomStorageEnabled(true);


            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            webView.setBackgroundColor(0x00000000);

            webView.loadUrl(serviceDescriptionURL);

            Button button = (Button) findViewById(R.id.btn_free_7_day);

            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expired = MainApplication.getUtils().readBooleanGlobalSetting("member_expired", false);
                    boolean nearlyExpireCheck = MainApplication.getUtils().readBooleanGlobalSetting("nearlyExpireCheck");

                    // Expired or nearly expiring members go to the QR subscription flow (qr_mode
                    // "2"); others go to the free-trial check.
                    if (expired || nearlyExpireCheck) {
                        Intent intent = new Intent(MainApplication.getContext(), QrActivity.class);
                        intent.putExtra("qr_mode", "2");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainApplication.getContext(), LooxMobileCheckActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            button = (Button) findViewById(R.id.btn_later);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Activity activity = this;

            // The returned value is unused here.
            FirebaseManager.getInstance().getMacAddr("eth0");
            String baseUrl = "https://content.provider.example/tv";

            String deepLink;
            deepLink = baseUrl
                    + "?device_id=" + FirebaseManager.getInstance().getUUIDString()
                    + "&brand=" + Build.BRAND
                    + "&model=" + Build.MODEL
                    + "&os=Android+TV"
                    + "&os_version=" + Build.VERSION.RELEASE
                    + "&tag_require=" + type_package;

            Log.d(TAG, String.format("deepLink=%s", deepLink));

            // The short link arrives asynchronously and is read back from the global setting
            // "shortLink", so the poll below checks it once per second.
            Utils.getDynamicLink(deepLink, this);

            retry = 0;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    String short_link = MainApplication.getUtils().readStringGlobalSetting("shortLink");
                    Log.d(TAG, "shortLink=" + short_link);

                    // retry starts at 0 and the check uses <=, so up to 11 more requests are made
                    // (about 11 seconds) before falling back.
                    if (short_link.isEmpty() && (retry <= GET_DYNAMIC_LINK_RETRY_MAX)) {
                        Utils.getDynamicLink(deepLink, activity);
                        handler.postDelayed(this, java.util.concurrent.TimeUnit.SECONDS.toMillis(1));
                        retry += 1;
                    } else {
                        if (!short_link.isEmpty()) {
                            QrEncoder.getInstance().generateQrBitmap(short_link, 400, activity);
                        } else {
                            // fallback if firebase dynamic link failed
                            QrEncoder.getInstance().generateQrBitmap(deepLink, 400, activity);
                        }

                        // Shows and focuses the trial button 3 seconds after the QR is requested,
                        // giving the QR time to appear first.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Button button = (Button) findViewById(R.id.btn_free_7_day);
                                if (button != null) {
                                    button.setVisibility(View.VISIBLE);
                                    button.requestFocus();
                                }
                            }
                        }, java.util.concurrent.TimeUnit.SECONDS.toMillis(3));
                    }
                }
            }, java.util.concurrent.TimeUnit.SECONDS.toMillis(1));


        }
        else {
            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    /**
     * Runs on every return, including after the QR or trial screens, so a subscription granted
     * there closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean allow_to_view = SubscriptionManager.getInstance().isAllowToView();
        boolean nearly_expire_check = MainApplication.getUtils().readBooleanGlobalSetting("nearlyExpireCheck");

        String nextChargeDate = MainApplication.getUtils().readStringGlobalSetting("nextChargeDate");

        boolean expired = MainApplication.getUtils().readBooleanGlobalSetting("member_expired", false);

        Log.d(TAG, String.format("allow_to_view=%s, nearly_expire_check=%s", "" + allow_to_view, "" + nearly_expire_check));

        if (allow_to_view && !nearly_expire_check) {
            finish();
        }
        else if (!expired && allow_to_view && ((nextChargeDate != null) && (!nextChargeDate.isEmpty()) && (!nextChargeDate.equals("null")))) {
            finish();
        }
        else {

            LinearLayout table_inside_layout = findViewById(R.id.table_inside_layout);
            table_inside_layout.setVisibility(View.VISIBLE);

            Log.d(TAG, String.format("member_expired=%s", "" + expired));

            Button btn_free_7_day = (Button) findViewById(R.id.btn_free_7_day);
            Button btn_later = (Button) findViewById(R.id.btn_later);

            if (btn_free_7_day != null) {
                btn_free_7_day.requestFocus();
            }

            if (expired || nearly_expire_check) {
                if (btn_free_7_day != null) {
                    btn_free_7_day.setText(R.string.member_subscription);
                }
            } else {
                if (btn_free_7_day != null) {
                    btn_free_7_day.setText(R.string.member_free_7day);
                }
            }

            if (nearly_expire_check) {
                btn_later.setVisibility(View.VISIBLE);
            } else {
                btn_later.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
