/*
 * Changes only the tune step of the keypad. The typed number goes to PlaybackActivity, whose
 * overlays are hidden with TvOverlayManagerPlayback's default flag before it tunes by display
 * number.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.util.AttributeSet;

import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;

/** The keypad of the live screen: tunes by display number. */
public class KeypadChannelSwitchViewPlayback extends KeypadChannelSwitchView {

    public KeypadChannelSwitchViewPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void tune(String channelNumber) {
        // The view must be inflated in a PlaybackActivity, or this cast fails when the wait ends.
        PlaybackActivity activity = (PlaybackActivity) getContext();
        activity.getOverlayManager().hideOverlays(TvOverlayManagerPlayback.FLAG_HIDE_OVERLAYS_DEFAULT);
        activity.tuneToChannelDisplayNo(channelNumber, true);
    }
}
