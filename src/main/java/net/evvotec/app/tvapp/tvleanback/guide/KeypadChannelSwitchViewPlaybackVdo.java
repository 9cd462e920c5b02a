/*
 * Changes only the tune step of the keypad. The typed number goes to PlaybackVdoActivity, whose
 * overlays are hidden with TvOverlayManagerPlaybackVdo's default flag before it tunes to the
 * channel with that number.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.util.AttributeSet;

import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackVdoActivity;

/** The keypad of the catch-up screen: leaves catch-up for the live channel typed. */
public class KeypadChannelSwitchViewPlaybackVdo extends KeypadChannelSwitchView {

    public KeypadChannelSwitchViewPlaybackVdo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void tune(String channelNumber) {
        // The view must be inflated in a PlaybackVdoActivity, or this cast fails when the wait
        // ends.
        PlaybackVdoActivity activity = (PlaybackVdoActivity) getContext();
        activity.getOverlayManager().hideOverlays(TvOverlayManagerPlaybackVdo.FLAG_HIDE_OVERLAYS_DEFAULT);
        activity.tuneToChannel(channelNumber);
    }
}
