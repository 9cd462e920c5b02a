/*
 * Presents cards as LooxMenuImageCardView: each holder gets a new view on the presenter's unthemed
 * context, and binding passes the whole Card to its updateUi with no other work here.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import net.evvotec.app.tvapp.tvleanback.cards.LooxMenuImageCardView;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class LooxMenuCardPresenter extends AbstractCardPresenter<LooxMenuImageCardView> {
    public LooxMenuCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected LooxMenuImageCardView onCreateView() {
        return new LooxMenuImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, LooxMenuImageCardView cardView) {
        cardView.updateUi(card);
    }
}
