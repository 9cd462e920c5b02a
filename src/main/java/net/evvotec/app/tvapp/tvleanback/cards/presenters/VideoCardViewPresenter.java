/*
 * Binds video cards by running the shared image card binding and then loading the card's image URL
 * into the main image view through Glide.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;

import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class VideoCardViewPresenter extends ImageCardViewPresenter {

    public VideoCardViewPresenter(Context context, int themeResId) {
        super(context, themeResId);
    }

    public VideoCardViewPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        super.onBindViewHolder(card, cardView);
        // Every card bound here must be a VideoCard; any other Card subtype makes this cast throw
        // ClassCastException.
        VideoCard videoCard = (VideoCard) card;

        Glide.with(getContext())
                .asBitmap()
                .load(videoCard.getImageUrl())
                .into(cardView.getMainImageView());
    }
}
