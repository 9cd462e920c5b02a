/*
 * Pairs a category with a card and orders the pairs by the card's channel hit count, taken as a
 * number, in ascending order.
 */
package net.evvotec.app.tvapp.tvleanback.models;

public class SimpleVideoCardView implements Comparable<SimpleVideoCardView> {
    private String mCategory;
    private Card mCard;

    public SimpleVideoCardView(String category, Card card) {
        this.mCategory = category;
        this.mCard = card;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        this.mCard = card;
    }

    /**
     * Example: "12" against "abc" compares 12 with 0 and gives 1. A null hit also counts as 0,
     * since Integer.parseInt(null) throws NumberFormatException.
     */
    @Override
    public int compareTo(SimpleVideoCardView o) {
        String otherHit = o.getCard().getChannelHit();
        String thisHit = this.getCard().getChannelHit();
        int x = 0;
        int y = 0;
        // Each value is parsed alone; one that is not a number counts as 0.
        try {
            x = Integer.parseInt(thisHit);
        } catch (NumberFormatException e) {

        }
        try {
            y = Integer.parseInt(otherHit);
        } catch (NumberFormatException e) {

        }
        if (x < y)
            return -1;
        if (x > y)
            return 1;
        else
            return 0;
    }
}
