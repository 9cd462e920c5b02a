/*
 * Ties the catch-up player's scene container and its KeypadChannelSwitchViewPlaybackVdo to the
 * base class's keypad show and hide logic.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.ViewGroup;

import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackVdoActivity;

/** Scenes of the catch-up screen; only the container and the keypad take part. */
public class TvTransitionManagerPlaybackVdo extends TvTransitionManager {

    public TvTransitionManagerPlaybackVdo(PlaybackVdoActivity mainActivity, ViewGroup sceneContainer,
                                          String tvViewClassName, String inputBannerViewClassName,
                                          KeypadChannelSwitchViewPlaybackVdo keypadChannelSwitchView,
                                          String selectInputViewClassName) {
        // Only the container and keypad reach the base class; the activity and class-name strings
        // go unused.
        super(sceneContainer, keypadChannelSwitchView);
    }
}
