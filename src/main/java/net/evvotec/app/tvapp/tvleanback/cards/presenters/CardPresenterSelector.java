/*
 * Maps each card to a presenter that is built the first time its type is seen and then cached, so
 * all cards of one type share one presenter instance. getPresenter reads the card's type, creates
 * and stores the presenter on a cache miss, and returns it. getPresenters returns only the
 * presenters made so far.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.HashMap;

import net.evvotec.app.tvapp.tvleanback.models.Card;

/**
 * Picks the card presenter by Card.getType(); one presenter per type is made and kept. Cards
 * without a known type are drawn as plain image cards.
 */
public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    private final HashMap<Card.Type, Presenter> mPresenters = new HashMap<>();
    private Presenter mDefaultPresenter;

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Every item must be a Card; any other item throws ClassCastException here.
        Card.Type type = ((Card) item).getType();
        if (type == null) {
            if (mDefaultPresenter == null) mDefaultPresenter = new ImageCardViewPresenter(mContext);
            return mDefaultPresenter;
        }
        Presenter presenter = mPresenters.get(type);
        if (presenter == null) {
            // LOOX_LIVE_CARD, and any type without a case of its own, falls through to
            // LiveCardNewPresenter; the catch-up cards built by EpgDataHelper carry
            // LOOX_DLTV_CATCHUP_CARD and get the basic presenter.
            switch (type) {
                case AD_CARD:
                    presenter = new AdCardPresenter(mContext);
                    break;
                case APP_CARD:
                    presenter = new AppCardPresenter(mContext);
                    break;
                case LOOX_APP_GAME_CARD:
                    presenter = new LooxAppGameCardPresenter(mContext);
                    break;
                case LOOX_DLTV_CATCHUP_CARD:
                    presenter = new LooxBasicCardPresenter(mContext);
                    break;
                case LOOX_LIVE_SPONSOR_CARD:
                    presenter = new LiveSponsorCardPresenter(mContext);
                    break;
                case LOOX_LIVE_CARD:
                default:
                    presenter = new LiveCardNewPresenter(mContext);
                    break;
            }
            mPresenters.put(type, presenter);
        }
        return presenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // The result holds only the presenters already made, in HashMap order; the default
        // presenter for untyped cards is kept apart and is not among them.
        return mPresenters.values().toArray(new Presenter[0]);
    }
}
