/*
 * Shows and hides a keypad channel-switch view by adding it to a scene container or removing it;
 * whether the view is attached is the only scene state. goToKeypadChannelSwitchScene attaches it
 * at full opacity, and goToEmptyScene detaches it either at once or after a fade to transparent.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.View;
import android.view.ViewGroup;

/**
 * Switches the scene container between the empty scene and the keypad channel switch scene.
 */
class TvTransitionManager {

    private final ViewGroup mSceneContainer;
    private final View mKeypadChannelSwitchView;

    TvTransitionManager(ViewGroup sceneContainer, View keypadChannelSwitchView) {
        mSceneContainer = sceneContainer;
        mKeypadChannelSwitchView = keypadChannelSwitchView;
    }

    public void goToKeypadChannelSwitchScene() {
        if (mSceneContainer == null || mKeypadChannelSwitchView == null) {
            return;
        }
        // Stops a fade-out still running, so the keypad stays.
        mKeypadChannelSwitchView.animate().cancel();
        mKeypadChannelSwitchView.setAlpha(1f);
        // The parent check keeps a repeated call from adding the view twice, which addView would
        // reject because a view can have only one parent.
        if (mKeypadChannelSwitchView.getParent() == null) {
            mSceneContainer.addView(mKeypadChannelSwitchView);
        }
    }

    public void goToEmptyScene(boolean withAnimation) {
        // The call does nothing when the keypad is not a child of this container.
        if (mSceneContainer == null || mKeypadChannelSwitchView == null
                || mKeypadChannelSwitchView.getParent() != mSceneContainer) {
            return;
        }
        if (withAnimation) {
            // The view stays attached until the fade ends. Cancelling the animation also drops
            // this end action, so the removal never runs after the keypad is shown again.
            mKeypadChannelSwitchView.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mSceneContainer.removeView(mKeypadChannelSwitchView);
                }
            });
        } else {
            mSceneContainer.removeView(mKeypadChannelSwitchView);
        }
    }
}
