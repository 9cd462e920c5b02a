/*
 * Application object that keeps process-wide app state in static fields behind class-locked
 * accessors, so any component reaches it through static getters. onCreate must run first: it
 * stores the instance that the context getters return, resets the time offset, player flag and
 * location, and creates the EPG type list. Favorite channel ids sit in an ordered list mirrored to
 * the default PowerPreference file under "favorite_channels", and every favorite mutator writes
 * the whole list back. A second, memory-only list of recommended ids supports wrap-around previous
 * and next lookups. The channel and program data managers are built and started lazily on first
 * request.
 */
package net.evvotec.app.tvapp.tvleanback;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.tv.TvInputManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.guide.ChannelDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.Features;
import net.evvotec.app.tvapp.tvleanback.guide.ProgramDataManager;
import net.evvotec.app.tvapp.tvleanback.guide.TvInputManagerHelper;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.singleton.ToastManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.utils.GlobalConfig;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/*
 * Note: ApplicationSingletons is implemented such that dependencies can be provided as
 * singletons. This MainApplication has an implementation for ApplicationSingletons.
 */
public class MainApplication extends Application implements ApplicationSingletons {
    /**
     * Null until the first getChannelDataManager call, which creates and starts it; the same
     * instance is reused afterwards.
     */
    private ChannelDataManager mChannelDataManager;
    private ProgramDataManager mProgramDataManager;
    private MainAppActivity mMainActivity;
    /**
     * Card lists keyed by a Long id. GetProgramGuidCardList returns this same map, so callers
     * change it directly.
     */
    private final Map<Long, List<Card>> mMainAppListCardMap = new HashMap<>();
    /**
     * Ordered favorite channel ids. addChToFavData(long) puts new ids at index 0, so the newest
     * add comes first.
     */
    private static List<Long> mFavData = new ArrayList<Long>();
    private static boolean need_refresh_recommend_bar =  false;
    private static boolean mOnFragment =  false;
    /**
     * Recommended channel ids in insertion order. No method here writes them to preferences, so
     * the list is empty at each process start.
     */
    private static List<Long> mRecData = new ArrayList<Long>();
    private static int move_favorite_card_state = 0;
    /**
     * Starts at GlobalConfig.CAT_ALL_CH until setPlayFromCatagory changes it.
     */
    private static int play_from_catagory = GlobalConfig.CAT_ALL_CH;
    private static int toggle_favorite_card_state = 0;

    /**
     * Set in onCreate. getDefaultTracker dereferences it, so that call must not come before
     * onCreate.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    private Playlist mChMainAppPlaylist;

    private static List<EpgProgramType> mEpgProgramType;

    /**
     * The single application instance, assigned in onCreate and null before that.
     */
    private static MainApplication mContext;

    private static double mLatitude,mLongitude;

    private static String mEventAction;

    private static boolean mIsPlayerStarted;

    // time offset
    private static long mTimeOffset;




    /**
     * Both accessors share the class lock. Without it, Java does not guarantee that reads and
     * writes of a non-volatile long are atomic.
     */
    public static synchronized long readTimeOffset(){return mTimeOffset;}
    public static synchronized void storeTimeOffset(long timeOffset){ mTimeOffset = timeOffset;}

    public static synchronized boolean getPlayerStarted(){return mIsPlayerStarted;}
    public static synchronized void setPlayerStarted(boolean isStarted){ mIsPlayerStarted = isStarted;}

    public static synchronized List<EpgProgramType> getEpgProgramType() {
        return mEpgProgramType;
    }
    /**
     * Replaces the contents in place rather than swapping the list, so references already taken
     * through getEpgProgramType see the new items. The list must exist first, which onCreate
     * ensures.
     */
    public static synchronized void setEpgProgramType(List<EpgProgramType> listEpgProgramType){
        mEpgProgramType.clear();
        for (EpgProgramType item : listEpgProgramType) {
            mEpgProgramType.add(item);
        }
    }

    public void updateEventAction(String eventAction){
        mEventAction = eventAction;
    }

    public String GetEventAction(){
        return mEventAction;
    }

