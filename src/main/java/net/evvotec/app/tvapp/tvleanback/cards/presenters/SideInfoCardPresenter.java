/*
 * Builds and fills focusable side-info cards. onCreateView wraps the inflated side_info_card
 * layout in a BaseCardView styled by SideInfoCardStyle, and onBindViewHolder looks up that
 * layout's image and three text views and fills them from a Card.
 */
package net.evvotec.app.tvapp.tvleanback.cards.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class SideInfoCardPresenter extends AbstractCardPresenter<BaseCardView> {

    public SideInfoCardPresenter(Context c) {
        super(c);
    }

    @Override
    protected BaseCardView onCreateView() {

        BaseCardView baseCardView = new BaseCardView(getContext(), null, R.style.SideInfoCardStyle);
        baseCardView.setFocusable(true);
        baseCardView.addView(LayoutInflater.from(getContext()).inflate(R.layout.side_info_card, null));

        return baseCardView;
    }

    @Override
    public void onBindViewHolder(Card card, BaseCardView cardView) {
        ImageView img = (ImageView) cardView.findViewById(R.id.main_image);

        TextView titleView = (TextView) cardView.findViewById(R.id.primary_text);
        TextView descriptionView = (TextView) cardView.findViewById(R.id.secondary_text);
        TextView extraView = (TextView) cardView.findViewById(R.id.extra_text);


        // The image is loaded only when the card names a local drawable; otherwise the image view
        // is left as it was and only the texts change.
        if (card.getLocalImageResourceName() != null) {
            int cardWidth = (int) getContext().getResources().getDimension(R.dimen.sidetext_image_card_width);
            int cardHeight = (int) getContext().getResources().getDimension(R.dimen.sidetext_image_card_height);

            // Looks the drawable up by name in this app's package; the standard resources call
            // returns 0 when no such drawable exists.
            int resId = getContext().getResources()
                    .getIdentifier(card.getLocalImageResourceName(), "drawable", getContext().getPackageName());

            // Glide decodes the bitmap at the card size from the dimension resources, truncated to
            // whole pixels by the casts.
            RequestOptions options = new RequestOptions().override(cardWidth, cardHeight);

            Glide.with(getContext())
                    .asBitmap()
                    .load(resId)
                    .apply(options)
                    .into(img);
        }

        titleView.setText(card.getTitle());
        descriptionView.setText(card.getDescription());
        extraView.setText(card.getExtraText());

    }

}
