package net.evvotec.app.tvapp.tvleanback.draglistview;

import android.content.Context;
import android.view.View;

/**
 * The look of an item while it is dragged: a view inflated from layoutId that subclasses fill
 * from the picked item in onBindDragView.
 */
public class DragItem {
    private final View mDragView;

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
    }

    public void onBindDragView(View clickedView, View dragView) {
        dragView.setBackground(clickedView.getBackground());
    }
}
