/*
 * Shows live TV channels as Leanback rows: an optional favorites row, one row per EPG program
 * type, and an all-channels row. On resume and on ReloadChannel, the fragment shows a spinner,
 * installs an empty rows adapter, and starts a LoaderManagerHelper load. When the load succeeds,
 * the callback sorts the channel cards and rebuilds every row. It also refills the Playlist shared
 * with MainApplication, restores the previous selection, removes the spinner and hands the
 * playlist to the host activity. The host activity has to implement
 * LiveChannelBarRowFragmentListener, because onCreate casts it to that type.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.data.LoaderManagerHelper;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.models.LiveSponsorChannel;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.presenter.ShadowRowPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/**
 * Every row in mRowsAdapter is built by LiveChannelRowNew, which lets refresh_silence cast each
 * row and its item adapter without checks.
 */
public class LiveChannelBarRowFragment extends RowsSupportFragment {
    private static final String TAG = LiveChannelBarRowFragment.class.getCanonicalName();

    private Tracker mTracker;
    /**
     * This is the application's main playlist, not a copy made here; each successful load clears
     * it and refills it in place.
     */
    private Playlist mPlaylist;
    /**
     * A single spinner instance is reused for the fragment's whole life. It is added before each
     * load and removed on success, when loadData cannot run, and in onDestroy.
     */
    private SpinnerFragment mSpinnerFragment;
    private ArrayObjectAdapter mRowsAdapter;
    private LiveChannelBarRowFragmentListener mLiveChannelBarRowFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The cast fails with a ClassCastException if the hosting activity does not implement
        // LiveChannelBarRowFragmentListener.
        mLiveChannelBarRowFragmentListener = (LiveChannelBarRowFragmentListener) getActivity();

