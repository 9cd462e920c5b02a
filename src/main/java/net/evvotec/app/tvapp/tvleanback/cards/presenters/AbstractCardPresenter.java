/*
 * Adapts leanback Presenter callbacks to typed hooks: the three final overrides forward to
 * onCreateView, the typed onBindViewHolder and onUnbindViewHolder, casting the item to Card and
 * the held view to T. Subclasses supply only the view and how a Card fills it.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import net.evvotec.app.tvapp.tvleanback.models.Card;

/**
 * Extension of Presenter here for Final methods, used just for typing
 *
 * */

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    public AbstractCardPresenter(Context context) { mContext = context; }

    /**
     * Returns the context that was passed to the constructor
     */
    public Context getContext() { return mContext; }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T view = onCreateView();
        return new Presenter.ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        // An item that is not a Card throws ClassCastException here, so every row item given to
        // this presenter must be a Card.
        onBindViewHolder((Card) item, (T) holder.view);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {
        onUnbindViewHolder((T) holder.view);
    }

    protected abstract T onCreateView();
    public abstract void onBindViewHolder(Card card, T cardView);
    public void onUnbindViewHolder(T cardView) { }
}
