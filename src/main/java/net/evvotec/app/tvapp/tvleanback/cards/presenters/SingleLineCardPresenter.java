/*
 * Binds single-line cards by running the shared image card binding, then tinting the info area
 * with the card's footer colour; the presenter is built with SingleLineCardTheme.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import androidx.leanback.widget.ImageCardView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;

/** Presents Home screen cards which is of type SingleLineCard */
public class SingleLineCardPresenter extends ImageCardViewPresenter {

    public SingleLineCardPresenter(Context context) {
        super(context, R.style.SingleLineCardTheme);
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        super.onBindViewHolder(card, cardView);
        // Reads lbImageCardViewType from the context theme only to log it, with -1 when the
        // attribute is unset; the TypedArray is recycled right after.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(R.styleable.lbImageCardView);
        Log.d("SHAAN", "lbImageCardViewType ="+ a.getInt(R.styleable.lbImageCardView_lbImageCardViewType, -1));
        a.recycle();

        cardView.setInfoAreaBackgroundColor(card.getFooterColor());
    }
}
