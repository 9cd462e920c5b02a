/*
 * Gathers the app's shared helpers behind a lazily created instance and a set of static methods.
 * They cover time and date formatting, number parsing that falls back to zero, Android package and
 * resource queries, conversion between card models, and reads and writes of the default
 * SharedPreferences. The parts feed each other: the network callbacks in DeviceID and PaidStatus
 * store profile and subscription fields through writeStringGlobalSetting, and
 * getVideoQualityPreference reads one back the same way. Every settings call reaches the
 * preferences through MainApplication's context, so that context must exist before any of them
 * run. Network requests are enqueued with Retrofit and return at once, and their results arrive
 * later in callbacks.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetInfoByDeviceIDRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetInfoByDeviceIDResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetMemberPaidStatusRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetMemberPaidStatusResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetPayTvTokenRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetPayTvTokenResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.LocationApiService;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.PaidStatusModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {
    private static final String TAG = "Utils";

    private static final int AUDIO_CHANNEL_NONE = 0;
    private static final int AUDIO_CHANNEL_MONO = 1;
    private static final int AUDIO_CHANNEL_STEREO = 2;
    private static final int AUDIO_CHANNEL_SURROUND_6 = 6;
    private static final int AUDIO_CHANNEL_SURROUND_8 = 8;

    /**
     * Minimum width and height for each definition level, read by getVideoDefinitionLevelFromSize;
     * a size has to reach both values of a pair to get that level.
     */
    private static final int VIDEO_SD_WIDTH = 704;
    private static final int VIDEO_SD_HEIGHT = 480;
    private static final int VIDEO_HD_WIDTH = 1280;
    private static final int VIDEO_HD_HEIGHT = 720;
    private static final int VIDEO_FULL_HD_WIDTH = 1920;
    private static final int VIDEO_FULL_HD_HEIGHT = 1080;
    private static final int VIDEO_ULTRA_HD_WIDTH = 2048;
    private static final int VIDEO_ULTRA_HD_HEIGHT = 1536;

    /**
     * The pattern ends in Z, so times are written with a numeric zone offset such as +0700, in the
     * default zone and locale; this one formatter is shared by every toIsoDateTimeString call.
     */
    private static final SimpleDateFormat ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Known display ratios, tried in declared order by getAspectRatioString; toString gives the
     * label that method returns, e.g. "16:9".
     */
    private enum AspectRatio {
        ASPECT_RATIO_4_3(4, 3),
        ASPECT_RATIO_16_9(16, 9),
        ASPECT_RATIO_21_9(21, 9);

        final int width;
        final int height;

        private AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return String.format("%d:%d", width, height);
        }
    }

    /**
     * Fractions of the screen for media layout: a width of 0.95 plus left and right margins of
     * 0.025 each adds up to 1.0, and the same holds for height with the top and bottom margins.
     */
    public interface MediaDimensions {
        double MEDIA_WIDTH = 0.95;
        double MEDIA_HEIGHT = 0.95;
        double MEDIA_LEFT_MARGIN = 0.025;
        double MEDIA_TOP_MARGIN = 0.025;
        double MEDIA_RIGHT_MARGIN = 0.025;
        double MEDIA_BOTTOM_MARGIN = 0.025;
    }

    private static Utils instance;
    /**
     * Created on the first call and handed out on every later call; the private constructor keeps
     * other code from making more instances.
     */
    public static Utils getInstance(){
        if (instance==null)
            instance = new Utils();
        return instance;
    }

    private Utils() {

    }

    /**
     * Assumes the source reports a duration. If extractMetadata returns null, Long.parseLong
     * throws NumberFormatException. The retriever is released either way.
     */
    public long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On API 14 and up the overload taking a header map is used, here with an empty map.
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(filePath, new HashMap<String, String>());
            else
                retriever.setDataSource(filePath);
            // The duration text is in milliseconds and is parsed to a long.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                // release sits in finally so the native retriever is freed whether reading
                // succeeded or threw.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end. Bytes are decoded with the platform default charset.
     */
    public String inputStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1; any read error gives
            // null, and the stream is left open for the caller to close.
            for (int n; (n = inputStream.read(bytes, 0, bytes.length)) != -1; ) {
                out.write(bytes, 0, n);
            }
            return new String(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public Uri getResourceUri(Context context, int resourceId) {
        Resources resources = context.getResources();
        // Joins the resource's package, type and entry names after the android.resource scheme, so
        // a drawable named icon ends in /drawable/icon; an unknown id makes these Resources
        // lookups throw.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resourceId) + '/' +
                resources.getResourceTypeName(resourceId) + '/' +
                resources.getResourceEntryName(resourceId));
    }

    /**
     * Prefers the app's TV banner and falls back to its launcher icon; returns null when the
     * package is not installed, after printing the exception.
     */
    public Drawable getDefaultIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            //First check for banner
            drawable = pm.getApplicationBanner(packageName);
            if (drawable == null) {
                drawable = pm.getApplicationIcon(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Counts activities, not packages, that answer MAIN with the leanback launcher category, so an
     * app with two such activities counts twice; 0 when the query gives null.
     */
    public int getNumLeanbackApp(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        if (infos != null ) {
            return infos.size();
        }
        return 0;
    }

    /**
     * Copies a VideoCard into a Video through its builder; community becomes category and the
     * channel pin becomes chPin, while the other fields keep their meaning.
     */
    public Video ConvertTo(VideoCard videoCard) {
        return new Video.VideoBuilder()
                .id(videoCard.getId())
                .displayNo(videoCard.getChannelDisplayNo())
                .title(videoCard.getTitle())
                .category(videoCard.getCommunity())
                .description(videoCard.getDescription())
                .videoUrl(videoCard.getVideoSource())
                .bgImageUrl(videoCard.getBackground())
                .cardImageUrl(videoCard.getImageUrl())
                .studio(videoCard.getStudio())
                .epgId(videoCard.getEpgId())
                .epgProgId(videoCard.getEpgProgId())
                .progTypeId(videoCard.getProgramType())
                .epgStart(videoCard.getEpgStart())
                .epgStop(videoCard.getEpgStop())
                .chPin(videoCard.getChannelPin())
                .build();
    }

    public String toTimeString(long millis) {
        // Date.toString uses the default time zone and a fixed English layout.
        return new Date(millis).toString();
    }

    public String toIsoDateTimeString(long millis) {
        return ISO_8601.format(new Date(millis));
    }

    /**
     * Debug text with a view's edges and size, e.g. {l=0,r=100,t=0,b=50,w=100,h=50}.
     */
    public String toRectString(View view) {
        return "{l=" + view.getLeft() + ",r=" + view.getRight() + ",t=" + view.getTop()
                + ",b=" + view.getBottom() + ",w=" + view.getWidth() + ",h=" + view.getHeight() + "}";
    }

    /**
     * Rounds down to a multiple of unitMs: 125000 with a unit of 60000 gives 120000. isInGivenDay
     * calls it with a day length.
     */
    public long floorTime(long timeMs, long unitMs) {
        return timeMs - (timeMs % unitMs);
    }

    /**
     * Adds the rest of the unit: 125000 with a unit of 60000 gives 125000 + 60000 - 5000 = 180000.
     */
    public long ceilTime(long timeMs, long unitMs) {
        return timeMs + unitMs - (timeMs % unitMs);
    }

    /**
     * Passes a null theme, so on M and later the color is resolved without theme attributes.
     */
    public int getColor(Resources res, int id) {
        return getColor(res, id, null);
    }

    /**
     * Replacement for
     * {@link Resources#getColor(int)} because the latter is deprecated in API level 23+.
     */
    public int getColor(Resources res, int id, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, theme);
        } else {
            return res.getColor(id);
        }
    }

    /**
     * Returns {@code true} when the {@code inputId} is the ID of the internal TV input.
     */
    public boolean isInternalTvInput(Context context, String inputId) {
        // inputId must be a flattened component name containing a slash; otherwise
        // unflattenFromString returns null and the chained getPackageName throws.
        return context.getPackageName().equals(ComponentName.unflattenFromString(inputId)
                .getPackageName());
    }

    /**
     * Below Android N this always returns null, since custom labels are read only from N on. On N
     * and up a null input also gives null, a non-empty custom label wins, and otherwise the
     * input's own label is used.
     */
    public String loadLabel(Context context, TvInputInfo input) {
        String label;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (input == null) {
                return null;
            }
            CharSequence customLabel = input.loadCustomLabel(context);
            label = (customLabel != null) ? customLabel.toString() : null;
            if (TextUtils.isEmpty(label)) {
                label = input.loadLabel(context).toString();
            }
        } else {
            label = null;
        }
        return label;
    }

    /**
     * String.intern that lets null through, so equal strings share one canonical instance.
     */
    public String intern(String string) {
        return string == null ? null : string.intern();
    }


    /**
     * Builds a comma separated list of content IDs surrounded by parenthesis.
     *
     * <p>Commonly used with SQLite Database SELECT statement.
     */
    public String buildSelectionForIds(String column, List<Long> ids) {
        // ids must hold at least one element, because the first one is read before the loop. For
        // example, column _id with 3, 7 and 9 gives "_id in (3,7,9)".
        StringBuilder sb = new StringBuilder();
        sb.append(column).append(" in (").append(ids.get(0));
        for (int i = 1; i < ids.size(); ++i) {
            sb.append(",").append(ids.get(i));
        }
        sb.append(")");
        return sb.toString();
    }

    public String getDurationString(Context context, long startTime, long endTime,
                                    boolean withDateOfWeek) {
        // The base time is the wall clock plus MainApplication's stored time offset, so the
        // same-day test follows that corrected clock.
        return getDurationString(context, System.currentTimeMillis() + MainApplication.readTimeOffset(),
                startTime, endTime, withDateOfWeek, 0);
    }

    private String getDurationString(Context context, long baseTime, long startTime, long endTime,
                                     boolean withDateOfWeek, int extraFlags) {
        // Time and abbreviated month are always shown; the weekday is added on request, and the
        // date only when the start falls on a different day from the base time.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH
                | extraFlags;
        if (withDateOfWeek) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        if (!isInGivenDay(baseTime, startTime)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        if (startTime != endTime && withDateOfWeek) {
            // endTime - 1 keeps a range that ends exactly at midnight on its start day. Example:
            // 22:00 to 01:00 the next day spans 3 hours, which is under 11, and start and end-1
            // fall on different days, so one day is subtracted from endTime.
            if (!isInGivenDay(startTime, endTime - 1)
                    && endTime - startTime < TimeUnit.HOURS.toMillis(11)) {
                // A short range ending on the next day is shown without the next day's date.
                endTime -= TimeUnit.DAYS.toMillis(1);
            }
        }
        return DateUtils.formatDateRange(context, startTime, endTime, flags);
    }

    public boolean isInGivenDay(long timeToCheck, long givenTime) {
        final long MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);
        // Timezones can be varied.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // Shifts both times into local time using the raw offset, plus the DST savings if
        // timeToCheck is in daylight time, then compares their day-floored values. The single
        // offset taken from timeToCheck is applied to both. At UTC+7, 23:30 and 00:30 local time
        // floor to different days, so the result is false.
        long offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date(timeToCheck))) {
            offset += tz.getDSTSavings();
        }
        return floorTime(timeToCheck + offset, MILLIS_PER_DAY)
                == floorTime(givenTime + offset, MILLIS_PER_DAY);
    }

    /**
     * Compares height/width with each known ratio to within 0.05. 1920x1080 gives 0.5625, matching
     * 16:9 exactly, and 1440x1080 gives 0.75, matching 4:3. A zero side, or no match such as
     * 1000x1000 at 1.0, gives an empty string.
     */
    public String getAspectRatioString(int videoWidth, int videoHeight) {
        if (videoWidth != 0 && videoHeight != 0) {
            float videoDisplayRatio = (float) videoHeight / videoWidth;
            for (AspectRatio displayRatio : AspectRatio.values()) {
                float ratio = (float) displayRatio.height / displayRatio.width;
                if (Math.abs(ratio - videoDisplayRatio) < 0.05f) {
                    return displayRatio.toString();
                }
            }
        }
        return "";
    }

    /**
     * Maps levels 1 to 4 from getVideoDefinitionLevelFromSize to the SD, HD, Full HD and Ultra HD
     * strings; 0 or any other value gives an empty string.
     */
    public String getVideoDefinitionLevelString(Context context, int videoDefinitionLevel) {
        switch (videoDefinitionLevel) {
            case 1:
                return context.getResources().getString(R.string.video_definition_level_sd);
            case 2:
                return context.getResources().getString(R.string.video_definition_level_hd);
            case 3:
                return context.getResources().getString(R.string.video_definition_level_full_hd);
            case 4:
                return context.getResources().getString(R.string.video_definition_level_ultra_hd);
            default:
                return "";
        }
    }

    /**
     * Passes a null theme, as getColor does.
     */
    public ColorStateList getColorStateList(Resources res, int id) {
        return getColorStateList(res, id, null);
    }

    public ColorStateList getColorStateList(Resources res, int id, Resources.Theme theme) {
        // Theme-aware lookup on M and later, the older single-argument lookup below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColorStateList(id, theme);
        } else {
            return res.getColorStateList(id);
        }
    }

    /**
     * Writes into the app's default SharedPreferences. commit is synchronous and returns only
     * after the write is stored, so a caller on the main thread waits for it.
     */
    public void writeBooleanGlobalSetting(String key, boolean state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, state);
        editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public boolean readBooleanGlobalSetting(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        return prefs.getBoolean(key, false);
    }
    /**
     * defValue is returned only when the key is absent.
     */
    public boolean readBooleanGlobalSetting(String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        return prefs.getBoolean(key, defValue);
    }

    /**
     * A null state removes the key, because SharedPreferences treats putString with null as
     * remove; readStringGlobalSetting then returns an empty string.
     */
    public void writeStringGlobalSetting(String key, String state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, state);
        editor.commit();
    }

    public void writeLongGlobalSetting(String key, long state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, state);
        editor.commit();
    }

    /**
     * A missing key gives an empty string.
     */
    public String readStringGlobalSetting(String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        return prefs.getString(key, "");
    }

    /**
     * A missing key gives 0.
     */
    public long readLongGlobalSetting(String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getMainContext());
        return prefs.getLong(key, 0);
    }

    /**
     * Integer.parseInt throws NumberFormatException for both null and non-integer text, so both
     * give 0: "42" gives 42, while "4.2" and null give 0.
     */
    public Integer tryIntParse(String value) {
        Integer ret = 0;
        try {
            ret = Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {

        }
        return ret;
    }

    /**
     * Works like tryIntParse for long values, including 0 for null.
     */
    public Long tryLongParse(String value) {
        Long ret = 0L;
        try {
            ret = Long.parseLong(value);
        }
        catch (NumberFormatException ex) {

        }
        return ret;
    }

    /**
     * The null check is needed because Double.parseDouble throws NullPointerException rather than
     * NumberFormatException on null; text that cannot be parsed gives 0.0.
     */
    public Double tryDoubleParse(String value) {
        Double ret = 0.0;
        try {
            if (value != null)
                ret = Double.parseDouble(value);
        }
        catch (NumberFormatException ex) {

        }
        return ret;
    }

    /**
     * Only "1" and "true", in any letter case, give true; "yes", "0", null and any other text give
     * false.
     */
    public Boolean tryBooleanParse(String value) {
        Boolean ret = false;
        try {
            if (value != null && (value.compareToIgnoreCase("1") == 0 || value.compareToIgnoreCase("true") == 0)) {
                ret = true;
            }
        }
        catch (NumberFormatException ex) {

        }
        return ret;
    }

    /**
     * Reads this app's versionName from its package info; an empty string if the lookup fails.
     */
    public String getSWName() {
        String versionName = "";
        try {
            PackageInfo pInfo = MainApplication.getMainContext().getPackageManager().getPackageInfo(MainApplication.getMainContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Matches the fully qualified class name against each running service the ActivityManager
     * reports.
     */
    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any running task the ActivityManager reports has this activity class on top, not
     * only the foreground task.
     */
    public boolean isTopActivity(Context context, Class<?> activityClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.topActivity.getClassName().equals(activityClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the package of some task's top activity appears anywhere inside the class's fully
     * qualified name: a substring test, not an exact package match.
     */
    public boolean isPackage(Context context, Class<?> activityClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (activityClass.getName().contains(task.topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * null becomes an empty string and other values pass through unchanged; the network callbacks
     * below call it before their isEmpty checks.
     */
    public String tryStringParse(String value) {
        String ret = "";
        if (value != null) {
            ret = value;
        }
        return ret;
    }

    /**
     * null and "" both count as empty.
     */
    public boolean tryStringEmpty(String value) {
        boolean ret = true;
        if (value != null) {
            ret = value.isEmpty();
        }
        return ret;
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss as a GMT+7 time, so 07:00:00 on a day is midnight UTC of that day.
     * Any failure, including null input, returns the current time instead.
     */
    public static Date parseStdDateTime(final String dateStr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        try {
            return df.parse(dateStr);
        } catch (Exception ex) {
            return new Date();
        }
    }

    public static final String BASE_URL = "http://ip-api.com/";
    /**
     * Builds a new Retrofit client with Gson conversion against BASE_URL on every call.
     */
    public static LocationApiService getGeoApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        LocationApiService locationApiService = retrofit.create(LocationApiService.class);

        return locationApiService;
    }

    public static String getData(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for a missing column, and then null is returned without reading
        // the cursor.
        int index = cursor.getColumnIndex(columnName);
        return (index >= 0) ? cursor.getString(index) : null;
    }

    // Returns 0x0 when the quality is "auto", unset or unknown
    public Size getVideoQualityPreference() {

        // The stored label is read through readStringGlobalSetting, which gives "" when unset; for
        // example 720p maps to 1280x720 and 480p to 852x480.
        final String quality = MainApplication.getUtils().readStringGlobalSetting("pref_video_quality");
        if (quality != null && !quality.isEmpty() ) {
            if (quality.equals("auto")){ // auto
                return new Size(0, 0);
            }
            if (quality.equals("1080p")) { //1080 (1920x1080)
                return new Size(1920, 1080);
            } else if (quality.equals("720p")) { //720 (1280x720)
                return new Size(1280, 720);
            } else if (quality.equals("480p")) { //480 (852x480)
                return new Size(852, 480);
            } else if (quality.equals("360p")) { //360 (640x360)
                return new Size(640, 360);
            } else if (quality.equals("240p")) { //240 (426x240)
                return new Size(426, 240);
            }
        }
        return new Size(0, 0);
    }

    public static final String FORMATED_XML_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMATED_XML_DATE = "yyyy-MM-dd";
    public String getCurrentDateTimeString() {
        // Uses the default locale and zone, unlike parseStdDateTime's fixed GMT+7; the zero
        // placeholder is returned only if formatting throws.
        String szResult = "0000-00-00 00:00:00";
        try {
            SimpleDateFormat s = new SimpleDateFormat(FORMATED_XML_DATETIME, Locale.getDefault());
            szResult = s.format(new Date());
        }
        catch (Exception ex) {

        }
        return szResult;
    }

    /**
     * Looks up the order positions configured for category cate in FirebaseManager. If itemIndex
     * is among them, one ADCard for it is appended at the end of the list, after whatever the
     * caller has added so far, so the order of calls decides where the ad appears. Nothing is
     * added when there is no match.
     */
    public static void AdMobInject(List<Card> cardArrayList, int itemIndex, int cate) {
        boolean check = false;
        Iterator<Integer> orders = FirebaseManager.getInstance().getScreenOrder_By_ProgramID(cate) // categoryID
                .iterator();
        while (orders.hasNext()) {
            // next() returns an Integer that is unboxed for the comparison with the int itemIndex,
            // so values are compared, not references.
            if (orders.next() == itemIndex) { // orderIndex
                check = true;
                break;
            }
        }

        if (check == true)
        {
            cardArrayList.add(new ADCard(itemIndex));
        }
    }

    // Maps valueIn from the range [baseMin, baseMax] onto [limitMin, limitMax]
    public static double reScale(double valueIn,double baseMin,double baseMax,double limitMin,double limitMax)
    {
        // Example: 5 in [0, 10] onto [100, 200] gives 0.5 * 100 + 100 = 150. Values outside the
        // base range extrapolate, and equal baseMin and baseMax divide by zero.
        return (valueIn - baseMin) / (baseMax - baseMin) * (limitMax - limitMin) + limitMin;
    }

    /**
     * Both dimensions must reach a level's minimum: 1920x800 misses Full HD on height and returns
     * 2 (HD). Anything below 704x480 gives 0.
     */
    public int getVideoDefinitionLevelFromSize(int width, int height) {
        if (width >= Utils.VIDEO_ULTRA_HD_WIDTH && height >= Utils.VIDEO_ULTRA_HD_HEIGHT) {
            return 4;
        } else if (width >= Utils.VIDEO_FULL_HD_WIDTH && height >= Utils.VIDEO_FULL_HD_HEIGHT) {
            return 3;
        } else if (width >= Utils.VIDEO_HD_WIDTH && height >= Utils.VIDEO_HD_HEIGHT) {
            return 2;
        } else if (width >= Utils.VIDEO_SD_WIDTH && height >= Utils.VIDEO_SD_HEIGHT) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Requests a short dynamic link for url. The listener runs when the task ends and is tied to
     * the activity, so it is dropped once that activity stops.
     */
    public static void getDynamicLink(String url, Activity activity, OnCompleteListener<ShortDynamicLink> listener){
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix("https://links.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, listener);
    }

    /**
     * Makes the same request with iOS and Android app parameters added. On success the short link
     * and the preview link are both saved as string settings; a failed task stores nothing.
     */
    public static void getDynamicLink(String url, Activity activity){
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix("https://links.example")
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("net.evvotec.app.loox")
                                .setAppStoreId("APP_STORE_ID")
                                .setCustomScheme("loox")
                                .build())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("net.evvotec.app.tcapp")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is stored under the flowchartLink key.
                            Uri flowchartLink = task.getResult().getPreviewLink();

                            MainApplication.getUtils().writeStringGlobalSetting("shortLink", shortLink.toString());
                            MainApplication.getUtils().writeStringGlobalSetting("flowchartLink", flowchartLink.toString());

                            Log.d("M_DEBUG",String.format("Complete: shortLink=%s, flowchartLink=%s", shortLink,flowchartLink));
                        }
                    }
                });
    }

    /**
     * An interrupt is printed and the thread's interrupt flag set again, so the caller sees it.
     */
    public void ThreadDelay(long timeout) {
        try {
            Thread.sleep(timeout);
        }
        catch(InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Enqueues an async lookup of the device on the server whose address comes from a string
     * resource, then returns at once. The callback stores the linked account and profile fields as
     * settings and tags Crashlytics with the non-empty ones.
     */
    public static void DeviceID(Context activity, String DeviceID) {
        Log.d(TAG, "GetInfoByDeviceID deviceId: "+DeviceID);

        Resources resources = activity.getResources();
        String server_url = resources.getString(R.string.loox_ws_server_url);

        // A new client is built for each call.
        APIInterface apiInterface = new APIClient().getClient(server_url).create(APIInterface.class);
        Call<GetInfoByDeviceIDResponse> call = apiInterface.GetInfoByDeviceID(new GetInfoByDeviceIDRequest(DeviceID));

        call.enqueue(new Callback<GetInfoByDeviceIDResponse>() {
            @Override
            public void onResponse(Call<GetInfoByDeviceIDResponse> call, retrofit2.Response<GetInfoByDeviceIDResponse> response) {
                // An HTTP error, a missing body or a missing msgDesc each stop here, and every
                // stored setting stays as it was.
                if (!response.isSuccessful())
                {
                    Log.d(TAG, "GetInfoByDeviceID fail response: "+response.code());
                    return;
                }
                GetInfoByDeviceIDResponse data = response.body();
                if (data == null)
                {
                    Log.d(TAG, "GetInfoByDeviceID:response body is null ");
                    return;
                }

                GetInfoByDeviceIDResponse.MsgDesc msgDesc = data.getMsgDesc();
                if (msgDesc == null) {
                    Log.d(TAG, "GetInFoMsgDesc: data body is null");
                    return;
                }

                String firebaseUid = msgDesc.getFirebaseUid();

                String DspName = msgDesc.getDspName();
                String Email = msgDesc.getEmail();
                String First_Name = msgDesc.getFirstName();
                String MemberId = msgDesc.getMemberId();

                // A null or empty uid marks the device as not linked but keeps any firebaseUid
                // stored earlier; a non-empty uid sets the flag and overwrites the stored uid.
                if (MainApplication.getUtils().tryStringParse(firebaseUid).equals("")) {
                    MainApplication.getUtils().writeBooleanGlobalSetting("link_to_mobile", false);

                    Log.d(TAG, "GetInfoByDeviceID response: "+"firebaseUid isNull");
                }
                else {
                    MainApplication.getUtils().writeBooleanGlobalSetting("link_to_mobile", true);
                    MainApplication.getUtils().writeStringGlobalSetting("firebaseUid", firebaseUid);

                    Log.d(TAG, "GetInfoByDeviceID response: "+firebaseUid);
                }

                // These are written every time, so a null field removes its key and later reads
                // give an empty string.
                MainApplication.getUtils().writeStringGlobalSetting("pref_key_dsp_name", DspName);
                MainApplication.getUtils().writeStringGlobalSetting("pref_key_email", Email);
                MainApplication.getUtils().writeStringGlobalSetting("pref_key_first_name", First_Name);
                MainApplication.getUtils().writeStringGlobalSetting("pref_key_member", MemberId);

                // Crashlytics gets only non-empty values; tryStringParse turns null into "" first,
                // so isEmpty is never called on null.
                if (!MainApplication.getUtils().tryStringParse(MemberId).isEmpty())
                    Crashlytics.setUserIdentifier(MemberId);
                if (!MainApplication.getUtils().tryStringParse(Email).isEmpty())
                    Crashlytics.setUserEmail(Email);
                if (!MainApplication.getUtils().tryStringParse(DspName).isEmpty())
                    Crashlytics.setUserName(DspName);
                if (!MainApplication.getUtils().tryStringParse(DeviceID).isEmpty())
                    Crashlytics.setString("deviceId", DeviceID);
                if (!MainApplication.getUtils().tryStringParse(firebaseUid).isEmpty())
                    Crashlytics.setString("firebaseUid", firebaseUid);
            }

            @Override
            public void onFailure(Call<GetInfoByDeviceIDResponse> call, Throwable t) {
                Log.i(TAG, "GetInfoByDeviceID: Load fail");
                // On failure nothing is stored.
                call.cancel();
            }
        });
    }

    /**
     * Enqueues the paid status request for firebaseUid and returns at once. The callback stores
     * subscription fields from the entry tagged big and a comma-separated list of every entry's
     * tag.
     */
    public static void PaidStatus(Context activity, String firebaseUid) {
        Resources resources = activity.getResources();
        String ws_url = resources.getString(R.string.loox_ws_server_url);

        APIInterface apiInterface = new APIClient().getClient(ws_url).create(APIInterface.class);
        Call<GetMemberPaidStatusResponse> call = apiInterface.GetMemberPaidStatus(new GetMemberPaidStatusRequest(firebaseUid));

        call.enqueue(new Callback<GetMemberPaidStatusResponse>() {
            @Override
            public void onResponse(Call<GetMemberPaidStatusResponse> call, Response<GetMemberPaidStatusResponse> response) {
                if (!response.isSuccessful())
                {
                    Log.d(TAG, "GetMemberPaidStatus fail response: "+response.code());
                    return;
                }
                GetMemberPaidStatusResponse data = response.body();
                if (data == null)
                {
                    Log.d(TAG, "GetMemberPaidStatus:response body is null ");
                    return;
                }
                ArrayList<PaidStatusModel> paidStatus = data.getData();

                List<String> tags = new ArrayList<>();
                // Every entry with a non-null tag adds it to tags, in response order. Only entries
                // tagged big write subscription settings, and if several are tagged big the last
                // one written wins.
                for (int i = 0; i < paidStatus.size(); i++)
                {
                    PaidStatusModel model = paidStatus.get(i);
                    if (model != null && model.getTag() != null) {
                        if (model.getTag().equals("big")){
                            // Absent fields are stored as the text "null", and an absent
                            // maxConcurrent as "0", so readers always get a string rather than a
                            // removed key.
                            String refCode = "null";
                            String namGroup = "null";
                            String qualityGroupMobile = "null";
                            String qualityGroupAtv = "null";
                            String expired = "null";
                            String expireDate = "null";
                            String tag = "null";
                            String colorCode = "null";
                            String remain_days = "null";
                            String nextChargeDate = "null";
                            String maxConcurrent = "0";
                            String id_firebaseUid = "null";

                            if (model.getNamGroup() != null)
                                namGroup = model.getNamGroup();

                            if (model.getRefCode() != null)
                                refCode = model.getRefCode();

                            if (model.getTag() != null)
                                tag = model.getTag();

                            if (model.getExpired() != null)
                                expired = model.getExpired().toString();

                            if (model.getRemainDays() != null)
                                remain_days = model.getRemainDays().toString();

                            if (model.getIdFirebaseUid() != null)
                                id_firebaseUid = model.getIdFirebaseUid();

                            if (model.getExpireDate() != null)
                                expireDate = model.getExpireDate();

                            if (model.getColorCode() != null)
                                colorCode = model.getColorCode();

                            if (model.getQualityGroupMobile() != null)
                                qualityGroupMobile = model.getQualityGroupMobile();

                            if (model.getQualityGroupAtv() != null)
                                qualityGroupAtv = model.getQualityGroupAtv();

                            if (model.getNextChargeDate() != null)
                                nextChargeDate = model.getNextChargeDate();

                            if (model.getMaxConcurrent() != null)
                                maxConcurrent = model.getMaxConcurrent().toString();

                            MainApplication.getUtils().writeStringGlobalSetting("qualityGroupAtv",qualityGroupAtv);
                            MainApplication.getUtils().writeStringGlobalSetting("expired",expired);
                            MainApplication.getUtils().writeStringGlobalSetting("remain_day",remain_days);
                            MainApplication.getUtils().writeStringGlobalSetting("nextChargeDate",nextChargeDate);
                            MainApplication.getUtils().writeStringGlobalSetting("expireDate",expireDate);
                            MainApplication.getUtils().writeStringGlobalSetting("maxConcurrent",maxConcurrent);

                            // These keys go to Crashlytics only when the caller passed a non-empty
                            // firebaseUid.
                            if (!MainApplication.getUtils().tryStringParse(firebaseUid).isEmpty())
                                Crashlytics.setString("qualityGroupAtv", qualityGroupAtv);
                            if (!MainApplication.getUtils().tryStringParse(firebaseUid).isEmpty())
                                Crashlytics.setString("nextChargeDate", nextChargeDate);
                            if (!MainApplication.getUtils().tryStringParse(firebaseUid).isEmpty())
                                Crashlytics.setString("expireDate", expireDate);
                            if (!MainApplication.getUtils().tryStringParse(firebaseUid).isEmpty())
                                Crashlytics.setString("maxConcurrent", maxConcurrent);

                            Log.d(TAG, String.format("GetMemberPaidStatus qualityGroupAtv: %s, expired: %s, remain_days: %s, nextChargeDate: %s, expireDate: %s, maxConcurrent: %s",
                                                        qualityGroupAtv, expired, remain_days, nextChargeDate, expireDate, maxConcurrent));
                        }
                    }
                    if (model != null && model.getTag() != null) {
                        String Tag = "null";
                        if (model.getTag() != null)
                            Tag = model.getTag();
                        tags.add(Tag);
                        Log.d(TAG, "GroupTags ad tag: "+Tag);
                    }
                }

                // With no tags, the earlier groupsTag value stays. Tags big and sport are stored
                // as "big,sport".
                if (!tags.isEmpty()) {
                    String strTags = TextUtils.join(",", tags);
                    Log.d(TAG, "GroupTags:"+strTags);
                    MainApplication.getUtils().writeStringGlobalSetting("groupsTag",strTags);
                }
            }

            @Override
            public void onFailure(Call<GetMemberPaidStatusResponse> call, Throwable t) {
                Log.i(TAG, "GetInfoByDeviceID: Load fail");
                call.cancel();
            }
        });
    }

    /**
     * Posts the token request to the pay-TV host setting. The caller's callback gets the response on
     * Retrofit's callback thread.
     */
    public static void GetToken(Context activity, Callback<GetPayTvTokenResponse> callback, int paytv_type, String dspname, String secKey, int loox_type) {

        // The host comes from a different string resource than the one DeviceID and PaidStatus
        // use.
        String paytv_url = activity.getString(R.string.paytv_server_url);
        APIInterface apiInterface = new APIClient().getClient(paytv_url).create(APIInterface.class);
        Call<GetPayTvTokenResponse> call = apiInterface.GetPayTvToken(new GetPayTvTokenRequest(paytv_type,dspname,secKey,loox_type));

        call.enqueue(callback);
    }

    /**
     * card must actually be a VideoCard, or the cast throws ClassCastException. A new card is
     * built with a display title and decoded description, and the given card is not changed.
     */
    public static VideoCard CardToVideoCard(Card card, boolean is_favorite, boolean is_inserted_favorite) {
        VideoCard videoCard = new VideoCard();
        VideoCard vdCard = (VideoCard) card;
        videoCard.setFavorite(is_favorite);

        // Either branch sets the type from the channel pin alone: a pin that parses to 1 gives a
        // sponsor card, and anything else, including text that cannot be parsed, gives a plain
        // live card.
        if (is_inserted_favorite)
            if (MainApplication.getUtils().tryIntParse(vdCard.getChannelPin()) == 1)
                videoCard.setType(Card.Type.LOOX_LIVE_SPONSOR_CARD );
            else
                videoCard.setType(Card.Type.LOOX_LIVE_CARD );
        else
            if (MainApplication.getUtils().tryIntParse(vdCard.getChannelPin()) == 1)
                videoCard.setType(Card.Type.LOOX_LIVE_SPONSOR_CARD );
            else
                videoCard.setType(Card.Type.LOOX_LIVE_CARD );
        videoCard.setId(vdCard.getId());
        videoCard.setChannelDisplayNo(vdCard.getChannelDisplayNo());
        // The title is prefixed with the display number, so 12 and News give "12) News".
        videoCard.setTitle(vdCard.getChannelDisplayNo() + ") " + vdCard.getTitle());
        videoCard.setFavorite(is_favorite);
        // Each entity is replaced with its character padded by spaces, so "A&amp;B" becomes "A &
        // B". getDescription must not be null.
        videoCard.setDescription(vdCard.getDescription().replace("&amp;", " & ")
            .replace("&lt;", " < ").replace("&gt;", " > ").replace("&quot;", " \" ")
                .replace("&apos;", " ' "));

        videoCard.setVideoSource( vdCard.getVideoSource());
        videoCard.setBackground( vdCard.getBackground());
        videoCard.setImageUrl( vdCard.getImageUrl());
        videoCard.setStudio( vdCard.getStudio());
        videoCard.setIdChannel( vdCard.getIdChannel() );
        videoCard.setCommunity( vdCard.getCommunity() );
        videoCard.setChannelHit(vdCard.getChannelHit());
        videoCard.setProgramType( vdCard.getProgramType() );
        videoCard.setEpgStart( vdCard.getEpgStart() );
        videoCard.setEpgStop( vdCard.getEpgStop() );
        videoCard.setEpgProgId( vdCard.getEpgProgId() );
        videoCard.setProgramType( vdCard.getProgramType() );
        videoCard.setEpgId( vdCard.getEpgId() );
        // This replaces the id copied above with the numeric channel id; a non-numeric or null
        // idChannel makes parseInt throw NumberFormatException.
        videoCard.setId( Integer.parseInt(vdCard.getIdChannel()));
        videoCard.setChannelPin(vdCard.getChannelPin());
        videoCard.setChannelOrder(vdCard.getChannelOrder());
        return videoCard;
    }

    /**
     * Formats yyyy-MM-dd text as day, month abbreviation and Buddhist-era year; months holds
     * twelve abbreviations indexed by Calendar.MONTH, which counts from 0.
     */
    public String getThaiDate(String date_template) {
        String resultDate = "";
        String[] months  = {"ม.ค","ก.พ","มี.ค","เม.ย","พ.ค","มิ.ย","ก.ค","ส.ค","ก.ย","ต.ค","พ.ย","ธ.ค"};
        int day=0, month=0, year_en=0;

        DateFormat format= new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateA= format.parse(date_template);

            // The default time zone is used both for parsing and for reading the fields, so the
            // day read back matches the text.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateA);
            year_en = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

        } catch (ParseException e) {
            // On a parse failure, day, month and year stay 0, so the result uses the first month
            // and the year 543.
            e.printStackTrace();
        }
        // Buddhist era year
        year_en = year_en + 543;
        // %s on an int adds no zero padding: day 5 prints as 5, not 05.
        resultDate = String.format("%s %s %s",day,months[month],year_en);
        return resultDate;
    }

}
