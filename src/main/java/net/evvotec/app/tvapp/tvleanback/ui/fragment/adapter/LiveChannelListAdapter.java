/*
 * Binds a list of Card objects to RecyclerView items. Each item shows the card's title and its
 * image, loaded by Glide. The adapter is the click listener for every image, and a click logs the
 * position stored on that image as a tag.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.CircleTransForm;

public class LiveChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                               implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, and getItemCount reads its size directly.
     */
    private List<Card> mcards;
    private Context mContext;
    private Drawable mDefaultCardImage ;

    public LiveChannelListAdapter(android.content.Context c,List<Card> cards){
        mContext = c ;
        mcards = cards ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("AJ_DEBUG","onCreateViewHolder");
        // Fallback image shown when a card's image fails to load; it is loaded again each time a
        // holder is created.
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.logo_icon,null);
        View v = View.inflate(mContext, R.layout.recycle_view_live_channel_item,null);
        return new LiveChannelListAdapter.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveChannelListAdapter.RecyclerViewHolder viewHolder = (LiveChannelListAdapter.RecyclerViewHolder)holder;

        if(mcards!=null){

            // The position is stored under a resource-id key so that onClick can read it back from
            // the clicked view.
            viewHolder.mChannelImageView.setTag(R.string.tag_position_live_channel_list,position);
            // Colour and text are set on every bind, so a recycled holder never keeps an earlier
            // card's values.
            viewHolder.mChannelTitle.setTextColor(Color.BLUE);
            viewHolder.mChannelTitle.setText(mcards.get(position).getTitle());

            // Glide loads the card's image URL into the view, shows the fallback drawable on
            // error, and applies centerCrop with a CircleTransForm transformation.
            Glide.with(mContext).load(mcards.get(position).getImageUrl())
                    .apply(RequestOptions.errorOf(mDefaultCardImage))
                    .apply(new RequestOptions().centerCrop()
                            .transform(new CircleTransForm(mContext))).into(viewHolder.mChannelImageView);

            viewHolder.mChannelImageView.setOnClickListener(this);

        } else {
            Log.d("AJ_DEBUG","onCreateViewHolder mcards == null ");
        }
    }

    @Override
    public int getItemCount() {
        return mcards.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout  mConstraintLayout ;
        ImageView         mChannelImageView ;
        TextView          mChannelTitle ;
        RecyclerViewHolder(View v) {
            super(v);
            mConstraintLayout  = (ConstraintLayout)v.findViewById(R.id.cl_ch_live);
            mChannelImageView = (ImageView)v.findViewById(R.id.channelImageView);
            mChannelTitle = (TextView)v.findViewById(R.id.channelTitle);
        }
    }

    @Override
    public void onClick(View view) {

        if(view!=null){
            // Only the image views get this tag and this listener, so the cast to Integer holds
            // for them.
            Log.d("AJ_DEBUG","onClick : getAPIStatus position "+
                    ((Integer) view.getTag(R.string.tag_position_live_channel_list)).intValue());
        }
    }

}
