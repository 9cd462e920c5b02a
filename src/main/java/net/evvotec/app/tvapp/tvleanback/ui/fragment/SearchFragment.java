/*
 * Runs the leanback search screen for channels. A submitted query, typed or returned by the speech
 * recognizer, goes through loadQuery to LooxTVQuery. LooxTVQuery clears the results, shows a
 * spinner, and fills the results adapter from a local match or, failing that, from an asynchronous
 * remote lookup. mQuery and mQueryCount are shared between the submit path and the remote
 * callbacks, so a late reply can tell whether it still belongs to the newest query. mResultsFound
 * together with the adapter size drives hasResults and the focus handling after a canceled voice
 * search.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SpeechRecognitionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;
import net.evvotec.app.tvapp.tvleanback.utils.DialogFlowInterface;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.DialogFlowResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the channel list by typed or spoken query. Matches are looked up locally by title
 * and description first; if nothing matches, the query is sent to DialogFlow to resolve a
 * channel number.
 */
@SuppressWarnings("WeakerAccess")
public class SearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider {
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final boolean DEBUG = true;
    private static final String TAG = "SearchFragment";

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Request code that onActivityResult matches to recognize the reply from the recognizer
     * activity started by the speech callback.
     */
    private static final int REQUEST_SPEECH = 16;
    /**
     * Set true only once a row of matches is added; the empty no-results row sets it back to
     * false.
     */
    private boolean mResultsFound = false;

