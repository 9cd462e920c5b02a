package net.evvotec.app.tvapp.tvleanback.draglistview;

import android.content.Context;
import android.view.View;

/**
 * The look of an item while it is dragged: subclasses fill the drag view from the picked item
 * in onBindDragView.
 */
public class DragItem {
    public DragItem(Context context, int layoutId) {
    }

    /**
     * By default only the background is copied; both views then share one Drawable.
     */
    public void onBindDragView(View clickedView, View dragView) {
        dragView.setBackground(clickedView.getBackground());
    }
}
