/*
 * Shows a full-screen message with one or two buttons, set up entirely by intent extras: "msg" for
 * the text, "dialog" for the variant, "btn1" for a single button label and "btn" for the two
 * labels of the exit variant. The "dialog" value picks the button layout in onCreate. The
 * "player_error" variant also sets a global flag and checks it every five seconds, finishing once
 * other code clears it. onDestroy clears that flag and the pending check, so the flag is true only
 * while such a dialog exists.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class StatusMessageActivity extends FragmentActivity {

    private Button bt_close;
    private static final String TAG = "StatusMessageActivity";
    private String mDialog;
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_message);
        FrameLayout dialog_fragment = (FrameLayout) findViewById(R.id.message_dialog_fragment);
        String dialog_text = null;
        int dialog_text_id = -1;
        Intent intent = getIntent();
        // "msg" holds a resource ID or, from ShowMessageDialog(String...), the plain text; -1 means
        // no ID was given.
        dialog_text_id = intent.getIntExtra("msg", -1);
        // When "msg" holds a String, getIntExtra returns the default -1 because the type does not
        // match, so this String read supplies the text instead.
        dialog_text = getIntent().getStringExtra("msg");
        String dialog = getIntent().getStringExtra("dialog");
        String btn_text = getIntent().getStringExtra("btn1");
        ArrayList<String> btn2_text = getIntent().getStringArrayListExtra("btn");

        TextView tv = findViewById(R.id.status_message_dialog);

        // A resource ID takes precedence over plain text; with neither, the layout's own text
        // stays.
        if (tv != null) {
            if (dialog_text_id != -1) {
                tv.setText(dialog_text_id);
            } else if (dialog_text != null) {
                tv.setText(dialog_text);
            }
        }
        mDialog = dialog;
        // Without a "dialog" extra no button is set up, and the activity only shows the message.
        if (dialog != null) {
            Button bt_close = findViewById(R.id.CloseBt);
            int padding = 50;
            switch (dialog) {
                // The exit variant needs "btn" to hold at least two labels: index 0 labels the
                // close button and index 1 the cancel button.
                case "exit_app":
                    tv.setPadding(MainApplication.paddinginDp(padding), MainApplication.paddinginDp(30), MainApplication.paddinginDp(50), MainApplication.paddinginDp(70));
                    tv.setTextSize(18);
                    bt_close.setBackground(getResources().getDrawable(R.drawable.buttonshapelime));
                    // The text turns black while the button has focus and white otherwise.
                    bt_close.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                bt_close.setTextColor(getResources().getColor(R.color.black));
                            } else {
                                bt_close.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    });
                    Button bt_cancel = findViewById(R.id.CancelBt);
                    bt_cancel.setBackground(getResources().getDrawable(R.drawable.buttonshapelime));
                    bt_cancel.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                bt_cancel.setTextColor(getResources().getColor(R.color.black));
                            } else {
                                bt_cancel.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    });
                    findViewById(R.id.SpaceBt).setVisibility(View.VISIBLE);
                    bt_cancel.setVisibility(View.VISIBLE);
                    bt_close.setText(btn2_text.get(0));
                    bt_cancel.setText(btn2_text.get(1));

                    // Cancel gets the initial focus, so pressing select straight away only closes
                    // this dialog. setFocusedByDefault exists only from API 26 (O).
                    bt_cancel.requestFocus();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        bt_cancel.setFocusedByDefault(true);
                    }

                    bt_close.setTextColor(getResources().getColor(R.color.white));
                    if (bt_close != null) {
                        // Cancel finishes just this dialog. Close calls finishAffinity, which
                        // finishes this activity and every activity below it in the same task that
                        // shares its affinity.
                        bt_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        bt_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishAffinity();
                            }
                        });
                    }
                    break;
                // Uses the same single-button look as the default case, plus the tran_black colour
                // on the dialog container.
                case "authen":
                    if (bt_close != null) {
                        dialog_fragment.setBackgroundColor(getResources().getColor(R.color.tran_black));
                        padding = 50;
                        tv.setPadding(MainApplication.paddinginDp(padding), MainApplication.paddinginDp(30), MainApplication.paddinginDp(50), MainApplication.paddinginDp(70));
                        tv.setTextSize(18);
                        bt_close.setBackground(getResources().getDrawable(R.drawable.buttonshapelime));
                        bt_close.setText(btn_text);
                        bt_close.requestFocus();
                        bt_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                    break;
                // Any other value, including "player_error", gets one button labelled from "btn1"
                // that only finishes this activity.
                default:
                    if (bt_close != null) {
                        MainApplication.paddinginDp(50);
                        // The padding is left 50, top 30, right 50 and bottom 70, each value
                        // passed through MainApplication.paddinginDp.
                        tv.setPadding(MainApplication.paddinginDp(50), MainApplication.paddinginDp(30), MainApplication.paddinginDp(50), MainApplication.paddinginDp(70));
                        tv.setTextSize(18);
                        bt_close.setBackground(getResources().getDrawable(R.drawable.buttonshapelime));
                        bt_close.setText(btn_text);
                        bt_close.requestFocus();
                        bt_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                    break;
            }
        }
        // The flag is written before the first check, so the polling keeps the dialog open until
        // other code sets the flag to false.
        if (dialog != null && dialog.equals("player_error")) {
            Log.d(TAG, "Set is_player_error_dialog_show");
            MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", true);

            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run () {
                    if (!MainApplication.getUtils().readBooleanGlobalSetting("is_player_error_dialog_show")) {
                        finish();
                    } else {
                        // The runnable schedules itself again until the flag is cleared or the
                        // dialog is destroyed.
                        mHandler.postDelayed(mRunnable, TimeUnit.SECONDS.toMillis(5));
                    }
                }
            };
            // The first check runs five seconds after creation. For example, if the flag is
            // cleared at 7 s, the check at 10 s finishes the activity.
            mHandler.postDelayed(mRunnable, TimeUnit.SECONDS.toMillis(5));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // mHandler is set only in the player_error case, so the reset and removeCallbacks are
        // limited to that variant.
        if (mDialog != null && mDialog.equals("player_error")) {
            Log.d(TAG, "Reset is_player_error_dialog_show");
            MainApplication.getUtils().writeBooleanGlobalSetting("is_player_error_dialog_show", false);
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
