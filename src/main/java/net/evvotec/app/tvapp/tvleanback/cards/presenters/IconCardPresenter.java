/*
 * Shows icon cards themed with IconCardTheme: the base image binding fills title, text and image,
 * then the card's background is set to the default icon colour. A focus drawable behind the main
 * image starts transparent, and its alpha animates between 0 and 255 over 200 ms whenever the card
 * gains or loses focus.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class IconCardPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 200;

    public IconCardPresenter(Context context) {
        super(context,R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView cardView = super.onCreateView();
        final ImageView image = cardView.getMainImageView();

        image.setBackgroundResource(R.drawable.icon_focused);
        // Transparent at creation so only the focused card shows the highlight.
        image.getBackground().setAlpha(0);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocused) {
                animateIconBackground(image.getBackground(), hasFocused);
            }
        });
        return cardView;
    }

    private void animateIconBackground(Drawable drawable, boolean hasFocused) {
        if (hasFocused) {
            ObjectAnimator.ofInt(drawable, "alpha", 0, 255)
                    .setDuration(ANIMATION_DURATION).start();
        } else {
            ObjectAnimator.ofInt(drawable, "alpha", 255, 0)
                    .setDuration(ANIMATION_DURATION).start();
        }
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        super.onBindViewHolder(card, cardView);
        // Runs after super.onBindViewHolder, so this colour overrides the default card colour set
        // there.
        cardView.setBackgroundColor(getContext().
                getResources().getColor(R.color.default_icon_background_color));
    }
}
