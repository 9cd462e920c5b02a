/*
 * Settings preference that shows the user's favourites in a drag-and-drop list and keeps the
 * stored favourite order in step with each drag. On bind it finds the DragListView in its layout,
 * installs a drag listener that replays a move as adjacent swaps in MainApplication's favourite
 * data, and loads all cards through LoaderManagerHelper. When the cards arrive, each favourite id
 * is matched to its card, so its title and image sit at that id's position in the favourite list,
 * and those two lists feed the ItemAdapter.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.LoaderManagerHelper;
import net.evvotec.app.tvapp.tvleanback.draglistview.DragItem;
import net.evvotec.app.tvapp.tvleanback.draglistview.DragListView;
import net.evvotec.app.tvapp.tvleanback.draglistview.ItemAdapter;
import net.evvotec.app.tvapp.tvleanback.models.Card;

public class FavoritePreference extends Preference {
    /**
     * Context given at construction; unwrap walks it to the FragmentActivity that supplies the
     * loader manager.
     */
    private Context mContext;
    private DragListView mDragListView;
    /**
     * Title and image URL for each favourite slot, both indexed by position in the favourite id
     * list.
     */
    private ArrayList<Pair<Long, String>> mItemArray;
    private ArrayList<Pair<Long, String>> mPicArray;
    private NestedScrollView mNestedScrollView;

    public FavoritePreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Each constructor sets the same layout, which must contain drag_list_view for
        // onBindViewHolder.
        setLayoutResource(R.layout.fragment_favorite_settings);
    }

    public FavoritePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setLayoutResource(R.layout.fragment_favorite_settings);
    }

    public FavoritePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutResource(R.layout.fragment_favorite_settings);
    }

    public FavoritePreference(Context context) {
        super(context);
        mContext = context;
        setLayoutResource(R.layout.fragment_favorite_settings);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs on each bind, so the listener is installed and the data reloaded each time the view
        // is bound.
        mDragListView = (DragListView) holder.itemView.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(
                new DragListView.DragListListener() {
                    @Override
                    public void onItemDragStarted(int position) {

                    }

                    @Override
                    public void onItemDragging(int itemPosition, float x, float y) {
                    }

                    @Override
                    public void onItemDragEnded(int fromPosition, int toPosition) {
                        // The saved favourites follow the move, one swap per place.
                        int step = Integer.signum(toPosition - fromPosition);
                        // From 1 to 4 the step is 1, and swaps (1,2), (2,3), (3,4) carry the item
                        // down; from 3 to 0 the step is -1, giving swaps (3,2), (2,1), (1,0);
                        // equal positions make no swap.
                        for (int i = fromPosition; i != toPosition; i += step) {
                            MainApplication.swapFavData(i, i + step);
                        }
                    }
                }
        );
        loadData();
        // Gives the list focus so D-pad input reaches it.
        mDragListView.requestFocus();
    }
    private void loadData() {
        LoaderManagerHelper loaderManagerHelper = new LoaderManagerHelper(unwrap(mContext),
                unwrap(mContext).getSupportLoaderManager(), new LoaderManagerHelper.LoaderManagerHelperListener() {
            @Override
            public void onSuccess(List<Card> cards) {
                // Both lists are rebuilt from scratch on each load, replacing anything from an
                // earlier bind.
                List<Long> favList = MainApplication.getFavData();
                mItemArray = new ArrayList<Pair<Long, String>>();
                mPicArray = new ArrayList<Pair<Long, String>>();
                mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Placeholders (0, "") fill one slot per favourite so that set by index below
                // works; a null or empty favourite list leaves both lists empty.
                if(favList!=null&&favList.size()>0){
                    for(int i=0;i<favList.size();i++){
                        mItemArray.add(i, new Pair<>((long) 0, ""));
                        mPicArray.add(i, new Pair<>((long) 0, ""));
                    }
                }
                for (Card card : cards) {
                    if(favList!=null&&favList.size()>0){
                        long id=card.getId();
                        // Cards whose id is not a favourite are skipped. A favourite id with no
                        // loaded card keeps its placeholder, and a repeated id fills only its
                        // first slot, since indexOf returns the first match. The pair key is the
                        // slot index, so the third favourite gets key 2.
                        if(favList.contains(id)){
                            mItemArray.set(favList.indexOf(id),new Pair<>(
                                    (long)(favList.indexOf(id)),
                                    card.getTitle()));
                            mPicArray.set(favList.indexOf(id),new Pair<>(
                                    (long)(favList.indexOf(id)),
                                    card.getImageUrl()));

                        }
                    }
                }
                MainApplication.showFavData();
                ItemAdapter listAdapter = new ItemAdapter(mItemArray, mPicArray, R.layout.list_item, R.id.item_layout, false,getContext());
                mDragListView.setAdapter(listAdapter, true);
                mDragListView.setCanDragHorizontally(false);
            }

            @Override
            public void onReset() {

            }
        });
        loaderManagerHelper.start();
    }

    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemAdapter listAdapter = new ItemAdapter(mItemArray, R.layout.list_item, R.id.item_layout, false,mContext);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);

    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it reaches a FragmentActivity; if
     * the chain ends elsewhere the cast throws ClassCastException, so the preference must be
     * hosted in a FragmentActivity.
     */
    private static FragmentActivity unwrap(Context context) {
        Context tmp = context;
        while (!(tmp instanceof FragmentActivity) && tmp instanceof ContextWrapper) {
            tmp = ((ContextWrapper) tmp).getBaseContext();
        }
        return (FragmentActivity) tmp;
    }

    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text111)).getText();
            ((TextView) dragView.findViewById(R.id.text111)).setText(text);
            dragView.findViewById(R.id.item_layout).setBackgroundColor(dragView.getResources().getColor(R.color.color_button_green_bg));
        }
    }
}
