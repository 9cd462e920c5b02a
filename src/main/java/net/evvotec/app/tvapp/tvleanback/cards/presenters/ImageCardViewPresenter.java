/*
 * Binds a Card into a leanback ImageCardView created under a card theme, DefaultCardTheme unless
 * one is given. Binding tags the view with its card, sets title, description and background
 * colour, then picks an image source: a named local drawable wins, and otherwise a VideoCard loads
 * its background URL through Glide and falls back to its image URL. Other cards get no image from
 * this class, and subclasses call it first before adjusting colour or image.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        // Wrapping the context applies the theme to every view this presenter creates, because
        // onCreateView builds views from getContext().
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public ImageCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        return new ImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, final ImageCardView cardView) {
        // The tag records which card the view currently shows; the asynchronous Glide callbacks
        // compare against it and drop results for a card the view no longer shows.
        cardView.setTag(card);

        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());

        cardView.setBackgroundColor(getContext()
                .getResources().getColor(R.color.default_card_background_color));

        // Resource Name
        if (card.getLocalImageResourceName() != null) {
            Resources resources = getContext().getResources();
            String mDrawableName = card.getLocalImageResourceName();

            // getIdentifier returns 0 when no drawable has that name in this package, and that 0
            // is what Glide then receives as the model.
            int resourceId = resources.getIdentifier(mDrawableName, "drawable", getContext().getPackageName());
            Glide.with(getContext())
                    .asBitmap()
                    .load(resourceId)
                    .into(cardView.getMainImageView());
        } else if (card instanceof VideoCard) {
            final VideoCard video = (VideoCard) card;

            Resources resource = getContext().getResources();
            final int mImageWidth = resource.getDimensionPixelSize(R.dimen.support_rectangle_card_width);
            final int mImageHeight = resource.getDimensionPixelSize(R.dimen.support_regtangle_card_height);

            // The same pixel sizes also size the custom target below, so the decoded bitmap is
            // requested at the card's image size.
            cardView.setMainImageDimensions(mImageWidth, mImageHeight);

            final String logo = video.getImageUrl();
            final String background = video.getBackground();

            // Shared by both requests: fitCenter scales the bitmap into the target, and the
            // default card colour is the error drawable.
            final RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.color.default_card_background_color);

            // Load the background first and fall back to the logo if it fails
            Glide.with(getContext())
                    .asBitmap()
                    .load(background)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>(mImageWidth,mImageHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The decoded bitmap is set directly because a custom target does not
                            // attach to the ImageView; a view rebound to another card meanwhile
                            // keeps that card's image.
                            if (cardView.getTag() != card) return;
                            Drawable image = new BitmapDrawable(resource);
                            cardView.setMainImage(image);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (cardView.getTag() != card) return;
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(logo)
                                    .apply(options)
                                    .into(cardView.getMainImageView());
                        }
                    });
        }
    }
}
