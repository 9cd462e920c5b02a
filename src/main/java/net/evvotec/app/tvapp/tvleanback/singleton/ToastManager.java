package net.evvotec.app.tvapp.tvleanback.singleton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

/**
 * Singleton that shows the app's custom toasts: each known message string resource is paired with
 * an icon level and a numeric code drawn as a badge on the icon.
 */
public class ToastManager {
    public static final String TAG = "ToastManager";

    private static final int ICON_NONE = 0;
    private static final int ICON_INFO = 1;
    private static final int ICON_WARNING = 2;
    private static final int ICON_ERROR = 3;

    /*
    Code Number
      00 = Unknown error
      01 = Channel not found in database
      02 = No saved video

      03 = Video damaged
      04 = Source error
      05 = Renderer error
      06 = Unexpected error
      07 = Youtube not found

      08 = Channel updating
      09 = Digitallife service not found
      10 = Searching digitallife service
      11 = Service registered
      12 = Service register failed
      13 = Service unregistered
      14 = Service unregister failed
     */
    private HashMap<Integer, ErrorCode> errorCodeConstant;

    /**
     * Lazily created and unsynchronized, so the first getInstance call is expected on one thread
     * (normally the UI thread); two threads racing here could build two instances.
     */
    private static ToastManager instance;
    public static ToastManager getInstance(){
        if (instance == null){
            instance = new ToastManager();
        }
        return instance;
    }

    private ToastManager(){
        initErrorCode();
    }

    /**
     * Keys are string resource ids, so show() can only find an ErrorCode for ids registered here.
     * The code numbers follow the table in the comment above and are what users see on the badge.
     */
    private void initErrorCode(){
        errorCodeConstant = new HashMap<>();

        errorCodeConstant.put(R.string.toast_message_unknown, new ErrorCode(ICON_WARNING, 0));
        errorCodeConstant.put(R.string.toast_message_db_nochannel, new ErrorCode(ICON_WARNING, 1));
        errorCodeConstant.put(R.string.toast_message_vidoe_nosave, new ErrorCode(ICON_WARNING, 2));
        errorCodeConstant.put(R.string.toast_message_video_damage, new ErrorCode(ICON_ERROR, 3));
        errorCodeConstant.put(R.string.toast_message_video_errorsource, new ErrorCode(ICON_ERROR, 4));
        errorCodeConstant.put(R.string.toast_message_video_errorrenderer, new ErrorCode(ICON_ERROR, 5));
        errorCodeConstant.put(R.string.toast_message_video_errorunexpected, new ErrorCode(ICON_ERROR, 6));
        errorCodeConstant.put(R.string.toast_message_youtube_nofound, new ErrorCode(ICON_ERROR, 7));
        errorCodeConstant.put(R.string.toast_message_channel_updating, new ErrorCode(ICON_INFO, 8));
        errorCodeConstant.put(R.string.toast_message_digitallife_nofound, new ErrorCode(ICON_WARNING, 9));
        errorCodeConstant.put(R.string.toast_message_digitallife_searching, new ErrorCode(ICON_INFO, 10));
        errorCodeConstant.put(R.string.toast_message_digitallife_service_registered, new ErrorCode(ICON_INFO, 11));
        errorCodeConstant.put(R.string.toast_message_digitallife_service_register_fail, new ErrorCode(ICON_WARNING, 12));
        errorCodeConstant.put(R.string.toast_message_digitallife_service_unregistered, new ErrorCode(ICON_INFO, 13));
        errorCodeConstant.put(R.string.toast_message_digitallife_service_unregister_fail, new ErrorCode(ICON_WARNING, 14));
    }

    private class ErrorCode {
        public int error_level;
        public int code_number;

        ErrorCode(int error_level, int code_number){
            this.error_level = error_level;
            this.code_number = code_number;
        }
    }

    /**
     * The resource id is both the message text and the lookup key. For an id not put in
     * initErrorCode, get() returns null and the switch in ToastCore dereferences it, so every id
     * passed here must be registered.
     */
    public void show(int resId){
        String toast_message = MainApplication.getMainContext().getResources().getString(resId);
        ToastCore(toast_message, errorCodeConstant.get(resId));
    }

    /**
     * Renders the toast_icon layout (icon plus badge number) off-screen into a bitmap so it can be
     * used as a compound drawable of the toast's TextView.
     */
    private Drawable getDrawable(int resId, int code_error_number){

        final RelativeLayout view = (RelativeLayout) ((LayoutInflater) MainApplication.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.toast_icon, null );

        ImageView imageView = view.findViewById(R.id.toast_icon);
        imageView.setImageDrawable(MainApplication.getMainContext().getResources().getDrawable(resId));

        TextView textView = view.findViewById(R.id.toast_badge_number);
        textView.setText(String.valueOf(code_error_number));

        view.setDrawingCacheEnabled(true);
        // The view is never attached to a window, so it must be measured and laid out by hand
        // before its drawing cache holds anything; UNSPECIFIED lets it take its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache(true);
        // Copies the cache before disabling it, because turning the cache off can release the
        // bitmap returned by getDrawingCache.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(MainApplication.getMainContext().getResources(), bitmap);
    }

    /**
     * Needs a current main activity only to reach the UI thread and its inflater; with none, the
     * toast is dropped and only logged.
     */
    private void ToastCore(String msg, ErrorCode errCode){
        final Activity activity = MainApplication.getMainContext().getMainAppActivity();
        if (activity == null) {
            Log.d(TAG, "Couldn't toast because activity = null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Passing a parent also attaches the inflated layout to toast_root when that view
                // exists in the activity, and inflate then returns the root instead of the toast
                // layout.
                View toastView = inflater.inflate(R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_root));

                TextView tv = toastView.findViewById(R.id.toast_text);
                tv.setText(msg);

                switch (errCode.error_level){
                    case ICON_INFO:
                        tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_info, errCode.code_number), null, null, null);
                        break;
                    case ICON_WARNING:
                        tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_warning, errCode.code_number), null, null, null);
                        break;

                    case ICON_ERROR:
                        tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_error, errCode.code_number), null, null, null);
                        break;

                    // Levels without an icon clear any compound drawables, so the text shows
                    // alone.
                    case ICON_NONE:
                    default:
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                Toast toast = new Toast(MainApplication.getMainContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();
            }
        });
    }
}
