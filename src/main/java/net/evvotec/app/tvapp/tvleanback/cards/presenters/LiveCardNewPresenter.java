/*
 * Presents cards as LiveCardView: each holder gets a new LiveCardView on the presenter's context,
 * and binding hands the whole Card to its updateUi, the only binding done here.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import net.evvotec.app.tvapp.tvleanback.cards.LiveCardView;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class LiveCardNewPresenter extends AbstractCardPresenter<LiveCardView> {
    public LiveCardNewPresenter(Context context) {
        super(context);
    }

    @Override
    protected LiveCardView onCreateView() {
        return new LiveCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, LiveCardView cardView) {
        cardView.updateUi(card);
    }
}
