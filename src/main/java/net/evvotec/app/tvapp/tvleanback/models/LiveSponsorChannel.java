/*
 * Wraps a Card so that sponsor channels can be sorted by the card's channel order, taken as a
 * number.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class LiveSponsorChannel implements Comparable<LiveSponsorChannel> {
    private Card card;

    public LiveSponsorChannel(Card card) {
        this.card = card;
    }

    /**
     * The orders are compared as integers, so "2" comes before "10", unlike string order. A null
     * other, or a null card on either side, returns 0 and treats the two as equal.
     */
    @Override
    public int compareTo(LiveSponsorChannel o) {
        if(o != null && o.getCard() != null && this.card != null) {
            int x = MainApplication.getUtils().tryIntParse(this.card.getChannelOrder());
            int y = MainApplication.getUtils().tryIntParse(o.getCard().getChannelOrder());
            if (x < y)
                return -1;
            if (x > y)
                return 1;
            else
                return 0;
        }
        return 0;
    }

    public Card getCard() {
        return card;
    }
}
