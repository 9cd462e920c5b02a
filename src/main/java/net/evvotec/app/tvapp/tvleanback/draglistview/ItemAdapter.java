/*
 * Binds a list of id and text pairs to reorderable rows, each with a focusable grab view and, when
 * a second list of pairs is given, a logo loaded by Glide from the text at the same position. The
 * adapter keeps the two lists in step: moveItem moves the entry at the same index in both. It also
 * keeps the adapter position of the row being dragged. setDragItem sets that position, moveItem
 * moves it along with the item, and onBindViewHolder reads it, so a recycled row shows the
 * picked-up state only where the dragged item now is.
 */
package net.evvotec.app.tvapp.tvleanback.draglistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import net.evvotec.app.tvapp.R;

/**
 * Rows of a DragListView: each pair's text in R.id.text111 with, when pictures are given, the
 * logo at the same position left of it. The grab view (grabHandleId) takes the focus and shows
 * the picked-up state; the lists are reordered in place when an item is moved.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    /**
     * The list is stored, not copied, so moveItem reorders the caller's list too.
     */
    private final ArrayList<Pair<Long, String>> mItemList;
    /**
     * Null means no logos. Otherwise it is read at the same positions as mItemList, so it must be
     * at least as long.
     */
    private final ArrayList<Pair<Long, String>> mPicList;
    private final int mLayoutId;
    private final int mGrabHandleId;
    final boolean mDragOnLongPress;
    private final Context mContext;
    /**
     * NO_POSITION when no row is being dragged.
     */
    private int mDragPosition = RecyclerView.NO_POSITION;

    public ItemAdapter(ArrayList<Pair<Long, String>> list, ArrayList<Pair<Long, String>> pics,
                       int layoutId, int grabHandleId, boolean dragOnLongPress, Context context) {
        mItemList = list;
        mPicList = pics;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mContext = context;
    }

    /**
     * Without a picture list no logo is ever loaded.
     */
    public ItemAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId,
                       boolean dragOnLongPress, Context context) {
        this(list, null, layoutId, grabHandleId, dragOnLongPress, context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mText.setText(mItemList.get(position).second);
        // Set on every bind because holders are recycled; without the reset, a reused row would
        // keep the picked-up look of the row it showed before.
        holder.mGrab.setActivated(position == mDragPosition);
        if (mPicList != null) {
            // Loading into the holder's own target makes Glide drop the target's earlier request,
            // so a late logo of the row's previous item does not appear here.
            Glide.with(mContext).load(mPicList.get(position).second).into(holder.mLogo);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    void setDragItem(RecyclerView.ViewHolder holder, boolean dragging) {
        // Ending a drag clears the position whichever holder is passed.
        mDragPosition = dragging ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
        ((ViewHolder) holder).mGrab.setActivated(dragging);
    }

    void moveItem(int from, int to) {
        // Remove then insert puts the item exactly at to: moving 1 to 3 in [A,B,C,D] gives [A,C,D]
        // and then [A,C,D,B], which matches notifyItemMoved(1, 3).
        mItemList.add(to, mItemList.remove(from));
        if (mPicList != null) {
            mPicList.add(to, mPicList.remove(from));
        }
        // Keeps the picked-up state on the moved item, not on whatever now sits at from.
        if (mDragPosition == from) {
            mDragPosition = to;
        }
        notifyItemMoved(from, to);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mText;
        final View mGrab;
        final CustomTarget<Drawable> mLogo;

        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text111);
            // If the layout has no grab view, the whole row takes focus and shows the states.
            View grab = itemView.findViewById(mGrabHandleId);
            mGrab = grab != null ? grab : itemView;
            mGrab.setFocusable(true);
            mGrab.setFocusableInTouchMode(true);
            mGrab.setBackgroundResource(R.drawable.draglist_item_bg);
            // 40 dp in pixels; at density 2.0 this is 80, used for the Glide request and the drawn
            // logo.
            final int size = (int) (40 * itemView.getResources().getDisplayMetrics().density);
            mLogo = new CustomTarget<Drawable>(size, size) {
                @Override
                public void onResourceReady(@NonNull Drawable logo, Transition<? super Drawable> transition) {
                    showLogo(logo);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    showLogo(null);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    showLogo(null);
                }

                // setCompoundDrawables draws with the drawable's own bounds, so they are set
                // first. Null, on a failed or cleared load, removes the logo.
                private void showLogo(Drawable logo) {
                    if (logo != null) {
                        logo.setBounds(0, 0, size, size);
                    }
                    mText.setCompoundDrawables(logo, null, null, null);
                }
            };
        }
    }
}
