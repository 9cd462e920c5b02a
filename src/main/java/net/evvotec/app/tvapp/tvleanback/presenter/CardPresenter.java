/*
 * Creates focusable ImageCardViews for leanback rows and fills each with a Video's title,
 * description and card image, which Glide loads from cardImageUrl. onCreateViewHolder builds the
 * card once per holder. onBindViewHolder runs again each time a holder is reused for another item,
 * and onUnbindViewHolder clears the image between uses.
 */
package net.evvotec.app.tvapp.tvleanback.presenter;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Video;

/**
 * Presents a Video (a row of the video table) as an image card: its card image, title and
 * programme.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // The card is focusable in both modes so a remote's D-pad can select it.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(parent.getContext().getResources()
                .getColor(R.color.default_card_background_color));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Every item in a row that uses this presenter must be a Video; anything else throws
        // ClassCastException here.
        Video video = (Video) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Resources res = cardView.getResources();

        cardView.setTitleText(video.title);
        cardView.setContentText(video.description);
        // The main image gets a fixed size from dimension resources, so every card keeps the same
        // size whatever the source image measures.
        cardView.setMainImageDimensions(
                res.getDimensionPixelSize(R.dimen.support_rectangle_card_width),
                res.getDimensionPixelSize(R.dimen.support_regtangle_card_height));
        // fitCenter scales the loaded image to fit inside that fixed size without cropping.
        Glide.with(cardView.getContext())
                .load(video.cardImageUrl)
                .apply(new RequestOptions().fitCenter()
                        .error(res.getColor(R.color.default_card_background_color)))
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Drops the image so a recycled card does not show the old one.
        cardView.setMainImage(null);
    }
}
