package net.evvotec.app.tvapp.tvleanback.guide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the main screen's overlays (layout overlay_root_view), holding the programme guide.
 * Focus that enters it from outside goes to the view the guide names, the programme on air.
 */
public class OverlayRootView extends FrameLayout {

    /**
     * Set by ProgramGuide after each rebuild. Null when no programme is on air or there are no
     * rows.
     */
    private View mDefaultFocus;

    public OverlayRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDefaultFocus(View view) {
        mDefaultFocus = view;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // A hidden view is skipped. When there is none, or its focus request fails, the normal
        // descendant search runs.
        if (mDefaultFocus != null && mDefaultFocus.isShown() && mDefaultFocus.requestFocus()) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
