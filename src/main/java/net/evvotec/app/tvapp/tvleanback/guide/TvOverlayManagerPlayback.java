/*
 * Hides overlay scenes for the playback activity and switches to the keypad channel-switch scene,
 * handing every scene change to a transition manager that the constructor builds from the
 * activity, the container and the view class names. hideOverlays reads a bit-flag int and, unless
 * the keep-scene bit is set, sends the transition manager to the empty scene.
 * showKeypadChannelSwitch calls hideOverlays with the keep-scene bit first, so the current scene
 * is not torn down before the keypad scene is entered.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.tvleanback.ui.activity.PlaybackActivity;

public class TvOverlayManagerPlayback {

    private static final String TAG = "TvOverlayManager";
    private static final boolean DEBUG = false;

    public static final String INTRO_TRACKER_LABEL = "Intro dialog";
    public static final int MSG_OVERLAY_CLOSED = 1000;

    /**
     * Each overlay type is a distinct power of two, so several types can be OR-ed into one int and
     * tested with a mask.
     */
    private static final int OVERLAY_TYPE_NONE = 0x0;
    private static final int OVERLAY_TYPE_MENU = 0x1;
    private static final int OVERLAY_TYPE_SIDE_FRAGMENT = 0x2;
    private static final int OVERLAY_TYPE_DIALOG = 0x4;
    private static final int OVERLAY_TYPE_GUIDE = 0x8;

    private static final int OVERLAY_TYPE_SCENE_CHANNEL_BANNER = 0x10;
    private static final int OVERLAY_TYPE_SCENE_INPUT_BANNER = 0x20;
    private static final int OVERLAY_TYPE_SCENE_KEYPAD_CHANNEL_SWITCH = 0x40;
    private static final int OVERLAY_TYPE_SCENE_SELECT_INPUT = 0x80;

    private static final int OVERLAY_TYPE_FRAGMENT = 0x100;

    @Retention(RetentionPolicy.SOURCE)
    private @interface TvOverlayType {
    }

    /**
     * Closes all overlays with default options.
     */
    public static final int FLAG_HIDE_OVERLAYS_DEFAULT = 0;

    /**
     * Goes to the empty scene without animation.
     */
    public static final int FLAG_HIDE_OVERLAYS_WITHOUT_ANIMATION = 0x2;

    /**
     * Keeps the current scene instead of going to the empty scene.
     */
    public static final int FLAG_HIDE_OVERLAYS_KEEP_SCENE = 0x4;
    /**
     * Like the flags above, each keep flag occupies its own bit and is meant to be OR-ed into the
     * single hideOverlays argument.
     */
    public static final int FLAG_HIDE_OVERLAYS_KEEP_DIALOG = 0x8;
    public static final int FLAG_HIDE_OVERLAYS_KEEP_SIDE_PANELS = 0x10;
    public static final int FLAG_HIDE_OVERLAYS_KEEP_SIDE_PANEL_HISTORY = 0x20;;
    public static final int FLAG_HIDE_OVERLAYS_KEEP_PROGRAM_GUIDE = 0x40;
    public static final int FLAG_HIDE_OVERLAYS_KEEP_MENU = 0x80;
    public static final int FLAG_HIDE_OVERLAYS_KEEP_FRAGMENT = 0x100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HideOverlayFlag {
    }

    private final PlaybackActivity mMainActivity;

    private final KeypadChannelSwitchViewPlayback mKeypadChannelSwitchView;
    private final TvTransitionManagerPlayback mTransitionManager;

    private int mOpenedOverlays;

    private final List<Runnable> mPendingActions = new ArrayList<>();

    public TvOverlayManagerPlayback(final PlaybackActivity mainActivity,
                                    final String mainActivityClassName, final KeypadChannelSwitchViewPlayback switchView,
                                    final String tvViewClassName, final String inputBannerViewClassName,
                                    final String selectInputViewClassName,
                                    final ViewGroup container,
                                    final String overlaysContainerClassName) {
        mMainActivity = mainActivity;

        mKeypadChannelSwitchView = switchView;

        // Only the view class names and the container are passed on; all scene switching below
        // goes through this one instance.
        mTransitionManager = new TvTransitionManagerPlayback(mainActivity,
                container, tvViewClassName,
                inputBannerViewClassName, mKeypadChannelSwitchView,
                selectInputViewClassName);
    }

    public void showKeypadChannelSwitch() {
        // The combined value is 0x4|0x8|0x10|0x100 = 0x11C; its keep-scene bit makes hideOverlays
        // skip the empty-scene transition, so the next line moves straight from the current scene
        // to the keypad scene.
        hideOverlays(FLAG_HIDE_OVERLAYS_KEEP_SCENE | FLAG_HIDE_OVERLAYS_KEEP_DIALOG |
                FLAG_HIDE_OVERLAYS_KEEP_SIDE_PANELS | FLAG_HIDE_OVERLAYS_KEEP_FRAGMENT);
        mTransitionManager.goToKeypadChannelSwitchScene();
    }

    public void hideOverlays(@HideOverlayFlag final int hideOverlaysFlag) {
        // A clear 0x2 bit means animate. For example, FLAG_HIDE_OVERLAYS_DEFAULT (0) animates,
        // while 0x2 does not.
        final boolean animate = (hideOverlaysFlag & FLAG_HIDE_OVERLAYS_WITHOUT_ANIMATION) == 0;

        // Only the 0x4 bit decides whether the scene changes; with DEFAULT (0) the manager always
        // goes to the empty scene.
        if ((hideOverlaysFlag & FLAG_HIDE_OVERLAYS_KEEP_SCENE) == 0) {
            mTransitionManager.goToEmptyScene(animate);
        }

    }

    void AJTestHideOverlay(@HideOverlayFlag final int hideOverlaysFlag){
        // This path always goes to the empty scene without animation, whatever bits the argument
        // holds.
        boolean animate = false;
        mTransitionManager.goToEmptyScene(animate);
    }
}
