/*
 * Encodes text as a square QR code bitmap, and can save a bitmap as a JPEG on external storage.
 * generateQrBitmap stores its result in a field that getBitmap reads, so callers must call it
 * first and then check for null. One instance is shared through getInstance. TextToImageEncode
 * asks ZXing for a bit matrix with UTF-8 and a one-module margin, then maps set bits to the black
 * color resource and clear bits to white. saveImage writes the file under a directory in external
 * storage and asks the media scanner to index it.
 */
package net.evvotec.app.tvapp.tvleanback.singleton;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

import net.evvotec.app.tvapp.R;

public class QrEncoder {
    /**
     * Created on the first getInstance call and reused after that, so the bitmap field is shared
     * by every caller.
     */
    private static QrEncoder instance;

    private static final String IMAGE_DIRECTORY = "/QrCode";

    private static final String TAG = "QrEncoder";
    /**
     * Result of the last generateQrBitmap call; it is null before the first call and after a
     * failed encode.
     */
    private Bitmap bitmap = null;

    public static QrEncoder getInstance() {
        if (instance == null) {
            instance = new QrEncoder();
        }
        return instance;
    }

    public void generateQrBitmap(String text, int dimension, Activity activity) {
        // Cleared first, so a failed encode leaves null instead of the previous code.
        bitmap = null;
        try {
            bitmap = TextToImageEncode(text, dimension, activity);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns null when ZXing throws IllegalArgumentException; a WriterException is passed up to
     * generateQrBitmap, which logs it.
     */
    private Bitmap TextToImageEncode(String Value, int QRcodeWidth, Activity activity) throws WriterException {
        Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets the quiet zone around the code to one module.
        hintMap.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix;
        try {
            /*---Matrix Data Collection*/
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, hintMap);
        } catch (IllegalArgumentException e) {
            return null;
        }
        /*
         *---Conversion of matrix to Bitmap---
         * 1) Create a storage for each and every pixel of the QR code size
         * 2) By matrix_row_number*width we get a matrix row
         * 3) By setting the pixel  we set it on the width position.
         * 4) Repeat the steps for each row and column to create data for entire matrix.
         */

        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // Holds one color per pixel in row-major order; for example, a 300x300 matrix gives 90,000
        // entries, and pixel (x, y) sits at y*300+x.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        // The colors come from resources, so an Activity is needed only for getResources.
        final int WHITE = activity.getResources().getColor(R.color.white);
        final int BLACK = activity.getResources().getColor(R.color.black);

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_4444 uses two bytes per pixel, which is enough for a two-color image.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    public String saveImage(Bitmap myBitmap, Activity activity) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 90 in memory before any file is created.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File qrCodeDirectory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.

        if (!qrCodeDirectory.exists()) {
            Log.d(TAG, qrCodeDirectory.mkdirs() + "");
            qrCodeDirectory.mkdirs();
        }

        try {
            // The file name is the current time in milliseconds, so two saves within the same
            // millisecond use the same file.
            File f = new File(qrCodeDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            // let the media scanner pick up the saved image.
            MediaScannerConnection.scanFile(activity,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            Log.d(TAG, "File Saved::--->" + f.getAbsolutePath());

            // On success, returns the absolute path of the written file.
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // An empty string means an IOException occurred; callers should test for it, since the
        // method never returns null.
        return "";
    }
}
