/*
 * Menu tile on loox_menu_image_card_view that shows a title and an optional drawable. Focus swaps
 * the body between the menu_card_focused drawable and transparent, and updateUi binds the title
 * and image.
 */
package net.evvotec.app.tvapp.tvleanback.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class LooxMenuImageCardView extends BaseCardView {

    public LooxMenuImageCardView(Context context) {
        super(context, null, R.style.MenuLooxCardTheme);
        LayoutInflater.from(getContext()).inflate(R.layout.loox_menu_image_card_view, this);

        // v_parent is this card, so this lookup matches calling findViewById on the view itself.
        setOnFocusChangeListener((v_parent,hasFocus)->{
            LinearLayout llMainBody = (LinearLayout) v_parent.findViewById(R.id.llMainBody);
            if (hasFocus) {
                llMainBody.setBackgroundResource(R.drawable.menu_card_focused);
            } else {
                llMainBody.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Focus must be enabled for the listener above to receive any changes.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The body is reset even if this card currently has focus, so a rebind during focus drops the
     * highlight until focus changes again.
     */
    public void updateUi(Card card) {
        LinearLayout llMainBody = (LinearLayout) findViewById(R.id.llMainBody);
        ImageView image = (ImageView) findViewById(R.id.ivContainer);
        TextView desc = (TextView)findViewById (R.id.desc);

        // Clears a focus highlight a recycled view may still carry.
        llMainBody.setBackgroundColor (Color.TRANSPARENT);
        desc.setText (card.getTitle());
        // Without a local resource name the image of an earlier card, and its load, are cleared.
        if (card.getLocalImageResourceName() != null) {
            // The name is resolved against this package's drawables, and a name with no match
            // yields 0.
            int resID = getContext().getResources().getIdentifier(card.getLocalImageResourceName(), "drawable", getContext().getPackageName());
            Glide.with (getContext ())
                    .asBitmap ()
                    .load (resID)
                    .into (image);
        } else {
            Glide.with (getContext ()).clear (image);
        }
    }
}
