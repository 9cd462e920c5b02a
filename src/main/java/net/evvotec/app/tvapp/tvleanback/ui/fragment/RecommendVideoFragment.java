/*
 * Shows live-TV channel cards in Leanback rows and lets the remote reorder favourite channels and
 * toggle them on and off. Each resume builds a fresh rows adapter with click and selection
 * listeners, then loads cards through LoaderManagerHelper. The load result is sorted and copied
 * into a blank row, a favourites row (added only when favourites are stored) and an all-channels
 * row, and the previous selection is restored. Clicking a channel tunes the hosting
 * PlaybackActivity, and clicking an ad card clicks its media view. The public key methods keep
 * move and toggle states in MainApplication, so they need both the key-down and key-up events, and
 * they find rows by comparing with mFavChRow and mAllChRow.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.cards.presenters.CardPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.data.LoaderManagerHelper;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.CardRow;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.presenter.ShadowRowPresenterSelector;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;
import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;
import net.evvotec.app.tvapp.tvleanback.utils.GlobalConfig;
import net.evvotec.app.tvapp.tvleanback.utils.CardListRow;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/**
 * Row layout after a load: index 0 is the empty blank row, index 1 is the favourites row when
 * present, and the all-channels row comes last. Several methods read mRowsAdapter.get(1) as the
 * favourites row and reject row index 0, so they depend on this order.
 */
public class RecommendVideoFragment extends RowsSupportFragment {
    private static final String TAG = RecommendVideoFragment.class.getSimpleName();
    /**
     * Replaced on every resume by setupAdapter and refilled by loadData, so rows from an earlier
     * resume never survive.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * A press counts as long once getRepeatCount() exceeds this value, that is from the fifth
     * auto-repeat key-down onward.
     */
    private static final int KEY_REPEAT_COUNT = 4;

    /**
     * Move-mode states kept in MainApplication. A long center/enter press in the favourites row
     * sets KEY_DOWN, releasing that key sets ON, and OFF returns on an enter/center key-up, on
     * back, on removal of the last favourite, or on resume.
     */
    final static private int MOVE_FAV_CARD_STATE_OFF = 0;
    final static private int MOVE_FAV_CARD_STATE_KEY_DOWN = 1;
    final static private int MOVE_FAV_CARD_STATE_ON = 2;

    /**
     * KEY_DOWN marks that one long DPAD_DOWN press has already toggled a favourite, so further
     * repeats of the same press do nothing until the key is released.
     */
    final static private int TOGGLE_FAV_CARD_STATE_OFF = 0;
    final static private int TOGGLE_FAV_CARD_STATE_KEY_DOWN = 1;

    /**
     * Header ids for the three rows; they match the row indices only while the favourites row is
     * present.
     */
    final static private int DUMMY_ROW_ID = 0;
    final static private int FAV_ROW_ID = 1;
    final static private int ALL_CH_ROW_ID = 2;

