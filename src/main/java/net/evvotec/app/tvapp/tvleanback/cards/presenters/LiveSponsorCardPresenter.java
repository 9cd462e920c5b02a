/*
 * Presents cards as LiveSponsorCardView: each holder gets a new view built on the presenter's
 * unthemed context, and binding passes the whole Card to its updateUi without reading any field
 * here.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import net.evvotec.app.tvapp.tvleanback.cards.LiveSponsorCardView;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class LiveSponsorCardPresenter extends AbstractCardPresenter<LiveSponsorCardView> {

    public LiveSponsorCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected LiveSponsorCardView onCreateView() {
        return new LiveSponsorCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, LiveSponsorCardView cardView) {
        cardView.updateUi(card);
    }
}