    // latitude, longitude
    public static void setLocation(double latitude, double longitude){
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public static double getLatitude(){
        return mLatitude;
    }

    public static double getLongitude(){
        return mLongitude;
    }

    public static synchronized boolean getNeedToRefreshRecommendBar(){return need_refresh_recommend_bar;}
    public static synchronized void setNeedToRefreshRecommendBar(boolean need_refresh){ need_refresh_recommend_bar = need_refresh;}

    //favorite
    public static synchronized int getMoveFavoriteCardState(){return move_favorite_card_state;}
    public static synchronized void setMoveFavoriteCardState(int val){ move_favorite_card_state = val;}
    //favorite
    public static synchronized int getToggleFavoriteCardState(){return toggle_favorite_card_state;}
    public static synchronized void setToggleFavoriteCardState(int val){ toggle_favorite_card_state = val;}
    //favorite
    public static synchronized int getPlayFromCatagory(){return play_from_catagory;}
    public static synchronized void setPlayFromCatagory(int val){ play_from_catagory = val;}

    public static synchronized List<Long> getFavData(){return mFavData;}
    /**
     * The stored ids keep their saved order. Ids are added to the list already held, not put in
     * its place, so calling this twice duplicates entries.
     */
    public static synchronized void readFavDataFromPref(){
        // Stored as a Long array. A missing key yields the null default and leaves the list
        // unchanged.
        Long[] fav_channels = PowerPreference.getDefaultFile().getObject("favorite_channels",Long[].class,null);
        if(null != fav_channels){
            for(int i =0;i<fav_channels.length;i++){
                mFavData.add(fav_channels[i].longValue());
            }
        }
    }
    /**
     * Writes the whole list rather than a change, so after each mutator the stored order matches
     * memory.
     */
    public static synchronized void saveFavDataToPref(){
        if(null != mFavData) {
            PowerPreference.getDefaultFile().put("favorite_channels",mFavData);
        }
    }
    public static synchronized void clearAllChFav(){
        if(null != mFavData) {
            mFavData.clear();
            // Stores the now-empty list instead of removing the key, so a later read adds nothing.
            PowerPreference.getDefaultFile().put("favorite_channels",mFavData);
        }
    }


    public static synchronized void addChToFavData(long channel_id){
        // Inserting at 0 shifts the existing ids right: [5, 7] plus 9 becomes [9, 5, 7]. An id
        // already present is added again.
        mFavData.add(0,channel_id);
        saveFavDataToPref();
    }

    public static synchronized void swapFavData(int idx1, int idx2){
        // Collections.swap throws IndexOutOfBoundsException for an index outside 0..size-1, and
        // then nothing is saved.
        Collections.swap(mFavData,idx1,idx2);
        saveFavDataToPref();
    }
    public static synchronized void addChToFavData(int idx,long channel_id){
        // idx may run from 0 to size inclusive; idx equal to size appends.
        mFavData.add(idx,channel_id);
        saveFavDataToPref();
    }

    public static synchronized void removeChFromFavData(long channel_id){
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // copy of the id: [3, 8, 3] without 3 leaves [8]. The list is saved even when nothing
        // matched.
        Iterator<Long> iterator = mFavData.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().longValue() == channel_id) {
                iterator.remove();
            }
        }
        saveFavDataToPref();
    }

    public static synchronized boolean isHasFavChannel(){return mFavData.size() > 0;}
    public static synchronized boolean isChInFavData(long loId){
        for(Long id:mFavData){
            if(id.longValue() == loId) return true;
        }
        return  false;
    }
    public static synchronized void showFavData() {
        int cnt = 0;
        String log = "";
        for(Long id:mFavData){
            log = log + id.longValue() + " ";
            cnt++;
        }
        Log.d("DEBUG_FAV",String.format("Fav(%d): %s",cnt,log));
    }

    public static synchronized void addChToRecData(long channel_id){
        mRecData.add(channel_id);
    }

    public static synchronized void removeChFromRecData(long channel_id){
        Iterator<Long> iterator = mRecData.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().longValue() == channel_id) {
                iterator.remove();
            }
        }
    }
    /**
     * Treats the list as a ring, where the entry before index 0 is the last one. For [4, 6, 9],
     * prev of 4 is 9 and prev of 6 is 4. Only the first match counts. An absent id or an empty
     * list gives -1.
     */
    public static synchronized long getPrevChFromRecData(long channel_id){
        for(int i=0;i<mRecData.size();i++){
            if(mRecData.get(i).longValue() == channel_id) {
                if(i>0) return mRecData.get((i-1)%mRecData.size()).longValue();
                else return mRecData.get(mRecData.size()-1).longValue();
            }
        }
        return -1;
    }
    public static synchronized long getNextChFromRecData(long channel_id){
        for(int i=0;i<mRecData.size();i++){
            if(mRecData.get(i).longValue() == channel_id) {
                // The modulo wraps the last index to 0: for [4, 6, 9], next of 9 is 4. A
                // single-entry list returns the same id.
                return mRecData.get((i+1)%mRecData.size()).longValue();
            }
        }
        return -1;
    }

    public static synchronized void clearAllChRec(){
        if(null != mRecData) {
            mRecData.clear();
        }
    }
    public static synchronized boolean isChInRecData(long loId){
        for(Long id:mRecData){
            if(id.longValue() == loId) return true;
        }
        return  false;
    }
    public static synchronized void showRecData() {
        int cnt = 0;
        String log = "";
        for(Long id:mRecData){
            log = log + id.longValue() + " ";
            cnt++;
        }
        Log.d("DEBUG_REC",String.format("Rec(%d): %s",cnt,log));
    }



    // calculate dp to pixels
    public static synchronized int paddinginDp(int dp)
    {
        final float scale = getMainContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating. For
        // example, 10 dp at density 1.75 gives 17.5 + 0.5 = 18.0, so 18, and at density 1.5 it
        // gives 15.5, so 15.
        int padding = (int) (dp * scale + 0.5f);
        return padding;

    }

    public static synchronized String getAppVersionString(){
        PackageInfo pInfo = null;
        try {
            pInfo = MainApplication.getContext().getPackageManager().getPackageInfo(MainApplication.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static synchronized boolean isNetworkOnline() {
        Context context = MainApplication.getMainContext();
        boolean status = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Status stays false when no capabilities come back or an exception is thrown.
            // VALIDATED means the system confirmed internet access over the active network, not
            // just a connected link.
            NetworkCapabilities netCap = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (null != netCap && netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                status= true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because static helpers such as paddinginDp, isNetworkOnline and
        // getAppVersionString resolve their context through it.
        mContext = this;
        mTimeOffset = 0;
        mIsPlayerStarted = false;
        mLongitude = 0;
        mLatitude = 0;

        // Obtain the GoogleAnalytics instance; the tracker is created lazily.
        sAnalytics = GoogleAnalytics.getInstance(this);

        mChMainAppPlaylist = new Playlist();
        // Created here so that setEpgProgramType has a list to clear and fill.
        mEpgProgramType = new ArrayList<EpgProgramType>();

        // The static list is empty at process start, so this single load adds each stored id once.
        readFavDataFromPref();
        showFavData();

    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public static synchronized Context getContext() {
        return mContext;
    }

    public static MainApplication getMainContext(){
        return mContext;
    }

    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            // Built once from the global_tracker XML resource and reused on later calls.
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }
    @Override
    public TvInputManagerHelper getTvInputManagerHelper() {
        // No helper is provided; callers receive null.
        return null;
    }

    @Override
    public ProgramDataManager getProgramDataManager() {
        if (mProgramDataManager == null) {
            // start() runs once, right after construction; later calls return the same started
            // instance.
            mProgramDataManager = new ProgramDataManager(this);
            mProgramDataManager.start();
        }
        return mProgramDataManager;
    }

    public void SetMainAppActivity(MainAppActivity activity)
    {
        mMainActivity = activity;
    }
    public synchronized MainAppActivity getMainAppActivity()
    {
        return mMainActivity;
    }

    public synchronized Map<Long, List<Card>> GetProgramGuidCardList() {
        return mMainAppListCardMap;
    }

    public synchronized Playlist GetMainAppPlayList()
    {
        return mChMainAppPlaylist;
    }

    @Override
    public ChannelDataManager getChannelDataManager() {
        if (mChannelDataManager == null) {
            mChannelDataManager = new ChannelDataManager(this, null);
            mChannelDataManager.start();
        }
        return mChannelDataManager;
    }

    public void handleInputCountChanged() {
        // All flags are false, so only the UNHIDE feature can skip the query.
        handleInputCountChanged(false, false, false);
    }

    public synchronized void handleInputCountChanged(boolean tunerDisabled, boolean externalDisabled,
                                                     boolean hasInputBlock) {

        TvInputManager mTvInputManager = (TvInputManager) getSystemService(Context.TV_INPUT_SERVICE);

        // The input list is requested unless both tuner and external inputs are disabled, or the
        // UNHIDE feature is enabled for this context.
        if (!((tunerDisabled && externalDisabled) || (Features.UNHIDE.isEnabled(this)))) {
            mTvInputManager.getTvInputList();
        }
    }

    // Firebase Manager singleton
    public static synchronized FirebaseManager getFirebaseManager(){return FirebaseManager.getInstance();};

    // Toast Manager singleton
    public static synchronized ToastManager getToastManager(){return ToastManager.getInstance();};

    // Utils singleton
    public static synchronized Utils getUtils(){return Utils.getInstance();};
}
