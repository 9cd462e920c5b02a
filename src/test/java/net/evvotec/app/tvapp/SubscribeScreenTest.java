/*
 * Tests AuthenActivity in three states chosen by the global settings allow_to_view and
 * nearlyExpireCheck. With neither set, it shows a payment page and a trial button that leads
 * through the mobile-app screen to a QR screen. With both set, the button renews through QR mode
 * "2" and a later button appears. With only allow_to_view set, the screen closes at once. next
 * pops and asserts the next started activity, so starts must be checked in the order they happen.
 * decode reads the QR bitmap back with ZXing to check the link it encodes.
 */
package net.evvotec.app.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.QrEncoder;
import net.evvotec.app.tvapp.tvleanback.ui.activity.AuthenActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.LooxMobileCheckActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.QrActivity;

/** The subscribe screen (AuthenActivity) and the mobile-app and QR screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SubscribeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private Intent next(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An empty queue gives null here, and the test then fails with a NullPointerException.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap qr) throws Exception {
        // The ARGB pixels are turned to luminance, thresholded by HybridBinarizer and decoded.
        // QRCodeReader throws if it finds no readable code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void paymentPageLoadsQrIsMadeAndTrialAsksForTheMobileApp() throws Exception {
        AuthenActivity authen = Robolectric.buildActivity(AuthenActivity.class).setup().get();
        String page = shadowOf((WebView) authen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The actual URL is the failure message. startsWith is used because the query string goes
        // on past the fixed part.
        assertTrue(page, page.startsWith("https://payment.provider.example/package_tv_decs?type_package=big"));
        assertEquals(app.getString(R.string.member_free_7day), text(authen, R.id.btn_free_7_day));
        // With no membership settings written, the later button is gone.
        assertEquals(View.GONE, authen.findViewById(R.id.btn_later).getVisibility());

        // Five seconds of looper time pass before the QR bitmap is read and the trial button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String link = decode(QrEncoder.getInstance().getBitmap());
        // The encoded link must contain the device UUID.
        assertTrue(link, link.contains("01234567-89ab-cdef-0123-456789abcdef"));
        Button trial = authen.findViewById(R.id.btn_free_7_day);
        assertEquals(View.VISIBLE, trial.getVisibility());
        trial.performClick();

        LooxMobileCheckActivity mobile = Robolectric.buildActivity(LooxMobileCheckActivity.class, next(LooxMobileCheckActivity.class)).setup().get();
        // Saying the mobile app is installed leads on to the QR screen.
        mobile.findViewById(R.id.have_loox_button).performClick();
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, next(QrActivity.class)).setup().get();
        assertEquals(app.getString(R.string.qr_message_link), text(qr, R.id.qr_message));
        // The QR screen shows the bitmap that QrEncoder holds.
        assertEquals(QrEncoder.getInstance().getBitmap(), ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap());
        qr.findViewById(R.id.qr_btn_close).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void nearlyExpiredMemberRenewsThroughQrOrLeavesItForLater() {
        MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", true);
        // Both flags together keep the screen open in its renewal state; allow_to_view alone
        // closes it, as the last test shows.
        MainApplication.getUtils().writeBooleanGlobalSetting("nearlyExpireCheck", true);
        AuthenActivity authen = Robolectric.buildActivity(AuthenActivity.class).setup().get();
        assertEquals(app.getString(R.string.member_subscription), text(authen, R.id.btn_free_7_day));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        authen.findViewById(R.id.btn_free_7_day).performClick();
        Intent renew = next(QrActivity.class);
        // The renewal mode is passed as the string extra "2".
        assertEquals("2", renew.getStringExtra("qr_mode"));
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, renew).setup().get();
        assertEquals(app.getString(R.string.qr_message_renew), text(qr, R.id.qr_message));

        // The later button belongs to the subscribe screen, which stays alive while the QR
        // activity is built separately.
        Button later = authen.findViewById(R.id.btn_later);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(authen.isFinishing());
    }

    @Test
    public void memberAllowedToViewClosesTheScreen() {
        MainApplication.getUtils().writeBooleanGlobalSetting("allow_to_view", true);
        assertTrue(Robolectric.buildActivity(AuthenActivity.class).setup().get().isFinishing());
    }
}
