/*
 * Shows app cards as image cards themed with IconCardTheme, whose icon background fades in on
 * focus and out on blur. Binding first runs the base image binding, then paints the app background
 * colour over the base card colour. For an AppCard with a package name, it then replaces the main
 * image with the icon MainApplication.getUtils() returns for that package.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.AppCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class AppCardPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 200;

    public AppCardPresenter(Context context) {
        super(context,R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView cardView = super.onCreateView();
        final ImageView image = cardView.getMainImageView();

        // The focus drawable starts fully transparent so an unfocused card shows no highlight; the
        // focus listener then animates its alpha.
        image.setBackgroundResource(R.drawable.icon_focused);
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
        // Alpha runs over the full 0 to 255 range in 200 ms, and each focus change starts a new
        // animator without cancelling one that is still running.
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
        // Set after super.onBindViewHolder so this colour replaces the default card colour the
        // base applies.
        cardView.setBackgroundColor(getContext().
                getResources().getColor(R.color.default_app_background_color));

        if (card instanceof AppCard) {
            AppCard appCard = (AppCard) card;

            if( appCard.getPackageName() != null ){
                Drawable icon = MainApplication.getUtils()
                        .getDefaultIcon(getContext(), appCard.getPackageName());
                cardView.getMainImageView().setImageDrawable(icon);
            }
        }
    }
}