        MainApplication application = ((MainApplication) getActivity().getApplication());
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The playlist is fetched once here; loadData only ever mutates this same object.
        mPlaylist = application.GetMainAppPlayList();
        mSpinnerFragment = new SpinnerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Rows are rebuilt on every resume, not only on first start, so channel and favorite
        // changes show up when the user returns to this screen.
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // The spinner is placed in R.id.main_frame before the adapter is installed, so it covers
        // the empty rows until onSuccess removes it.
        if (mSpinnerFragment != null)
            getFragmentManager().beginTransaction().add(R.id.main_frame, mSpinnerFragment).commitAllowingStateLoss();
        setupAdapter();
    }

    /**
     * Replaces the rows adapter with a fresh empty one and then starts a new load, so the old rows
     * vanish behind the spinner until onSuccess rebuilds them.
     */
    public void ReloadChannel(){
        Log.d(TAG,"N_DEBUG: ReloadChannel");
        if (mSpinnerFragment != null)
            getFragmentManager().beginTransaction().add(R.id.main_frame, mSpinnerFragment).commitAllowingStateLoss();
        setupAdapter();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mSpinnerFragment != null)
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
    }

    @Override
    public void setExpand(boolean expand) {
        // The argument is ignored and true is always passed up, so the rows stay in expanded mode
        // whatever the caller asks for.
        super.setExpand(true);
    }


    private void setupAdapter() {

        ShadowRowPresenterSelector selector = new ShadowRowPresenterSelector();
        // A new adapter replaces any earlier one, so rows from a previous load are dropped rather
        // than merged.
        mRowsAdapter = new ArrayObjectAdapter(selector);

        setAdapter(mRowsAdapter);

        // Clicks are routed to the listener held by the main activity, so this fragment handles no
        // item clicks itself.
        setOnItemViewClickedListener(MainApplication.getMainContext().getMainAppActivity().mItemViewClickedListener);
    }

    /**
     * Cards are added in list order. The CardRow is kept on the returned CardListRow next to its
     * header title.
     */
    private Row LiveChannelRowNew(CardRow _cardRow, List<Card> _cl ){

        CardPresenterSelector cardPresenter = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

        for (Card item : _cl) {
            listRowAdapter.add(item);
        }

        final HeaderItem headerItem = new HeaderItem(_cardRow.getTitle());
        return new CardListRow(headerItem, listRowAdapter, _cardRow);
    }

    /**
     * Orders channels in two passes. The first pass builds a fixed name priority. The second pass
     * is a stable selection sort on the parsed display number, so the priority order only decides
     * ties and where cards without a number end up.
     */
    private List<Card> SortVideoCardsByNbtcList(List<Card> _vclist)
    {
        List<String> NBTC_list = new ArrayList<>();
        NBTC_list.add("TV5 HD1");
        NBTC_list.add("NBT");
        NBTC_list.add("TPBS HD");
        NBTC_list.add("Parliament");
        NBTC_list.add("3 Family");
        NBTC_list.add("MCOT Family");
        NBTC_list.add("TNN 24");
        NBTC_list.add("NEW 18");
        NBTC_list.add("VOICE TV");
        NBTC_list.add("NATION TV");
        NBTC_list.add("Workpoint TV");
        NBTC_list.add("True4U");
        NBTC_list.add("GMM Channel");
        NBTC_list.add("CH 8");
        NBTC_list.add("3 SD");
        NBTC_list.add("Mono 29");
        NBTC_list.add("MCOT HD");
        NBTC_list.add("ONE HD");
        NBTC_list.add("Thairath TV");
        NBTC_list.add("3 HD");
        NBTC_list.add("Amarin TV");
        NBTC_list.add("BBTV CH7");

        List<Card>  res_card_list = new ArrayList<>();
        List<Card>  _clist = new ArrayList<>(_vclist);
        // For each name in order, only the first remaining card whose title contains it is moved,
        // using a substring match. A title such as "TV5 HD1 Extra" still matches "TV5 HD1".
        // Unmatched cards are appended afterwards in their loader order.
        for(String N_title : NBTC_list)
        {
            for( int i =0; i <  _clist.size(); i++)
            {
                if((_clist.get(i).getTitle()).contains(N_title))
                {
                    res_card_list.add(_clist.get(i));
                    _clist.remove(i);
                    break;
                }

            }
        }
        res_card_list.addAll(_clist);
        // _clist is emptied so it can be reused as the output list of the numeric sort.
        _clist.clear();

        //Sort by CH_no
        int count = res_card_list.size();
        for (int n = 0; n < count; n++)
        {
            // max_card actually holds the card with the lowest parsed display number seen so far.
            // The strict less-than keeps the earliest card on ties, so display numbers "5","2","2"
            // come out as the first "2", the second "2", then "5".
            Card max_card = null;
            for (Card c : res_card_list) {
                if(max_card != null) {
                    if (c != null & c.getChannelDisplayNo() != null && max_card.getChannelDisplayNo() != null
                            && MainApplication.getUtils().tryIntParse(c.getChannelDisplayNo()) < MainApplication.getUtils().tryIntParse(max_card.getChannelDisplayNo())) {
                        max_card = c;
                    }
                }
                else
                {
                    // The first card scanned is taken as the starting candidate even if its
                    // display number is null. Such a card stays selected, because the null checks
                    // above skip every comparison with it.
                    max_card = c;
                }
            }
            // Each round moves exactly one card from res_card_list to _clist, so after count
            // rounds all cards are moved.
            if(max_card != null ) {
                _clist.add(max_card);
                res_card_list.remove(max_card);
            }
        }
        return  _clist;
    }

    private void loadData() {
        Log.d(TAG, "loadData");
        // The callback needs the activity for resources and the loader manager. Without it, only
        // the spinner is taken down.
        if( isAdded() && getActivity() != null )
        {
            LoaderManagerHelper loaderHelper = new LoaderManagerHelper(getActivity(), LoaderManager.getInstance(getActivity()), new LoaderManagerHelper.LoaderManagerHelperListener() {
                @Override
                public void onSuccess(List<Card> result) {
                    // The load can finish after the fragment has left its activity; row building
                    // is then skipped.
                    if( getActivity() == null || getActivity().getResources() == null )
                        return;

                    List<EpgProgramType> epgProgramType = MainApplication.getEpgProgramType();

                    // catcount ends as the index where the all-channels row is inserted, after the
                    // favorites, type 99 and type 32 rows. chcount is the 1-based position of a
                    // channel in the unsorted loader result.
                    int catcount = 0;
                    int chcount = 0;

                    // The selected row and item are read before the rows are cleared, so
                    // highlightCurrentPosition can restore them afterwards. A negative position,
                    // meaning nothing is selected, becomes row 0.
                    int catIndex = getSelectedPosition();
                    if( catIndex < 0 )
                        catIndex = 0;
                    ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) getRowViewHolder(catIndex);
                    int channelIndex = 0;
                    if( viewHolder != null )
                        channelIndex = viewHolder.getSelectedPosition();

                    mPlaylist.clear();
                    mRowsAdapter.clear();

                    MainApplication.clearAllChRec();

                    CardRow categoryrow = new CardRow();
                    List<Card> childlist = new ArrayList<>();
                    categoryrow.setTitle(getActivity().getResources().getString(R.string.main_category_live_all));
                    categoryrow.setType(0);

                    // The all-channels row, the playlist and the activity's channel list all use
                    // this sorted order. The category rows below use the raw loader order.
                    List<Card> vcl = SortVideoCardsByNbtcList(result);

                    MainApplication.getMainContext().getMainAppActivity().setListAllChannelCard(vcl);

                    String buffer = "";

                    for (Card vc : result) {
                        buffer += vc.getId() + " ";
                    }

                    for (Card vc : vcl) {
                        // Each card is converted with its favorite flag looked up by id, so the
                        // all-channels row can mark favorites.
                        VideoCard videoCard = Utils.CardToVideoCard(vc,MainApplication.isChInFavData(vc.getId()), false);

                        String[] pt_list = videoCard.getProgramType().split(",");

                        Utils.AdMobInject(childlist, videoCard.getId(), 99);
                        childlist.add(videoCard);

                        // Playlist entries follow the same sorted order as the channel cards in
                        // the all-channels row.
                        mPlaylist.add(MainApplication.getUtils().ConvertTo(videoCard));
                    }


                    /**
                     * Inject favorite category
                     */
                    List<Card> fcl = new ArrayList<>();
                    List<Long> channelIDList = MainApplication.getFavData();

                    if (channelIDList != null && channelIDList.size() > 0) {
                        // Favorites appear in the order of the stored ids, not channel order.
                        // Non-positive ids are ignored, and an id that appears twice yields two
                        // cards.
                        for (long id : channelIDList) {
                            if( id > 0 ) {
                                for (Card ch : vcl) {
                                    if (ch.getId() == id) {
                                        fcl.add(Utils.CardToVideoCard(ch,true,true));
                                    }
                                }
                            }
                        }

                        if (fcl.size() > 0) {
                            //Inject bannerAD to fcl top.
                            fcl.add(0, new ADCard(0));

                            CardRow favCardRow = new CardRow();
                            favCardRow.setTitle(getActivity().getResources().getString(R.string.main_category_live_fav));
                            favCardRow.setType(0);
                            //next row index of favorite
                            catcount += 1;
                            // Inserted at index 0 while the adapter is still empty, so favorites
                            // come first and category rows are appended after it.
                            mRowsAdapter.add(0, LiveChannelRowNew(favCardRow,fcl));
                        }
                    }

                    /**
                     * move program type 32 to first after favorite
                     */
                    for (EpgProgramType cat : epgProgramType) {
                        if (cat.program_type_id != null) {
                            if (cat.program_type_id.equals("32")) {
                                // Breaking right after the remove and add keeps the for-each from
                                // continuing over a list it has just changed.
                                epgProgramType.remove(cat);
                                epgProgramType.add(0, cat);
                                //next row index after move to first position
                                catcount += 1;
                                break;
                            }
                        }
                    }


                    /**
                     * move program type 99 to first
                     */
                    for (EpgProgramType cat : epgProgramType) {
                        if (cat.program_type_id != null ) {
                            if (cat.program_type_id.equals("99")) {
                                epgProgramType.remove(cat);
                                // Moving 99 to the front after 32 leaves the order 99, 32, then
                                // the other types. With favorites present the rows become
                                // favorites(0), 99(1), 32(2), and the all-channels row lands at
                                // index 3.
                                epgProgramType.add(0, cat);
                                //next row index after move to first position
                                catcount += 1;
                                break;
                            }
                        }
                    }

                    for (EpgProgramType cat : epgProgramType) {

                        CardRow catRow = new CardRow();
                        List<Card> catChildlist = new ArrayList<>();
                        catRow.setTitle(cat.program_type_name);
                        catRow.setType(0);
                        chcount = 0;
                        // Category rows scan the loader result in its own order. Program types are
                        // a comma-separated string matched exactly against the category id.
                        for (Card c : result) {
                            chcount  += 1;
                            VideoCard videoCard = Utils.CardToVideoCard(c,MainApplication.isChInFavData(c.getId()), false);
                            String[] pt_list = videoCard.getProgramType().split(",");
                            for(String pt : pt_list)
                            {
                                if (pt.equals(cat.program_type_id)) {
                                    Utils.AdMobInject(catChildlist,chcount,Integer.parseInt(cat.program_type_id));
                                    catChildlist.add(videoCard);
                                    Log.d(TAG, String.format("[hit=%s][ch=%s][community=%s][progtype=%s][type=%s][pin=%s][order=%s]",
                                            videoCard.getChannelHit(), videoCard.getTitle(), videoCard.getCommunity() ,videoCard.getProgramType(),pt, videoCard.getChannelPin(), videoCard.getChannelOrder()));
                                    // A channel is recorded in the rec data only when the
                                    // category's toString text contains "program_type_id: 99", so
                                    // this step depends on that text format.
                                    if(cat.toString() != null)
                                        if( cat.toString().contains("program_type_id: 99"))
                                            MainApplication.addChToRecData(videoCard.getId());

                                }
                            }
                        }

                        if (!catChildlist.isEmpty()) {

                            /**
                             * Move sponsor channel to top by position
                             */
                            if( cat.program_type_id != null && cat.program_type_id.equals("99") ) {

                                List<LiveSponsorChannel> sponsorChannelList = new ArrayList<>();
                                for (Card child : catChildlist) {
                                    // Only channels whose parsed pin equals 1 are treated as
                                    // sponsors for the type 99 row.
                                    Integer pin = MainApplication.getUtils().tryIntParse(child.getChannelPin());
                                    if (pin == 1) {
                                        LiveSponsorChannel sponsorChannel = new LiveSponsorChannel(child);
                                        sponsorChannelList.add(sponsorChannel);
                                    }
                                }

                                if ( sponsorChannelList.size() > 0) {
                                    // Sponsors are processed in LiveSponsorChannel's natural
                                    // order. A later move can shift a card placed earlier, so this
                                    // order decides which placement holds.
                                    Collections.sort(sponsorChannelList);
                                    for (LiveSponsorChannel sponsorChannel : sponsorChannelList) {
                                        if( sponsorChannel != null && sponsorChannel.getCard() != null ) {

                                            int iSponsorChannelPos = MainApplication.getUtils().tryIntParse(sponsorChannel.getCard().getChannelOrder());

                                            // channel order is 1-based
                                            if( iSponsorChannelPos > 0 && iSponsorChannelPos <= catChildlist.size() ) {
                                                catChildlist.remove(sponsorChannel.getCard());
                                                catChildlist.add(iSponsorChannelPos - 1, sponsorChannel.getCard());
                                            }
                                        }
                                    }

                                }
                            }

                            mRowsAdapter.add(LiveChannelRowNew(catRow,catChildlist));
                        } else if ("32".equals(cat.program_type_id) || "99".equals(cat.program_type_id)) {
                            // a moved type that no channel lists adds no row ahead of all channels
                            catcount -= 1;
                        }
                    }

                    /**
                     *  Add All Channel
                     */
                    mRowsAdapter.add(catcount,LiveChannelRowNew(categoryrow,childlist));

                    MainApplication.showRecData();
                    refresh_silence();
                    // The saved row and item indices are reapplied to the rebuilt rows, which may
                    // hold different content at those positions.
                    highlightCurrentPosition(catIndex,channelIndex);

                    if (mSpinnerFragment != null)
                        getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();

                    // The listener receives the same playlist object that was just refilled above.
                    mLiveChannelBarRowFragmentListener.onUpdatePlayList(mPlaylist);

                }

                // If the saved row index is past the new row count, both indices fall back to 0,
                // i.e. the first item of the first row.
                private void highlightCurrentPosition(final int catIndex,  int channelIndex) {

                    if( mRowsAdapter != null && mRowsAdapter.size() > 0 ) {
                        int i = catIndex;
                        int j = channelIndex;
                        if (catIndex > mRowsAdapter.size() - 1) {
                            i = 0;
                            j = 0;
                        }

                        if (mRowsAdapter.get(i) == null)
                            return;
                        if (i >= 0 && j >= 0) {
                            final int finalCatIndex = i;
                            final int finalChannelIndex = j;
                            // The Handler is bound to the calling thread's Looper. The 100 ms
                            // delay lets the new row views exist before the row and item selection
                            // is applied.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    setSelectedPosition(finalCatIndex, true, new ListRowPresenter.SelectItemViewHolderTask(finalChannelIndex));
                                }
                            }, 100);
                        }
                    }
                }


                // Every row and every non-empty item adapter is marked changed over its full
                // range, so the views rebind.
                private void refresh_silence( ) {

                    mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
                    for (int i=0;i<mRowsAdapter.size();i++) {
                        ListRow row = (ListRow)mRowsAdapter.get(i);
                        ArrayObjectAdapter tmpAdapter = (ArrayObjectAdapter) row.getAdapter();
                        if( tmpAdapter.size() > 0 )
                        {
                            tmpAdapter.notifyArrayItemRangeChanged(0,tmpAdapter.size());
                        }
                    }

                }

                @Override
                public void onReset() {
                    // Nothing is torn down on reset; the rows stay as last built.
                    Log.d(TAG, "onReset");
                }

            });

            // The load is asynchronous; the rows are only built once onSuccess runs.
            loaderHelper.start();
        }
        else
        {
            if (mSpinnerFragment != null)
                getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        }

    }

    /**
     * The host activity implements this to receive the refilled playlist after each successful
     * load.
     */
    public interface LiveChannelBarRowFragmentListener {
        void onUpdatePlayList(Playlist playlist);
    }
}
