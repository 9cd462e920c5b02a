/*
 * Wraps a RecyclerView and turns remote-control keys into drag-and-drop reordering.
 * dispatchKeyEvent takes over Enter and the D-pad only while an adapter is set and either a drag
 * is running or Enter lands on an item. startDrag, moveBy and endDrag update the dragged holder
 * and call the ItemAdapter and the listener. Focus requested before any items exist is held in a
 * flag and passed to the first child at layout.
 */
package net.evvotec.app.tvapp.tvleanback.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose items are reordered with the remote: Enter picks the focused item up, Up/Down
 * (and Left/Right when horizontal dragging is allowed) move it one place, Enter drops it. The
 * listener hears the start, each move and the end with the start and final positions.
 */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView mRecyclerView;
    private DragListListener mDragListListener;
    private ItemAdapter mAdapter;
    private boolean mCanDragHorizontally = true;
    /**
     * Non-null exactly while an item is being dragged; dispatchKeyEvent branches on it.
     */
    private RecyclerView.ViewHolder mDragHolder;
    /**
     * The adapter position at pickup, kept so the end callback can report where the move began.
     */
    private int mDragStartPosition;
    /**
     * Set by requestFocus, or by setAdapter when the view holds focus; onLayout clears it once a
     * child exists.
     */
    private boolean mFocusWanted;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setAdapter(ItemAdapter adapter, boolean hasFixedItemSize) {
        mFocusWanted |= hasFocus();
        // A drag that is running is dropped here without onItemDragEnded and without
        // setDragItem(false).
        mDragHolder = null;
        mAdapter = adapter;
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        mRecyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        mFocusWanted = true;
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A focus asked for before the items were there (or kept over a new adapter) goes to the
        // first item once they are laid out.
        if (mFocusWanted && mRecyclerView.getChildCount() > 0) {
            mFocusWanted = false;
            if (mRecyclerView.getFocusedChild() == null) {
                mRecyclerView.getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        boolean enter = key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER
                || key == KeyEvent.KEYCODE_NUMPAD_ENTER;
        boolean dpad = key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN
                || key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT;
        View focused = mRecyclerView.findFocus();
        RecyclerView.ViewHolder holder = focused == null ? null : mRecyclerView.findContainingViewHolder(focused);
        // Outside a drag, ordinary keys keep their usual focus movement and Back behaviour. During
        // a drag, only Enter and the D-pad are taken, so the D-pad no longer moves focus.
        if (mAdapter == null || (mDragHolder == null && (!enter || holder == null))
                || (mDragHolder != null && !enter && !dpad)) {
            return super.dispatchKeyEvent(event);
        }
        // Key-up events for the keys handled here are consumed, so they never reach the list.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (enter) {
            if (mDragHolder != null) {
                // A held Enter sends repeats, and only the first press drops the item.
                if (event.getRepeatCount() == 0) {
                    endDrag();
                }
            } else if (mAdapter.mDragOnLongPress ? event.isLongPress() : event.getRepeatCount() == 0) {
                startDrag(holder);
            }
        } else if (key == KeyEvent.KEYCODE_DPAD_UP || (mCanDragHorizontally && key == KeyEvent.KEYCODE_DPAD_LEFT)) {
            moveBy(-1);
        } else if (key == KeyEvent.KEYCODE_DPAD_DOWN || (mCanDragHorizontally && key == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            moveBy(1);
        }
        return true;
    }

    private void startDrag(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder that is not bound to an adapter position has NO_POSITION, and no drag starts
        // for it.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mDragHolder = holder;
        mDragStartPosition = position;
        mAdapter.setDragItem(holder, true);
        if (mDragListListener != null) {
            mDragListListener.onItemDragStarted(position);
        }
    }

    private void moveBy(int step) {
        int from = mDragHolder.getAdapterPosition();
        int to = from + step;
        // Steps past either end are ignored; for example, Up at position 0 gives to = -1 and
        // nothing moves.
        if (from == RecyclerView.NO_POSITION || to < 0 || to >= mAdapter.getItemCount()) {
            return;
        }
        mAdapter.moveItem(from, to);
        // Scrolling keeps the dragged item on screen as it moves past the edge.
        mRecyclerView.scrollToPosition(to);
        if (mDragListListener != null) {
            mDragListListener.onItemDragging(to, mDragHolder.itemView.getX(), mDragHolder.itemView.getY());
        }
    }

    private void endDrag() {
        // For example, an item picked up at 2 and moved Up twice ends with onItemDragEnded(2, 0);
        // a drag with no moves reports (2, 2).
        int to = mDragHolder.getAdapterPosition();
        mAdapter.setDragItem(mDragHolder, false);
        mDragHolder = null;
        if (mDragListListener != null && to != RecyclerView.NO_POSITION) {
            mDragListListener.onItemDragEnded(mDragStartPosition, to);
        }
    }
}
