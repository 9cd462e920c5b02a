/*
 * Binds cards into image cards themed with AppGameLooxCardTheme unless another theme is given. It
 * fills the same title, description, colour and tag as ImageCardViewPresenter but chooses the
 * image in a different order. An AppCard takes the package icon from MainApplication.getUtils(),
 * any other card with a local drawable name loads that drawable through Glide, and a VideoCard
 * loads its background URL and retries with its image URL on failure. An AppCard never reaches the
 * later branches, even when it has a local drawable name.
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
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.AppCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class LooxAppGameCardPresenter extends AbstractCardPresenter<ImageCardView> {

    public LooxAppGameCardPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public LooxAppGameCardPresenter(Context context) {
        this(context, R.style.AppGameLooxCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        return new ImageCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, final ImageCardView cardView) {
        // The tag marks the card currently bound; the Glide callbacks check it so a recycled view
        // is not overwritten by a late result for an earlier card.
        cardView.setTag(card);

        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());

        cardView.setBackgroundColor(getContext()
                .getResources().getColor(R.color.default_card_background_color));

        if( card instanceof AppCard ) {
            AppCard appCard = (AppCard) card;

            // With a null package name no image is set, so the view keeps whatever its main image
            // already held.
            if (appCard.getPackageName() != null) {
                Drawable icon = MainApplication.getUtils()
                        .getDefaultIcon(getContext(), appCard.getPackageName());
                cardView.getMainImageView().setImageDrawable(icon);
            }

        } else if (card.getLocalImageResourceName() != null) {
            // Resource Name
            Resources resources = getContext().getResources();

            String mDrawableName = card.getLocalImageResourceName();
            // Resolves the name to a drawable id in this app's package; an unknown name gives 0.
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

            // The same pixel sizes go to the custom target below, so Glide decodes the background
            // at the card's image size.
            cardView.setMainImageDimensions(mImageWidth, mImageHeight);

            final String logo = video.getImageUrl();
            final String background = video.getBackground();

            // Built once and shared by the background request and the logo retry: fitCenter scales
            // into the target, and the default card colour serves as the error drawable.
            final RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .error(R.color.default_card_background_color);

            // Load the background first and fall back to the logo if it fails
            Glide.with(getContext())
                    .asBitmap()
                    .load(background)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>(mImageWidth, mImageHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Set by hand because a custom target is not bound to the ImageView;
                            // a view rebound to another card meanwhile keeps that card's image.
                            if (cardView.getTag() != card) return;
                            Drawable image = new BitmapDrawable(resource);
                            cardView.setMainImage(image);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // The retry targets the ImageView directly, so Glide ties it to that
                            // view and a later request on the same view replaces it.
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
