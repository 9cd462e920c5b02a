/*
 * Ties the live player's scene container and its KeypadChannelSwitchViewPlayback to the base
 * class's keypad show and hide logic.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.ViewGroup;

import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;

/** Scenes of the live screen; only the container and the keypad take part. */
public class TvTransitionManagerPlayback extends TvTransitionManager {

    public TvTransitionManagerPlayback(PlaybackActivity mainActivity, ViewGroup sceneContainer,
                                       String tvViewClassName, String inputBannerViewClassName,
                                       KeypadChannelSwitchViewPlayback keypadChannelSwitchView,
                                       String selectInputViewClassName) {
        // The activity and the three class-name strings are dropped here, so changing them has no
        // effect.
        super(sceneContainer, keypadChannelSwitchView);
    }
}
