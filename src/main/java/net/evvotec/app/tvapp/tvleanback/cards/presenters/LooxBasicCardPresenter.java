/*
 * Presents cards as LooxBasicImageCardView: a new one is built on the presenter's unthemed context
 * for each holder, and binding hands the whole Card to its updateUi, leaving unbind as the base
 * no-op.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import net.evvotec.app.tvapp.tvleanback.cards.LooxBasicImageCardView;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class LooxBasicCardPresenter extends AbstractCardPresenter<LooxBasicImageCardView> {
    public LooxBasicCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected LooxBasicImageCardView onCreateView() {
        return new LooxBasicImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, LooxBasicImageCardView cardView) {
        cardView.updateUi(card);
    }
}
