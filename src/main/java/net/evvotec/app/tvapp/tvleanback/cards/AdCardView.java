/*
 * Leanback card that hosts a native ad. The constructor inflates card_ad_channel and installs a
 * focus listener that restyles the card. updateUi hands the ad_view frame to a fresh ADNative,
 * whose listener writes the ad and its view back onto the ADCard. Focus styling and ad loading run
 * independently, and the listener looks its views up again on every focus change instead of
 * caching them.
 */
package net.evvotec.app.tvapp.tvleanback.cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.ADCard;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.singleton.ADNative;

public class AdCardView extends BaseCardView
{
    private static final String TAG = "AdCardView";

    /**
     * Kept for updateUi, which needs it to inflate the ad layout after construction.
     */
    private Context mContext;

    public AdCardView(Context context) {

        super(context,null, R.style.AdCardTheme);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.card_ad_channel, this);

        // Only llMainBody and rlFooter are null-checked; the text, logo and frame views are
        // expected to exist in card_ad_channel whenever those two do.
        setOnFocusChangeListener((v_parent,hasFocus)->{
            View llMainBody = v_parent.findViewById(R.id.llMainBody);
            View rlFooter = findViewById(R.id.rlFooter);
            TextView title = (TextView) findViewById(R.id.ad_headline);
            TextView desc = (TextView) findViewById(R.id.ad_body);
            ImageView ivChlogo = (ImageView) findViewById(R.id.ivChlogo);
            FrameLayout ivContainerFrame = (FrameLayout) findViewById(R.id.ivContainerFrame);
            if (llMainBody != null && rlFooter != null) {
                if (hasFocus) {
                    llMainBody.setBackgroundResource(R.drawable.new_live_card_focused);
                    rlFooter.setBackgroundResource(R.drawable.new_live_card_footer_focused);
                    desc.setTextColor(context.getColor(R.color.card_chprog_text_color_focus));
                    ivChlogo.setImageResource(R.drawable.ad_icon);
                    ivContainerFrame.setBackgroundResource(R.drawable.live_card_image_frame_focus2);
                } else {
                    llMainBody.setBackgroundResource(R.drawable.new_live_card);
                    rlFooter.setBackgroundResource(R.drawable.new_live_card_footer);
                    desc.setTextColor(context.getColor(R.color.card_chprog_text_color));
                    ivChlogo.setImageResource(R.drawable.ad_icon_white);
                    ivContainerFrame.setBackgroundResource(R.drawable.live_card_image_frame2);
                }
            }
        });

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Each call builds a new ADNative, so rebinding a recycled card starts a new inflate into the
     * same holder.
     */
    public void updateUi(Card card) {
        if(card instanceof ADCard) {
            ADCard adcard = (ADCard)card;
            ADNative ad = new ADNative();
            // When ADNative calls back, the card keeps both the ad object and its view.
            ad.setListener((unifiedNativeAd, adView) -> {
                adcard.setAD(unifiedNativeAd);
                adcard.setView(adView);
            });
            FrameLayout adViewHolder = (FrameLayout) findViewById(R.id.ad_view);
            ad.inflate(mContext, adViewHolder, R.layout.card_ad_unifiedcard);
        } else {
            // Any other card type only logs, and the view keeps whatever it showed before.
            Log.e(TAG,"No ADCard");
        }
    }
}
