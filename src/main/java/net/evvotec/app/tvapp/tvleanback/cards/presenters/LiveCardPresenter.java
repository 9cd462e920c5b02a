/*
 * Shows live channel cards as image cards themed with LiveIconCardTheme and drawn over the
 * circle_channel background. Its bind replaces the base one entirely, so title, description and
 * local drawable names are not used. Only a VideoCard gets an image, loaded from getImageUrl
 * through Glide at the circle card dimensions. The focus listener reapplies circle_channel on
 * every focus change.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class LiveCardPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 200;

    public LiveCardPresenter(Context context) {
        super(context,R.style.LiveIconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();

        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocused) {
                if( hasFocused ){
                    imageCardView.setBackgroundResource(R.drawable.circle_channel);
                }else{
                    imageCardView.setBackgroundResource(R.drawable.circle_channel);
                }

            }
        });
        return imageCardView;
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        // Tagging the view with its card mirrors the base bind, which this override does not call.
        cardView.setTag(card);

        cardView.setBackgroundResource(R.drawable.circle_channel);

        if (card instanceof VideoCard) {
            Resources resource = getContext().getResources();
            final int mImageWidth = resource.getDimensionPixelSize(R.dimen.support_circle_card_width);
            final int mImageHeight = resource.getDimensionPixelSize(R.dimen.support_circle_card_height);

            cardView.setMainImageDimensions(mImageWidth, mImageHeight);

            // centerInside scales a larger logo down to fit the target without upscaling a smaller
            // one; DiskCacheStrategy.ALL keeps both the source data and the decoded result on
            // disk; the default card colour shows if the load fails.
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.default_card_background_color);

            Glide.with(getContext())
                    .asBitmap()
                    .load(card.getImageUrl())
                    .apply(options)
                    .into(cardView.getMainImageView());
        }
    }

    /**
     * Fades a drawable's alpha between 0 and 255 over ANIMATION_DURATION milliseconds, in the
     * direction the focus state selects.
     */
    private void animateIconBackground(Drawable drawable, boolean hasFocused) {
        if (hasFocused) {
            ObjectAnimator.ofInt(drawable, "alpha", 0, 255)
                    .setDuration(ANIMATION_DURATION).start();
        } else {
            ObjectAnimator.ofInt(drawable, "alpha", 255, 0)
                    .setDuration(ANIMATION_DURATION).start();
        }
    }
}
