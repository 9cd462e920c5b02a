/*
 * Connects a LoaderManager to a listener. start creates or restarts a CursorLoader over the whole
 * channel table. onLoadFinished turns each row into a live VideoCard and hands over the full list,
 * and onLoaderReset tells the listener to drop its cards.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import static net.evvotec.app.tvapp.tvleanback.utils.Utils.getData;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

/**
 * Loads every channel of the video table as VideoCards whose id is id_channel. The loader watches
 * the table, so the listener hears again after each channel refresh.
 */
public class LoaderManagerHelper implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int CHANNEL_LOADER_ID = 123;

    private final FragmentActivity mActivity;
    private final LoaderManager mLoaderManager;
    private final LoaderManagerHelperListener mListener;

    public interface LoaderManagerHelperListener {
        void onSuccess(List<Card> cards);

        void onReset();
    }

    public LoaderManagerHelper(FragmentActivity activity, LoaderManager loaderManager, LoaderManagerHelperListener listener) {
        mActivity = activity;
        mLoaderManager = loaderManager;
        mListener = listener;
    }

    /**
     * The first call creates the loader. A later call restarts it, which discards the old cursor
     * and queries again, so calling start again forces a fresh list.
     */
    public void start() {
        if (mLoaderManager.getLoader(CHANNEL_LOADER_ID) == null) {
            mLoaderManager.initLoader(CHANNEL_LOADER_ID, null, this);
        } else {
            mLoaderManager.restartLoader(CHANNEL_LOADER_ID, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // No projection, selection or sort order is given, so this loads every column of every
        // channel row, in the order the table returns them.
        return new CursorLoader(mActivity, VideoContract.VideoEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor still reports success, with an empty list.
        List<Card> cards = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                cards.add(toVideoCard(data));
            } while (data.moveToNext());
        }
        // The loader owns the cursor and closes it itself, so the cursor is not closed here.
        mListener.onSuccess(cards);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mListener.onReset();
    }

    private static VideoCard toVideoCard(Cursor c) {
        VideoCard card = new VideoCard();
        String idChannel = getData(c, "id_channel");
        String pin = getData(c, "channel_pin");
        // A channel_pin that parses to 1 marks a sponsor channel, which CardPresenterSelector
        // draws with LiveSponsorCardPresenter; any other result makes a plain live card.
        card.setType(MainApplication.getUtils().tryIntParse(pin) == 1 ? Card.Type.LOOX_LIVE_SPONSOR_CARD : Card.Type.LOOX_LIVE_CARD);
        // A non-numeric id_channel throws NumberFormatException, so each row needs a numeric id.
        card.setId(Integer.parseInt(idChannel));
        card.setIdChannel(idChannel);
        card.setTitle(getData(c, "suggest_text_1"));
        // These columns are the ones EpgDataHelper.UpdateChannelCurrentProgram writes, so the
        // programme on air shows on the card after the table change reloads the loader.
        card.setDescription(getData(c, "suggest_text_2"));
        card.setVideoSource(getData(c, "video_url"));
        card.setBackground(getData(c, "bg_image_url"));
        card.setImageUrl(getData(c, "suggest_result_card_image"));
        card.setStudio(getData(c, "studio"));
        card.setCommunity(getData(c, "category"));
        card.setChannelDisplayNo(getData(c, "channel_display_no"));
        card.setChannelHit(getData(c, "channel_hit"));
        card.setChannelPin(pin);
        card.setChannelOrder(getData(c, "channel_order"));
        card.setProgramType(getData(c, "program_type"));
        card.setEpgId(getData(c, "id_epg"));
        card.setEpgProgId(getData(c, "id_program"));
        card.setEpgStart(getData(c, "epg_start"));
        card.setEpgStop(getData(c, "epg_stop"));
        return card;
    }
}
