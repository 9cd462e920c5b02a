package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.View;
import android.view.ViewGroup;

/**
 * Overlays of the main screen: the programme guide in the overlay root and the keypad channel
 * switch scene. The same shape as TvOverlayManagerPlayback.
 */
public class TvOverlayManager {

    /** Closes all overlays with default options. */
    public static final int FLAG_HIDE_OVERLAYS_DEFAULT = 0;
    /** Goes to the empty scene without animation. */
    public static final int FLAG_HIDE_OVERLAYS_WITHOUT_ANIMATION = 0x2;
    /** Keeps the current scene instead of going to the empty scene. */
    public static final int FLAG_HIDE_OVERLAYS_KEEP_SCENE = 0x4;

    private final View mRootView;
    private final ProgramGuide mProgramGuide;
    private final TvTransitionManager mTransitionManager;

    /**
     * Only overlayRoot, switchView and sceneContainer are read. The class-name arguments are not
     * used.
     */
    public TvOverlayManager(final View overlayRoot,
                            final String mainActivityClassName, final KeypadChannelSwitchView switchView,
                            final String tvViewClassName, final String inputBannerViewClassName,
                            final String selectInputViewClassName,
                            final ViewGroup sceneContainer,
                            final String overlaysContainerClassName) {
        mRootView = overlayRoot;
        // overlayRoot must be an OverlayRootView, or this cast throws.
        mProgramGuide = new ProgramGuide((OverlayRootView) overlayRoot);
        mTransitionManager = new TvTransitionManager(sceneContainer, switchView);
    }

    /** The overlay root; the tab that shows the guide adds it to its own layout. */
    public View getRootView() {
        return mRootView;
    }

    public ProgramGuide getProgramGuide() {
        return mProgramGuide;
    }

    public void showProgramGuide() {
        mProgramGuide.show();
    }

    public void showKeypadChannelSwitch() {
        // With KEEP_SCENE nothing is hidden here, so the switch goes straight from the current
        // scene to the keypad scene.
        hideOverlays(FLAG_HIDE_OVERLAYS_KEEP_SCENE);
        mTransitionManager.goToKeypadChannelSwitchScene();
    }

    /**
     * As in TvOverlayManagerPlayback only the scene flags are read: the guide stays in its tab.
     */
    public void hideOverlays(final int hideOverlaysFlag) {
        // The flags are bits. 0 animates and goes to the empty scene, while 0x2|0x4 does nothing.
        final boolean animate = (hideOverlaysFlag & FLAG_HIDE_OVERLAYS_WITHOUT_ANIMATION) == 0;
        if ((hideOverlaysFlag & FLAG_HIDE_OVERLAYS_KEEP_SCENE) == 0) {
            // The programme guide is not touched; only the scene changes.
            mTransitionManager.goToEmptyScene(animate);
        }
    }
}
