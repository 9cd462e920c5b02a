/*
 * Plain image card on loox_basic_image_card_view. The focus listener highlights the body and
 * recolours the footer when the card gains focus and clears both when it loses focus. updateUi
 * fills the id, title and description from the card and loads one image, either from a drawable
 * named by the card or from the VideoCard background URL.
 */
package net.evvotec.app.tvapp.tvleanback.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class LooxBasicImageCardView extends BaseCardView {

    public LooxBasicImageCardView(Context context) {
        super(context, null, R.style.LiveLooxCardTheme);
        LayoutInflater.from(getContext()).inflate(R.layout.loox_basic_image_card_view, this);

        // When unfocused, the body is transparent rather than a drawable, so only the focused card
        // shows the body drawable.
        setOnFocusChangeListener((v_parent,hasFocus)->{
            LinearLayout llMainBody = (LinearLayout) v_parent.findViewById(R.id.llMainBody);
            RelativeLayout rlFooter = (RelativeLayout) findViewById(R.id.rlFooter);
            if (hasFocus) {
                llMainBody.setBackgroundResource(R.drawable.new_live_card_focused);
                rlFooter.setBackgroundResource(R.color.loox_live_card_detail_gb);
            } else {
                llMainBody.setBackgroundColor(Color.TRANSPARENT);
                rlFooter.setBackgroundResource(R.color.default_card_footer_background_color);
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void updateUi(Card card) {
        ImageView channelImage   = (ImageView) findViewById(R.id.ivContainer);
        ImageView adbar          = (ImageView) findViewById(R.id.ivAdbar);
        TextView  channelName    = (TextView) findViewById(R.id.tvChname);
        TextView  programName    = (TextView) findViewById(R.id.tvChprog);
        TextView  channelNumber  = (TextView) findViewById(R.id.tvChno);

        // Any card that is not a VideoCard throws ClassCastException here.
        VideoCard videoCard      = (VideoCard) card;

        // The ad bar is hidden on every bind, so this card never shows it.
        adbar.setVisibility(View.GONE);
        // Shows the card's own id, not a channel id, with a leading space, e.g. id 12 appears as "
        // 12".
        channelNumber.setText(" " + card.getId());
        channelName.setText(card.getTitle());
        programName.setText(card.getDescription());

        // A card with a local resource name shows that drawable of this package.
        if (card.getLocalImageResourceName() != null) {
            int resID = getContext().getResources().getIdentifier(card.getLocalImageResourceName(), "drawable", getContext().getPackageName());
            Glide.with(getContext())
                    .asBitmap()
                    .load(resID)
                    .into (channelImage);
        } else {
            // Remote backgrounds are fitted inside the view and cached on disk both as fetched and
            // as transformed, so showing the same image again avoids a refetch.
            RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext())
                    .asBitmap()
                    .load(videoCard.getBackground())
                    .apply(options)
                    .into(channelImage);
        }
    }
}
