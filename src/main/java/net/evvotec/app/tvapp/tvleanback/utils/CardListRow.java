/*
 * A Leanback ListRow that also holds a CardRow model next to its header and adapter; the
 * constructor stores it through setCardRow, and getCardRow hands back that same reference, which
 * setCardRow can later replace.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import net.evvotec.app.tvapp.tvleanback.models.CardRow;

public class CardListRow extends ListRow {
    private CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, CardRow cardRow) {
        super(header, adapter);
        setCardRow(cardRow);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(CardRow cardRow) {
        mCardRow = cardRow;
    }
}
