package net.evvotec.app.tvapp.tvleanback.presenter;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Gives every row (ListRow and CardListRow) one shared ListRowPresenter with card shadows on.
 * The int is the number of card lines each row shows (1 by default).
 */
public class ShadowRowPresenterSelector extends PresenterSelector {

    /**
     * One presenter serves every row whatever its class, so all rows share the same shadow and
     * line count.
     */
    private final ListRowPresenter mListRowPresenter = new ListRowPresenter();

    public ShadowRowPresenterSelector() {
        this(1);
    }

    public ShadowRowPresenterSelector(int numRows) {
        mListRowPresenter.setShadowEnabled(true);
        mListRowPresenter.setNumRows(numRows);
    }

    @Override
    public Presenter getPresenter(Object item) {
        return mListRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{mListRowPresenter};
    }
}