    /**
     * Last accepted query; read by both match paths and used as the row title, so it is set before
     * LooxTVQuery runs.
     */
    private String mQuery;
    /**
     * Incremented once per search; each remote callback keeps the value from its own start to
     * compare against.
     */
    private int mQueryCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onActivityCreated");
        setupAdapter();
    }

    /**
     * Needs the activity to exist: it reads the activity's package manager and the main activity's
     * click listener, and registers this fragment as the result provider.
     */
    private void setupAdapter() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(MainApplication.getMainContext().getMainAppActivity().mItemViewClickedListener);

        boolean hasRecordAudioPermission = hasPermission(Manifest.permission.RECORD_AUDIO);
        if (DEBUG) Log.d(TAG, "User is initiating a search. " +
                "Do we have RECORD_AUDIO permission? " + hasRecordAudioPermission);

        // SpeechRecognitionCallback is not required if you have RECORD_AUDIO permission
        // In this case, the default speech recognizer will be triggered automatically
        if (!hasRecordAudioPermission) {
            if (DEBUG) Log.d(TAG, "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");

            // Without the permission, the system recognizer is launched as an activity and its
            // text arrives through onActivityResult under REQUEST_SPEECH.
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        Intent intent = getRecognizerIntent();
                        // Forces Thai as both the recognition language and the language
                        // preference, whatever the device locale.
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th");
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "th");
                        startActivityForResult(intent, REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        } else {
            if (DEBUG) Log.d(TAG, "We DO have RECORD_AUDIO");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies with any other request code are ignored.
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Auto search is enabled, so setting the query triggers
                        // onQueryTextSubmit(String query)
                        setSearchQuery(data, true);
                        break;
                    default:
                        // Canceled or failed speech recognition
                        if (!hasResults()) {
                            if (DEBUG) Log.v(TAG, "Voice search canceled");

                            // Return focus to the speech orb so the search bar is back in a usable state
                            getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        if (DEBUG) Log.i(TAG, String.format("Search text changed: %s", newQuery));
        // Returns true without searching, so results change only on submit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (DEBUG) Log.i(TAG, String.format("Search text submitted: %s", query));

        loadQuery(query);

        return true;
    }

    /**
     * Checks through the hosting activity's package manager, so the fragment has to be attached.
     */
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();

        final PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void loadQuery(String query) {
        // Empty text and the literal nil are dropped without touching the results; a query of only
        // spaces passes and, once spaces are removed, matches every card.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            LooxTVQuery();
        }
    }

    /**
     * Carries the remote lookup's outcome: onResponseOk with a non-empty list of matching cards,
     * onResponseFail for no match, an error code or a network failure.
     */
    private interface SearchDialogFlowPatternListener{
        void onResponseOk(List<Card> responseList);
        void onResponseFail();
    }

    /**
     * Case-insensitive substring test after removing spaces from both strings: the query Ch 3
     * against the title ch3 News becomes ch3 inside ch3news and matches.
     */
    private boolean getStringNormalizeCompared(String srcStr,String dstStr){
        String _srcStr = srcStr.replace(" ","").toLowerCase();
        String _dstStr = dstStr.replace(" ","").toLowerCase();

        return _dstStr.contains(_srcStr);
    }

    /**
     * A positive channelNum selects cards whose display number parses to that value; zero or a
     * negative number switches to matching mQuery against title or description. Matches are
     * converted with CardToVideoCard and kept in list order.
     */
    private List<Card> searchLocalPattern(int channelNum){
        List<Card> _tmp = MainApplication.getMainContext().getMainAppActivity().getListAllChannelCard();
        List<Card> _res = new ArrayList<>();
        for (Card _card: _tmp) {
            boolean isFound = (channelNum > 0) ?
                    (Utils.getInstance().tryIntParse(_card.getChannelDisplayNo())) == channelNum :
                    (getStringNormalizeCompared(mQuery,_card.getTitle())) || (getStringNormalizeCompared(mQuery,_card.getDescription()));
            if(isFound){
                _res.add(Utils.CardToVideoCard(_card, false, false));
            }
        }
        return _res;
    }

    private void searchDialogFlowPattern(final SearchDialogFlowPatternListener cb){
        String url = getResources().getString(R.string.cloud_function_url);
        APIClient apiClient = new APIClient();
        DialogFlowInterface apiService = apiClient.getClient(url).create(DialogFlowInterface.class);
        // Sends the device language, the serial ID, a fresh random UUID for each request and the
        // query; the call runs asynchronously and reports through the callbacks below.
        Call<DialogFlowResponse> call = apiService.askchannelnumber(Locale.getDefault().getLanguage(), FirebaseManager.getInstance().getSerialID(), UUID.randomUUID().toString(), mQuery);
        Log.d(TAG,"Processing on DialogFlow");
        call.enqueue(new Callback<DialogFlowResponse>() {
            @Override
            public void onResponse(Call<DialogFlowResponse> df_call, Response<DialogFlowResponse> response) {
                if (response.isSuccessful()) {
                    DialogFlowResponse dialogFlowResponse = response.body();
                    Log.d(TAG,"DialogFlow:" + dialogFlowResponse.getChannelNumber());
                    // The returned number is matched locally, so a number of 0 or less falls back
                    // to text matching against mQuery.
                    List<Card> _tmp = searchLocalPattern(dialogFlowResponse.getChannelNumber());
                    if(_tmp.size() > 0){
                        if(cb != null){
                            cb.onResponseOk(_tmp);
                        }
                    }else{
                        if(cb != null){
                            cb.onResponseFail();
                        }
                    }

                } else {
                    Log.d(TAG,"DialogFlow fail code: " + response.code());
                    cb.onResponseFail();
                }
            }

            @Override
            public void onFailure(Call<DialogFlowResponse> call, Throwable t) {
                Log.d(TAG, "DialogFlowRequest: Load fail");
                cb.onResponseFail();
            }
        });
    }

    /**
     * Appends rather than replaces; LooxTVQuery clears the adapter before any result is added. The
     * row header shows the query text.
     */
    private void setResultFound(List<Card> res){
        CardRow cardRow = new CardRow();
        cardRow.setTitle(mQuery);
        cardRow.setType(0);
        mRowsAdapter.add(LiveChannelRowNew(cardRow, res));

        mResultsFound = true;
    }

    /**
     * Replaces everything with one empty row whose header carries the no-results message formatted
     * with the query.
     */
    private void setResultNoFound(){
        String title = getString(R.string.no_search_results, mQuery);
        HeaderItem header = new HeaderItem(title);
        mRowsAdapter.clear();
        ListRow listRow = new ListRow(header, new ArrayObjectAdapter());
        mRowsAdapter.add(listRow);

        mResultsFound = false;
    }

    /**
     * Wraps the cards in a CardListRow headed by the CardRow title, with a new presenter selector
     * for each row.
     */
    private Row LiveChannelRowNew(CardRow cardRow, List<Card> cards) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        for (Card card : cards) {
            rowAdapter.add(card);
        }
        HeaderItem header = new HeaderItem(cardRow.getTitle());

        return new CardListRow(header, rowAdapter, cardRow);
    }

    private void LooxTVQuery(){
        // Show a spinner while the search is running
        final SpinnerFragment spinnerFragment = new SpinnerFragment();
        // Only the latest query's reply may change the results.
        final int queryCount = ++mQueryCount;

        // The spinner is removed on every path below: local hit, remote hit, or remote failure,
        // unless the user has left the screen for good before the reply.
        getFragmentManager().beginTransaction().add(R.id.search_fragment, spinnerFragment).commit();

        // Clear the adapter to avoid having duplicate results
        mRowsAdapter.clear();

        // Local text matching comes first; the remote lookup runs only when it returns no cards.
        List<Card> responseList = searchLocalPattern(0);

        if(responseList.size() > 0){
            setResultFound(responseList);

            // On a local hit, the results and the spinner removal both happen within this call.
            getFragmentManager().beginTransaction().remove(spinnerFragment).commit();
        }else{
            searchDialogFlowPattern(new SearchDialogFlowPatternListener() {
                @Override
                public void onResponseOk(List<Card> responseList) {
                    // Stops here once the fragment is no longer added, so no results or
                    // transaction are touched on a detached fragment.
                    if (!isAdded()) return;
                    // Queries A then B make mQueryCount 2; A's reply carries 1, so it leaves the
                    // results alone but still removes its own spinner.
                    if (queryCount == mQueryCount) setResultFound(responseList);
                    // commitAllowingStateLoss because the reply can arrive after the activity
                    // saved its state, when a plain commit would throw.
                    getFragmentManager().beginTransaction().remove(spinnerFragment).commitAllowingStateLoss();
                }

                @Override
                public void onResponseFail() {
                    if (!isAdded()) return;
                    if (queryCount == mQueryCount) setResultNoFound();
                    getFragmentManager().beginTransaction().remove(spinnerFragment).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Needs the fragment's view to exist.
     */
    public void focusOnSearchBar() {
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    @SuppressWarnings("unused")
    public boolean searchBarHasFocus() {
        return getView().findViewById(R.id.lb_search_bar).hasFocus();
    }

    /**
     * Both conditions matter: after setResultNoFound the adapter holds one row but mResultsFound
     * is false, so this returns false.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 && mResultsFound;
    }
}
