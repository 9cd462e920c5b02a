/*
 * Shows icon cards themed with SettingIconCardTheme, keeping the base image binding unchanged and
 * adding only a focus highlight. The view's main image gets a focus drawable as its background,
 * made transparent at creation, and each focus change animates that drawable's alpha between 0 and
 * 255 over 200 ms.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import net.evvotec.app.tvapp.R;

public class IconCardInChannelPublishPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 200;

    public IconCardInChannelPublishPresenter(Context context) {
        super(context,R.style.SettingIconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView cardView = super.onCreateView();
        final ImageView image = cardView.getMainImageView();

        image.setBackgroundResource(R.drawable.icon_focused);
        // Alpha 0 keeps the highlight hidden until the card first gains focus.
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
        // Fades in on focus and out on blur; both directions animate the same drawable instance
        // fetched from the image.
        if (hasFocused) {
            ObjectAnimator.ofInt(drawable, "alpha", 0, 255)
                    .setDuration(ANIMATION_DURATION).start();
        } else {
            ObjectAnimator.ofInt(drawable, "alpha", 255, 0)
                    .setDuration(ANIMATION_DURATION).start();
        }
    }
}
