/*
 * Shows settings entries as image cards themed with IconCardTheme whose colours follow focus. A
 * focus listener switches the title text to black on the focused background colour, and back to
 * white on the normal one, setting the colours at once without animation. The base bind fills the
 * card, and this bind then sets the background from the settings colour resource.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class SettingsIconPresenter extends ImageCardViewPresenter {
    public SettingsIconPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();

        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocused) {
                if (hasFocused) {
                    TextView tv = imageCardView.findViewById(R.id.title_text);
                    tv.setTextColor(getContext().getResources().getColor(R.color.black));
                    setImageBackground(imageCardView,R.color.settings_card_background_focussed);
                }else{
                    TextView tv = imageCardView.findViewById(R.id.title_text);
                    tv.setTextColor(getContext().getResources().getColor(R.color.white));
                    setImageBackground(imageCardView,R.color.settings_card_background);
                }
            }

        });
        // Applied at creation so the card shows the unfocused colour before any focus change.
        setImageBackground(imageCardView,R.color.settings_card_background);
        return imageCardView;
    }

    /**
     * colorResId is a colour resource id, resolved to a colour here.
     */
    private void setImageBackground(ImageCardView imageCardView, int colorResId) {
        imageCardView.setBackgroundColor(getContext().getResources().getColor(colorResId));
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        super.onBindViewHolder(card, cardView);
        // Called after super.onBindViewHolder so the settings colour replaces the default card
        // colour the base set.
        cardView.setBackgroundResource(R.color.settings_card_background);
    }

}
