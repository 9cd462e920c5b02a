/*
 * Presents cards as AdCardView: each new holder gets an AdCardView built on the presenter's
 * context, and binding passes the whole Card to its updateUi.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import net.evvotec.app.tvapp.tvleanback.cards.AdCardView;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class AdCardPresenter extends AbstractCardPresenter<AdCardView> {
    public AdCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected AdCardView onCreateView() {
        return new AdCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, AdCardView cardView) {
        cardView.updateUi(card);
    }
}
