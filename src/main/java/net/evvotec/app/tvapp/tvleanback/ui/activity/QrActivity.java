package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.singleton.QrEncoder;

/**
 * Shows the QR code that AuthenActivity made for this device, to be scanned with the mobile app.
 * qr_mode "2" is the renewal of a membership; any other mode links the device.
 */
public class QrActivity extends FragmentActivity {
    private static final String TAG = "QrActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        String mode = getIntent().getStringExtra("qr_mode");
        Log.d(TAG, "qr_mode=" + mode);

        TextView message = (TextView) findViewById(R.id.qr_message);
        // Only the exact string "2" picks the renewal text; null or any other mode gets the link
        // text.
        message.setText("2".equals(mode) ? R.string.qr_message_renew : R.string.qr_message_link);

        // Null until AuthenActivity has made the code; the image then stays hidden.
        Bitmap bitmap = QrEncoder.getInstance().getBitmap();
        ImageView image = (ImageView) findViewById(R.id.qr_image);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // INVISIBLE, not GONE, so the layout keeps the image's space and the message and
            // button do not shift.
            image.setVisibility(View.INVISIBLE);
        }

        Button button = (Button) findViewById(R.id.qr_btn_close);
        // Focus starts on close, so the remote's OK key leaves the screen at once.
        button.requestFocus();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
