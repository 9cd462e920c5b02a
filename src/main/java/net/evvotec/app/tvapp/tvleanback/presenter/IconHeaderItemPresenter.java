/*
 * Draws each header of the main browse page from the icon_header_item layout. The icon is picked
 * by comparing the header id with three MainAppFragment constants, and the header name becomes the
 * label. Opacity follows the select level that the base class reports, rising from half to full.
 */
package net.evvotec.app.tvapp.tvleanback.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.MainAppFragment;

/**
 * Header of the main page: an icon chosen by the header id and the header name. Unselected
 * headers are dimmed.
 */
public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private static final float UNSELECTED_ALPHA = 0.5f;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_header_item, parent, false);
        // Every header starts dimmed; onSelectLevelChanged raises the alpha as the header is
        // selected.
        view.setAlpha(UNSELECTED_ALPHA);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row; any other type throws ClassCastException.
        HeaderItem headerItem = ((Row) item).getHeaderItem();
        View rootView = viewHolder.view;

        ImageView iconView = rootView.findViewById(R.id.header_icon);
        long id = headerItem.getId();
        if (id == MainAppFragment.HEADER_ID_MAIN_LIVE_ALL) {
            iconView.setImageResource(R.drawable.ic_header_live);
        } else if (id == MainAppFragment.HEADER_ID_MAIN_GUIDE) {
            iconView.setImageResource(R.drawable.ic_header_guide);
        } else if (id == MainAppFragment.HEADER_ID_MAIN_SETTING) {
            iconView.setImageResource(R.drawable.ic_header_settings);
        } else {
            // Clearing the icon matters because holders are reused: without it, a header with any
            // other id would keep the icon the view last showed.
            iconView.setImageDrawable(null);
        }

        TextView label = rootView.findViewById(R.id.header_label);
        label.setText(headerItem.getName());
    }

    /**
     * Left empty: nothing is released on unbind, and each bind overwrites both the icon and the
     * label.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Alpha rises linearly from 0.5 at select level 0 to 1 at level 1. For example, level 0.4
        // gives 0.5 + 0.4 × 0.5 = 0.7.
        holder.view.setAlpha(UNSELECTED_ALPHA + holder.getSelectLevel() * (1f - UNSELECTED_ALPHA));
    }
}
