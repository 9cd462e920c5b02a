/*
 * Sponsor-styled variant of the live channel card that also inflates card_live_channel. Its focus
 * listener swaps in sponsor drawables for the body and image frame, or the edit-mode body while
 * the application-wide move-favorite state is non-zero. updateUi binds a VideoCard's number, name,
 * program and favourite marker and resets the body and frame to the unfocused sponsor look. It
 * then loads the logo and background, either as drawables named by the card or from URLs through
 * Glide.
 */
package net.evvotec.app.tvapp.tvleanback.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;

public class LiveSponsorCardView extends BaseCardView {

    private static final String TAG = "LiveSponsorCardView";

    public LiveSponsorCardView(Context context) {
        super(context, null, R.style.LiveLooxCardTheme);
        LayoutInflater.from(getContext()).inflate(R.layout.card_live_channel, this);

        // The move-favorite state is read at each focus gain, so the edit-mode body appears
        // without a rebind; losing focus always returns to the plain sponsor body.
        setOnFocusChangeListener((v_parent,hasFocus)->{
            LinearLayout llMainBody = (LinearLayout) v_parent.findViewById(R.id.llMainBody);
            RelativeLayout rlFooter = (RelativeLayout) findViewById(R.id.rlFooter);
            TextView title          = (TextView) findViewById(R.id.tvChname);
            TextView desc           = (TextView) findViewById(R.id.tvChprog);
            ImageView ivContainer   = (ImageView) findViewById(R.id.ivContainer);
            FrameLayout ivContainerFrame = (FrameLayout) findViewById(R.id.ivContainerFrame);
            if (hasFocus) {
                if (MainApplication.getMoveFavoriteCardState() != 0)
                    llMainBody.setBackgroundResource(R.drawable.new_live_card_focused_edit_mode);
                else
                    llMainBody.setBackgroundResource(R.drawable.new_live_sponsor_card_focused);
                rlFooter.setBackgroundResource(R.drawable.new_live_card_footer_focused);
                desc.setTextColor(context.getColor(R.color.card_chprog_text_color_focus));
                ivContainerFrame.setBackgroundResource(R.drawable.live_sponsor_card_image_frame_focus2);
                ivContainer.setBackgroundResource(R.drawable.live_card_image_frame_focus);
            } else {
                llMainBody.setBackgroundResource(R.drawable.new_live_sponsor_card);
                rlFooter.setBackgroundResource(R.drawable.new_live_card_footer);
                desc.setTextColor(context.getColor(R.color.card_chprog_text_color));
                ivContainerFrame.setBackgroundResource(R.drawable.live_sponsor_card_image_frame2);
                ivContainer.setBackgroundResource(R.drawable.live_card_image_frame);
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void updateUi(Card card) {
        LinearLayout llMainBody  = (LinearLayout) findViewById(R.id.llMainBody);
        ImageView logo           = (ImageView) findViewById(R.id.ivChlogo);
        ImageView channelImage   = (ImageView) findViewById(R.id.ivContainer);
        ImageView adbar          = (ImageView) findViewById(R.id.ivAdbar);
        TextView  channelName    = (TextView) findViewById(R.id.tvChname);
        TextView  programName    = (TextView) findViewById(R.id.tvChprog);
        TextView  channelNumber  = (TextView) findViewById(R.id.tvChno);
        ImageView ivFavIcon      = (ImageView) findViewById(R.id.favIcon);

        // Any card that is not a VideoCard throws ClassCastException here.
        VideoCard videoCard      = (VideoCard) card;

        // Concatenating with an empty string turns the channel id into text, e.g. 7 becomes "7";
        // passing the int directly would be read as a string resource id.
        channelNumber.setText("" + videoCard.getIdChannel());
        channelName.setText(card.getTitle());
        programName.setText(card.getDescription());
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // favourite and other cards.
        ivFavIcon.setVisibility(videoCard.isFavorite()? View.VISIBLE : View.INVISIBLE);
        FrameLayout frame = (FrameLayout) findViewById(R.id.ivContainerFrame);
        // Both resets undo a focused look the listener may have left on a reused view; unlike the
        // focused branch, they ignore the move-favorite state.
        frame.setBackgroundResource(R.drawable.live_sponsor_card_image_frame2);
        llMainBody.setBackgroundResource(R.drawable.new_live_sponsor_card);

        // In this branch both names are drawable names looked up in this package; getIdentifier
        // returns 0 when no drawable has that name.
        if (card.getLocalImageResourceName() != null) {
            int resID = getContext().getResources ().getIdentifier (card.getLocalImageResourceName(), "drawable", getContext ().getPackageName ());
            Glide.with (getContext())
                    .asBitmap()
                    .load(resID).into (logo);
            // Here getBackground() is a drawable name, while the else branch passes the same value
            // to Glide as a URL.
            resID = getContext().getResources().getIdentifier(videoCard.getBackground(), "drawable", getContext().getPackageName());
            Glide.with(getContext())
                    .asBitmap()
                    .load(resID)
                    .into (channelImage);
        } else {
            loadLogo(card.getImageUrl(), logo);
            loadScreenShot(videoCard.getBackground(), channelImage, card.getImageUrl());
        }
    }

    /**
     * fitCenter scales the logo to fit inside the view without cropping.
     */
    private void loadLogo(String url, ImageView mPreview) {
        RequestOptions options = new RequestOptions().fitCenter();
        Glide.with(getContext())
                .load(url)
                .apply(options)
                .into(mPreview);
    }

    /**
     * If the background load fails, Glide runs the error request for placeholder, which updateUi
     * passes as the logo URL, into the same view; clipping to the outline trims the picture to the
     * view's outline.
     */
    private void loadScreenShot(String url, ImageView mimageView, String placeholder) {
        mimageView.setClipToOutline(true);
        RequestOptions options = new RequestOptions();
        Glide.with(getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(Glide.with(getContext())
                        .load(placeholder))
                .apply(options).into(mimageView);
    }
}
