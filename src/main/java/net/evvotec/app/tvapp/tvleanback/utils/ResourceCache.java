/*
 * Memoises child views by id so each id is looked up with findViewById once; later calls return
 * the cached view whatever parent is passed.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache {
    private final SparseArray<View> mCachedViews = new SparseArray<View>();

    public <ViewType extends View> ViewType getViewById(View parent, int viewId) {
        View v = mCachedViews.get(viewId, null);
        if (v == null) {
            v = parent.findViewById(viewId);
            mCachedViews.put(viewId, v);
        }
        return (ViewType) v;
    }
}
