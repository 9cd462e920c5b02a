/*
 * Shows catch-up video rows supplied by the host activity in a Leanback rows fragment, and only
 * plays a catch-up card once its availability is known. onCreate shows a spinner and polls the
 * host through CatchUpRowFragmentListener once a second until the host reports ready, then
 * installs the host's adapter. A click on a catch-up card either acts on the flag the card already
 * holds or, if the card has not been checked yet, starts FetchDigialLifeService with values parsed
 * from the card URL and waits. The answer arrives through StartVideoOrWating, or OnBackPress ends
 * the wait after five seconds. The Handler, the spinner fragment and checking_video are shared
 * between these paths.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackVdoActivity;
import net.evvotec.app.tvapp.tvleanback.ui.activity.TvPlaybackActivity;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;

public class CatchUpRowFragment extends RowsSupportFragment {

    private final String TAG="CatchUpRowFragment";

    private ArrayObjectAdapter mRowsAdapter;
    private Playlist mPlaylist;

    private SpinnerFragment mSpinnerFragment;

    /**
     * Main-thread handler created in onCreate; it runs both the one-second poll and the
     * five-second availability timeout, and onDestroy clears both.
     */
    private Handler handler;
    private Runnable pollCatchUpRunnable,CheckAvaiFlagRunnable;
    /**
     * Counts polls that found the catch-up data not ready; it only spaces out the progress toast
     * and wraps back to 0 after passing 100.
     */
    private int CatchUpRetryCount;
    private Tracker mTracker;
    private CatchUpRowFragmentListener mCatchUpRowFragmentListener;
    Thread  TvThread;
    /**
     * Video of the card whose availability check is pending; a click sets it before the service is
     * started, and StartVideoOrWating reads it, so that method relies on such a click having set
     * it.
     */
    Video checking_video;

    public CatchUpRowFragment(){
        Log.d(TAG," started");

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a screen view under TAG with the application's analytics tracker.
        mTracker = ((MainApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The spinner covers main_frame until loadData finds the data ready; the same instance is
        // added again while an availability check is pending.
        mSpinnerFragment = new SpinnerFragment();
        getFragmentManager().beginTransaction().add(R.id.main_frame, mSpinnerFragment).commitAllowingStateLoss();


        setupAdapter();
        handler=new Handler();
        // Re-runs loadData each second while the host is not ready; the activity check skips the
        // load when the fragment has no activity.
        pollCatchUpRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("AJ_DEBUG","CatchUpRowFragment :: updatePlayerRunnable");
                if (getActivity() != null) {
                    loadData();
                }
            }
        };

        // Timeout for an availability check: removes the spinner and the pending callback without
        // starting playback.
        CheckAvaiFlagRunnable = new Runnable() {
            @Override
            public void run() {
                OnBackPress();
            }
        };



        CatchUpRetryCount=0;

        // The cast throws ClassCastException unless the host activity implements
        // CatchUpRowFragmentListener; it must be set before loadData below, which calls the
        // listener at once.
        mCatchUpRowFragmentListener = (CatchUpRowFragmentListener) getActivity();

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any pending poll and timeout so neither runs after the fragment is destroyed.
        handler.removeCallbacks(pollCatchUpRunnable);
        handler.removeCallbacks(CheckAvaiFlagRunnable);
        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
    }

    private  String getData(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    private Cursor GetChannels(){

        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor sCursor=resolver.query(VideoContract.VideoEntry.CONTENT_URI, null, null, null, null);

        if (sCursor == null) {
            throw new IllegalArgumentException("CatchUpRowFragment: Invalid Video Cusor  ");
        }

        return sCursor;
    }

    @Override
    public void setExpand(boolean expand) {
        // Ignores the argument, so the rows always stay expanded.
        super.setExpand(true);
    }

    private void setupUi() {

    }

    private void setupAdapter() {

        // Only a VideoCard of type LOOX_DLTV_CATCHUP_CARD leads anywhere; another VideoCard type
        // only logs, and other cards do nothing.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                  Card card = (Card) item;
                  if (card instanceof VideoCard) {
                      VideoCard videoCard = (VideoCard) card;
                      // Copies the card's fields into a Video that is passed to the player as the
                      // Video extra.
                      Video video = new Video.VideoBuilder()
                              .id(videoCard.getId())
                              .title(videoCard.getTitle())
                              .category(videoCard.getExtraText())
                              .description(videoCard.getDescription())
                              .videoUrl(videoCard.getVideoSource())
                              .bgImageUrl(videoCard.getBackground())
                              .cardImageUrl(videoCard.getImageUrl())
                              .studio(videoCard.getStudio())
                              .build();
                      if(videoCard.getType() == Card.Type.LOOX_DLTV_CATCHUP_CARD) {

                          Intent intent;
                          // Live channel URIs from the Android TV provider open
                          // TvPlaybackActivity; any other URL opens PlaybackVdoActivity.
                          if(video.videoUrl.contains("content://android.media.tv/channel/")){
                              intent = new Intent(MainApplication.getContext(), TvPlaybackActivity.class);
                          }else {
                              intent = new Intent(MainApplication.getContext(), PlaybackVdoActivity.class);
                          }
                          intent.putExtra("Video", video);
                          // The cast needs the host playlist's list to be an ArrayList at runtime;
                          // this intent is used only when the card already holds a flag.
                          intent.putParcelableArrayListExtra("playlist", (ArrayList<? extends Parcelable>) mCatchUpRowFragmentListener.GetPlayList().getPlayList());
                          // 0 means the card has not been checked, so the server is asked and the
                          // click waits; otherwise the stored flag decides: 1 plays, 0 shows the
                          // damaged-video toast, and any other value does nothing.
                          if(card.getAvailableChecked() == 0){

                              // A copy kept in the field, because the local video is gone once the
                              // listener returns; StartVideoOrWating builds its intent from it.
                              checking_video = new Video.VideoBuilder()
                                      .id(videoCard.getId())
                                      .title(videoCard.getTitle())
                                      .category(videoCard.getExtraText())
                                      .description(videoCard.getDescription())
                                      .videoUrl(videoCard.getVideoSource())
                                      .bgImageUrl(videoCard.getBackground())
                                      .cardImageUrl(videoCard.getImageUrl())
                                      .studio(videoCard.getStudio())
                                      .build();

                              CheckAvaiableFlagNow(videoCard.getVideoSource());

                              // Give up waiting for the availability result after 5 seconds
                              handler.postDelayed(CheckAvaiFlagRunnable,5000);

                          }else {

                              if (card.getAvailableFlag() == 0) {
                                  MainApplication.getToastManager().show(R.string.toast_message_video_damage);
                              } else if (card.getAvailableFlag() == 1) {
                                  startActivity(intent);
                              }
                          }
                      }else{

                          Log.d(TAG,"onItemClicked: invalid catchup video");
                      }
                  }

            }
        });
    }

    /**
     * Timeout path run by CheckAvaiFlagRunnable: removes the spinner but leaves checking_video
     * set, so a StartVideoOrWating call that comes later can still start playback.
     */
    public void OnBackPress() {
        handler.removeCallbacks(CheckAvaiFlagRunnable);
        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();

    }

    /**
     * Takes the availability result for checking_video: 1 starts the same player the click would
     * have chosen, with the host playlist, and any other value shows the damaged-video toast. The
     * timeout is cancelled first so OnBackPress does not run afterwards.
     */
    public void StartVideoOrWating(int result){
        Log.d(TAG,"CatchUpRowFragment :: StartVideoOrWating result["+result+"]");
        handler.removeCallbacks(CheckAvaiFlagRunnable);
        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        if(result == 1) {
            Intent intent;
            if(checking_video.videoUrl.contains("content://android.media.tv/channel/")){
                intent = new Intent(MainApplication.getContext(), TvPlaybackActivity.class);
            }else {
                intent = new Intent(MainApplication.getContext(), PlaybackVdoActivity.class);
            }
            intent.putExtra("Video", checking_video);
            intent.putParcelableArrayListExtra("playlist", (ArrayList<? extends Parcelable>) mCatchUpRowFragmentListener.GetPlayList().getPlayList());
            startActivity(intent);
        }else{

            MainApplication.getToastManager().show(R.string.toast_message_video_damage);
        }
    }

    /**
     * Command name placed first in the WebServiceOption list sent to FetchDigialLifeService.
     */
    public static final class CheckAvaiableFlag {
        public static final String CHECK_AVAIABLE_FLAG_NOW = "check_avaiable_flag_now";
    }

    /**
     * Parses the catch-up URL and asks FetchDigialLifeService to check it; a null URL does
     * nothing.
     */
    public void CheckAvaiableFlagNow(String video_source_url){
        String stop = "";
        String start = "";
        String channel_id = "";
        String IP = "";
        if(video_source_url != null) {
            try {
                // Pull start, stop, channel and host prefix out of the catch-up URL
                String[] tmp = video_source_url.toString().split("start=");
                String[] tmpstop = video_source_url.toString().split("stop=");

                // For a URL shaped H/digitallife/...start=S&stop=T&channel=C this gives start S,
                // stop T, channel_id C and IP H. A URL without start=, stop= or &channel= fails an
                // index and returns before any request is sent, while the click's five-second
                // timeout still runs.
                String[] pbtmp = tmp[0].split("/digitallife/");
                tmp = tmp[1].split("&stop");
                tmpstop = tmpstop[1].split("&channel=");
                start += tmp[0];
                stop += tmpstop[0];
                channel_id += tmpstop[1];
                IP += pbtmp[0];
            }catch (ArrayIndexOutOfBoundsException e){
                Log.d(TAG,"CatchUpRowFragment :: CheckAvaiableFlagNow :: ArrayIndexOutOfBoundsException["+e.toString()+"]");
                return;
            }
            ArrayList<String> url = new ArrayList<String>();
            url.add(CheckAvaiableFlag.CHECK_AVAIABLE_FLAG_NOW);
            // The second entry packs the four values, separated by commas, in the order start,
            // stop, channel, host.
            url.add(start+","+stop+","+channel_id+","+IP);
            Intent intent = new Intent(MainApplication.getContext(), FetchDigialLifeService.class);
            intent.putStringArrayListExtra("WebServiceOption", url);
            MainApplication.getContext().startService(intent);
            // The spinner is added only once the request has been sent, and only if a check still
            // pending has not added it already. Either StartVideoOrWating or the 5 second timeout in
            // OnBackPress removes it.
            if (!mSpinnerFragment.isAdded())
                getFragmentManager().beginTransaction().add(R.id.main_frame, mSpinnerFragment).commitAllowingStateLoss();
        }


    }

    private Row NewCatchUpRow(CardRow cardRow,List<Card>  lst) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(MainApplication.getContext()));
        for (Card card : lst) {
            listRowAdapter.add(card);
        }
        HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
        return new CardListRow(headerItem, listRowAdapter, cardRow);
    }

    private void CatchupNofify(){
        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
        Log.d(TAG,"onProgressUpdate");
    }

    /**
     * Runs once from onCreate and then from each poll, rescheduling itself until the host reports
     * CatchUpReady() == 1; then it shows the host adapter and removes the spinner.
     */
    private void loadData() {

        Log.d(TAG, "AJ_DEBUG :: Catch-UP is Updating Please Wait ["+CatchUpRetryCount+"] CatchUpReady["+mCatchUpRowFragmentListener.CatchUpReady()+"]");

        if(mCatchUpRowFragmentListener.CatchUpReady() == 1 ){

            setAdapter(mCatchUpRowFragmentListener.GetCatchUp() );
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();

        }else{

            // Toasts on the first pass and on every tenth retry. Counts 0, 10 and so on up to 100
            // toast; after 100 the count goes to 101, resets to 0, and the next pass toasts again.
            if(  CatchUpRetryCount % 10 == 0 || CatchUpRetryCount ==0) {
                MainApplication.getToastManager().show(R.string.toast_message_channel_updating);
            }
            // Poll again until the catch-up data is ready
            handler.postDelayed(pollCatchUpRunnable,1000);
            CatchUpRetryCount++;
            if(CatchUpRetryCount >100){
                CatchUpRetryCount = 0;
            }

        }



    }
    /**
     * Contract for the host activity: CatchUpReady returns 1 once GetCatchUp can be shown as the
     * rows adapter, and GetPlayList supplies the playlist sent with each playback intent.
     */
    public interface CatchUpRowFragmentListener {
        int CatchUpReady();
        ArrayObjectAdapter GetCatchUp();
        Playlist GetPlayList();

    }
}