    /**
     * Index the selected card had in the favourites row when move mode began; back uses it to
     * return the card there. It is reset to -1 on resume.
     */
    private int fav_current_selected;
    /**
     * Both references are compared by identity with the row under selection. mFavChRow is built on
     * every load even when it is empty and not added, so a later favourite toggle can insert this
     * same object.
     */
    public Row mFavChRow;
    public Row mAllChRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Resuming drops any unfinished move so that loadData, which returns early while a move is
     * active, can rebuild the rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        fav_current_selected = -1;
        MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_OFF);
        // setupAdapter must run first because the load callback clears and fills the mRowsAdapter
        // it creates.
        setupAdapter();
        Log.d(TAG, "Run loadData() onResume");
        loadData();
    }

    private void setupAdapter() {
        // Cleared until the load succeeds, so the selection listener shows no help text for rows
        // from an earlier resume.
        mFavChRow = null;
        mAllChRow = null;
        ShadowRowPresenterSelector rowPresenterSelector = new ShadowRowPresenterSelector();
        mRowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);
        setAdapter(mRowsAdapter);

        // While a move is active, a click does nothing. Otherwise a channel click passes the
        // subscription and playing-limit checks before it tunes.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder,
                                      Row row) {
                //ignore clicks while a favorite card is being moved
                if (MainApplication.getMoveFavoriteCardState() != MOVE_FAV_CARD_STATE_OFF) {
                    return;
                }
                // Check is allow to view
                if (!SubscriptionManager.getInstance().isAllowToView()) {
                    // Does not allow
                    Log.d(TAG, "Not member, need to subscribe");
                    return;
                }
                // common check: exceed video playing time?
                if (SubscriptionManager.getInstance().isExceedPlayingLimit()) {
                    return;
                }

                // Every item placed in these rows by loadData or the key handlers is a VideoCard
                // or an ADCard, both handled below.
                Card card = (Card) item;
                if (card instanceof VideoCard) {
                    // set analytic values
                    ((MainApplication) getActivity().getApplication()).updateEventAction("RecommendVideoFragmentItemClick");

                    final String idChannel = ((VideoCard) card).getIdChannel();

                    //@@play currently selected from which list@@
                    showHelpText("");
                    // The row is matched by identity, so a channel clicked anywhere other than the
                    // favourites row is reported as played from the all-channels category.
                    if (row == mFavChRow) {
                        MainApplication.setPlayFromCatagory(GlobalConfig.CAT_FAV_CH);
                    } else {
                        MainApplication.setPlayFromCatagory(GlobalConfig.CAT_ALL_CH);
                    }
                    ((PlaybackActivity) getActivity()).tuneToChannelIdNo(idChannel, true);
                } else if (card instanceof ADCard) {
                    // The ad's own media view receives the click, posted to the current thread's
                    // looper so it runs after this callback returns. The null checks cover an ad
                    // whose view or media view is not set.
                    final ADCard adCard = (ADCard) card;
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UnifiedNativeAdView videoOrImageAd = adCard.getView();
                            if (videoOrImageAd != null && videoOrImageAd.getMediaView() != null) {
                                videoOrImageAd.getMediaView().performClick();
                            }
                        }
                    });
                }
            }
        });

        //show help when select add fav channel or fav channel
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder,
                                       Row row) {
                // In the favourites row the help text depends on move mode: helptext6 while cards
                // are being moved, helptext5 otherwise.
                if (mFavChRow != null && row == mFavChRow) {
                    if (MainApplication.getMoveFavoriteCardState() == MOVE_FAV_CARD_STATE_ON) {
                        showHelpText(getString(R.string.fav_bar_helptext6));
                    } else {
                        showHelpText(getString(R.string.fav_bar_helptext5));
                    }
                } else if (mAllChRow != null && row == mAllChRow) {
                    showHelpText(getString(R.string.fav_bar_helptext4));
                } else if (row != mAllChRow && row != mFavChRow) {
                    showHelpText("");
                }
            }
        });

    }

    /**
     * Wraps the cards, in list order, in a CardListRow whose header id is the row id and whose
     * title comes from the CardRow.
     */
    private Row LiveChannelRowNew(int id, CardRow cardRow, List<Card> cardList) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        for (Card card : cardList) {
            listRowAdapter.add(card);
        }

        HeaderItem headerItem = new HeaderItem(id, cardRow.getTitle());
        return new CardListRow(headerItem, listRowAdapter, cardRow);
    }

    /**
     * Same as the overload above, with the description also set on the header.
     */
    private Row LiveChannelRowNew(int id, CardRow cardRow, List<Card> cardList, String description) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        for (Card card : cardList) {
            listRowAdapter.add(card);
        }

        HeaderItem headerItem = new HeaderItem(id, cardRow.getTitle());
        headerItem.setDescription(description);
        return new CardListRow(headerItem, listRowAdapter, cardRow);
    }

    /**
     * Builds a new VideoCard from the fields of a source card, so the favourites row and the
     * all-channels row hold separate objects and a favourite flag set on one leaves the other
     * alone. The source must be a VideoCard, otherwise the cast throws.
     */
    private VideoCard CardToVideoCard(Card card, boolean isFav, boolean addFavTitle) {
        VideoCard videoCard = new VideoCard();

        VideoCard cc = (VideoCard) card;
        videoCard.setFavorite(isFav);

        // A channel pin that parses to 1 makes a sponsor card, and any other value makes a plain
        // live card.
        int chanpin = MainApplication.getUtils().tryIntParse(cc.getChannelPin());
        if (chanpin == 1) {
            videoCard.setType(Card.Type.LOOX_LIVE_SPONSOR_CARD);
        } else {
            videoCard.setType(Card.Type.LOOX_LIVE_CARD);
        }

        videoCard.setId(cc.getId());
        videoCard.setChannelPin(cc.getChannelPin());
        videoCard.setChannelDisplayNo(cc.getChannelDisplayNo());
        // The display number prefixes the title, for example display number "5" with title "NBT"
        // gives "5) NBT". Cards copied later from the all-channels row keep this prefix as it is.
        videoCard.setTitle(cc.getChannelDisplayNo() + ") " + cc.getTitle());
        // Each HTML entity is replaced with its character padded by spaces, for example "A&amp;B"
        // becomes "A & B". This throws if the description is null.
        videoCard.setDescription(cc.getDescription().replace("&amp;", " & ").replace("&lt;", " < ").replace("&gt;", " > ").replace("&quot;", " \" ").replace("&apos;", " ' "));
        videoCard.setVideoSource(cc.getVideoSource());
        videoCard.setBackground(cc.getBackground());
        videoCard.setImageUrl(cc.getImageUrl());
        videoCard.setStudio(cc.getStudio());
        videoCard.setIdChannel(cc.getIdChannel());
        videoCard.setCommunity(cc.getCommunity());
        videoCard.setChannelHit(cc.getChannelHit());

        videoCard.setProgramType(cc.getProgramType());
        videoCard.setEpgStart(cc.getEpgStart());
        videoCard.setEpgStop(cc.getEpgStop());
        videoCard.setEpgProgId(cc.getEpgProgId());
        videoCard.setProgramType(cc.getProgramType());
        videoCard.setEpgId(cc.getEpgId());
        // The final id is the numeric channel id, replacing the id copied above. For example
        // idChannel "12" gives id 12, and a non-numeric idChannel throws NumberFormatException.
        videoCard.setId(Integer.parseInt(cc.getIdChannel()));

        return videoCard;
    }

    /**
     * Two passes. The first builds a priority order from fixed titles. The second is a selection
     * sort by display number that keeps the first of equal cards. It returns restCards, which is
     * cleared and reused as the output list.
     */
    private List<Card> SortVideoCardsByNbtcList(List<Card> videoCardList) {
        List<String> sortableTitle = new ArrayList<>();
        // Cards whose title matches one of the strings below are first moved to the front of the list,
        // in the order in which the strings appear.

        sortableTitle.add("TV5 HD1");
        sortableTitle.add("NBT");
        sortableTitle.add("TPBS HD");
        sortableTitle.add("Parliament");
        sortableTitle.add("3 Family");
        sortableTitle.add("MCOT Family");
        sortableTitle.add("TNN 24");
        sortableTitle.add("NEW 18");
        sortableTitle.add("VOICE TV");
        sortableTitle.add("NATION TV");
        sortableTitle.add("Workpoint TV");
        sortableTitle.add("True4U");
        sortableTitle.add("GMM Channel");
        sortableTitle.add("CH 8");
        sortableTitle.add("3 SD");
        sortableTitle.add("Mono 29");
        sortableTitle.add("MCOT HD");
        sortableTitle.add("ONE HD");
        sortableTitle.add("Thairath TV");
        sortableTitle.add("3 HD");
        sortableTitle.add("Amarin TV");
        sortableTitle.add("BBTV CH7");

        List<Card> sortedList = new ArrayList<>();
        // Working copy, so the caller's list is left unchanged.
        List<Card> restCards = new ArrayList<>(videoCardList);

        for (String title : sortableTitle) {
            for (int i = 0; i < restCards.size(); i++) {
                // The match is a substring test, so "3 HD" also matches a longer title that
                // contains it, such as "CH 3 HD". Each string takes at most one card, the first
                // one still left.
                if (restCards.get(i).getTitle().contains(title)) {
                    sortedList.add(restCards.get(i));
                    restCards.remove(i);
                    break;
                }
            }
        }

        // Cards that match no title follow in their original order.
        sortedList.addAll(restCards);
        restCards.clear();

        // then sort by channel display number
        int size = sortedList.size();
        // Each pass moves one card to the output. A card is replaced as minimum only when both it
        // and the current minimum have a display number and its number is strictly smaller. A card
        // without a display number is therefore taken as soon as it is first in the remaining
        // list. For example [A(none), B(3), C(1)] comes out as A, C, B.
        for (int i = 0; i < size; i++) {
            Card minCard = null;
            for (Card card : sortedList) {
                if (minCard == null || (card != null && minCard.getChannelDisplayNo() != null
                        && card != null && card.getChannelDisplayNo() != null
                        && MainApplication.getUtils().tryIntParse(card.getChannelDisplayNo()) < MainApplication.getUtils().tryIntParse(minCard.getChannelDisplayNo()))) {
                    minCard = card;
                }
            }
            if (minCard != null) {
                restCards.add(minCard);
                sortedList.remove(minCard);
            }
        }
        return restCards;
    }

    // shows the help text, hides it when the text is empty
    private void showHelpText(String str) {
        // INVISIBLE keeps the text view's space in the layout. If getActivity() returns null after
        // the fragment is detached, the resulting exception is caught and printed.
        try {
            TextView tv = (TextView) getActivity().findViewById(R.id.favHelpText);
            if (tv != null) {
                if (str == null || str.isEmpty()) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText(str);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies a saved row and card selection after a rebuild.
     */
    private void highlightCurrentPosition(final int r, final int s) {
        int currentSelectedRow = r;
        int currentSelectedItem = s;

        if (mRowsAdapter == null || mRowsAdapter.size() <= 0) {
            return;
        }

        // A row index that no longer exists resets both indices to 0. For example row 2 item 7
        // saved with favourites present becomes row 0 item 0 once only two rows remain.
        if (currentSelectedRow > mRowsAdapter.size() - 1) {
            currentSelectedRow = 0;
            currentSelectedItem = 0;
        }

        if (mRowsAdapter.get(currentSelectedRow) == null) {
            return;
        }

        if (currentSelectedRow >= 0 && currentSelectedItem >= 0) {
            final int selectedRow = currentSelectedRow;
            final int selectedItem = currentSelectedItem;
            // The selection is posted 100 ms later on the current thread's looper rather than
            // applied at once. SelectItemViewHolderTask then selects the card at selectedItem
            // within that row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectedPosition(selectedRow, true, new ListRowPresenter.SelectItemViewHolderTask(selectedItem));
                }
            }, 100);
        }
    }

    /**
     * Reports every row and every card as changed without altering the structure, so all bound
     * views rebind in place. The empty blank row is skipped.
     */
    private void refresh_silence() {
        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
        for (int i = 0; i < mRowsAdapter.size(); i++) {
            // Every row in the adapter is read as a ListRow whose adapter is an
            // ArrayObjectAdapter.
            ArrayObjectAdapter lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(i)).getAdapter();
            if (lrAdapter.size() > 0) {
                lrAdapter.notifyArrayItemRangeChanged(0, lrAdapter.size());
            }
        }
    }

    // load the channel cards and rebuild the rows
    private void loadData() {
        // Each call starts a load, and the listener rebuilds every row from the delivered cards.
        // onReset does nothing.
        new LoaderManagerHelper(getActivity(), LoaderManager.getInstance(getActivity()),
                new LoaderManagerHelper.LoaderManagerHelperListener() {
                    @Override
                    public void onSuccess(List<Card> allCards) {

                        // Results that arrive after the fragment has left its activity are
                        // dropped, because resources and views are needed below.
                        if (getActivity() == null || getActivity().getResources() == null) {
                            return;
                        }

                        //stop data update when channel move loop
                        if (MainApplication.getMoveFavoriteCardState() != MOVE_FAV_CARD_STATE_OFF) {
                            // A rebuild would replace the favourites row in the middle of a move
                            // and lose the unsaved order.
                            return;
                        }

                        // check current position
                        int currentSelectedRow = getSelectedPosition();
                        int currentSelectedItem = 0;

                        if (currentSelectedRow < 0) {
                            currentSelectedRow = 0;
                        }
                        // Null when that row has no bound view, and then the card index stays 0.
                        ListRowPresenter.ViewHolder currentRowViewHolder = (ListRowPresenter.ViewHolder) getRowViewHolder(currentSelectedRow);
                        if (currentRowViewHolder != null) {
                            currentSelectedItem = currentRowViewHolder.getSelectedPosition();
                        }

                        //create row header
                        // for dummy row header
                        CardRow dummyCardRow = new CardRow();
                        // The blank row gets a one-space title and no cards.
                        dummyCardRow.setTitle(" ");
                        dummyCardRow.setType(0);

                        // for favorite channel header
                        CardRow favRowHeader = new CardRow();
                        favRowHeader.setTitle(getActivity().getResources().getString(R.string.main_category_live_fav));
                        favRowHeader.setType(0);

                        // for all channel header
                        CardRow chRowHeader = new CardRow();
                        chRowHeader.setTitle(getActivity().getResources().getString(R.string.main_category_live_all));
                        chRowHeader.setType(0);

                        //clear current adapter
                        mRowsAdapter.clear();

                        List<Card> dummyCardList = new ArrayList<>();
                        List<Card> videoCardAllChList = new ArrayList<>();
                        // The sorted list feeds both the favourites row and the all-channels row.
                        List<Card> videoCardList = SortVideoCardsByNbtcList(allCards);

                        //create new list
                        List<Card> videoCardFavChList = new ArrayList<>();

                        // get favorite data
                        List<Long> favData = MainApplication.getFavData();

                        // Favorite row-stuffs -----
                        if (favData != null && favData.size() > 0) {
                            // Whenever favourites exist, index 0 of the favourites row is an ad
                            // card. That is why the move and toggle code treats index 0 as fixed:
                            // entering move mode needs an index above 0, left stops at 1, and the
                            // id loops start at 1.
                            videoCardFavChList.add(0, new ADCard(0));

                            // The favourites row follows the stored favourite order, not the sort
                            // order. Ids of 0 or less are skipped, an id with no matching card
                            // adds nothing, and a repeated id adds the card twice. If nothing
                            // matches, the row holds only the ad card and is still shown.
                            for (Long aFavData : favData) {
                                long id = aFavData;
                                if (id > 0) {
                                    for (Card card : videoCardList) {
                                        // add favorite card
                                        if (card.getId() == id) {
                                            videoCardFavChList.add(CardToVideoCard(card, true, true));
                                        }
                                    }
                                }
                            }
                        }

                        // For all channels row -----
                        for (Card videoCard : videoCardList) {
                            // Inject ad-card
                            Utils.AdMobInject(videoCardAllChList, videoCard.getId(), 99);

                            // The favourite flag is read from stored data for each channel so the
                            // all-channels row marks favourites. refresh_silence later rebinds all
                            // cards.
                            boolean isFav = MainApplication.isChInFavData(videoCard.getId());
                            videoCardAllChList.add(CardToVideoCard(videoCard, isFav, false));
                        }

                        Log.d(TAG, String.format("create new row card (%d)", videoCardAllChList.size()));

                        // The blank row is always added first, so row 0 is never a channel row,
                        // and the key handlers reject row positions of 0 or less.
                        mRowsAdapter.add(LiveChannelRowNew(DUMMY_ROW_ID, dummyCardRow, dummyCardList));

                        // Built even when empty, because processAllChannelFavoriteToggle
                        // re-inserts this object at index 1 when the first favourite is added.
                        mFavChRow = LiveChannelRowNew(FAV_ROW_ID, favRowHeader, videoCardFavChList);
                        // With no stored favourites the list is empty and the row is left out, so
                        // the all-channels row takes index 1.
                        if (videoCardFavChList.size() > 0) {
                            mRowsAdapter.add(mFavChRow);
                        }

                        mAllChRow = LiveChannelRowNew(ALL_CH_ROW_ID, chRowHeader, videoCardAllChList);
                        mRowsAdapter.add(mAllChRow);

                        //@@refresh_all_videos@@
                        refresh_silence();

                        //restore selected position
                        highlightCurrentPosition(currentSelectedRow, currentSelectedItem);
                    }

                    @Override
                    public void onReset() {
                    }
                }
        ).start();
    }

    // @@@ channel move in fav row is start or not @@@
    public boolean checkIsEnterFavoriteChannelMove(KeyEvent event) {
        // Move mode starts only from OFF, on a long center or enter press, on a card other than
        // the ad card in the favourites row. Once the state is KEY_DOWN, further repeats of the
        // same press no longer reach this branch.
        if ((MainApplication.getMoveFavoriteCardState() == MOVE_FAV_CARD_STATE_OFF) && event.getRepeatCount() > KEY_REPEAT_COUNT) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                int row = getSelectedPosition();

                // Row 0 is the blank row.
                if (row <= 0) {
                    return false;
                }

                if (mRowsAdapter == null) {
                    return false;
                }

                // Only the favourites row supports moving, matched by identity.
                if (mRowsAdapter.get(row) != mFavChRow) {
                    return false;
                }

                final ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) getRowViewHolder(row);
                int item = viewHolder.getSelectedPosition();

                // Index 0 is the ad card, which never moves.
                if (item <= 0) {
                    return false;
                }

                Log.d(TAG, "dispatchKeyEvent: MOVE_FAV_CARD_STATE_KEY_DOWN");
                MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_KEY_DOWN);
                // Saved so back can return the card to where the move started.
                fav_current_selected = item;

                ArrayObjectAdapter lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(row)).getAdapter();
                if (lrAdapter != null) {

                    // The card is removed and re-inserted at the same index so its view is rebuilt
                    // with the new state. Leaving move mode uses the same step to redraw the card.
                    Object movedCard = lrAdapter.get(item);
                    lrAdapter.remove(movedCard);
                    lrAdapter.add(item, movedCard);

                    lrAdapter.notifyArrayItemRangeChanged(item, 1);
                }
                return true;

            }
        }
        return false;
    }

    //processFavoriteChannelMove(KeyEvent e)
    // 0: a favorite card was moved left or right.
    // 1: any other key while in move mode.
    // 2: not in the favorite row or not in move mode.
    public int processFavoriteChannelMove(KeyEvent event) {

        // Outside the favourites row nothing here applies, whatever the move state, and 2 is
        // returned.
        int currentSelectedRow = getSelectedPosition();
        if (mRowsAdapter == null || currentSelectedRow <= 0 || mRowsAdapter.get(currentSelectedRow) != mFavChRow) {
            return 2;
        }

        if (MainApplication.getMoveFavoriteCardState() == MOVE_FAV_CARD_STATE_ON) {

            // KEY DOWN
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Up or down removes the selected card from the row and from stored favourites.
                // Left or right swaps it with a neighbour. Any other key-down returns 1.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // The card under the selection must be a VideoCard; at index 0 the ad card
                        // would fail the cast.
                        int currentRowIndex = currentSelectedRow;
                        int currentItemIndex = ((ListRowPresenter.ViewHolder) getRowViewHolder(currentRowIndex)).getSelectedPosition();

                        ArrayObjectAdapter lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(currentRowIndex)).getAdapter();
                        if (lrAdapter != null) {
                            VideoCard card = (VideoCard) lrAdapter.get(currentItemIndex);
                            if (card != null) {
                                //remove from fav data
                                lrAdapter.remove(card);
                                MainApplication.removeChFromFavData(card.getId());
                            }
                            //update view
                            lrAdapter.notifyArrayItemRangeChanged(currentItemIndex, 1);

                        }
                        // Move mode continues while channel cards remain. For example [ad, A, B]
                        // becomes [ad, A] and stays in move mode; removing A as well leaves only
                        // the ad card (size 1), which ends move mode.
                        if (lrAdapter.size() != 1) {
                            break;
                        }
                        //move mode is finished
                        Log.d(TAG, "dispatchKeyEvent: MOVE_FAV_CARD_STAGE_OFF");
                        MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_OFF);

                        //remove fav row
                        mRowsAdapter.remove(mFavChRow);
                        mRowsAdapter.notifyArrayItemRangeChanged(1, 1);
                        setSelectedPosition(1);

                        //sync favorite to all channel
                        ArrayObjectAdapter allAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(1)).getAdapter();

                        VideoCard card;
                        // The favorite flags are resynced from the saved data, so removed channels
                        // lose their marker in the all-channels row. Its ad cards are skipped.
                        for (int i1 = 0; i1 < allAdapter.size(); i1++) {
                            card = allAdapter.get(i1) instanceof VideoCard ? (VideoCard) allAdapter.get(i1) : null;
                            if (card != null) {

                                //update to favorite
                                if (MainApplication.isChInFavData(card.getId())) {
                                    card.setFavorite(true);
                                } else {
                                    card.setFavorite(false);
                                }
                            }
                        }

                        allAdapter.notifyArrayItemRangeChanged(0, allAdapter.size());
                        break;

                    // Index 1 is the leftmost movable slot because index 0 holds the ad card, so
                    // at index 1 or less this returns 1 with no change. For example [ad, A, B, C]
                    // with B selected becomes [ad, B, A, C]. Stored favourites are not changed
                    // until enter or center is released.
                    case KeyEvent.KEYCODE_L:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        currentRowIndex = currentSelectedRow;
                        currentItemIndex = ((ListRowPresenter.ViewHolder) getRowViewHolder(currentRowIndex)).getSelectedPosition();
                        lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(currentRowIndex)).getAdapter();
                        if (lrAdapter != null) {
                            if (currentItemIndex <= 1) {
                                return 1;
                            }
                            lrAdapter.move(currentItemIndex, currentItemIndex - 1);
                            lrAdapter.notifyItemRangeChanged(currentItemIndex - 1, 2);
                        }
                        MainApplication.showFavData();
                        return 0;
                    // At index 0 or at the last card there is no movable right neighbour, so 1 is
                    // returned and nothing changes.
                    case KeyEvent.KEYCODE_R:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        currentRowIndex = currentSelectedRow;
                        currentItemIndex = ((ListRowPresenter.ViewHolder) getRowViewHolder(currentRowIndex)).getSelectedPosition();
                        lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(currentRowIndex)).getAdapter();
                        if (lrAdapter != null) {
                            if (currentItemIndex <= 0 || currentItemIndex >= lrAdapter.size() - 1) {
                                return 1;
                            }
                            lrAdapter.move(currentItemIndex, currentItemIndex + 1);
                            lrAdapter.notifyItemRangeChanged(currentItemIndex, 2);
                        }
                        MainApplication.showFavData();
                        return 0;
                }
                // Every other key-down in move mode is reported as 1.
                return 1;
            } else {
                // Key-up events, and any other action, while move mode is ON.
                switch (event.getKeyCode()) {
                    // KEY UP
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        //move mode is finished
                        Log.d(TAG, "dispatchKeyEvent: MOVE_FAV_CARD_STAGE_OFF");
                        MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_OFF);

                        // Releasing enter or center saves the order. The row at index 1 is the
                        // favourites row here, because the early check confirmed that the selected
                        // row is the favourites row.
                        int currentRowIndex = currentSelectedRow;
                        int currentItemIndex = ((ListRowPresenter.ViewHolder) getRowViewHolder(currentRowIndex)).getSelectedPosition();

                        //view update in order to remove blue background
                        ArrayObjectAdapter lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(1)).getAdapter();
                        if (lrAdapter != null) {
                            Object movedCard = lrAdapter.get(currentItemIndex);
                            lrAdapter.remove(movedCard);
                            lrAdapter.add(currentItemIndex, movedCard);
                            lrAdapter.notifyArrayItemRangeChanged(currentItemIndex, 1);

                            //reflect position to local
                            MainApplication.clearAllChFav();
                            // Stored favourites are rewritten from the row, skipping the ad card
                            // at index 0. For example [ad, B, A, C] stores B at position 0, A at 1
                            // and C at 2.
                            for (int i1 = 1; i1 < lrAdapter.size(); i1++) {
                                MainApplication.addChToFavData(i1 - 1, ((VideoCard) lrAdapter.get(i1)).getId());
                            }
                        }

                        //restore help text
                        showHelpText(getString(R.string.fav_bar_helptext4));

                        MainApplication.showFavData();
                        break;

                    // KEY BACK
                    case KeyEvent.KEYCODE_BACK:
                        //move mode is finished
                        Log.d(TAG, "dispatchKeyEvent: MOVE_FAV_CARD_STAGE_OFF");
                        // Back leaves move mode without saving. Stored favourites still hold the
                        // order from before the move, because left and right only changed the row.
                        MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_OFF);

                        currentRowIndex = currentSelectedRow;
                        currentItemIndex = ((ListRowPresenter.ViewHolder) getRowViewHolder(currentRowIndex)).getSelectedPosition();

                        //view update in order to remove blue background
                        lrAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(1)).getAdapter();
                        if (lrAdapter != null) {
                            // The card goes back from its current index to the index saved when
                            // move mode began, and is then removed and re-inserted there to redraw
                            // it.
                            lrAdapter.move(currentItemIndex, fav_current_selected);
                            Object movedCard = lrAdapter.get(fav_current_selected);
                            lrAdapter.remove(movedCard);
                            lrAdapter.add(fav_current_selected, movedCard);
                            if (fav_current_selected > currentItemIndex) {
                                lrAdapter.notifyItemRangeChanged(fav_current_selected, fav_current_selected - currentItemIndex + 1);
                            } else {
                                lrAdapter.notifyItemRangeChanged(currentItemIndex, currentItemIndex - fav_current_selected + 1);
                            }
                        }
                        break;

                }
                // Every key-up or other action while move mode is ON returns 1, even when the key
                // is not handled.
                return 1;
            }
        } else if (MainApplication.getMoveFavoriteCardState() == MOVE_FAV_CARD_STATE_KEY_DOWN) {
            // KEY_DOWN waits for the release of the long press that started move mode. The
            // remaining auto-repeat key-downs of that press also land here and return 1.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        //move mode is started
                        Log.d(TAG, "dispatchKeyEvent: MOVE_FAV_CARD_STAGE_ON");
                        MainApplication.setMoveFavoriteCardState(MOVE_FAV_CARD_STATE_ON);
                        //change help text
                        showHelpText(getString(R.string.fav_bar_helptext6));

                        MainApplication.showFavData();
                        break;
                }
            }
            return 1;
        }
        // Move mode is OFF, so the key is left to the caller as 2.
        return 2;
    }

    // toggle favorite of the selected channel on a long DPAD_DOWN press
    public boolean processAllChannelFavoriteToggle(KeyEvent event) {
        // One toggle per long DPAD_DOWN press in the all-channels row. Repeats 1 to 4 and every
        // repeat after the toggle return false, and the key-up that ends the press resets the
        // state and returns true.
        if (MainApplication.getToggleFavoriteCardState() == TOGGLE_FAV_CARD_STATE_OFF
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getRepeatCount() > KEY_REPEAT_COUNT) {
                //Added to trap long key press
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The state becomes KEY_DOWN before the item is checked, so a long press on an
                    // ad card also blocks repeats until release and returns true without toggling.
                    int currentRow = getSelectedPosition();

                    // toggle only in the all channels row

                    if (currentRow <= 0) {
                        return false;
                    }

                    if (mRowsAdapter == null || mRowsAdapter.get(currentRow) != mAllChRow) {
                        return false;
                    }

                    Log.d(TAG, String.format("Current Row=AllChRow"));

                    MainApplication.setToggleFavoriteCardState(TOGGLE_FAV_CARD_STATE_KEY_DOWN);

                    final ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) getRowViewHolder(currentRow);
                    int currentItem = viewHolder.getSelectedPosition();

                    //toggle favorite (an ad card has none)
                    ArrayObjectAdapter adapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(currentRow)).getAdapter();
                    // Ad cards in the all-channels row have no favourite flag and are passed over.
                    if (adapter != null && adapter.get(currentItem) instanceof VideoCard) {
                        VideoCard card = (VideoCard) adapter.get(currentItem);
                        // A stored favourite is removed from storage, from this card's flag and
                        // from the favourites row, which here is at index 1.
                        if (MainApplication.isChInFavData(card.getId())) {
                            //remove from fav
                            MainApplication.removeChFromFavData(card.getId());
                            card.setFavorite(false);
                            //remove card from fav row
                            ArrayObjectAdapter favAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(1)).getAdapter();
                            // Cards are matched by id from index 1, past the ad card. When only
                            // the ad card is left (size 1 or less), the favourites row is removed
                            // and the all-channels row moves up to index 1.
                            for (int the_index = 1; the_index < favAdapter.size(); the_index++) {
                                VideoCard favCard = (VideoCard) favAdapter.get(the_index);
                                if (favCard.getId() == card.getId()) {
                                    favAdapter.remove(favCard);
                                    favAdapter.notifyArrayItemRangeChanged(the_index, 1);
                                }
                            }
                            //no favorite left
                            if (favAdapter.size() <= 1) {
                                //remove fav row
                                mRowsAdapter.remove(mFavChRow);
                                mRowsAdapter.notifyArrayItemRangeChanged(1, 1);
                            }

                        } else {
                            //add to fav
                            MainApplication.addChToFavData(card.getId());
                            // When the current row index is 1, no favourites row is shown, because
                            // the all-channels row sits at index 1. mFavChRow is then inserted at
                            // index 1 before the new card is added to it.
                            card.setFavorite(true);

                            //add card to fav row
                            if (currentRow == 1) {
                                //create new row
                                mRowsAdapter.add(1, mFavChRow);
                            }
                            // The favourites row's adapter can be empty when no favourites existed
                            // at load time. It can also still hold just the ad card after an
                            // earlier toggle removed the last favourite.
                            ArrayObjectAdapter favAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(1)).getAdapter();

                            //create card
                            VideoCard videoCard = new VideoCard();
                            // A separate copy goes into the favourites row. The title already
                            // carries its display-number prefix from CardToVideoCard, so it is not
                            // prefixed again.
                            videoCard.setFavorite(card.isFavorite());

                            int chanpin = MainApplication.getUtils().tryIntParse(card.getChannelPin());
                            if (chanpin == 1) {
                                videoCard.setType(Card.Type.LOOX_LIVE_SPONSOR_CARD);
                            } else {
                                videoCard.setType(Card.Type.LOOX_LIVE_CARD);
                            }

                            videoCard.setId(card.getId());
                            videoCard.setTitle(card.getTitle());
                            videoCard.setDescription(card.getDescription());
                            videoCard.setVideoSource(card.getVideoSource());
                            videoCard.setBackground(card.getBackground());
                            videoCard.setImageUrl(card.getImageUrl());
                            videoCard.setStudio(card.getStudio());
                            videoCard.setIdChannel(card.getIdChannel());
                            videoCard.setCommunity(card.getCommunity());
                            videoCard.setChannelHit(card.getChannelHit());
                            videoCard.setProgramType(card.getProgramType());
                            videoCard.setEpgStart(card.getEpgStart());
                            videoCard.setEpgStop(card.getEpgStop());
                            videoCard.setEpgProgId(card.getEpgProgId());
                            videoCard.setProgramType(card.getProgramType());
                            videoCard.setEpgId(card.getEpgId());
                            // The id is replaced by the numeric channel id, as in CardToVideoCard.
                            videoCard.setId(Integer.parseInt(card.getIdChannel()));
                            videoCard.setChannelPin(card.getChannelPin());
                            videoCard.setChannelOrder(card.getChannelOrder());

                            //@@move to fav row@@
                            // if nothing is allocated in fav row
                            if (favAdapter.size() == 0) {
                                // a new favourites row leads with its ad card, as loadData builds it
                                favAdapter.add(new ADCard(0));
                                // For an empty row the trace is: ad card at index 0, then the new
                                // favourite at index 1, matching the layout loadData builds.
                                favAdapter.add(1, videoCard);
                                favAdapter.notifyArrayItemRangeChanged(1, 1);
                            } else {
                                //check whether #1 is ad-card....
                                Card tempCard = (Card) favAdapter.get(0);
                                // A new favourite goes first after the ad card. For example [ad,
                                // A] becomes [ad, N, A], and a row without an ad card gets the
                                // favourite at index 0.
                                if (tempCard != null && tempCard.getType() == Card.Type.AD_CARD) {
                                    favAdapter.add(1, videoCard);
                                    favAdapter.notifyArrayItemRangeChanged(1, 1);
                                } else {
                                    favAdapter.add(0, videoCard);
                                    favAdapter.notifyArrayItemRangeChanged(0, 1);
                                }
                            }
                        }

                        // Removing and re-inserting the card at its own index rebuilds its view
                        // with the changed favourite flag.
                        adapter.remove(card);
                        adapter.add(currentItem, card);
                        // Update UI
                        adapter.notifyArrayItemRangeChanged(currentItem, 1);
                        //ask for the recommend bar to be refreshed
                        MainApplication.setNeedToRefreshRecommendBar(true);
                    }

                    // Returns true even when the selected item was an ad card and nothing was
                    // toggled.
                    return true;
                }
            }
        } else if (MainApplication.getToggleFavoriteCardState() == TOGGLE_FAV_CARD_STATE_KEY_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
            // Releasing DPAD_DOWN re-arms the toggle for the next long press and consumes the
            // key-up.
            MainApplication.setToggleFavoriteCardState(TOGGLE_FAV_CARD_STATE_OFF);
            return true;
        }
        return false;
    }
}
